/*
 * Checks three ways a WiFi connect fails from the main menu: no stored PC address, a port with
 * nothing listening, and a passcode the PC refuses. Each ends in a message on the phone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

public class WifiConnectErrorsTest {

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void noAddressStoredAsksForIt() {
        Phone.store("BRCIPAdress", "");
        Phone.fromMainMenu(2);
        Phone.waitFor("the message", () -> Phone.message() != null);
        assertEquals("Please set the PC IP address in the settings menu!", Phone.message());
    }

    @Test
    public void nothingListeningShowsTheFailure() throws Exception {
        // Binding port 0 and closing it at once yields a free port, so the phone's connect is
        // refused.
        try (ServerSocket free = new ServerSocket(0)) {
            Phone.storePcAddress(free.getLocalPort());
        }
        Phone.fromMainMenu(2);
        Phone.waitFor("the message", () -> Phone.message() != null && Phone.texts().contains(" Connect WiFi"));
        assertTrue(Phone.message(), Phone.message().contains("Connection refused"));
    }

    @Test
    public void wrongPasscodeIsRefused() throws Exception {
        Phone.store("BRCPasscode", "1111");
        PcStandIn pc = Phone.connectWifi("2222");
        // The PC holds 2222 while the phone sends 1111, so the PC answers with 0 15 and the phone
        // goes back to the main menu.
        Phone.sent(pc, 0, 15);
        Phone.waitFor("the message on the main menu", () -> Phone.texts().contains(" Connect WiFi")
                && "Incorrect WiFi passcode!".equals(Phone.message()));
    }
}
