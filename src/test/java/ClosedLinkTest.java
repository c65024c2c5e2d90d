/*
 * Closes the PC side of a WiFi session and checks that the phone's reader thread ends while the
 * connection still reports running, and that the link is then dropped.
 */
import java.net.Socket;

import org.junit.Test;

public class ClosedLinkTest {

    @Test
    public void closedLinkIsDropped() throws Exception {
        Socket pc = SilentPcTest.connectToSilentPc();
        // Reads up to 7 bytes the phone sent before closing.
        pc.getInputStream().read(new byte[7]);
        Object wifi = Phone.field(Phone.midlet(), "wifiConnection");
        pc.close();
        Phone.waitFor("the reader to end, before the keep-alive check stops the link",
                () -> !((Thread) Phone.field(wifi, "thread")).isAlive() && (Boolean) Phone.call(wifi, "isRunning"));
        SilentPcTest.waitForOutOfRange();
    }
}
