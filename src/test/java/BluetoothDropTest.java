/*
 * Checks over Bluetooth that, after the PC closes a session, the phone drops the link, so that
 * choosing Connect Bluetooth again reaches the same PC service and gets the same hello.
 */
import static org.junit.Assert.assertArrayEquals;

import java.io.DataInputStream;

import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import org.junit.Test;

public class BluetoothDropTest {

    /** Connects from the main menu with Connect Bluetooth, takes the call and reads the hello. */
    private static StreamConnection connect(StreamConnectionNotifier pc) throws Exception {
        // Main menu entry 3 is Connect Bluetooth, which dials the URL stored under
        // BRCBluetoothUrl.
        Phone.fromMainMenu(3);
        StreamConnection link = pc.acceptAndOpen();
        byte[] hello = new byte[5];
        new DataInputStream(link.openInputStream()).readFully(hello);
        assertArrayEquals(new byte[] {0, 1, 0, 1, 50}, hello);
        return link;
    }

    @Test
    public void closedLinkIsDroppedAndConnectWorksAgain() throws Exception {
        Phone.start();
        Phone.secondBluetoothDevice();
        StreamConnectionNotifier pc = (StreamConnectionNotifier) Connector.open(
                "btspp://localhost:7771FDC2FDDF4c9bAFFC98BCD91BF93B;name=PC");
        // The stored URL is the service record's own connection URL, so the phone dials this
        // test's notifier.
        Phone.store("BRCBluetoothUrl",
                LocalDevice.getLocalDevice().getRecord(pc).getConnectionURL(0, false));
        connect(pc).close();
        SilentPcTest.waitForOutOfRange();
        // The second connect must be accepted on the same notifier and must send the same hello
        // bytes.
        connect(pc);
    }
}
