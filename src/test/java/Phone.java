import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import com.intel.bluetooth.BlueCoveImpl;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletTimer;

/**
 * Runs the MIDlet in MicroEmulator's headless phone and drives it through its keys. The MIDlet's
 * classes come from MicroEmulator's class loader, so they are reached by reflection.
 */
final class Phone {
    /**
     * Raw key codes as MicroEmulator passes them to the canvas.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private Phone() {
    }

    /*
     * MicroEmulator's stand-in for java.util.Timer looks at its tasks and then waits in two steps,
     * so a task scheduled in between, as `new Timer()` followed by `schedule` may do, is missed
     * and its thread waits for ever. A daemon thread wakes every MIDlet timer twice a second,
     * which only makes it look at its tasks again.
     */
    static {
        Field midlets, tasks;
        try {
            midlets = MIDletTimer.class.getDeclaredField("midlets");
            tasks = MIDletTimer.class.getDeclaredField("tasks");
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
        midlets.setAccessible(true);
        tasks.setAccessible(true);
        Thread waker = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(500);
                    // Copied with toArray, because timers may be added while the waker walks them.
                    for (Object timers : ((Map<?, ?>) midlets.get(null)).values().toArray()) {
                        for (Object timer : ((Map<?, ?>) timers).keySet().toArray()) {
                            Object list = tasks.get(timer);
                            // notifyAll needs the list's monitor.
                            synchronized (list) {
                                list.notifyAll();
                            }
                        }
                    }
                } catch (IllegalAccessException | RuntimeException e) {
                    // a timer was made meanwhile: again next time
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "MIDlet timer waker");
        // A daemon thread, so it never keeps the JVM alive.
        waker.setDaemon(true);
        waker.start();
    }

    /** Starts the MIDlet and waits for its main menu. */
    static void start() {
        Headless.main(new String[] {"--quiet", "BluetoothRemoteControl"});
        waitFor("the main menu", () -> texts().contains(" Connect WiFi"));
        // The server is made last, so its presence means start-up is over.
        waitFor("the Bluetooth server, made last at start", () -> field(midlet(), "serverThread") != null);
        waitForBluetoothClient();
    }

    /** Waits until the Bluetooth client's thread waits for work, or has ended as it does without Bluetooth. */
    private static void waitForBluetoothClient() {
        waitFor("the Bluetooth client to wait for work", () -> {
            Thread.State state = ((Thread) field(field(midlet(), "bluetoothClient"), "thread")).getState();
            // TERMINATED is also accepted, for runs without Bluetooth.
            return state == Thread.State.WAITING || state == Thread.State.TERMINATED;
        });
    }

