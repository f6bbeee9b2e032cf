/*
 * Runs a full two-player race over BlueCove's emulated L2CAP, with this JVM as host and
 * GuestDevice as a child JVM. emulatorStack starts the emulator's RMI server and sets this
 * process's stack properties before toLobby starts the phone. The guest gets the same settings
 * through EMULATOR. The host waits in the lobby, races with Race.drive and then reads every line
 * the guest printed. Those lines must include the finish positions the host itself saw.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;

public class BluetoothTest {
	/**
	 * The same three settings emulatorStack sets as properties, passed as -D flags; the port here
	 * must match the one given at 128.
	 */
	static final String[] EMULATOR = {"-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryHost=localhost",
		"-Dbluecove.emu.rmiRegistryPort=18620"};

	/** BlueCove's device manager in this process, and this process one device on it. */
	static void emulatorStack(String port) {
		com.intel.bluetooth.rmi.Server.start(port);
		System.setProperty("bluecove.stack", "emulator");
		System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
		System.setProperty("bluecove.emu.rmiRegistryPort", port);
	}

	static void toLobby() throws Exception {
		Phone.toMenu();
		lobbyFromMenu();
	}

	/** Main menu, item 0, the confirm panel's lower option: the two-player lobby. */
	static void lobbyFromMenu() throws Exception {
		Phone.press(-7);
		Phone.press(-2);
		Phone.press(-7);
		Phone.waitLoaded();
		assertTrue(Phone.screen() instanceof CarSelectCanvas);
	}

	@Test
	public void aHostAndAGuestMeetInTheLobbyAndRaceOverL2cap() throws Exception {
		emulatorStack("18620");
		toLobby();
		// Host: track group, upper option, car, tint step, then wait for a guest.
		for (int i = 0; i < 5; i++) {
			Phone.press(-7);
		}
		// State 2 is the host waiting for a guest, as LobbyTest also asserts.
		assertEquals(2, CarSelectCanvas.state);

		// The child uses this JVM's java binary and class path, so it runs the same classes;
		// stderr is merged so one reader sees all output.
		Process guest = new ProcessBuilder(new String[] {new File(System.getProperty("java.home"), "bin/java").getPath(),
			EMULATOR[0], EMULATOR[1], EMULATOR[2], "-cp", System.getProperty("java.class.path"), "GuestDevice"})
			.redirectErrorStream(true).start();
		// At most 1200 frames with 25 ms real sleeps, about 30 s, until GameView leaves state 2
		// for the race switch; the sleeps give the guest process time to connect and answer.
		for (int i = 0; i < 1200 && GameView.state == 2; i++) {
			Phone.step(40);
			Thread.sleep(25);
		}
		assertEquals("the guest's car arrived and ready was sent", 0, CarSelectCanvas.modeCode);
		Phone.waitLoaded();
		Object race = Phone.screen();
		assertTrue(race instanceof RaceScreen);
		RacerCar[] karts = (RacerCar[]) Race.get(race, "karts");
		// 80 frames of 40 ms, 3.2 s of game time, run out the countdown.
		Phone.steps(80, 40);
		// next and last carry Race.drive's path index and last position from frame to frame.
		int[] next = {1};
		float[] last = new float[2];
		// The 2 ms sleep per frame gives the guest time to take each position update.
		for (int frame = 0; frame < 6000 && Race.state() == 0; frame++) {
			Race.drive(karts[0], last, next);
			Thread.sleep(2);
		}
		Thread.sleep(200);
		assertEquals(3, Race.state());
		// A finished three-lap race leaves lapCount at 4.
		assertEquals(4, karts[0].lapCount);
		// The guest prints the same kart coordinates through the same string concatenation, so
		// their floats must equal the host's exactly, and its karts[1].bonus must be 2.
		String finish = "finished " + karts[0].getX() + " " + karts[0].getZ() + " " + karts[1].getX() + " "
			+ karts[1].getZ() + " position 2";

		BufferedReader out = new BufferedReader(new InputStreamReader(guest.getInputStream()));
		StringBuffer seen = new StringBuffer();
		// readLine returns null only once the guest closes its output, so this loop blocks until
		// GuestDevice exits.
		for (String line; (line = out.readLine()) != null; ) {
			seen.append(line).append('\n');
		}
		guest.waitFor();
		Phone.press(-7);
		Phone.waitLoaded();
		assertTrue(Phone.screen() instanceof GameScreen);

		String saw = seen.toString();
		// Each check matches one println in GuestDevice: the host's mode code, the race screen
		// class, the finish line, and a menu with no sender left.
		assertTrue(saw, saw.indexOf("mode 0") >= 0);
		assertTrue(saw, saw.indexOf("race RaceScreen") >= 0);
		assertTrue("the guest shows the karts where the host put them\n" + finish + "\n" + saw, saw.indexOf(finish) >= 0);
		assertTrue(saw, saw.indexOf("back GameScreen linked false") >= 0);
	}
}
