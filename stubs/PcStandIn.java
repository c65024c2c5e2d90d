/*
 * Each message is a group byte, a type byte, a 16-bit big-endian length and the payload. encode
 * builds one from a line, so 0 5 h:40 gives 0 5 0 2 0 40, and send puts it in a frame led by its
 * length, 0 6. send shares link and answered under the object's lock: it waits up to 10 s for the
 * phone's 3 1 answer to the last frame and throws if none comes or no phone is served. serve takes
 * over the link for each new connection and sends keep-alives through send. It records every other
 * message and answers a wrong WiFi passcode with 0 15. When the link drops, the keep-alive thread
 * stops and link is cleared.
 */
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * A plain stand-in for the PC program that the phone remote-controls. It drives no PC: it hosts
 * the BlueCove emulator hub, waits for the phone over WiFi (TCP on 127.0.0.1) and over emulated
 * Bluetooth (the Direct and COM Port services), prints every message the phone sends, and sends
 * the messages typed on its input, one a line: {@code GROUP TYPE FIELD...} where a field is
 * b:N (a byte), h:N (16 bits), s:TEXT (16-bit length and UTF-8, with \r and \n), t:TEXT (UTF-8
 * with no length), f:FILE (16-bit length and the file's bytes) or r:FILE (the file's bytes).
 * {@code call} connects to the phone's own Bluetooth service.
 */
public final class PcStandIn {
    static final String DIRECT_UUID = "7771FDC2FDDF4c9bAFFC98BCD91BF93B";

    private final int port;
    private final String passcode;
    private final List<byte[]> received = new Vector<>();
    private OutputStream link;
    private boolean answered = true;

    public PcStandIn(int port, String passcode) {
        this.port = port;
        this.passcode = passcode;
    }

