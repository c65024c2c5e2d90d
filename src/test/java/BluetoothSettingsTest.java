/*
 * Checks that choosing COM Port in the Bluetooth settings stores connect mode 1 and clears the
 * saved URL, and that choosing Direct stores 0 again.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BluetoothSettingsTest {

    @Test
    public void comPortIsStoredAndForgetsTheSavedUrl() {
        Phone.start();
        Phone.store("BRCBluetoothUrl", "btspp://0001:1");
        Phone.openSettings();
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor("the Bluetooth settings", () -> Phone.texts().contains("Bluetooth Settings"));
        // Two downs from the top of the Bluetooth settings reach COM Port, and one up from there
        // reaches Direct.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor("COM Port stored", () -> (Byte) Phone.setting("readByte", "BRCBluetoothConnect") == 1);
        assertEquals("", Phone.setting("readString", "BRCBluetoothUrl"));
        Phone.press(Phone.UP, Phone.FIRE);
        Phone.waitFor("Direct stored", () -> (Byte) Phone.setting("readByte", "BRCBluetoothConnect") == 0);
    }
}
