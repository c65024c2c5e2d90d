/*
 * Background reader for an open Bluetooth stream connection: the constructor starts its own
 * thread, which opens the input stream of the client's connection and reads until it is stopped or
 * the stream ends. Each outer packet carries a 2-byte length prefix, and once its payload is
 * complete the reader sends a 4-byte reply through the client and appends the payload to any bytes
 * left over from earlier packets. The buffer is then cut into messages, each with a 4-byte header
 * whose length sits at offset 2, and these are passed to the MIDlet's dispatchData. An incomplete
 * tail waits for the next packet, and a failure closes the stream and the client's connections
 * through closeStream.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.InputConnection;

public final class StreamReader implements Runnable {

    /**
     * Reassembly buffer: its first len bytes are unconsumed message bytes carried over between
     * packets.
     */
    private byte[] abData;
    private InputStream inputStream = null;
    /**
     * Volatile because stop may clear it from a thread other than the reader.
     */
    private volatile boolean bRunning;
    private BluetoothClient bluetoothClient;
    private Thread thread;

    public StreamReader(BluetoothClient bluetoothClient) {
        this.bluetoothClient = bluetoothClient;
        inputStream = null;
        bRunning = true;
        // Reading begins as soon as the object is constructed; there is no separate start call.
        thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        try {
            // If opening the stream fails, the user is told to restart and the thread ends without
            // closing the client.
            inputStream = ((InputConnection) BluetoothClient.connectionOf(bluetoothClient)).openInputStream();
        } catch (Exception e) {
            BluetoothClient.remoteOf(bluetoothClient).showMessage("Please restart! Exception connection failed no input stream!");
            return;
        } catch (Error e) {
            BluetoothClient.remoteOf(bluetoothClient).showMessage("Please restart! Exception connection failed no input stream!");
            return;
        }

        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
        ByteArrayOutputStream cmdStream = new ByteArrayOutputStream();
        byte[] cmdData = new byte[512];
        int nLen = 0;
        int n = 0;
        // len counts the leftover bytes at the front of abData, nLen is the current message
        // length, and n marks a complete message that is ready to dispatch.
        int len = 0;
        while (bRunning) {
            int read;
            try {
                dataStream.reset();
                // Leftover bytes from the previous packet go first, so a message split across
                // packets is joined back together.
                if (len > 0) {
                    dataStream.write(abData, 0, len);
                }
                int count = 0;
                cmdStream.reset();
                boolean waiting = true;
                do {
                    if ((read = inputStream.read(cmdData)) > 0) {
                        cmdStream.write(cmdData, 0, read);
                        // count is the declared payload size, read once the 2 prefix bytes are
                        // present; a declared 0 keeps count at 0, and a 2-byte buffer then already
                        // counts as complete.
                        if (count == 0 && cmdStream.size() >= 2) {
                            count = RemoteMenuForm.readLength(cmdStream.toByteArray(), 0);
                        }
                        // Negative lengths and payloads longer than declared are rejected, which
                        // ends the reader through the IOException path.
                        if (cmdStream.size() >= 2 && (count < 0 || cmdStream.size() - 2 > count)) {
                            throw new IOException("Invalid packet length");
                        }
                        // Example: a declared count of 6 with 8 bytes buffered means 2 + 6 bytes,
                        // a complete packet; the reply goes out before the payload is parsed.
                        if (count == cmdStream.size() - 2) {
                            // Whole packet received, send the reply
                            byte[] action = new byte[]{(byte) 3, (byte) 1, (byte) 0, (byte) 0};
                            bluetoothClient.sendData(action);
                            waiting = false;
                        }
                    } else if (read < 0) {
                        // End of stream: the reader ends, and the keep-alive check drops the link.
                        bRunning = false;
                        waiting = false;
                    }
                } while (waiting);

            } catch (IOException e) {
                // closeStream clears bRunning, and read = -1 skips the parsing below, so the loop
                // ends.
                closeStream();
                read = -1;

            } catch (Exception e) {
                closeStream();
                BluetoothClient.remoteOf(bluetoothClient).showMessage("Please restart! BClient Exception Receive 1: " + e.toString());
                return;
            } catch (Error e) {
                closeStream();
                read = -1;
            }
            try {
                if (read > 0) {
                    dataStream.write(cmdStream.toByteArray(), 2,
                            cmdStream.size() - 2);
                    abData = dataStream.toByteArray();
                    int lenread = cmdStream.size() - 2;
                    // Fewer than 4 bytes cannot hold a header with its length, so they are kept
                    // for the next packet.
                    if (lenread + len < 4) {
                        len += lenread;
                    } else {
                        boolean couldContinue = true;
                        while (couldContinue && (lenread + len >= 4) && bRunning) {
                            // The message length is read at offset 2 of the header, and a whole
                            // message spans nLen + 4 bytes.
                            nLen = RemoteMenuForm.readLength(abData, 2);
                            if (nLen < 0) {
                                closeStream();
                                return;
                            }
                            // Example: with len 0, lenread 10 and nLen 3, 3 <= 10 - 4, so 7 bytes
                            // are dispatched, len becomes 0 + 10 - 7 = 3, those 3 bytes move to
                            // the front, and the loop stops because 3 < 4.
                            if (nLen > (lenread + len) - 4) {
                                len += lenread;
                                couldContinue = false;
                            } else {
                                n = 1;
                            }

                            if (bRunning) {
                                if (n != 0) {
                                    // Dispatches the whole message including its header, then
                                    // keeps the bytes past nLen + 4 as the start of the next one.
                                    BluetoothClient.remoteOf(bluetoothClient).dispatchData(abData, nLen + 4);
                                    n = 0;
                                    len += lenread - (nLen + 4);
                                    lenread = 0;
                                    System.arraycopy(abData, nLen + 4, abData, 0, len);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                closeStream();
                BluetoothClient.remoteOf(bluetoothClient).showError("Please restart! BClient Receive Exception 2: " + e.toString());
                return;
            } catch (Error e) {
                closeStream();
                BluetoothClient.remoteOf(bluetoothClient).showMessage("Please restart! BClient Receive Error 3: " + e.toString());
                return;
            }
        }
    }

    private void closeStream() {
        // The loop flag is cleared before closing; the client is then asked to close its
        // connections through closeAll.
        bRunning = false;
        try {
            inputStream.close();
        } catch (IOException ex) {
        }
        BluetoothClient.closeAll(bluetoothClient);
    }

    public final void stop() {
        // The flag is set first so that the loop does not continue once the stream is closed.
        bRunning = false;
        try {
            // null until the thread has opened it
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException ex) {
        }
    }
    
}
