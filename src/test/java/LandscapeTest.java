/*
 * Pound on the main menu turns to landscape, where forms get the screen's height as their width
 * and its width as their height, and a second pound turns back.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LandscapeTest {

    @Test
    public void poundTurnsTheAppsMenusAndBack() {
        Phone.start();
        int width = Phone.current().getWidth();
        int height = Phone.current().getHeight();
        // Pound turns the screen only while the form's listenerId is 0, as it is on the main menu.
        Phone.press('#');
        assertEquals(true, Phone.field(Phone.current(), "landscape"));
        assertEquals(height, Phone.call(Phone.form(), "getWidth2"));
        assertEquals(width, Phone.call(Phone.form(), "getHeight2"));
        Phone.press('#');
        assertEquals(false, Phone.field(Phone.current(), "landscape"));
        assertEquals(width, Phone.call(Phone.form(), "getWidth2"));
    }
}
