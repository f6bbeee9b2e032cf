import javax.bluetooth.L2CAPConnection;

/**
 * Sends at most one queued packet every 50 ms on a background thread.
 */
public final class BluetoothSender implements Runnable
{
	private Thread thread;
	private L2CAPConnection connection;
	private byte[] buffer;
	private boolean running;
	private boolean pending;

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
					connection.send(buffer);
					pending = false;
				}
			}
		} catch (Exception e) {
		}
	}
	
	public final void queueData(byte[] data)
	{
		// While a send is pending, new data is dropped rather than queued.
		if (!pending) {
			// The caller's array is kept by reference, so changing it before the send changes what
			// gets sent.
			buffer = data;
			pending = true;
		} 
	}
	
	public final void stop()
	{
		running = false;
	}
}
