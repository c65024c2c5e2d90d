/*
 * Turns slide transitions off in settings and checks that the change holds at once and, through
 * the BRCTransitions byte, after a restart.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TransitionsTest {

    @Test
    public void offStopsSlidingAtOnceAndAtTheNextStart() {
        Phone.start();
        Phone.openSettings();
        // Opening settings starts a slide, transition 1, which falls to 0 when it ends.
        assertEquals(1, Phone.field(Phone.current(), "transition"));
        Phone.waitFor("the slide to end", () -> Phone.field(Phone.current(), "transition").equals(0));
        // Bluetooth Settings, the three themes, then On, Off
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        // Off is stored as byte 1; after the restart it is loaded into transitionMode, and
        // settings then opens with no slide.
        assertEquals((byte) 1, Phone.setting("readByte", "BRCTransitions"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> Phone.texts().contains(" Connect WiFi"));
        assertEquals(0, Phone.field(Phone.current(), "transition"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.restart();
        assertEquals((byte) 1, Phone.staticField("BluetoothRemoteControl", "transitionMode"));
        Phone.openSettings();
        assertEquals(0, Phone.field(Phone.current(), "transition"));
    }
}
