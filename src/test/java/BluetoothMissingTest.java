/*
 * Points BlueCove's emulator at a free local port with its own RMI registry turned off. It then
 * checks that the app still starts, shows the Bluetooth error and keeps Connect WiFi as the third
 * entry.
 */
import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.Test;

public class BluetoothMissingTest {

    @Test
    public void appStartsAndSaysBluetoothIsMissing() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("bluecove.emu.rmiRegistryPort", Integer.toString(free.getLocalPort()));
        }
        System.setProperty("bluecove.emu.rmiRegistry", "false");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        Phone.start();
        Phone.waitFor("the message", () -> Phone.message() != null);
        assertEquals("Not possible to inititialize bluetooth", Phone.message());
        assertEquals(" Connect WiFi", Phone.texts().get(2));
    }
}
