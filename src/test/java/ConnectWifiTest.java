/*
 * Connects over WiFi with passcode 1234 stored, and checks that the payload of message 0 1 is 50,
 * then 0 and 4, then the four passcode characters.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ConnectWifiTest {

    @Test
    public void connectsAndSendsTheHelloWithTheStoredPasscode() throws Exception {
        Phone.start();
        Phone.store("BRCPasscode", "1234");
        PcStandIn pc = Phone.connectWifi("1234");
        assertArrayEquals(new byte[] {50, 0, 4, '1', '2', '3', '4'}, Phone.sent(pc, 0, 1));
        Phone.waitFor("the applications screen", () -> Phone.texts().contains("Waiting for PC..."));
    }
}
