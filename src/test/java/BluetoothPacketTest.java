/*
 * Checks that a byte array taken from the host's BluetoothReceiver or the guest's static
 * BluetoothClient.receiver still holds packet 1 after the reading thread has gone on to read
 * packet 2. The fake Link feeds numbered one-byte packets and then throws IOException once
 * dropAfter packets have been read. The guest test also checks that this failure clears
 * guest.connected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;

import javax.bluetooth.L2CAPConnection;

import org.junit.Test;

/** The packet threads on a link that numbers its packets 1, 2, ... and then drops. */
public class BluetoothPacketTest {
	/**
	 * receive puts the next count (1, 2, ...) into buffer[0] and returns length 1; once received
	 * equals dropAfter, every later call throws.
	 */
	static class Link implements L2CAPConnection {
		/**
		 * volatile because the reading thread increments it while the test thread polls it in
		 * waitFor.
		 */
		volatile int received;
		final int dropAfter;

		Link(int dropAfter) {
			this.dropAfter = dropAfter;
		}

		public int receive(byte[] buffer) throws IOException {
			if (received == dropAfter) {
				throw new IOException("link lost");
			}
			buffer[0] = (byte) ++received;
			return 1;
		}

		public void send(byte[] data) {
		}

		public boolean ready() {
			return true;
		}

		public int getReceiveMTU() {
			return 128;
		}

		public int getTransmitMTU() {
			return 128;
		}

		public void close() {
		}
	}

	/**
	 * Polls up to 100 times at 10 ms, about a second, and returns without failing if count is
	 * never reached.
	 */
	static void waitFor(Link link, int count) throws InterruptedException {
		for (int i = 0; i < 100 && link.received < count; i++) {
			Thread.sleep(10);
		}
	}

	@Test
	public void theHostsTakenPacketKeepsItsBytesWhenTheNextOneArrives() throws Exception {
		// dropAfter 10 keeps the link alive for the whole test.
		Link link = new Link(10);
		BluetoothReceiver host = new BluetoothReceiver(link);
		byte[] first = null;
		for (int i = 0; i < 100 && (first = host.takeData()) == null; i++) {
			Thread.sleep(10);
		}
		// Lets packet 2 be read, then waits 20 ms more, so any buffer still shared with first has
		// been written again before byte 0 is checked.
		waitFor(link, 2);
		Thread.sleep(20);
		assertEquals(1, first[0]);
		host.stop();
	}

	@Test
	public void theGuestsTakenMessageKeepsItsBytesAndADroppedLinkEndsTheConnection() throws Exception {
		// dropAfter 2: packets 1 and 2 arrive, and the third receive throws.
		Link link = new Link(2);
		BluetoothClient guest = new BluetoothClient();
		guest.channel = link;
		guest.connected = true;
		// Started by hand because the test sets channel and connected itself instead of
		// connecting.
		new Thread(BluetoothClient.receiver).start();
		byte[] first = null;
		for (int i = 0; i < 100 && (first = BluetoothClient.receiver.takeMessage()) == null; i++) {
			Thread.sleep(10);
		}
		waitFor(link, 2);
		Thread.sleep(20);
		assertEquals(1, first[0]);

		// Takes packet 2 off, so that the receiver's third, failing read must end the connection.
		BluetoothClient.receiver.takeMessage();
		for (int i = 0; i < 100 && guest.connected; i++) {
			Thread.sleep(10);
		}
		assertFalse(guest.connected);
	}
}
