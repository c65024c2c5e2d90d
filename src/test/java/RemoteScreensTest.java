/*
 * Drives each kind of PC screen over one WiFi link, opened once for the whole class. The PC side
 * sends PcStandIn message lines, and the test waits for the phone to show the result. It then
 * presses keys and checks the group, type and payload of each message the phone sends back. show
 * pairs every screen with a keep-alive round trip. All the tests share the phone, the link and the
 * received list.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

/** The screens the PC sends over one WiFi session, and what the phone sends back. */
public class RemoteScreensTest {
    private static PcStandIn pc;

    @BeforeClass
    public static void connect() throws Exception {
        Phone.start();
        pc = Phone.connectWifi(null);
    }

    private static void show(String line, String text) {
        Phone.pcSends(pc, line);
        // the phone handles messages in turn, so once the keep-alive is answered the screen is built
        Phone.pcSends(pc, "0 10");
        Phone.sent(pc, 0, 13);
        Phone.waitFor(text, () -> Phone.texts().contains(text));
    }

    @Test
    public void applicationsListSendsTheChosenRow() {
        // 0 1 is the applications list: each s: field is a row, shown under the title the phone
        // adds, Applications.
        show("0 1 s:Media Player s:Mouse", "Mouse");
        assertEquals("Applications", Phone.texts().get(1));
        Phone.press(Phone.DOWN, Phone.FIRE);
        // The chosen row goes back in a 0 3 message as a 16-bit index, so DOWN from row 0 picks
        // Mouse and gives 0 1.
        assertArrayEquals(new byte[] {0, 1}, Phone.sent(pc, 0, 3));
    }

    @Test
    public void pcMenuSendsTheChosenEntryAndBack() {
        // 0 2 is a PC menu: the first s: field is its title and the rest are its entries; the
        // entry index goes back as 0 6.
        show("0 2 s:Player s:Play s:Stop", "Stop");
        assertEquals("Player", Phone.texts().get(1));
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertArrayEquals(new byte[] {0, 1}, Phone.sent(pc, 0, 6));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.sent(pc, 0, 7);
    }

    @Test
    public void statusListAppliesTagsAndSendsKeys() {
        // Text lines end in \r\n; <b> makes a line bold and <sp> puts an empty line before the
        // next one. The h: and b: fields set the footer, whose total is the first h: value, 100,
        // and the play flags.
        show("0 3 s:<b>Bold\\r\\n<sp><u>Spaced\\r\\n h:100 h:30 h:2 h:1 h:1 b:0", "Bold");
        List<String> texts = Phone.texts();
        assertEquals("", texts.get(texts.indexOf("Spaced") - 1));
        Object items = Phone.field(Phone.form(), "items");
        Object play = Phone.call(items, "elementAt", 0);
        assertEquals(true, Phone.field(play, "playing"));
        assertEquals(true, Phone.field(play, "repeating"));
        Object bold = Phone.call(items, "elementAt", texts.indexOf("Bold"));
        Font font = (Font) Phone.call(Phone.field(bold, "primaryText"), "getFont");
        assertTrue(font.isBold());
        Object footer = Phone.field(Phone.form(), "footer");
        assertEquals(100, Phone.field(footer, "total"));
        assertTrue((Integer) Phone.call(footer, "getHeight2") > 0);
        // Each key gives a 0 4 message and then a 0 5 message with the same code: 5 for the digit,
        // 12 for UP and 17 for #.
        Phone.press('5', Phone.UP);
        assertArrayEquals(new byte[] {5}, Phone.sent(pc, 0, 4));
        assertArrayEquals(new byte[] {5}, Phone.sent(pc, 0, 5));
        assertArrayEquals(new byte[] {12}, Phone.sent(pc, 0, 4));
        assertArrayEquals(new byte[] {12}, Phone.sent(pc, 0, 5));
        Phone.press('#');
        assertArrayEquals(new byte[] {17}, Phone.sent(pc, 0, 4));
        assertArrayEquals(new byte[] {17}, Phone.sent(pc, 0, 5));
        assertEquals(false, Phone.field(Phone.current(), "landscape"));
    }

