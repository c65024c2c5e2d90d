/*
 * Starts the MIDlet headless with no link and checks that the loading canvas gives way to the main
 * menu, with Exit on the right soft key, the gray theme and no animation.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class StartTest {

    @Test
    public void showsLoadingThenMainMenuWithExit() {
        org.microemu.app.Headless.main(new String[] {"--quiet", "BluetoothRemoteControl"});
        Phone.waitFor("the loading screen", () -> Phone.current().getClass().getName().equals("LoadingCanvas"));
        Phone.waitFor("the main menu", () -> Phone.texts().contains(" Help"));
        // Entries keep their leading space, and index 0 is an empty entry above the title.
        assertEquals(Arrays.asList("", "Phone Remote Control", " Connect WiFi", " Connect Bluetooth",
                " Search Bluetooth", " Settings", " Help"), Phone.texts());
        assertEquals("Exit", Phone.label("rightCommand"));
        assertEquals("GrayTheme", Phone.staticField("Theme", "themeName"));
        assertTrue((Boolean) Phone.call(Phone.form(), "isAnimated") == false);
    }
}
