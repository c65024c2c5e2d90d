/*
 * Edits the PC IP address through the TextBox of the WiFi settings screen. It checks that saving
 * stores the address under BRCIPAdress, keeps 54768 under BRCPort, and shows the address again
 * when the screen is reopened.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class WifiSettingsTest {

    @Test
    public void textBoxEditsTheFieldAndSaveStoresIt() {
        Phone.start();
        Phone.openSettings();
        // FIRE on the first settings row opens WiFi Settings, and FIRE again edits its first
        // field, the IP.
        Phone.press(Phone.FIRE);
        Phone.waitFor("the WiFi settings", () -> Phone.texts().contains("54768"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("the text box", () -> Phone.current() instanceof TextBox);
        ((TextBox) Phone.current()).setString("127.0.0.1");
        Phone.choose("Ok");
        Phone.waitFor("the IP in the field", () -> Phone.texts().contains("127.0.0.1"));
        // The left soft key saves and goes back to the settings list.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the settings", () -> Phone.texts().contains(" WiFi Settings"));
        assertEquals("127.0.0.1", Phone.setting("readString", "BRCIPAdress"));
        assertEquals("54768", Phone.setting("readString", "BRCPort"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("the WiFi settings", () -> Phone.texts().contains("54768"));
        assertTrue(Phone.texts().contains("127.0.0.1"));
    }
}
