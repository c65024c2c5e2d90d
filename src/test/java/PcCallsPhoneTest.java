import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PcCallsPhoneTest {

    @Test
    public void phoneAcceptsThePcsCallAndStartsTheSession() throws Exception {
        Phone.start();
        PcStandIn pc = Phone.bluetoothPc();
        pc.call();
        assertArrayEquals(new byte[] {50}, Phone.sent(pc, 0, 1));
        Phone.pcSends(pc, "0 1 s:Media Player");
        Phone.waitFor("the applications", () -> Phone.texts().contains("Media Player"));
        Phone.press(Phone.FIRE);
        assertArrayEquals(new byte[] {0, 0}, Phone.sent(pc, 0, 3));
    }
}
