/**
 * Holds one received message at a time for a BluetoothClient.
 */
final class ReceiveThread implements Runnable {
    private volatile boolean received;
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
					owner.channel.receive(owner.receiveBuffer);
					received = true;
				}
			}			
		} catch (Exception ee) {
			// A failed receive ends the link, so the client no longer counts as connected.
			owner.connected = false;
		}
		
		return;
	}
    
    /**
     * Returns a copy of the client's receive buffer, or null if nothing is waiting. The copy is
     * taken before the flag clears, so the next receive cannot change what the caller reads.
     */
    public final byte[] takeMessage() {
        if (received) {
            byte[] message = new byte[owner.receiveBuffer.length];
            System.arraycopy(owner.receiveBuffer, 0, message, 0, message.length);
            received = false;
            return message;
        }
        else {
            return null;
        }
    }
}
