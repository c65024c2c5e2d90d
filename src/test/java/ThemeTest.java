/*
 * Chooses the night theme in settings and checks that it changes Theme's colors at once, is stored
 * as byte 1 under BRCTheme and is loaded again after a restart.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ThemeTest {

    @Test
    public void nightThemeAppliesAtOnceAndAtTheNextStart() {
        Phone.start();
        int gray = (Integer) Phone.staticField("Theme", "backgroundColor");
        Phone.openSettings();
        // Four DOWNs pass WiFi Settings, Bluetooth Settings and two themes to reach NightTheme.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("NightTheme", Phone.staticField("Theme", "themeName"));
        int night = (Integer) Phone.staticField("Theme", "backgroundColor");
        assertEquals(false, gray == night);
        assertEquals((byte) 1, Phone.setting("readByte", "BRCTheme"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> Phone.texts().contains(" Connect WiFi"));
        // The second right soft key is Exit on the main menu, so the MIDlet ends before the
        // restart.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.restart();
        assertEquals("NightTheme", Phone.staticField("Theme", "themeName"));
        assertEquals(night, Phone.staticField("Theme", "backgroundColor"));
    }
}