    /** Starts the MIDlet again in the same phone, after Exit: the record store is kept. */
    static void restart() {
        ((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor("the main menu", () -> texts().contains(" Connect WiFi"));
    }

    /** Back on the main menu, dismisses its message and chooses the entry at that index. */
    static void fromMainMenu(int index) {
        // busy must be clear too before keys are sent.
        waitFor("the main menu", () -> texts().contains(" Connect WiFi") && !(Boolean) field(current(), "busy"));
        // the client shows its message before it goes back to idle
        waitForBluetoothClient();
        if (message() != null) {
            // The message box takes the next key, so this FIRE dismisses it rather than choosing
            // the entry.
            press(FIRE);
        }
        // Jumps straight to the entry instead of stepping down with DOWN.
        call(form(), "selectIndex", index);
        press(FIRE);
    }

    /** From the main menu, opens Settings. */
    static void openSettings() {
        press(DOWN, DOWN, DOWN, FIRE);
        waitFor("the settings", () -> texts().contains(" WiFi Settings"));
    }

    /**
     * Starts the PC stand-in on a free port, stores 127.0.0.1 and that port in the phone, and
     * connects over WiFi from the main menu.
     */
    static PcStandIn connectWifi(String passcode) throws IOException {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        PcStandIn pc = new PcStandIn(port, passcode);
        pc.listenWifi();
        storePcAddress(port);
        fromMainMenu(2);
        // The hello is left in the list, for sent to take later.
        waitFor("the hello", () -> pc.received().stream().anyMatch(m -> m[0] == 0 && m[1] == 1));
        return pc;
    }

    /**
     * Gives this test thread a Bluetooth stack of its own, a second device in the emulator hub
     * beside the phone's, which keeps the phone's stack for all its threads.
     */
    static void secondBluetoothDevice() throws IOException {
        // The phone's stack must exist first, so that it is the one made the default below.
        waitFor("the phone's Bluetooth", () -> field(field(midlet(), "bluetoothClient"), "discoveryAgent") != null);
        // Keeps the current stack as the default for every other thread, the phone's included,
        // then gives this thread a new stack.
        BlueCoveImpl.useThreadLocalBluetoothStack();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        BlueCoveImpl.setThreadBluetoothStackID(null);
        BlueCoveImpl.useThreadLocalBluetoothStack();
        // Discoverable, so the phone's inquiry finds it.
        LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
    }

    /** The PC stand-in's Bluetooth services on a device of their own. */
    static PcStandIn bluetoothPc() throws IOException {
        secondBluetoothDevice();
        PcStandIn pc = new PcStandIn(0, null);
        pc.listenBluetooth();
        return pc;
    }

    /** Waits for the first message of that group and type that the PC got, takes it, and returns its payload. */
    static byte[] sent(PcStandIn pc, int group, int type) {
        // An array, so the lambda can hand back the payload.
        byte[][] found = new byte[1][];
        waitFor("the message " + group + " " + type, () -> {
            // Held while the list is walked and changed; the loop returns right after its one
            // remove.
            synchronized (pc.received()) {
                for (byte[] m : pc.received()) {
                    if (m[0] == group && m[1] == type) {
                        pc.received().remove(m);
                        // Bytes 0 and 1 are group and type; the payload starts at byte 4.
                        found[0] = Arrays.copyOfRange(m, 4, m.length);
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /** Sends a line from the PC. */
    static void pcSends(PcStandIn pc, String line) {
        try {
            pc.send(line);
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Writes a red PNG of that size to a temporary file and returns its path. */
    static String png(int width, int height) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.File file = java.io.File.createTempFile("screen", ".png");
        file.deleteOnExit();
        javax.imageio.ImageIO.write(image, "png", file);
        return file.getPath();
    }

    /** The text of the message box on the form once it is shown and takes the next key, or null. */
    static String message() {
        Object form = form();
        // null whenever messageShown is false, even if the box still holds text.
        return (Boolean) field(form, "messageShown") ? (String) call(field(form, "messageBox"), "getText") : null;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Object midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Chooses the command with that label on a system screen, as its soft key does. */
    static void choose(String label) {
        for (Object command : (Vector<?>) call(current(), "getCommands")) {
            if (((Command) command).getLabel().equals(label)) {
                display().commandAction((Command) command, current());
            }
        }
        // Pressing no keys only waits for the events queued so far.
        press();
    }

    /** Presses and releases each key in turn, and waits until the phone has handled them. */
    static void press(int... keys) {
        DisplayAccess display = display();
        for (int key : keys) {
            display.keyPressed(key);
            display.keyReleased(key);
        }
        CountDownLatch handled = new CountDownLatch(1);
        // callSerially runs after the key events queued before it, so once the latch falls the
        // keys have been handled.
        display.getDisplay().callSerially(handled::countDown);
        try {
            // After 10 s it goes on, whether or not they were handled.
            handled.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The form on the Theme, or null while something else is on screen. */
    static Object form() {
        Displayable d = current();
        // Compared by name, because the Theme class comes from MicroEmulator's loader.
        return d != null && d.getClass().getName().equals("Theme") ? call(d, "currentScreen") : null;
    }

    /** The texts of the form's text items, top to bottom. */
    static List<String> texts() {
        List<String> texts = new ArrayList<>();
        Object form = form();
        if (form != null) {
            for (Object item : (Vector<?>) field(form, "items")) {
                if (item.getClass().getName().equals("ImageTextItem")) {
                    texts.add((String) call(item, "getText"));
                }
            }
        }
        return texts;
    }

    /** The label of the form's command in the given field (leftCommand, rightCommand, altCommand). */
    static String label(String command) {
        return ((Command) field(form(), command)).getLabel();
    }

    /** Stores a setting in the MIDlet's record store. */
    static void store(String name, String value) {
        call(field(midlet(), "settingsStore"), "storeString", name, value);
    }

    /** Stores 127.0.0.1 and the port as the PC's WiFi address. */
    static void storePcAddress(int port) {
        store("BRCIPAdress", "127.0.0.1");
        store("BRCPort", Integer.toString(port));
    }

    /** Reads a setting from the MIDlet's record store. */
    static Object setting(String read, String name) {
        return call(field(midlet(), "settingsStore"), read, name);
    }

    /** A static field of one of the MIDlet's classes. */
    static Object staticField(String className, String name) {
        try {
            // Loaded through the MIDlet's class loader, where its classes live.
            Field f = midlet().getClass().getClassLoader().loadClass(className).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object field(Object target, String name) {
        // Superclasses are searched too, so inherited private fields are found; the nearest class
        // wins.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Calls the method of that name and number of arguments. */
    static Object call(Object target, String name, Object... args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Matched only by name and argument count; the first such method declared in the
                // nearest class is invoked.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    /** Waits up to 20 s for the condition. */
    static void waitFor(String what, BooleanSupplier condition) {
        // Checks about every 10 ms until the condition holds or 20 s pass.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException | AssertionError e) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                String shown;
                try {
                    // The failure shows the screen's texts and message, or the current displayable
                    // when those can't be read.
                    shown = texts() + " " + message();
                } catch (RuntimeException | AssertionError e) {
                    shown = String.valueOf(current());
                }
                throw new AssertionError("timed out waiting for " + what + "; screen: " + shown);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
