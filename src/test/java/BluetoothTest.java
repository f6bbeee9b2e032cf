import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;

public class BluetoothTest {
	static byte[] take() throws InterruptedException {
		byte[] data = null;
		for (int i = 0; i < 200 && (data = BluetoothServer.sender.takeData()) == null; i++) {
			Thread.sleep(50);
		}
		return data;
	}

	@Test
	public void hostAndGuestExchangeTheLobbyChoicesAndRacePackets() throws Exception {
		com.intel.bluetooth.rmi.Server.start("18620");
		String[] emulator = {"-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryHost=localhost",
			"-Dbluecove.emu.rmiRegistryPort=18620"};
		for (int i = 0; i < emulator.length; i++) {
			String[] kv = emulator[i].substring(2).split("=");
			System.setProperty(kv[0], kv[1]);
		}
		Phone.start();
		BluetoothServer host = new BluetoothServer();
		Process guest = new ProcessBuilder(new String[] {new File(System.getProperty("java.home"), "bin/java").getPath(),
			emulator[0], emulator[1], emulator[2], "-cp", System.getProperty("java.class.path"), "GuestDevice"})
			.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(guest.getInputStream()));

		for (int i = 0; i < 600 && BluetoothServer.receiver == null; i++) {
			Thread.sleep(100);
		}
		assertNotNull("a guest connected", BluetoothServer.receiver);
		BluetoothServer.receiver.queueData(new byte[] {3, 1, 5});
		byte[] car = take();
		assertEquals(4, car[0]);
		assertEquals(2, car[1]);
		byte[] keys = take();
		assertEquals(0x0412, Line2D.bytesToInt(keys));
		// The host's race packet: 12 floats as the int bits of each, 48 bytes, as RaceScreen packs them.
		byte[] packet = new byte[48];
		for (int i = 0; i < 12; i++) {
			System.arraycopy(Line2D.intToBytes(Float.floatToIntBits(i * 0.5f - 1)), 0, packet, i * 4, 4);
		}
		BluetoothServer.receiver.queueData(packet);
		StringBuffer guestSaw = new StringBuffer();
		for (String line; (line = out.readLine()) != null; ) {
			guestSaw.append(line).append('\n');
		}
		guest.waitFor();
		host.close();
		String saw = guestSaw.toString();
		assertTrue(saw, saw.indexOf("connected true") >= 0);
		assertTrue(saw, saw.indexOf("choice 3 1 5") >= 0);

		// A host that cancels while it waits has no receiver and sender yet: closing it must not
		// throw, or the lobby never gets back to the menu.
		BluetoothServer.receiver = null;
		BluetoothServer.sender = null;
		new BluetoothServer().close();
		assertTrue(saw, saw.indexOf("race -1.0 -0.5 0.0 0.5 1.0 1.5 2.0 2.5 3.0 3.5 4.0 4.5") >= 0);
	}
}
