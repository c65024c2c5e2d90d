/*
 * Covers Connect Bluetooth with no stored URL, with the URL of an address no device has, and with
 * the URL of the test's own device, where the PC gets the hello and the phone waits for the PC.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConnectBluetoothTest {

    @Test
    public void savedUrlConnectsAndItsErrors() throws Exception {
        Phone.start();
        Phone.fromMainMenu(3);
        Phone.waitFor("the message", () -> Phone.message() != null);
        assertEquals("A connection to a Bluetooth computer has never been made. Find computers by selecting Search.",
                Phone.message());

        // No device in the emulator hub has this address, so the direct connection fails.
        Phone.store("BRCBluetoothUrl", "btspp://0B10000000FF:1;authenticate=false;encrypt=false");
        Phone.fromMainMenu(3);
        Phone.waitFor("the failure", () -> "Bluetooth direct connection failed!".equals(Phone.message()));

        PcStandIn pc = Phone.bluetoothPc();
        // Channel 1 on the test thread's own device, which bluetoothPc made beside the phone's
        // device.
        Phone.store("BRCBluetoothUrl", "btspp://" + javax.bluetooth.LocalDevice.getLocalDevice()
                .getBluetoothAddress() + ":1;authenticate=false;encrypt=false");
        Phone.fromMainMenu(3);
        assertArrayEquals(new byte[] {50}, Phone.sent(pc, 0, 1));
        Phone.waitFor("the applications screen", () -> Phone.texts().contains("Waiting for PC..."));
    }
}
