/*
 * Builds a text page on a list screen. show creates the screen and its commands, showText clears
 * it and adds a blank spacer and a large bold title, showItems appends lines, and updateDisplay
 * puts the page up. Each later method uses the menu made by show, so show must run first.
 */
import javax.microedition.lcdui.Font;

public final class TextScreen {
    public TextScreen(RemoteMenuForm controller, RemoteMenuForm app) {
        this.controller = controller;
        this.app = app;
    }

    public final void show() {
        this.menu = new ItemListScreen();
        this.menu.setText(Strings.get("Phone Remote Control"));
        this.menu.setCommand(RemoteMenuForm.getBackCommand(this.controller));
        this.menu.setCommand(RemoteMenuForm.getOkCommand(this.controller));
        this.menu.setListener(this.app);
    }
    private RemoteMenuForm controller;
    private RemoteMenuForm app;
    private ItemListScreen menu;

    /**
     * The transition is 0 when transitionMode is 1, otherwise 2 if reopenMenu was set (which is
     * then cleared) or 1. The busy indicator is then cleared.
     */
    public final void updateDisplay() {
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
    private ImageTextItem label;

    public final void showText(String title) {
        this.menu.clear();
        this.menu.addItem(new ImageTextItem());
        this.label = new ImageTextItem(Strings.get(title));
        this.label.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        this.label.setLayoutAlign(0);
        this.menu.addItem(this.label);
    }

    /**
     * Only the first count entries are added, each passed through Strings.get. A count above
     * list.length throws ArrayIndexOutOfBoundsException.
     */
    public final void showItems(String[] list, int count) {
        for (int i = 0; i < count; i++) {
            this.label = new ImageTextItem(Strings.get(list[i]));
            this.menu.addItem(this.label);
        }
    }
}
