/*
 * Presses Exit on the main menu and checks that the MIDlet ended, MicroEmulator is back at its
 * launcher, the Bluetooth server thread stopped and the client was asked to stop.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitSoftKeyEndsTheMidlet() {
        Phone.start();
        Object midlet = Phone.midlet();
        // Taken before the exit, since midlet() then returns another MIDlet.
        Object server = Phone.field(midlet, "serverThread");
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertEquals(true, MIDletBridge.getMIDletContext().isLauncher());
        assertEquals(false, ((Thread) Phone.field(server, "thread")).isAlive());
        assertEquals(true, Phone.field(Phone.field(midlet, "bluetoothClient"), "stopRequested"));
    }
}
