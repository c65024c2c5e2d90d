/*
 * Checks that the phone splits one WiFi frame holding two messages and answers both, after
 * acknowledging the frame.
 */
import static org.junit.Assert.assertArrayEquals;

import java.io.DataInputStream;
import java.net.Socket;

import org.junit.Test;

public class WifiFramingTest {

    @Test
    public void twoMessagesInOneFrameAreBothAnswered() throws Exception {
        try (Socket pc = SilentPcTest.connectToSilentPc()) {
            pc.setSoTimeout(20000);
            DataInputStream in = new DataInputStream(pc.getInputStream());
            // Reads past the first 7 bytes the phone sends on connecting.
            in.readFully(new byte[7]);
            // one frame: keep-alive 0 10, then the volume request 0 11
            pc.getOutputStream().write(new byte[] {0, 8, 0, 10, 0, 0, 0, 11, 0, 0});
            byte[] answers = new byte[13];
            in.readFully(answers);
            // The frame is acknowledged as 3 1 with no payload, then 0 13 answers the keep-alive
            // and 0 14 carries the one byte 50.
            assertArrayEquals(new byte[] {3, 1, 0, 0, 0, 13, 0, 0, 0, 14, 0, 1, 50}, answers);
        }
    }
}