    @Test
    public void moreMenuSendsTheChosenOptionAndHoldsScreensWhileOpen() {
        // Clearing received lets the last check see only the messages sent during this test.
        pc.received().clear();
        Phone.pcSends(pc, "0 7 b:1 s:Options s:5: Play\\r\\n6: Stop\\r\\n");
        show("0 3 s:Status\\r\\n h:0 h:0 h:0 h:0 h:0 b:0", "Status");
        Object theme = Phone.current();
        Phone.press(Phone.LEFT_SOFT);
        assertNotNull(Phone.field(theme, "menu"));
        // A screen that comes while the menu is open is held: after the choice the phone still
        // shows Status, not Held.
        Phone.pcSends(pc, "0 3 s:Held\\r\\n h:0 h:0 h:0 h:0 h:0 b:0");
        Phone.pcSends(pc, "0 10");
        Phone.sent(pc, 0, 13);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertArrayEquals(new byte[] {5}, Phone.sent(pc, 0, 4));
        assertNull(Phone.field(theme, "menu"));
        assertTrue(Phone.texts().contains("Status"));
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.sent(pc, 0, 9);
        Phone.press(Phone.LEFT_SOFT, '1');
        assertNull(Phone.field(theme, "menu"));
        show("0 3 s:Shown\\r\\n h:0 h:0 h:0 h:0 h:0 b:0", "Shown");
        assertTrue(pc.received().stream().noneMatch(m -> m[0] == 0 && (m[1] == 4 || m[1] == 5)));
    }

