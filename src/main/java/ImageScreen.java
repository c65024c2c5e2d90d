/*
 * Shows a page whose background is an image, and forwards key presses and releases to the
 * controller. show must run first, because showImage clears and displays the list screen that show
 * creates. Each new image replaces the page content and is shown with a transition chosen from
 * shared flags.
 */
import javax.microedition.lcdui.Image;

public final class ImageScreen
        implements ToggleListener {
    public ImageScreen(RemoteMenuForm controller, RemoteMenuForm app) {
        this.controller = controller;
        this.app = app;
    }

    public final void show() {
        this.menu = new ItemListScreen();
        this.menu.setText(Strings.get("Phone Remote Control"));
        this.menu.setCommand(RemoteMenuForm.getBackCommand(this.controller));
        this.menu.setCommand(RemoteMenuForm.getMoreCommand(this.controller));
        this.menu.setListener(this.app);
        this.menu.setKeyListener(this, 1);
    }
    private RemoteMenuForm controller;
    private RemoteMenuForm app;
    private ItemListScreen menu;

    /**
     * transitionMode 1 always passes 0. Otherwise 2 is passed if reopenMenu was set, and the flag
     * is cleared, or 1 if it was not. The busy indicator is then turned off.
     */
    public final void showImage(Image image) {
        this.menu.clear();
        this.menu.setBackground(image);

        if (RemoteControlScreen.reopenMenu) {
            RemoteControlScreen.reopenMenu = false;
            if (BluetoothRemoteControl.transitionMode == 1) {
                RemoteMenuForm.getRemoteControl(this.controller).screen.showForm(this.menu, 0);
            } else {
                RemoteMenuForm.getRemoteControl(this.controller).screen.showForm(this.menu, 2);
            }
        } else if (BluetoothRemoteControl.transitionMode == 1) {
            RemoteMenuForm.getRemoteControl(this.controller).screen.showForm(this.menu, 0);
        } else {
            RemoteMenuForm.getRemoteControl(this.controller).screen.showForm(this.menu, 1);
        }
        RemoteMenuForm.getRemoteControl(this.controller).screen.setBusy(false);
    }

    /**
     * A press goes out with byte 4 and the matching release with byte 5.
     */
    public final void keyPressed(int key, boolean gameAction) {
        RemoteMenuForm.sendKey(this.controller, key, gameAction, (byte) 4);
    }

    public final void keyReleased(int key, boolean gameAction) {
        RemoteMenuForm.sendKey(this.controller, key, gameAction, (byte) 5);
    }
}
