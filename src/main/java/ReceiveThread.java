/**
 * Holds one received message at a time for a BluetoothClient.
 */
final class ReceiveThread implements Runnable {
    private boolean received;
    private final BluetoothClient owner;
    
    public ReceiveThread (BluetoothClient in) {
        owner = in;
        received = false;
        
        return;
    }

    public final void run() {
		try {            
			while(owner.connected) {
				try { Thread.sleep(50); } catch (Exception e) {}					
				// No new receive happens until takeMessage clears the flag, so messages are not
				// overwritten while unread.
				if (!received) {
					BluetoothClient.getChannel(owner).receive(BluetoothClient.getReceiveBuffer(owner));
					received = true;
				}
			}			
		} catch (Exception ee) {}
		
		return;
	}
    
    /**
     * Returns the client's shared receive buffer, not a copy, or null if nothing is waiting.
     */
    public final byte[] takeMessage() {
        if (received) {
            received = false;
            return BluetoothClient.getReceiveBuffer(owner);
        }
        else {
            return null;
        }
    }
}
