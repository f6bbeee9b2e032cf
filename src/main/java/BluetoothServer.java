import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;

/**
 * Listens for one L2CAP connection on its own thread and hands it to the static sender and
 * receiver objects.
 */
public final class BluetoothServer implements Runnable {
	// global static reference for top-level game classes
	public static BluetoothReceiver receiver = null;
	public static BluetoothSender sender = null;

	private LocalDevice localDevice;
	private Thread thread;	
	private L2CAPConnectionNotifier notifier;
	private L2CAPConnection connection;
	private boolean active;
	private boolean accepting = false;
	
    public BluetoothServer() {
    	thread = new Thread(this);
    	active = true;
    	thread.start();
    	
    	return;
    }

	public final void run() {		
		try {
			// allow other devices to discover
			localDevice = LocalDevice.getLocalDevice();
			localDevice.getDiscoveryAgent();
			localDevice.setDiscoverable(DiscoveryAgent.GIAC);
					
            // Both MTUs are fixed at 128 bytes.
            String conString = "btl2cap://localhost:" + "F0E0D0C0B0A000908077" + ";ReceiveMTU=128;TransmitMTU=128";
            notifier = (L2CAPConnectionNotifier)Connector.open(conString);
		} catch (Exception ee) {
			// With no notifier there is nothing to accept: the host stays waiting until it cancels.
			active = false;
		}
			
		// The notifier is closed after the first accept attempt, so only one connection is taken.
		// The loop ends once accepting has been handled, and a failed accept gives no link.
		while (active) {
			try { Thread.sleep(50); } catch (Exception ee) {}
			connection = null;
			
			try {
				accepting = true;
				connection = notifier.acceptAndOpen();
			} catch (Exception e) {
				active = false;
			}
			finally {
		        try {
		        	if (notifier != null) {
		        		notifier.close();		        		
		        	}
		        } catch (Exception ee) {}
			}

			if (accepting && connection != null) {
				try {					
					sender = new BluetoothSender(connection);
					receiver = new BluetoothReceiver(connection);
					accepting = false;
					active = false;
					
			    	// Tells the car select screen that the link is set up.
			    	CarSelectCanvas.state = 3;
				} catch (Exception e) {}
			}
		}
		
		return;
	}
	
	/**
	 * The receiver and sender exist only once a guest has connected, so a host that cancels while
	 * waiting has none to stop.
	 */
	public final void close() {		
		if (receiver != null) {
			receiver.stop();
			sender.stop();
		}
		try {
			if (connection != null) {
				connection.close();				
			}
		} catch (Exception e) {}

		localDevice = null;
		thread = null;
		notifier = null;
		connection = null;
		
		return;
	}
	
	public final void stop() {
		active = false;
		
		return;
	}

}
