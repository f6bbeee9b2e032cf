import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

/**
 * BT socket implementation of a mobile client that's detecting services and
 * connecting to them.
 */
public final class BluetoothClient implements Runnable, DiscoveryListener {

    /** The discovery worker thread object */
    private Thread workerThread;
    private Thread senderThread;
    private Thread receiverThread;
    /** The local Bluetooth interface */
    private LocalDevice localDevice;
    /** The inquiry and service detection agent */
    private DiscoveryAgent discoveryAgent;
    /** The service record that will be used for connection */
    private ServiceRecord serviceRecord;
    /** The L2CAP connection that will be used for BT message exchange */
    L2CAPConnection channel;
    /** The container of all the devices that answered an inquiry */
    private Vector foundDevices;
    /** The list of service records with the same UUID */
    private Vector serviceList;
    /** Send and receive buffers */
    byte[] sendBuffer, receiveBuffer;
    static SendThread sender;
    static ReceiveThread receiver;
    boolean connected = false;

    /** Creates a new instance of BluetoothClient */
    BluetoothClient() {
        // Create the devices container
        foundDevices = new Vector();
        serviceList = new Vector();

        // Create the send and receive buffers
        sendBuffer = new byte[4];
        // Sends default to 4 bytes and receives go to a 64-byte buffer.
        receiveBuffer = new byte[64] ;

        // Create the worker thread
        workerThread = new Thread(this);
        workerThread.start();

        // Static fields, so a second client replaces the threads of the first.
        sender = new SendThread(this);
        receiver = new ReceiveThread(this);

    }

    /*************************** BT inquiry listener implementation **********************************/
    /**
     * Called when an inquiry is completed
     */
    public final void inquiryCompleted(int discType) {
        // Are we here because an inquiry ended gracefully or because
        // it didn't end gracefully?
        switch (discType) {
            case DiscoveryListener.INQUIRY_COMPLETED:
                // Keep in mind that you have to search the available
                // services next
                BluetoothClient client;
                RemoteDevice remote;

                client = this;
                // All found devices are searched for this single service UUID.
                UUID[] uuid = new UUID[1];
                uuid[0] = new UUID("F0E0D0C0B0A000908077", false);

                // Search services for every device that was detected
                for (int i = 0; i < client.foundDevices.size(); i++) {
                    remote = (RemoteDevice) client.foundDevices.elementAt(i);

                    // Search for the services on each device
                    try {

                        // Searches are started in a loop without waiting; a device whose search
                        // cannot start is skipped silently.
                        client.discoveryAgent.searchServices(null, uuid, remote, client) ;

                    } catch (Exception error) {
                    }
                }
                break;
        }
    }

    /**
     * Called when a device was detected during inquiry
     */
    public final void deviceDiscovered(RemoteDevice remote, DeviceClass deviceClass) {
        // Add the device only if it doesn't exist in the list
        if (foundDevices.indexOf(remote) == -1) {
            foundDevices.addElement(remote);
        }
    }

    /**
     * Transaction discovery listener
     */
    public final void serviceSearchCompleted(int transactionID, int respCode) {
        // Analyze the search service completion code
        switch (respCode) {
            case DiscoveryListener.SERVICE_SEARCH_COMPLETED:
                // Only the first search that completes opens a channel.
                if (connected) {
                    break;
                }
                // Try to open a connection to the chosen service
                String url = serviceRecord.getConnectionURL(ServiceRecord.AUTHENTICATE_NOENCRYPT, false);
                try {
                    // On failure connected stays false and no threads start; the menu state is not
                    // advanced.
                    channel = (L2CAPConnection) Connector.open(url);
                    // Sets the car select state to 22 as soon as the channel opens.
                    CarSelectCanvas.state = 22;
                    connected = true;
                    receiverThread = new Thread(receiver);
                    receiverThread.start();
                    senderThread = new Thread(sender);
                    senderThread.start();
                } catch (Exception error) {
                }
                break;

            case DiscoveryListener.SERVICE_SEARCH_ERROR:
                break;

            case DiscoveryListener.SERVICE_SEARCH_NO_RECORDS:
                break;
        }
    }

    /**
     * Called whenever new services are discovered
     *
     * @param transactionID The transaction ID within this service search
     * @param newRecords The list of services discovered
     */
    public final void servicesDiscovered(int transactionID, ServiceRecord[] newRecords) {
        // Remember the record that offers an L2CAP connection
        for (int i = 0; i < newRecords.length; i++) {
            newRecords[i].getAttributeIDs();

            String url = newRecords[i].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);

            // The scheme is the text before the first colon; only btl2cap records are kept.
            final int n = url.indexOf(":");
            String string = url.substring(0, n);
            if (string.equals("btl2cap")) {
                serviceRecord = newRecords[i];
            }
        }
    }

    /*************************** Worker thread implementation **********************************/
    public final void run() {
        try {
            localDevice = LocalDevice.getLocalDevice();
            discoveryAgent = localDevice.getDiscoveryAgent();

            // Start a device inquiry with the discovery listener
            discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
        } catch (Exception error) {
        }
    }

    /*************************** Connection teardown **********************************/
    public final void disconnect() {
        // Cleared first so the send loop exits on its next poll before the channel goes null.
        connected = false;
        // Close any open connections
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (Exception error) {
        }

        // Clean member fields
        workerThread = null;
        localDevice = null;
        discoveryAgent = null;
        serviceRecord = null;
        channel = null;

        // Empty service list and vector of available devices
        if (foundDevices != null) {
            foundDevices.removeAllElements();
        }
        foundDevices = null;

        if (serviceList != null) {
            serviceList.removeAllElements();
        }
        serviceList = null;

        // Release the send and receive buffers
        sendBuffer = null;
        receiveBuffer = null;
        sender = null;
        receiver = null;
        receiverThread = null;
        senderThread = null;
    }

}
