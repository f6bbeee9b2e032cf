/**
 * Sends the newest queued packet at each 50 ms poll while the owner stays connected.
 */
final class SendThread implements Runnable {

    private volatile boolean pending;
    private final BluetoothClient owner;

    public SendThread(BluetoothClient client) {
        owner = client;
    }

    @Override
    public final void run() {
        try {
            while (owner.connected) {
                try {
                    // An interrupt is ignored and the loop goes on polling.
                    Thread.sleep(50); // poll every 50 ms
                } catch (Exception error) {
                }

                // If we have data to send, go for it
                if (pending) {
                    // A packet queued during the send stays pending for the next poll.
                    pending = false;
                    // Any send failure ends the loop and the thread silently.
                    owner.channel.send(owner.sendBuffer);
                }
            }
        } catch (Exception error) {
        }
    }

    public final void queue(byte[] packet) {
        // A packet queued while one is pending replaces it, so the newest state is sent.
        owner.sendBuffer = packet;
        pending = true;
    }
}
