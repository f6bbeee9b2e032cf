/**
 * Test helper: the guest phone, in a process of its own on BlueCove's emulator stack. From the
 * main menu it opens the two-player lobby, chooses guest, takes the host's choice, confirms its
 * car, runs the networked race until the host reports the finish, leaves to the menu, and prints
 * what it saw.
 */
public class GuestDevice {
	public static void main(String[] args) throws Exception {
		BluetoothTest.toLobby();
		// One step down in the lobby, then confirm: the guest role.
		Phone.press(-2);
		Phone.press(-7);
		System.out.println("searching " + CarSelectCanvas.state);
		// State 23 means the host's choice has arrived. Up to 1200 frames of about 25 ms each.
		for (int i = 0; i < 1200 && CarSelectCanvas.state != 23; i++) {
			Phone.step(40);
			Thread.sleep(25);
		}
		System.out.println("host choice car " + GameAssets.findCar(111) + " mode " + CarSelectCanvas.modeCode);
		Phone.press(-7);
		for (int i = 0; i < 1200 && GameView.state == 2; i++) {
			Phone.step(40);
			Thread.sleep(25);
		}
		Phone.waitLoaded();
		Object race = Phone.screen();
		System.out.println("race " + race.getClass().getName());
		// Race state 3 is the finish the host reports. 20000 frames leave room for the host's
		// whole race.
		for (int i = 0; i < 20000 && Race.state() != 3; i++) {
			Phone.step(40);
			Thread.sleep(5);
		}
		RacerCar[] karts = (RacerCar[]) Race.get(race, "karts");
		System.out.println("finished " + karts[0].getX() + " " + karts[0].getZ() + " " + karts[1].getX() + " "
			+ karts[1].getZ() + " position " + karts[1].bonus);
		Phone.press(-7);
		Phone.waitLoaded();
		// The host looks for "linked false": sender is null after leaving the race.
		System.out.println("back " + Phone.screen().getClass().getName() + " linked " + (BluetoothClient.sender != null));
		// Exiting closes stdout, which ends the host's reading loop.
		System.exit(0);
	}
}
