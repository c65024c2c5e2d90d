import java.net.Socket;

import org.junit.Test;

public class ClosedLinkTest {

    @Test
    public void closedLinkIsDropped() throws Exception {
        Socket pc = SilentPcTest.connectToSilentPc();
        pc.getInputStream().read(new byte[7]);
        pc.close();
        SilentPcTest.waitForOutOfRange();
    }
}
