/*
 * Ends a WiFi session in two ways, first with the right soft key on the applications screen and
 * then with a 0 0 line from the PC. Each time, the PC gets message 0 15 and the phone returns to
 * the main menu with the link stopped.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DisconnectTest {

    @Test
    public void disconnectKeyAndPcDisconnectReturnToTheMainMenu() throws Exception {
        Phone.start();
        PcStandIn pc = Phone.connectWifi(null);
        Phone.pcSends(pc, "0 1 s:Media Player");
        Phone.waitFor("the applications", () -> Phone.texts().contains("Media Player"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.sent(pc, 0, 15);
        Phone.waitFor("the main menu", () -> Phone.texts().contains(" Connect WiFi"));
        assertTrue(!(Boolean) Phone.call(Phone.field(Phone.midlet(), "wifiConnection"), "isRunning"));

        pc = Phone.connectWifi(null);
        Phone.pcSends(pc, "0 0");
        Phone.sent(pc, 0, 15);
        Phone.waitFor("the main menu", () -> Phone.texts().contains(" Connect WiFi"));
        // This is waited for rather than asserted at once as after the soft key, so the stop may
        // come after the menu appears.
        Phone.waitFor("the link to close", () -> !(Boolean) Phone.call(Phone.field(Phone.midlet(), "wifiConnection"), "isRunning"));
    }
}
