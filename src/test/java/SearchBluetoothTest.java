import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class SearchBluetoothTest {

    /** The names in the found list of the search form. */
    static Vector<?> foundNames() {
        // The found list is the last item of the search form.
        Object list = Phone.call(Phone.field(Phone.form(), "items"), "lastElement");
        return (Vector<?>) Phone.field(list, "items");
    }

    /** Waits for one found computer, and for the search to put focus on the list and end busy. */
    static void waitForTheList() {
        Phone.waitFor("the list", () -> foundNames().size() == 1
                && !(Boolean) Phone.field(Phone.current(), "busy"));
    }

    @Test
    public void searchCountsAndListsThePcAndConnectsToIt() throws Exception {
        Phone.start();
        PcStandIn pc = Phone.bluetoothPc();
        // Two DOWNs from " Connect WiFi" reach " Search Bluetooth".
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor("the search", () -> Phone.texts().contains("Searching..."));
        assertEquals("Cancel", Phone.label("altCommand"));
        Phone.waitFor("one computer", () -> Phone.texts().contains("Found: 1"));
        waitForTheList();
        String name = (String) Phone.call(Phone.field(foundNames().get(0), "lines"), "getText");
        assertTrue(name, name.startsWith("EmuDevice"));

        // FIRE with no computer chosen does nothing; the list still takes the next choice
        Phone.press(Phone.UP, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        // Connecting to the chosen computer sends 0 1 with the single byte 50.
        assertArrayEquals(new byte[] {50}, Phone.sent(pc, 0, 1));
        // The chosen computer's address is kept in the settings for later connections.
        String url = (String) Phone.setting("readString", "BRCBluetoothUrl");
        assertTrue(url, url.startsWith("btspp://"));
        Phone.pcSends(pc, "0 2 s:Player s:Play");
        Phone.waitFor("the PC menu", () -> Phone.texts().contains("Play"));
        Phone.press(Phone.FIRE);
        assertArrayEquals(new byte[] {0, 0}, Phone.sent(pc, 0, 6));
    }
}
