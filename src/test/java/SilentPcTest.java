import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** A PC that goes silent or closes the link: the phone drops it within two 7 s checks. */
public class SilentPcTest {

    /** Connects the phone to a PC that sends nothing. */
    static Socket connectToSilentPc() throws Exception {
        Phone.start();
        // Port 0 takes a free port; only the phone's one connection is expected.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Phone.storePcAddress(server.getLocalPort());
        Phone.press(Phone.FIRE);
        Socket pc = server.accept();
        // Closing the listening socket leaves the accepted one open.
        server.close();
        Phone.waitFor("the applications screen", () -> Phone.texts().contains("Waiting for PC..."));
        return pc;
    }

    static void waitForOutOfRange() throws InterruptedException {
        // 20 s covers the two 7 s checks with room for a slow start.
        long end = System.currentTimeMillis() + 20000;
        while (!"Phone out of range!".equals(Phone.message()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals("Phone out of range!", Phone.message());
        // Dropping the PC returns to the main menu, whose third text is " Connect WiFi".
        assertEquals(" Connect WiFi", Phone.texts().get(2));
    }

    @Test
    public void silentPcIsDropped() throws Exception {
        try (Socket pc = connectToSilentPc()) {
            waitForOutOfRange();
        }
    }
}
