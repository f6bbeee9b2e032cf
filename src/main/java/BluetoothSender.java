import javax.bluetooth.L2CAPConnection;

/**
 * Sends the newest queued packet every 50 ms on a background thread.
 */
public final class BluetoothSender implements Runnable
{
	private Thread thread;
	private L2CAPConnection connection;
	private byte[] buffer;
	private boolean running;
	private volatile boolean pending;

	public BluetoothSender(L2CAPConnection conn)
	{
		connection = conn;
		buffer = new byte[32];
		thread = new Thread(this);
		running = true;
		thread.start();
	}
	
	public final void run()
	{
		try {
			while (running) {
				try {Thread.sleep(50);} catch (Exception e) {}

				if (pending) {
					// A packet queued during the send stays pending for the next poll.
					pending = false;
					connection.send(buffer);
				}
			}
		} catch (Exception e) {
		}
	}
	
	public final void queueData(byte[] data)
	{
		// New data replaces a pending packet, so the newest state is the one sent. The caller's
		// array is kept by reference, so changing it before the send changes what gets sent.
		buffer = data;
		pending = true;
	}
	
	public final void stop()
	{
		running = false;
	}
}
