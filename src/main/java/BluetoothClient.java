/*
 * Runs a Bluetooth client on its own worker thread. The client finds nearby devices, searches one
 * chosen device for a service, opens a stream connection to it and writes outgoing bytes. The
 * request methods (connectToDevice, connectToSavedUrl, acceptConnection) set the state field and
 * call notify. runStateMachine holds this object's monitor while it loops, wakes from wait and
 * runs the step for that state. Discovery callbacks fill the devices and services vectors and call
 * notify to release the inquiry or service-search step that is waiting. The phase field lets
 * cancel abort the running step, and shutdown stops and joins the thread.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

final class BluetoothClient
        implements Runnable, DiscoveryListener {
    /**
     * The thread starts at once, so the listener is still null until setListener runs. setListener
     * must be called before any search or connect request, because the callbacks and loop steps
     * call the listener directly.
     */
    BluetoothClient(BluetoothRemoteControl remoteControl, RecordStorage settings) {
        this.remoteControl = remoteControl;
        this.settings = settings;
        this.thread = new Thread(this);
        this.thread.start();
    }

    public final void setListener(SearchScreen search) {
        this.listener = search;
    }

    /**
     * If getting the discovery agent fails, showInitError is told so and the thread ends without
     * entering the loop. Later requests then only change state and notify a monitor nobody waits
     * on.
     */
    public final void run() {
        boolean initOk = false;

        try {
            this.discoveryAgent = LocalDevice.getLocalDevice().getDiscoveryAgent();
            initOk = true;
        } catch (Exception localBluetoothStateException) {
        }
        this.remoteControl.showInitError(initOk);
        if (!initOk) {
            return;
        }

        // This single-slot UUID set is passed to searchServices by findService, and case 1 of the
        // loop fills slot 0 before each search.
        this.searchUuids = new UUID[1];
        runStateMachine();
    }

    /**
     * The discovery agent calls this for each device found during an inquiry. Only devices whose
     * major device class equals 256 are kept. indexOf skips a device equal to one already listed,
     * so each device appears once.
     */
    public final void deviceDiscovered(RemoteDevice device, DeviceClass devClass) {
        if ((devClass.getMajorDeviceClass() == 256) && (this.devices.indexOf(device) == -1)) {
            this.listener.addFoundDevice();
            this.devices.addElement(device);
        }
    }

    /**
     * The code is stored before notify so inquireDevices reads it after its wait ends. notify
     * needs the monitor, which is why only that call sits in the block.
     */
    public final void inquiryCompleted(int arg) {
        this.inquiryResult = arg;
        synchronized (this) {
            notify();
        }
    }

    /**
     * Records are appended after those already collected, because inserting at row + firstNewIndex
     * equals adding at the end. For example, with 2 stored and 3 new, the new records go to
     * indexes 2, 3 and 4.
     */
    public final void servicesDiscovered(int transId, ServiceRecord[] records) {
        int row = 0;
        int firstNewIndex = this.services.size();
        for (row = 0; row < records.length; row++) {
            this.services.insertElementAt(records[row], row + firstNewIndex);
        }
    }

    /**
     * The finished transaction's slot is set to -1, and an unknown id leaves the array unchanged.
     * notify is reached only when every slot is -1, so findService's wait ends after the last
     * pending search.
     */
    public final void serviceSearchCompleted(int transId, int key) {
        int i = 0;
        int tId = -1;
        for (i = 0; i < this.searchTransactions.length; i++) {
            if (this.searchTransactions[i] == transId) {
                tId = i;
                break;
            }
        }
        if (tId == -1) {
            new StringBuffer("Unexpected transaction index: ").append(transId).toString();
        } else {
            this.searchTransactions[tId] = -1;
        }
        // wait until every pending search has completed
        for (i = 0; i < this.searchTransactions.length; i++) {
            if (this.searchTransactions[i] != -1) {
                return;
            }
        }

        synchronized (this) {
            notify();
        }
    }
    /**
     * Values in use: 0 idle, 1 search the chosen device and connect, 2 connected, 4 connect to the
     * saved URL, 5 after a send failure or setErrorState, and 6 adopt an incoming connection.
     * Values 1, 4 and 5 are written as literals.
     */
    private int state = BC_IDLE;

    final void wakeUp() {
        synchronized (this) {
            notify();
        }
    }

    /**
     * An incoming connection is stored only while idle; otherwise it is not kept. runStateMachine
     * holds this monitor except inside its wait calls, so this block runs only while the worker is
     * waiting.
     */
    final void acceptConnection(StreamConnection incoming) {
        synchronized (this) {
            if (this.state == BC_IDLE) {
                this.pendingConnection = incoming;
                this.state = BC_GET_PENDING_CONNECTION;
                this.phase = BC_PHASE_NOT_RUNNING;
                notify();
            }
        }
    }
    private DiscoveryAgent discoveryAgent;
    private BluetoothRemoteControl remoteControl;
    private SearchScreen listener;
    private RecordStorage settings;

    /**
     * cIndex is a position in devices, which has the same order as the names given to
     * showDeviceList. The state check runs outside the monitor, and wakeUp takes the monitor only
     * for notify.
     */
    final void connectToDevice(int cIndex) {
        this.deviceIndex = cIndex;
        if (this.state == BC_IDLE) {
            this.state = 1;
            wakeUp();
        } else {
            this.remoteControl.showMessage("Local bluetooth device is busy!");
        }
    }

    /**
     * cancelled is set first so the step whose wait ends sees it. The phase test is needed because
     * state stays idle during an inquiry. cancelInquiry ends the inquiry through inquiryCompleted,
     * and each stored search transaction is cancelled separately.
     */
    final void cancel() {
        this.cancelled = true;
        synchronized (this) {
            if (this.state != BC_IDLE || this.phase == BC_PHASE_INQUIRING_DEVICES) {
                if (this.phase == BC_PHASE_INQUIRING_DEVICES)
                {
                    this.discoveryAgent.cancelInquiry(this);
                } else if (this.phase == BC_PHASE_DISCOVERING_SERVICE)
                {


                    for (int i = 0; i < this.searchTransactions.length; i++) {
                        this.discoveryAgent.cancelServiceSearch(this.searchTransactions[i]);
                    }
                }
                this.state = BC_IDLE;
            }
        }
    }

    /**
     * The loop, once woken, closes the connection and returns. join waits for that before the
     * reader and sender are stopped.
     */
    final void shutdown() {
        synchronized (this) {
            this.stopRequested = true;
            notify();
        }
        try {
            this.thread.join();
        } catch (InterruptedException localInterruptedException) {
        }
        // reader and sender exist only once a connection has been made
        if (this.reader != null) {
            this.reader.stop();
            this.sender.stop();
        }
    }
    private final static int BC_IDLE = 0;
    private final static int BC_CONNECTED = 2;
    private final static int BC_GET_PENDING_CONNECTION = 6;
    private Vector devices = new Vector();
    private Vector services = new Vector();
    private boolean stopRequested;
    /**
     * This UUID is searched for when the BRCBluetoothConnect setting reads 0. The false argument
     * makes it a full 128-bit UUID.
     */
    private static final UUID serviceUuid = new UUID("7771FDC2FDDF4c9bAFFC98BCD91BF93B", false);
    private int inquiryResult;
    /**
     * Holds the ids of pending service searches. A slot becomes -1 when its search completes.
     */
    private int[] searchTransactions;
    private UUID[] searchUuids;
    private int deviceIndex;
    private final static int BC_PHASE_NOT_RUNNING = 0;
    private final static int BC_PHASE_INQUIRING_DEVICES = 1;
    private final static int BC_PHASE_DISCOVERING_SERVICE = 2;
    private final static int BC_PHASE_CONNECTING_TO_HOST = 3;
    private Thread thread;
    /**
     * Records the asynchronous step in progress (0 none, 1 inquiry, 2 service search, 3
     * connecting) so cancel knows what to abort.
     */
    private int phase;

    public final int getState() {
        return this.state;
    }
    private StreamConnection connection = null;
    private StreamConnection pendingConnection = null;
    private OutputStream outputStream = null;
    private StreamReader reader;
    private OutgoingWriter sender;

    /**
     * Writes only while connected. An Exception moves the client to state 5 and schedules a
     * disconnect; an Error is only reported.
     */
    public final void sendData(byte[] data) {
        // sendLock is separate from this object's monitor, which the worker holds almost all the
        // time, so sending is not blocked by a search in progress.
        synchronized (this.sendLock) {
            if (this.state == BC_CONNECTED) {
                try {
                    this.outputStream.write(data);
                    this.outputStream.flush();
                } catch (Exception e) {
                    this.remoteControl.showError("Exception! Can't send data to PC: " + e);
                    this.remoteControl.scheduleDisconnect(50);
                    this.state = 5;
                } catch (Error e) {
                    this.remoteControl.showError("Error! Can't send data to PC: " + e);
                }

            }

        }
    }
    private boolean cancelled = false;
    private Object sendLock = new Object();

    /**
     * The monitor is held for the loop's whole life. Each wait inside it, here or in
     * inquireDevices and findService, is the only point where other synchronized code can enter.
     */
    private synchronized void runStateMachine() {
        this.state = BC_IDLE;
        while (true) {
            // Closes the connection, if one was ever made, on stop before the next wait.
            if (this.stopRequested) {
                try {
                    if (this.connection != null) {
                        this.connection.close();
                    }
                    if (this.outputStream != null) {
                        this.outputStream.close();
                    }
                } catch (IOException localIOException) {
                }
                return;
            }
            try {
                // Each pass sleeps until a request, a callback or shutdown calls notify. The state
                // read after waking then selects the step.
                wait();
            } catch (InterruptedException localInterruptedException) {
                return;
            }
            // Returns to the top of the loop, whose stop branch closes the connection and exits.
            if (this.stopRequested) {
                continue;
            }
            // The flag is cleared on each wake so a cancel aimed at an earlier step does not abort
            // the new one.
            this.cancelled = false;
            String errorMessage = null;
            switch (this.state) {
                // A notify while idle means a device search. inquireDevices returns an empty
                // string on success, so length() > 0 marks an error.
                case BC_IDLE:
                    this.phase = BC_PHASE_INQUIRING_DEVICES;
                    errorMessage = inquireDevices();
                    if (errorMessage.length() > 0) {
                        this.remoteControl.showError(errorMessage);
                    } else {
                        if (this.devices.size() == 0) {
                            this.remoteControl.showMessage("No Bluetooth computers found!");
                        }
                    }
                    this.phase = BC_PHASE_NOT_RUNNING;
                    break;
                // A BRCBluetoothConnect value of 0 selects serviceUuid, and any other value
                // selects the short UUID 4353.
                case 1:
                    this.phase = BC_PHASE_DISCOVERING_SERVICE;
                    if (this.settings.readByte("BRCBluetoothConnect") == 0) {
                        this.searchUuids[0] = serviceUuid;
                    } else {
                        this.searchUuids[0] = new UUID(4353L);
                    }
                    boolean serviceFound = findService();
                    if (!serviceFound) {
                        this.listener.showError("Service search failed!");
                        this.phase = BC_PHASE_NOT_RUNNING;
                        this.state = BC_IDLE;
                    } else if (this.services.size() == 0) {
                        this.listener.showError("No correct service found! Please make sure Bluetooth Remote Control is running!");
                        this.phase = BC_PHASE_NOT_RUNNING;
                        this.state = BC_IDLE;
                    } else {
                        this.phase = BC_PHASE_NOT_RUNNING;
                        this.phase = BC_PHASE_CONNECTING_TO_HOST;
                        // connect(false) takes the URL from the first record found and saves it as
                        // BRCBluetoothUrl, which case 4 later reuses.
                        boolean connectionOpen = connect(false);
                        if (!connectionOpen) {
                            if (this.settings.readByte("BRCBluetoothConnect") == 0) {
                                this.listener.showError("Failed to connect!");
                            } else {
                                this.listener.showError("Failed to connect! \n Have you set the correct \n PC COM port?");
                            }
                            this.phase = BC_PHASE_NOT_RUNNING;
                            this.state = BC_IDLE;
                        } else {
                            this.state = BC_CONNECTED;
                            this.listener.onConnected();
                            this.phase = BC_PHASE_NOT_RUNNING;
                        }
                    } 
                    break;
                // Reconnects through the stored URL. An empty stored string means no connection
                // was ever saved.
                case 4:
                    String rLabel = this.settings.readString("BRCBluetoothUrl");
                    if (rLabel.length() > 0) {
                        this.phase = BC_PHASE_CONNECTING_TO_HOST;
                        boolean connectionOpen = connect(true);
                        if (!connectionOpen) {
                            this.remoteControl.showError("Bluetooth direct connection failed!");
                            this.phase = BC_PHASE_NOT_RUNNING;
                            this.state = BC_IDLE;
                        } else {
                            this.state = BC_CONNECTED;
                            this.listener.onConnected();
                            this.phase = BC_PHASE_NOT_RUNNING;
                        }
                    } else {
                        this.remoteControl.showMessage("A connection to a Bluetooth computer has never been made. Find computers by selecting Search.");
                        this.state = BC_IDLE;
                    }
                    break;
                // Adopts the connection stored by acceptConnection. The state becomes connected
                // before the stream opens and returns to idle if opening fails.
                case BC_GET_PENDING_CONNECTION:
                    this.state = BC_CONNECTED;
                    this.phase = BC_PHASE_NOT_RUNNING;

                    this.connection = this.pendingConnection;
                    try {
                        this.outputStream = this.connection.openOutputStream();
                    } catch (IOException localIOException1) {
                        try {
                            this.connection.close();
                        } catch (IOException localIOException2) {
                        }
                        this.phase = BC_PHASE_NOT_RUNNING;
                        this.state = BC_IDLE;

                        this.remoteControl.showError("Bluetooth incomming connection failed! Could not create outputStream");
                        break;
                    }
                    this.reader = new StreamReader(this);
                    this.sender = new OutgoingWriter(this);
                    this.listener.onConnected();
            }
        }
    }

    /**
     * Clears the device list, starts a general inquiry and waits for inquiryCompleted. It returns
     * "" on success and otherwise a message for showError.
     */
    private String inquireDevices() {
        String errorMessage = null;
        Vector deviceNames = new Vector();

        this.devices.removeAllElements();
        try {
            this.discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
        } catch (BluetoothStateException localBluetoothStateException) {
            return "Can't start inquiry now: " + localBluetoothStateException;
        }
        try {
            wait();
        } catch (InterruptedException localInterruptedException) {
            return "Unexpected interuption 2: " + localInterruptedException;
        }
        if (this.stopRequested) {
            return "User cancel!";
        }
        if (this.cancelled) {
            return "User cancel!";
        }
        // Completed and error codes count as success; each found device gets its friendly name, or
        // "Computer" when the name can't be read.
        switch (this.inquiryResult) {
            case INQUIRY_COMPLETED:
            case INQUIRY_ERROR:
                errorMessage = "";
                if (this.devices.size() != 0) {
                    RemoteDevice device = null;
                    for (int i = 0; i < this.devices.size(); i++) {
                        try {
                            device = (RemoteDevice) this.devices.elementAt(i);
                            deviceNames.addElement(device.getFriendlyName(
                                    false));
                        } catch (IOException localIOException) {
                            deviceNames.addElement("Computer");
                        }
                    }
                    this.listener.showDeviceList(deviceNames);
                }
                break;
            // A terminated inquiry drops the devices found so far and is reported as an error.
            case INQUIRY_TERMINATED:
                this.devices.removeAllElements();
                errorMessage = "INQUIRY_TERMINATED...";
                break;
            default:
                errorMessage = "System error:  Unexpected device discovery code: " + this.inquiryResult;
        }
        return errorMessage;
    }

