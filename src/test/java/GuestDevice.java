/**
 * Test helper: the guest phone, in a process of its own on BlueCove's emulator stack. It runs the
 * game's BluetoothClient: finds the host and connects, takes the host's choice (3 bytes), sends
 * its car and tint (2 bytes), then its key flags as a race frame does, and prints the race packet
 * it gets back.
 */
public class GuestDevice {
	public static void main(String[] args) throws Exception {
		Phone.start();
		BluetoothClient client = new BluetoothClient();
		for (int i = 0; i < 600 && !client.connected; i++) {
			Thread.sleep(100);
		}
		System.out.println("connected " + client.connected);
		byte[] choice = take();
		System.out.println("choice " + choice[0] + " " + choice[1] + " " + choice[2]);
		BluetoothClient.sender.queue(new byte[] {4, 2});
		Thread.sleep(300);
		BluetoothClient.sender.queue(Line2D.intToBytes(0x0412));
		byte[] race = take();
		StringBuffer line = new StringBuffer("race");
		for (int i = 0; i < 12; i++) {
			byte[] b = new byte[4];
			System.arraycopy(race, i * 4, b, 0, 4);
			line.append(' ').append(Float.intBitsToFloat(Line2D.bytesToInt(b)));
		}
		System.out.println(line);
		client.disconnect();
		System.exit(0);
	}

	static byte[] take() throws InterruptedException {
		byte[] data = null;
		for (int i = 0; i < 200 && (data = BluetoothClient.receiver.takeMessage()) == null; i++) {
			Thread.sleep(50);
		}
		return data;
	}
}
