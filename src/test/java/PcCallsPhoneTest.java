/*
 * The PC dials the phone's own Bluetooth service, and the phone accepts the call and sends the
 * hello. It then shows the PC's applications and sends message 0 3 when one is chosen.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PcCallsPhoneTest {

    @Test
    public void phoneAcceptsThePcsCallAndStartsTheSession() throws Exception {
        Phone.start();
        PcStandIn pc = Phone.bluetoothPc();
        // the phone's service is found once its server waits in acceptAndOpen
        Object server = Phone.field(Phone.midlet(), "serverThread");
        // A notifier alone is not enough, because the server thread must have left RUNNABLE, or
        // the call could come before the service is open.
        Phone.waitFor("the phone's service", () -> Phone.field(server, "notifier") != null
                && ((Thread) Phone.field(server, "thread")).getState() != Thread.State.RUNNABLE);
        pc.call();
        assertArrayEquals(new byte[] {50}, Phone.sent(pc, 0, 1));
        Phone.pcSends(pc, "0 1 s:Media Player");
        Phone.waitFor("the applications", () -> Phone.texts().contains("Media Player"));
        // FIRE chooses the first listed application, and the PC then expects message group 0 type
        // 3 with payload 0 0.
        Phone.press(Phone.FIRE);
        assertArrayEquals(new byte[] {0, 0}, Phone.sent(pc, 0, 3));
    }
}