// Utility method - search for a given Service
    private boolean findService() {
        // Runs one search on the device at deviceIndex. A thrown Error allows a second try, while
        // a BluetoothStateException fails at once.
        this.services.removeAllElements();
        this.searchTransactions = new int[1];
        RemoteDevice device = null;
        for (int j = 0; j < 2; j++) {
            device = (RemoteDevice) this.devices.elementAt(this.deviceIndex);
            try {
                this.searchTransactions[0] = this.discoveryAgent.searchServices(null, this.searchUuids, device, this);
                break;
            } catch (BluetoothStateException localBluetoothStateException) {
                return false;
            } catch (Error localError) {
                continue;
            }

        }


        // Wakes on serviceSearchCompleted once every transaction is done, or on stop. Returns true
        // even when no record was found, the caller checks that; false after a stop or cancel.
        try {
            wait();
        } catch (InterruptedException localInterruptedException) {
            return false;
        }
        if (this.stopRequested || this.cancelled) {
            return false;
        }
        return true;
    }

    /**
     * With savedUrl false, the URL comes from the first service record (no authentication, no
     * encryption) and is stored before opening; with true, the stored URL is opened. An
     * IOException leads to exactly one more attempt.
     */
    private boolean connect(boolean savedUrl) {
        String connectionString = null;
        try {
            if (!savedUrl) {
                connectionString = ((ServiceRecord) this.services.firstElement()).getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
                this.settings.storeString("BRCBluetoothUrl", connectionString);
                this.connection = ((StreamConnection) Connector.open(connectionString));
            } else {
                this.connection = ((StreamConnection) Connector.open(this.settings.readString("BRCBluetoothUrl")));
            }
        } catch (IOException localIOException1) {
            try {
                if (!savedUrl) {
                    connectionString = ((ServiceRecord) this.services.firstElement()).getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
                    this.settings.storeString("BRCBluetoothUrl", connectionString);
                    this.connection = ((StreamConnection) Connector.open(connectionString));
                } else {
                    this.connection = ((StreamConnection) Connector.open(this.settings.readString("BRCBluetoothUrl")));
                }
            } catch (IOException localIOException2) {
                return false;
            }
        }
        try {
            // If the stream cannot open, the connection is closed and false returned, so the
            // caller goes back to idle without reader or sender.
            this.outputStream = this.connection.openOutputStream();
        } catch (IOException localIOException3) {
            try {
                this.connection.close();
            } catch (IOException localIOException4) {
            }
            this.remoteControl.showError("Failed to open OutputStream!");
            return false;
        }
        this.reader = new StreamReader(this);
        this.sender = new OutgoingWriter(this);

        return true;
    }

    /**
     * Uses the same busy check as connectToDevice. State 4 makes the loop connect with the stored
     * URL.
     */
    public final void connectToSavedUrl() {
        if (this.state == BC_IDLE) {
            this.state = 4;
            wakeUp();
        } else {
            this.remoteControl.showMessage("Local bluetooth device is busy!");
        }
    }

    /**
     * Assumes a connection was made, since reader, sender and both streams are used without null
     * checks. Close failures are ignored and the state returns to idle.
     */
    public final void disconnect() {
        this.reader.stop();
        this.sender.stop();
        try {
            this.outputStream.close();
        } catch (IOException localIOException1) {
        }
        try {
            this.connection.close();
        } catch (IOException localIOException2) {
        }
        this.state = BC_IDLE;
    }

    static StreamConnection connectionOf(BluetoothClient client) {
        return client.connection;
    }

    static BluetoothRemoteControl remoteOf(BluetoothClient client) {
        return client.remoteControl;
    }

    /**
     * Closes the stream and connection, stops only the sender and returns to idle. The reader is
     * left running here.
     */
    static void closeAll(BluetoothClient client) {
        try {
            client.outputStream.close();
        } catch (IOException localIOException1) {
        }
        try {
            client.connection.close();
        } catch (IOException localIOException2) {
        }
        client.sender.stop();
        client.state = BC_IDLE;
    }

    static int readState(BluetoothClient client) {
        return client.state;
    }

    static OutputStream streamOf(BluetoothClient client) {
        return client.outputStream;
    }

    // the passed value is ignored; the state always becomes 5
    static void setErrorState(BluetoothClient client, int newState) {
        client.state = 5;
    }
}
