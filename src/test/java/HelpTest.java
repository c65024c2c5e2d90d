/*
 * Opens Help, the fifth main menu entry, checks its title and text, and returns with the right
 * soft key.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {

    @Test
    public void helpOpensFromTheMenuAndBackReturns() {
        Phone.start();
        // Four downs from the first entry reach index 4.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor("the help page", () -> Phone.texts().contains("Connect to the computer via WiFi"));
        assertTrue(Phone.texts().contains("Help"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> Phone.texts().contains(" Connect WiFi"));
    }
}
