import org.junit.Test;
public class DbgTest {
    @Test
    public void dbg() throws Exception {
        Phone.start();
        ClassLoader l = Phone.midlet().getClass().getClassLoader();
        System.err.println("DBG same LocalDevice class: " + (l.loadClass("javax.bluetooth.LocalDevice") == javax.bluetooth.LocalDevice.class));
        System.err.println("DBG same BlueCoveImpl: " + (l.loadClass("com.intel.bluetooth.BlueCoveImpl") == com.intel.bluetooth.BlueCoveImpl.class));
        System.err.println("DBG test addr " + javax.bluetooth.LocalDevice.getLocalDevice().getBluetoothAddress());
    }
}
