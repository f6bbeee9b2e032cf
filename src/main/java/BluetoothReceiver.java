/*
 * Receives packets from an L2CAP connection on a thread that the constructor starts, and hands
 * each packet to the caller through a 4-byte buffer. The volatile hasData flag passes the buffer
 * between the two threads. The reader thread receives only while the flag is false, and takeData
 * clears it.
 */
import javax.bluetooth.L2CAPConnection;

public final class BluetoothReceiver implements Runnable
{
	private Thread thread;
	private L2CAPConnection connection;
	private byte[] buffer;
	private boolean running;
	private volatile boolean hasData = false;

	public BluetoothReceiver(L2CAPConnection conn)
	{
		connection = conn;
		buffer = new byte[4];
		thread = new Thread(this);
		running = true;
		thread.start();
	}
	
	public final void run()
	{
		// Any exception thrown by receive ends the loop, and the thread exits without reporting
		// it.
		try {
			while (running) {
				
				try {Thread.sleep(50);} catch (Exception e) {}
				
				if (!hasData)
				{
					connection.receive(buffer);
					hasData = true;
				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Returns a copy of the buffer, taken before the flag clears, and null when nothing new has
	 * arrived.
	 */
	public final byte[] takeData()
	{
		if(hasData) {
			byte[] data = new byte[buffer.length];
			System.arraycopy(buffer, 0, data, 0, data.length);
			hasData = false;
			
			return data;
		}
		return null;
	}
	public final void stop()
	{
		running = false;
	}	
}
