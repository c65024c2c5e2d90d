/*
 * Runs the device search and connection screens on one form. buildForm and setBluetoothClient must
 * come first. startSearch shows a searching label and a found counter that addFoundDevice
 * rewrites. showDeviceList appends a single-choice list whose items carry their position as value,
 * and choosing one connects to that index. connectBluetooth and connectWifi show a connecting
 * label without the list; the busy flag is set while work runs and cleared by errors, by the list,
 * by cancel and by onConnected.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

public final class SearchScreen implements CommandCallback {
    private ItemListScreen form;
    private Command backCommand;
    private Command cancelCommand;
    private Command selectCommand;
    private SelectableList list;
    private BluetoothRemoteControl remote;
    private WifiConnection wifiConnection;
    private BluetoothClient bluetoothClient;
    /**
     * Counts the devices reported since the last startSearch; it is shown in the counter line.
     */
    private int foundCount;

    SearchScreen(BluetoothRemoteControl remote, WifiConnection wifiConnection) {
        this.backCommand = new Command(Strings.get("Back"), Command.EXIT, 1);
        this.cancelCommand = new Command(Strings.get("Cancel"), Command.CANCEL, 1);
        // Attached only to the device list, so this command arrives with the list as its item.
        this.selectCommand = new Command("", Command.OK, 1);
        this.foundCount = 0;
        this.remote = remote;
        this.wifiConnection = wifiConnection;
    }

    /**
     * Must be set before any command, connect or search call, since they all call into it.
     */
    final void setBluetoothClient(BluetoothClient client) {
        this.bluetoothClient = client;
    }

    final void buildForm() {
        ItemListScreen newForm = new ItemListScreen();
        newForm.setText(Strings.get("Phone Remote Control"));
        newForm.setCommand(this.backCommand);
        newForm.setCommand(this.cancelCommand);
        newForm.setListener(this);
        this.form = newForm;
    }

    public final void commandAction(Command value, FormItem item) {
        if (value == this.cancelCommand) {
            // The busy flag is cleared and the menu shown before the client is told to cancel.
            this.remote.screen.setBusy(false);
            this.returnToMenu();
            this.bluetoothClient.cancel();
        } else if (value == this.backCommand) {
            this.returnToMenu();
        } else if (value == this.selectCommand && ((SelectableList) item).getSelectedItems().size() > 0) {
            // The value is the decimal index given in showDeviceList, so "2" connects to the third
            // name.
            Integer index = Integer.valueOf((String) ((TextListItem) ((SelectableList) item).getSelectedItems()
                    .elementAt(0)).getValue());
            // Passing false keeps the device list on the form under the connecting label.
            this.setConnecting(false);
            this.bluetoothClient.connectToDevice(index.intValue());
        }
    }

    public final void connectBluetooth() {
        this.setConnecting(true);
        this.bluetoothClient.connectToSavedUrl();
    }

    public final void connectWifi() {
        this.setConnecting(true);
        this.wifiConnection.start();
    }

    /**
     * hideList true leaves the device list off the form, as for a connect with no list choice.
     */
    private void setConnecting(boolean hideList) {
        this.form.clear();
        // An empty item spaces the label down from the top.
        this.form.addItem(new ImageTextItem());
        ImageTextItem label = new ImageTextItem(Strings.get("Connecting..."));
        label.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        this.form.addItem(label);
        this.remote.screen.setBusy(true);
        if (!hideList) {
            this.form.addItem(this.list);
        }

        this.showForm();
    }

    public final void startSearch() {
        this.foundCount = 0;
        // After this the form holds three items (blank, label and counter), with the counter last.
        this.form.clear();
        this.form.addItem(new ImageTextItem());
        ImageTextItem label = new ImageTextItem(Strings.get("Searching..."));
        label.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        this.form.addItem(label);
        this.form.addItem(new ImageTextItem("Found: 0"));
        this.remote.screen.setBusy(true);
        this.showForm();
        this.bluetoothClient.wakeUp();
    }

    private void showForm() {
        if (BluetoothRemoteControl.transitionMode == 1) {
            this.remote.screen.showForm(this.form, 0);
        } else {
            this.remote.screen.showForm(this.form, 1);
        }
    }

    final void returnToMenu() {
        this.remote.showMenu(2);
    }

    final void showError(String s) {
        this.remote.screen.setBusy(false);
        this.remote.screen.currentScreen().showMessage(Strings.get(s), null);
    }

    final void addFoundDevice() {
        // Must run only while the counter is still the last item, as startSearch leaves it; once
        // showDeviceList has run, the list would be removed instead.
        ++this.foundCount;
        // Replace the last "Found: n" line with the new count
        this.form.removeItem(this.form.getItemCount() - 1);
        this.form.addItem(new ImageTextItem("Found: " + this.foundCount));
        this.form.refresh();
    }

    final void showDeviceList(Vector names) {
        int count = names.size();
        this.list = new SelectableList();
        this.list.setMultiSelect(false);
        this.list.setItemImage(ImageCache.get("box"));
        this.list.setSelectedImage(ImageCache.get("checkedbox"));
        this.list.setCommand(this.selectCommand);
        this.list.setListener(this);
        this.form.addItem(this.list);

        for (int index = 0; index < count; ++index) {
            String name = (String) names.elementAt(index);
            // Empty names are shown as Unknown; the index value still matches the name's position
            // in the vector.
            if (name.length() == 0) {
                name = "Unknown";
            }

            this.list.addItem(new TextListItem(Strings.get(name),
                    Integer.toString(index),
                    false));
            // Both views are refreshed for each name, so each entry appears as it is added.
            this.list.refresh();
            this.form.refresh();
        }

        if (count > 0) {
            // Index 3 is the list, which follows the spacer, label and counter added by
            // startSearch.
            this.form.selectIndex(3);
        }

        this.remote.screen.setBusy(false);
    }

    final void onConnected() {
        this.remote.screen.setBusy(false);
        this.remote.startRemote();
    }
}
