/*
 * Shows a volume page with a gauge header and sends the gauge value to the controller after every
 * change. showSlider fills the page made by show and creates the gauge, so keys work only after
 * both have run.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Volume slider page. RIGHT and LEFT step the gauge and send its new value at once.
 */
public final class VolumeScreen
        implements ToggleListener {
    public VolumeScreen(RemoteMenuForm controller, BluetoothRemoteControl view, RemoteMenuForm app) {
        this.controller = controller;
        this.app = app;
        this.remote = view;
    }

    public final void show() {
        this.menu = new ItemListScreen();
        this.menu.setText(Strings.get("Phone Remote Control"));
        this.menu.setCommand(RemoteMenuForm.getBackCommand(this.controller));
        this.menu.setCommand(RemoteMenuForm.getOkCommand(this.controller));
        this.menu.setListener(this.app);
        this.menu.setKeyListener(this, 1);
    }
    private RemoteMenuForm controller;
    private RemoteMenuForm app;
    private ItemListScreen menu;

    /**
     * Only game actions are handled, and releases do nothing. The gauge is repainted before its
     * value is sent.
     */
    public final void keyPressed(int key, boolean gameAction) {
        if (gameAction) {
            switch (key) {
                case Canvas.RIGHT:
                    this.gauge.increment();
                    this.remote.screen.repaint();
                    sendCommand();
                    break;
                case Canvas.LEFT:
                    this.gauge.decrement();
                    this.remote.screen.repaint();
                    sendCommand();
            }
        }
    }

    public final void keyReleased(int key, boolean gameAction) {
    }
    private BluetoothRemoteControl remote;
    private Gauge gauge;

    /**
     * Builds a six-byte message: bytes 0 to 3 hold the fixed values 0, 6, 0, 2, and writeShort
     * puts the gauge value into bytes 4 and 5.
     */
    private void sendCommand() {
        int length = 6;
        byte[] data = new byte[length];
        int volume = this.gauge.getValue();

        data[0] = 0;
        data[1] = 6;
        data[2] = 0;
        data[3] = 2;
        RemoteMenuForm.writeShort(data, 4, volume);

        this.controller.sendMessage(data);
    }

    /**
     * A new Gauge is made on each call and set to the caller's value, replacing the previous one.
     * The transition choice and busy reset match the other pages.
     */
    static void showSlider(VolumeScreen settings, String title, int value) {
        settings.menu.clear();
        settings.menu.addItem(new ImageTextItem());
        ImageTextItem titleItem = new ImageTextItem(Strings.get(title));
        titleItem.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        settings.menu.addItem(titleItem);
        settings.gauge = new Gauge(100);
        settings.gauge.setValue(value);
        settings.menu.setHeader(settings.gauge);
        if (RemoteControlScreen.reopenMenu) {
            RemoteControlScreen.reopenMenu = false;
            if (BluetoothRemoteControl.transitionMode == 1) {
                settings.remote.screen.showForm(settings.menu, 0);
            } else {
                settings.remote.screen.showForm(settings.menu, 2);
            }
        } else if (BluetoothRemoteControl.transitionMode == 1) {
            settings.remote.screen.showForm(settings.menu, 0);
        } else {
            settings.remote.screen.showForm(settings.menu, 1);
        }
        settings.remote.screen.setBusy(false);
    }
}