    /** Options: --port N (default 54768), --passcode CODE. */
    public static void main(String[] args) throws Exception {
        int port = 54768;
        String passcode = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--passcode")) {
                passcode = args[i + 1];
            }
        }
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistry", "true");
        PcStandIn pc = new PcStandIn(port, passcode);
        pc.listenWifi();
        pc.listenBluetooth();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            try {
                if (line.trim().equals("call")) {
                    pc.call();
                } else if (line.trim().length() > 0) {
                    pc.send(line);
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
        }
    }

    /** Accepts the phone's WiFi connections on 127.0.0.1. */
    public void listenWifi() throws IOException {
        ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
        System.out.println("WiFi: listening on 127.0.0.1:" + port);
        start(() -> {
            while (true) {
                Socket socket = server.accept();
                System.out.println("WiFi: phone connected");
                serve(socket.getInputStream(), socket.getOutputStream(), true);
            }
        });
    }

    /** Offers the Direct and the COM Port service on the emulated Bluetooth radio. */
    public void listenBluetooth() throws IOException {
        LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
        System.out.println("Bluetooth: " + LocalDevice.getLocalDevice().getBluetoothAddress());
        for (String uuid : new String[] {DIRECT_UUID, "1101"}) {
            StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open(
                    "btspp://localhost:" + uuid + ";name=PC Remote Control");
            start(() -> {
                while (true) {
                    StreamConnection c = notifier.acceptAndOpen();
                    System.out.println("Bluetooth: phone connected");
                    serve(c.openInputStream(), c.openOutputStream(), false);
                    c.close();
                }
            });
        }
    }

    /** Finds the phone by inquiry and service search, and connects to its service. */
    public void call() throws Exception {
        List<RemoteDevice> devices = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
        DiscoveryListener listener = new DiscoveryListener() {
            public void deviceDiscovered(RemoteDevice device, DeviceClass cod) {
                devices.add(device);
            }

            public void servicesDiscovered(int transID, ServiceRecord[] records) {
                for (ServiceRecord record : records) {
                    urls.add(record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
                }
            }

            public synchronized void serviceSearchCompleted(int transID, int respCode) {
                notifyAll();
            }

            public synchronized void inquiryCompleted(int discType) {
                notifyAll();
            }
        };
        synchronized (listener) {
            agent.startInquiry(DiscoveryAgent.GIAC, listener);
            listener.wait();
            for (RemoteDevice device : devices) {
                agent.searchServices(null, new UUID[] {new UUID(DIRECT_UUID, false)}, device, listener);
                listener.wait();
            }
        }
        if (urls.isEmpty()) {
            throw new IOException("no phone found");
        }
        System.out.println("Bluetooth: calling " + urls.get(0));
        StreamConnection c = (StreamConnection) Connector.open(urls.get(0));
        OutputStream out = c.openOutputStream();
        InputStream in = c.openInputStream();
        start(() -> {
            serve(in, out, false);
            c.close();
        });
    }

    /** Sends one typed message, in its own frame, once the phone has answered the one before. */
    public synchronized void send(String line) throws IOException, InterruptedException {
        byte[] message = encode(line);
        long end = System.currentTimeMillis() + 10000;
        while (!answered && System.currentTimeMillis() < end) {
            wait(100);
        }
        if (link == null || !answered) {
            throw new IOException("the phone is not there");
        }
        answered = false;
        link.write(message.length >> 8);
        link.write(message.length);
        link.write(message);
        link.flush();
    }

    /** Every message the phone sent, but its frame answers. */
    public List<byte[]> received() {
        return received;
    }

    static byte[] encode(String line) throws IOException {
        String[] fields = line.trim().split("\\s+(?=[bhstfr]:)");
        String[] head = fields[0].split("\\s+");
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (int i = 1; i < fields.length; i++) {
            String value = fields[i].substring(2);
            byte[] bytes;
            switch (fields[i].charAt(0)) {
                case 'b':
                    payload.write(Integer.parseInt(value));
                    continue;
                case 'h':
                    payload.write(Integer.parseInt(value) >> 8);
                    payload.write(Integer.parseInt(value));
                    continue;
                case 's':
                case 't':
                    bytes = value.replace("\\r", "\r").replace("\\n", "\n").getBytes(StandardCharsets.UTF_8);
                    break;
                default:
                    bytes = Files.readAllBytes(Paths.get(value));
            }
            if (fields[i].charAt(0) == 's' || fields[i].charAt(0) == 'f') {
                payload.write(bytes.length >> 8);
                payload.write(bytes.length);
            }
            payload.write(bytes);
        }
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        message.write(Integer.parseInt(head[0]));
        message.write(Integer.parseInt(head[1]));
        message.write(payload.size() >> 8);
        message.write(payload.size());
        payload.writeTo(message);
        return message.toByteArray();
    }

    /** Reads the phone's messages until the link closes, and keeps it alive every 3 s. */
    private void serve(InputStream input, OutputStream output, boolean wifi) throws IOException {
        synchronized (this) {
            link = output;
            answered = true;
        }
        Thread keepAlive = start(() -> {
            while (true) {
                Thread.sleep(3000);
                send("0 10");
            }
        });
        DataInputStream in = new DataInputStream(input);
        try {
            while (true) {
                byte[] message = new byte[4];
                in.readFully(message);
                int length = ((message[2] & 0xff) << 8) | (message[3] & 0xff);
                byte[] whole = new byte[4 + length];
                System.arraycopy(message, 0, whole, 0, 4);
                in.readFully(whole, 4, length);
                if (whole[0] == 3 && whole[1] == 1) {
                    synchronized (this) {
                        answered = true;
                        notifyAll();
                    }
                    continue;
                }
                received.add(whole);
                System.out.println("phone: " + whole[0] + " " + whole[1] + " | " + hex(whole) + "| "
                        + new String(whole, 4, length, StandardCharsets.ISO_8859_1).replaceAll("[^\\x20-\\x7e]", "."));
                if (wifi && passcode != null && whole[0] == 0 && whole[1] == 1
                        && !passcode.equals(new String(whole, 7, length - 3, StandardCharsets.ISO_8859_1))) {
                    start(() -> send("0 15"));
                }
            }
        } catch (IOException e) {
            System.out.println("phone gone: " + e.getMessage());
        } finally {
            keepAlive.interrupt();
            synchronized (this) {
                link = null;
            }
            input.close();
            output.close();
        }
    }

    private static String hex(byte[] message) {
        StringBuilder s = new StringBuilder();
        for (int i = 4; i < message.length; i++) {
            s.append(String.format("%02x ", message[i] & 0xff));
        }
        return s.toString();
    }

    interface Job {
        void run() throws Exception;
    }

    private static Thread start(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                if (!(e instanceof InterruptedException)) {
                    System.out.println("! " + e);
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
