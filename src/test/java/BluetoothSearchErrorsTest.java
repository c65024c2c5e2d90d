/*
 * Walks the Bluetooth search through three failures: no device to find, a user cancel during the
 * inquiry, and a found device that offers no service.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BluetoothSearchErrorsTest {

    private static void search() {
        // Entry 4 starts a search, and the wait makes sure the Searching... screen is up before
        // the test goes on.
        Phone.fromMainMenu(4);
        Phone.waitFor("the search", () -> Phone.texts().contains("Searching..."));
    }

    @Test
    public void noComputerCancelAndNoService() throws Exception {
        Phone.start();
        search();
        Phone.waitFor("the message", () -> Phone.message() != null);
        assertEquals("No Bluetooth computers found!", Phone.message());

        Phone.secondBluetoothDevice();
        search();
        // The test waits for the client's phase to reach 1, the inquiry, so the left soft key
        // cancels a running search.
        Phone.waitFor("the inquiry", () -> Phone.field(Phone.field(Phone.midlet(), "bluetoothClient"), "phase").equals(1));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the main menu", () -> Phone.texts().contains(" Connect WiFi"));
        Phone.waitFor("the message", () -> "User cancel!".equals(Phone.message()));

        // the second device offers no service
        search();
        SearchBluetoothTest.waitForTheList();
        // FIRE picks the listed device, the test's second device, which has no service registered.
        Phone.press(Phone.FIRE);
        Phone.waitFor("the message", () -> Phone.message() != null);
        assertTrue(Phone.message(), Phone.message().startsWith("No correct service found!"));
    }
}