    @Test
    public void textPageShowsLinesAndOkIsSent() {
        show("0 7 b:0 s:About s:Line one\\r\\nLine two\\r\\n", "Line two");
        assertTrue(Phone.texts().contains("About"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.sent(pc, 0, 9);
        // lines that end with a bare newline, one of them empty
        show("0 7 b:0 s:Bare s:One\\n\\nTwo\\n", "Two");
        List<String> texts = Phone.texts();
        // A bare \n ends a line as \r\n does, and the empty line stays as an empty entry between
        // One and Two.
        assertEquals("One", texts.get(texts.indexOf("Two") - 2));
        assertEquals("", texts.get(texts.indexOf("Two") - 1));
    }

    @Test
    public void moreMenuKeepsTheFirstHundredOptions() {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < 101; i++) {
            lines.append("5: Play\\r\\n");
        }
        Phone.pcSends(pc, "0 7 b:1 s:Options s:" + lines);
        show("0 7 b:0 s:After s:Line\\r\\n", "After");
        Object form = Phone.field(Phone.field(Phone.midlet(), "remoteController"), "menuForm");
        // Only the first 100 option lines are kept, so the 101st is dropped.
        assertEquals(100, Phone.field(form, "savedCount"));
    }

    @Test
    public void imageIsShownAndKeysAreSent() throws Exception {
        Phone.pcSends(pc, "0 4 r:" + Phone.png(40, 30));
        Phone.waitFor("the image", () -> Phone.field(Phone.form(), "background") != null);
        Phone.press(Phone.RIGHT, Phone.FIRE, '0');
        assertArrayEquals(new byte[] {11}, Phone.sent(pc, 0, 4));
        assertArrayEquals(new byte[] {11}, Phone.sent(pc, 0, 5));
        assertArrayEquals(new byte[] {15}, Phone.sent(pc, 0, 4));
        assertArrayEquals(new byte[] {0}, Phone.sent(pc, 0, 4));
        Phone.pcSends(pc, "0 12 r:" + Phone.png(20, 10));
        Phone.waitFor("the second image", () -> ((javax.microedition.lcdui.Image) Phone.field(Phone.form(), "background")).getWidth() == 20);
    }

    @Test
    public void sliderStepsByFiveAndSendsTheValue() {
        show("0 5 s:Volume h:40", "Volume");
        Object gauge = Phone.field(Phone.form(), "header");
        assertEquals(40, Phone.call(gauge, "getValue"));
        Phone.press(Phone.RIGHT);
        // Each step moves 5, and the value goes out at once as 16 bits in 0 6: 40 + 5 = 45, then
        // 40, then 35.
        assertArrayEquals(new byte[] {0, 45}, Phone.sent(pc, 0, 6));
        Phone.press(Phone.LEFT, Phone.LEFT);
        assertArrayEquals(new byte[] {0, 40}, Phone.sent(pc, 0, 6));
        assertArrayEquals(new byte[] {0, 35}, Phone.sent(pc, 0, 6));
        Phone.press(Phone.LEFT_SOFT);
        Phone.sent(pc, 0, 9);
    }

    @Test
    public void progressShowsTheSpinner() {
        show("0 6 t:Please wait", "Please wait");
        assertEquals(true, Phone.field(Phone.current(), "busy"));
    }

    @Test
    public void textInputSendsTheEditedText() {
        show("0 8 s:Search for s:music", "music");
        Phone.press(Phone.FIRE);
        Phone.waitFor("the text box", () -> Phone.current() instanceof TextBox);
        assertEquals("music", ((TextBox) Phone.current()).getString());
        ((TextBox) Phone.current()).setString("jazz");
        Phone.choose("Ok");
        Phone.waitFor("the new text", () -> Phone.texts().contains("jazz"));
        Phone.press(Phone.LEFT_SOFT);
        assertArrayEquals("jazz".getBytes(), Phone.sent(pc, 0, 10));
    }

    @Test
    public void screenSizeIsAnswered() {
        Phone.pcSends(pc, "0 9");
        byte[] size = Phone.sent(pc, 0, 12);
        assertEquals(8, size.length);
        // The last two bytes are the height, high byte first, so 0x01 0x2C would be 300; it must
        // equal the screen height less two top bars.
        int height = ((size[6] & 0xff) << 8) | (size[7] & 0xff);
        int top = (Integer) Phone.staticField("Theme", "topBarHeight");
        assertEquals(Phone.current().getHeight() - 2 * top, height);
    }

    @Test
    public void nowPlayingShowsTitleLinesAndTime() throws Exception {
        // The time 1:05/3:20 gives position 65 s (60 + 5) and total 200 s (180 + 20).
        show("0 13 b:0 s:Title s:Artist s:Album\\r\\n s:1:05/3:20", "Album");
        assertEquals(200, Phone.field(Phone.field(Phone.form(), "footer"), "total"));
        assertEquals(65, Phone.field(Phone.field(Phone.form(), "footer"), "position"));
        show("0 13 b:1 s:Song s:Band s:Line\\r\\n b:0 b:0 h:1 h:2 s:0:10", "Song");
        assertEquals(3600, Phone.field(Phone.field(Phone.form(), "footer"), "total"));
        String cover = Phone.png(16, 16);
        // b:2 carries a cover image: h: gives the file's length in bytes before the raw image, and
        // the next b:0 screen shows the image beside its second line, Singer.
        Phone.pcSends(pc, "0 13 b:2 h:" + new java.io.File(cover).length() + " h:0 h:0 r:" + cover);
        show("0 13 b:0 s:Next s:Singer s:Line\\r\\n s:0:01/0:02", "Next");
        Object subtitle = Phone.call(Phone.field(Phone.form(), "items"), "elementAt", 1);
        assertEquals("Singer", Phone.call(subtitle, "getText"));
        assertNotNull(Phone.field(subtitle, "image"));
    }

    @Test
    public void vibrateLeavesTheScreen() {
        show("0 7 b:0 s:Buzz s:Line\\r\\n", "Buzz");
        Phone.pcSends(pc, "0 14 h:500");
        Phone.pcSends(pc, "0 10");
        Phone.sent(pc, 0, 13);
        assertTrue(Phone.texts().contains("Buzz"));
        assertNull(Phone.message());
    }

    @Test
    public void keepAliveAndVolumeAreAnswered() {
        Phone.pcSends(pc, "0 10");
        Phone.sent(pc, 0, 13);
        Phone.pcSends(pc, "0 11");
        assertArrayEquals(new byte[] {50}, Phone.sent(pc, 0, 14));
    }

    @Test
    public void mousePadShowsThePcScreenAndSendsKeysAndText() throws Exception {
        // Group 1 is the mouse pad: 1 0 opens it, and the phone answers a 1 2 PC screen image with
        // its own 1 2.
        Phone.pcSends(pc, "1 0");
        Phone.waitFor("the mouse pad", () -> Phone.current().getClass().getName().equals("MouseCanvas"));
        Phone.pcSends(pc, "1 2 r:" + Phone.png(60, 40));
        Phone.sent(pc, 1, 2);
        Phone.press('7');
        // A key gives 1 1 with its code and a 0 byte, then 1 4; holding LEFT sends 1 4 only on
        // release.
        assertArrayEquals(new byte[] {7, 0}, Phone.sent(pc, 1, 1));
        Phone.sent(pc, 1, 4);
        Phone.press(Phone.FIRE);
        assertArrayEquals(new byte[] {15, 0}, Phone.sent(pc, 1, 1));
        Phone.display().keyPressed(Phone.LEFT);
        Phone.sent(pc, 1, 1);
        Phone.display().keyReleased(Phone.LEFT);
        Phone.sent(pc, 1, 4);
        // * opens a help Alert, and # opens a TextBox whose text goes out as 1 5; the right soft
        // key sends 1 3.
        Phone.press('*');
        Phone.waitFor("the help", () -> Phone.current() instanceof Alert);
        Phone.choose("Back");
        Phone.press('#');
        Phone.waitFor("the text box", () -> Phone.current() instanceof TextBox);
        ((TextBox) Phone.current()).setString("hi");
        Phone.choose("OK");
        assertArrayEquals("hi".getBytes(), Phone.sent(pc, 1, 5));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.sent(pc, 1, 3);
    }
}
