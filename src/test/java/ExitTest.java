import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitSoftKeyEndsTheMidlet() {
        Phone.start();
        Object midlet = Phone.midlet();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertEquals(true, MIDletBridge.getMIDletContext().isLauncher());
    }
}
