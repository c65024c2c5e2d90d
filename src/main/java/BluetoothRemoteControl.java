/*
 * MIDlet that ties a WiFi connection, a Bluetooth client, a device search screen and a
 * remote-control screen to a set of menu screens. The constructor wires those objects around one
 * RecordStorage and starts a repeating RefreshTask. startApp then shows a loading canvas and
 * schedules a ReconnectTask, while initUi reads the stored theme and transition settings, builds
 * the main and help menus and creates the screen that every later show call uses. Menu items carry
 * Command objects whose presses all come back to commandAction, which builds settings forms on
 * demand and writes choices back under BRC-prefixed keys. Received bytes reach the remote screen
 * through dispatchData.
 */
import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class BluetoothRemoteControl extends MIDlet implements CommandCallback {

    /**
     * Theme-created canvas through which every form is shown; it is null until initUi runs, so
     * showMenu, showForm and the message methods need initUi first.
     */
    public Theme screen;
    /**
     * Shared page-transition setting: 1 makes every form appear with animation style 0, and any
     * other value passes the caller's style through. It is loaded from BRCTransitions in initUi
     * and changed by the transitions list.
     */
    public static byte transitionMode;
    
    private Command exitCommand;
    private Command cancelCommand;
    /**
     * Both Back commands share a label but are told apart by reference in commandAction: this one
     * returns to the main menu, the settings one to the settings form.
     */
    private Command backCommand = new Command("Back", Command.EXIT, 1);
    private Command settingsBackCommand = new Command("Back", Command.EXIT, 1);
    /**
     * Labelled Save but of type BACK; pressing it stores the three WiFi fields and returns to the
     * settings form.
     */
    private Command saveCommand = new Command("Save", Command.BACK, 1);
    /**
     * These commands are created in initUi or while a settings form is built, mostly with empty
     * labels, and serve only as identity tokens matched in commandAction.
     */
    private Command helpCommand;
    private Command connectBluetoothCommand;
    private Command connectWifiCommand;
    private Command wifiSettingsCommand;
    private Command bluetoothSettingsCommand;
    private Command searchBluetoothCommand;
    private Command settingsCommand;
    private Command bluetoothModeCommand;
    private Command themeCommand;
    private Command transitionsCommand;
    /**
     * Built once in initUi and kept; the settings, Bluetooth and WiFi forms are replaced each time
     * they are opened.
     */
    private ItemListScreen mainMenu;
    private ItemListScreen helpMenu;
    private ItemListScreen settingsMenu;

    /**
     * Not used inside this class; only the static setCurrentMenu and getCurrentMenu accessors
     * write or read it.
     */
    private ItemListScreen currentMenu;

    private ItemListScreen bluetoothSettingsMenu;
    private ItemListScreen wifiSettingsMenu;
    private WifiConnection wifiConnection;
    /**
     * Set true in the constructor; it guards the shutdown steps in destroyApp and is exposed
     * through isInitialized.
     */
    private boolean initialized;
    private SearchScreen searchScreen;
    private BluetoothClient bluetoothClient;
    private BluetoothServerThread serverThread;
    private RemoteControlScreen remoteController;
    private RecordStorage settingsStore;
    private PollTask pollTask;
    private Timer pollTimer;
    private RefreshTask keepAliveTask;
    private Timer keepAliveTimer;

    /**
     * Set by pauseApp so that the next startApp only clears it instead of reloading images and the
     * loading screen.
     */
    private boolean paused = false;
    /**
     * Text boxes of the most recently built WiFi settings form; the save branch reads them, so
     * that form must have been built before save is handled.
     */
    private ImageTextItem ipField;
    private ImageTextItem passcodeField;
    private ImageTextItem portField;

    public BluetoothRemoteControl() {
        initialized = true;
        if (initialized) {
            // The store is created first because the WiFi connection, the Bluetooth client and the
            // remote screen all take it.
            settingsStore = new RecordStorage();
            wifiConnection = new WifiConnection(this, settingsStore);
            searchScreen = new SearchScreen(this, wifiConnection);
            bluetoothClient = new BluetoothClient(this, settingsStore);
            remoteController = new RemoteControlScreen(this, bluetoothClient, wifiConnection, settingsStore);
            // The search screen and the Bluetooth client refer to each other, so the links are set
            // with setters once both exist; the client reports to the search screen as its
            // listener.
            searchScreen.setBluetoothClient(bluetoothClient);
            bluetoothClient.setListener(searchScreen);
            keepAliveTask = new RefreshTask(this);
            keepAliveTimer = new Timer();
            // First run after 7000 ms, then every 7000 ms, until destroyApp cancels both task and
            // timer.
            keepAliveTimer.schedule(keepAliveTask, 7000, 7000);
        }
    }

    public void startApp() {
        try {
            if (!paused) {
                // Maps the keys later passed to ImageCache.get to resource file names; the three
                // theme keys are the same strings that initUi assigns to Theme.themeName.
                Hashtable imageData = new Hashtable();
                imageData.put("ItuneTheme", "themeBlue.png");
                imageData.put("NightTheme", "themeNight.png");
                imageData.put("GrayTheme", "themeGray.png");
                imageData.put("box", "box.png");
                imageData.put("checkedbox", "checkedbox.png");
                imageData.put("welcome", "HP-Mouse_64.png");
                imageData.put("play", "arrow_right_icon.png");
                imageData.put("pause", "mute_icon.png");
                imageData.put("stop", "stop_icon.png");
                imageData.put("shuffle", "shuffle_icon.png");
                imageData.put("repeat", "repeat_icon.png");
                imageData.put("repeat_shuffle", "repeat_shuffle_icon.png");
                imageData.put("icon_pop_up", "16-star-cold.png");
                imageData.put("icon_settings", "16-tool-a.png");
                imageData.put("icon_help", "16-message-info.png");
                imageData.put("icon_search", "16-zoom.png");
                imageData.put("icon_connect", "16-star-cold.png");
                imageData.put("icon_menu", "16-star-hot.png");
                ImageCache.init(imageData, 20, null);
                LoadingCanvas loadingCanvas = new LoadingCanvas();
                loadingCanvas.setIcon(ImageCache.get("welcome"));
                loadingCanvas.setFullScreenMode(true);
                // The loading canvas stays up until ReconnectTask runs once, 2000 ms later, on its
                // own Timer.
                Display.getDisplay(this).setCurrent(loadingCanvas);
                Timer t = new Timer();
                t.schedule(new ReconnectTask(this), 2000);
            } else {
                // Resuming after pauseApp: images and screens already exist, so only the flag is
                // cleared.
                paused = false;
            }
        } catch (Exception ex) {

        }
    }

    public void pauseApp() {
        paused = true;
    }

    protected void destroyApp(boolean unconditional) {
        if (initialized) {
            try {
                // Failures while cancelling the timers, Exception or Error, are ignored so that
                // the transport shutdown below still runs.
                try {
                    keepAliveTask.cancel();
                    keepAliveTimer.cancel();
                } catch (Exception e) {
                } catch (Error e) {
                }
                // serverThread is only created at the end of initUi; a NullPointerException before
                // that is caught by the outer catch, which then skips returnToMenu.
                serverThread.shutdown();
                bluetoothClient.shutdown();
                if (searchScreen != null) {
                    searchScreen.returnToMenu();
                }
            } catch (Exception ex) {
            }
        }
        // Runs whether or not initialized is true and after the Bluetooth steps, so an open WiFi
        // link is stopped on each exit that reaches this point.
        if (wifiConnection.isRunning()) {
            wifiConnection.stop();
        }
    }

    /**
     * With bluetoothReady true nothing is shown.
     */
    final void showInitError(boolean bluetoothReady) {
        // The message goes onto whichever form screen is currently showing, so screen must already
        // exist.
        if (!bluetoothReady) {
            screen.currentScreen().showMessage(Strings.get("Not possible to inititialize bluetooth"), null);
        }
    }

    final void showMenu(int animationStyle) {
        // When transitions are switched off, style 0 is forced; the busy state is cleared
        // afterwards so the menu is not left marked busy.
        if (transitionMode == 1) {
            screen.showForm(mainMenu, 0);
        } else {
            screen.showForm(mainMenu, animationStyle);
        }
        screen.setBusy(false);
    }

    private void showForm(ItemListScreen form, int animationStyle) {
        // Same transition rule as showMenu, but the busy state is left as it is.
        if (transitionMode == 1) {
            screen.showForm(form, 0);
        } else {
            screen.showForm(form, animationStyle);
        }
    }

    /**
     * Dispatch stream received data from client thread
     */
    public final void dispatchData(byte[] asData, int nDataLen) {
        // The byte count is passed along because the buffer can hold more bytes than this message;
        // StreamReader hands over an array that still carries the start of the next message.
        remoteController.handleCommand(asData, nDataLen);
    }

    /**
     * Each command is matched by reference, in order, and every branch except cancel returns once
     * handled; commands with equal empty labels are still different objects, so identity, not
     * label, picks the branch.
     */
    public final void commandAction(Command c, FormItem formItem) {
        if (c == exitCommand) {
            // Timers and connections are released before the platform is asked to end the MIDlet.
            destroyApp(true);
            notifyDestroyed();
            return;
        }
        if (c == helpCommand) {
            showForm(helpMenu, 1);
            return;
        }

        if (c == backCommand) {
            showMenu(2);
            return;
        }

        if (c == settingsBackCommand) {
            showForm(settingsMenu, 2);
            return;
        }

        if (c == saveCommand) {
            // Values are trimmed and stored under the same keys the WiFi form reads back when it
            // is next opened.
            settingsStore.storeString("BRCIPAdress", ipField.getText().trim());
            settingsStore.storeString("BRCPasscode", passcodeField.getText().trim());
            settingsStore.storeString("BRCPort", portField.getText().trim());
            showForm(settingsMenu, 2);
            return;
        }

        if (c == settingsCommand) {
            // The settings form is rebuilt on each visit so that its lists show the stored values;
            // new command objects are created each time and replace the previous ones in the
            // fields.
            ItemListScreen f = new ItemListScreen();
            f.setText(Strings.get("Phone Remote Control"));
            f.setCommand(backCommand);
            f.setListener(this);

            ImageTextItem t = new ImageTextItem();
            f.addItem(t);
            ImageTextItem sTitle = new ImageTextItem(Strings.get("Settings"));
            sTitle.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
            f.addItem(sTitle);

            ImageTextItem txt = new ImageTextItem();
            // Section headers use the theme's item background and a border to set them apart from
            // the selectable rows.
            txt.setBackgroundColor(new Integer(Theme.itemBackground));
            txt.setBordered(true);
            txt.setPrimaryText(Strings.get("Connect"));
            txt.setLayoutAlign(0);
            f.addItem(txt);

            // WIFI SETTINGS
            wifiSettingsCommand = new Command("", Command.OK, 1);
            t = new ImageTextItem(Strings.get(" WiFi Settings"), ImageCache.get("icon_connect"));
            t.setImageAlignX(2);
            t.setTextAlignX(1);
            t.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            t.setLayoutAlign(2);
            t.setCommand(wifiSettingsCommand);
            t.setListener(this);
            f.addItem(t);
            
            // BLUETOOTH SETTINGS
            bluetoothSettingsCommand = new Command("", Command.OK, 1);
            t = new ImageTextItem(Strings.get(" Bluetooth Settings"), ImageCache.get("icon_connect"));
            t.setImageAlignX(2);
            t.setTextAlignX(1);
            t.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            t.setLayoutAlign(2);
            t.setCommand(bluetoothSettingsCommand);
            t.setListener(this);
            f.addItem(t);
            
            f.addItem(new ImageTextItem());

            t = new ImageTextItem();
            t.setBackgroundColor(new Integer(Theme.itemBackground));
            t.setBordered(true);
            t.setPrimaryText(Strings.get("Themes"));
            t.setLayoutAlign(0);
            f.addItem(t);

            SelectableList themes = new SelectableList();
            themes.setMultiSelect(false);
            themes.setItemImage(ImageCache.get("box"));
            themes.setSelectedImage(ImageCache.get("checkedbox"));
            // Stored theme byte 2 checks Blue, 1 checks Night, and any other value checks Gray,
            // the same decoding initUi uses.
            if (settingsStore.readByte("BRCTheme") == 2) {
                themes.addItem(new TextListItem(Strings.get("Gray theme"), "GrayTheme", false));
                themes.addItem(new TextListItem(Strings.get("Blue theme"), "ItuneTheme", true));
                themes.addItem(new TextListItem(Strings.get("Night theme"), "NightTheme", false));
            } else if (settingsStore.readByte("BRCTheme") == 1) {
                themes.addItem(new TextListItem(Strings.get("Gray theme"), "GrayTheme", false));
                themes.addItem(new TextListItem(Strings.get("Blue theme"), "ItuneTheme", false));
                themes.addItem(new TextListItem(Strings.get("Night theme"), "NightTheme", true));
            } else {
                themes.addItem(new TextListItem(Strings.get("Gray theme"), "GrayTheme", true));
                themes.addItem(new TextListItem(Strings.get("Blue theme"), "ItuneTheme", false));
                themes.addItem(new TextListItem(Strings.get("Night theme"), "NightTheme", false));
            }
            themeCommand = new Command("", Command.OK, 1);
            themes.setCommand(themeCommand);
            themes.setListener(this);
            f.addItem(themes);
            
            f.addItem(new ImageTextItem());
            t = new ImageTextItem();
            t.setBackgroundColor(new Integer(Theme.itemBackground));
            t.setBordered(true);
            t.setPrimaryText(Strings.get("Page Transitions"));
            t.setLayoutAlign(0);  
            f.addItem(t);

            SelectableList transitions = new SelectableList();
            transitions.setMultiSelect(false);
            transitions.setItemImage(ImageCache.get("box"));
            transitions.setSelectedImage(ImageCache.get("checkedbox"));
            // Stored byte 0 means transitions are on; any other value shows Off as checked.
            if (settingsStore.readByte("BRCTransitions") == 0) {
                transitions.addItem(new TextListItem(Strings.get("On (Default)"), "On", true));
                transitions.addItem(new TextListItem(Strings.get("Off"), "Off", false));
            } else {
                transitions.addItem(new TextListItem(Strings.get("On (Default)"), "On", false));
                transitions.addItem(new TextListItem(Strings.get("Off"), "Off", true));
            }
            transitionsCommand = new Command("", Command.OK, 1);
            transitions.setCommand(transitionsCommand);
            transitions.setListener(this);
            f.addItem(transitions);
            
            f.addItem(new ImageTextItem());
            t = new ImageTextItem();
            t.setBackgroundColor(new Integer(Theme.itemBackground));
            t.setBordered(true);
            t.setPrimaryText(Strings.get("Landscape"));
            t.setLayoutAlign(0);
            f.addItem(t);
            f.addItem(new ImageTextItem("Press # to change landscape!"));

            f.addItem(new ImageTextItem());
            // Index 3 is the WiFi Settings entry, after the blank item 0, the title 1 and the
            // Connect header 2.
            f.selectIndex(3);
            settingsMenu = f;
            showForm(settingsMenu, 1);
            return;
        }

        if (c == bluetoothSettingsCommand) {
            // Built fresh on each visit; its Back command returns to the settings form through
            // settingsBackCommand.
            ItemListScreen f = new ItemListScreen();
            f.setText(Strings.get("Phone Remote Control"));
            f.setCommand(settingsBackCommand);
            f.setListener(this);
            f.addItem(new ImageTextItem());

            ImageTextItem txt = new ImageTextItem();
            txt.setBackgroundColor(new Integer(Theme.itemBackground));
            txt.setBordered(true);
            txt.setPrimaryText(Strings.get("Bluetooth Settings"));
            txt.setLayoutAlign(0);
            f.addItem(txt);

            ImageTextItem t = new ImageTextItem(Strings.get("If you have to set the COM port in the PC program select \"COM Port\" otherwise \"Direct (Default)\" "));
            t.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            f.addItem(t);

            SelectableList bluetoothModes = new SelectableList();
            bluetoothModes.setMultiSelect(false);
            bluetoothModes.setItemImage(ImageCache.get("box"));
            bluetoothModes.setSelectedImage(ImageCache.get("checkedbox"));
            // Stored byte 0 checks Direct; any other value checks COM Port.
            if (settingsStore.readByte("BRCBluetoothConnect") == 0) {
                bluetoothModes.addItem(new TextListItem(Strings.get("Direct (Default)"), "Direct", true));
                bluetoothModes.addItem(new TextListItem(Strings.get("COM Port"), "COM", false));
            } else {
                bluetoothModes.addItem(new TextListItem(Strings.get("Direct (Default)"), "Direct", false));
                bluetoothModes.addItem(new TextListItem(Strings.get("COM Port"), "COM", true));
            }
            bluetoothModeCommand = new Command("", Command.OK, 1);
            bluetoothModes.setCommand(bluetoothModeCommand);
            bluetoothModes.setListener(this);
            f.addItem(bluetoothModes);
            f.selectIndex(2);
            bluetoothSettingsMenu = f;
            showForm(bluetoothSettingsMenu, 1);
            return;
        }

        if (c == wifiSettingsCommand) {
            ItemListScreen f = new ItemListScreen();
            f.setText(Strings.get("Phone Remote Control"));
            f.setCommand(settingsBackCommand);
            f.setCommand(saveCommand);
            f.setListener(this);
            f.addItem(new ImageTextItem());

            ImageTextItem txt = new ImageTextItem();
            txt.setBackgroundColor(new Integer(Theme.itemBackground));
            txt.setBordered(true);
            txt.setPrimaryText(Strings.get("WiFi Settings"));
            txt.setLayoutAlign(0);
            f.addItem(txt);

            ImageTextItem t = new ImageTextItem(Strings.get("Example IP 203.0.113.5"));
            t.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            f.addItem(t);

            // The field is kept in a member because the save branch reads it later; it starts from
            // the stored string.
            ipField = new ImageTextItem();
            ipField.setTextBox(true);
            ipField.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            ipField.setSecondaryText(Strings.get("IP: "), Theme.secondaryFont,
                    new Integer(screen.getWidth() / 2), 2);
            ipField.setEchoMode(TextField.ANY);
            // 15 characters fits the longest dotted IPv4 address, 255.255.255.255.
            ipField.setMaxLength(15);
            String ip = settingsStore.readString("BRCIPAdress");
            ipField.setPrimaryText(ip);
            f.addItem(ipField);

            f.addItem(new ImageTextItem());
            txt = new ImageTextItem();
            txt.setBackgroundColor(new Integer(Theme.itemBackground));
            txt.setBordered(true);
            txt.setPrimaryText(Strings.get("Optional WiFi Settings"));
            txt.setLayoutAlign(0);
            f.addItem(txt);
            t = new ImageTextItem(Strings.get("Configure PC port or use the default value"));
            t.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            f.addItem(t);

            portField = new ImageTextItem();
            portField.setTextBox(true);
            portField.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            portField.setSecondaryText(Strings.get("Port: "), Theme.secondaryFont,
                    new Integer(screen.getWidth() / 2), 2);
            // Numeric entry of up to 8 characters; when no port was saved, the default written by
            // initUi fills this field.
            portField.setEchoMode(TextField.NUMERIC);
            portField.setMaxLength(8);
            String port = settingsStore.readString("BRCPort");
            portField.setPrimaryText(port);
            f.addItem(portField);
            t = new ImageTextItem(Strings.get("Passcode for secure connection"));
            t.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            f.addItem(t);

            passcodeField = new ImageTextItem();
            passcodeField.setTextBox(true);
            passcodeField.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            passcodeField.setSecondaryText(Strings.get("Passcode: "), Theme.secondaryFont,
                    new Integer(screen.getWidth() / 2), 2);
            passcodeField.setEchoMode(TextField.NUMERIC);
            passcodeField.setMaxLength(15);
            String passcode = settingsStore.readString("BRCPasscode");
            passcodeField.setPrimaryText(passcode);
            f.addItem(passcodeField);
            // Index 3 selects the IP field, after the blank item 0, the header 1 and the example
            // text 2.
            f.selectIndex(3);
            wifiSettingsMenu = f;
            showForm(wifiSettingsMenu, 1);
            return;
        }

        if (c == searchBluetoothCommand) {
            searchScreen.startSearch();
            return;
        }

        if (c == connectBluetoothCommand) {
            searchScreen.connectBluetooth();
            return;
        }

        if (c == connectWifiCommand) {
            searchScreen.connectWifi();
            return;
        }

        // Only clears the busy state; there is no return, so the checks below still run, and none
        // of them matches this command.
        if (c == cancelCommand) {
            screen.setBusy(false);
        }

        if (c == bluetoothModeCommand) {
            // The BRCBluetoothUrl record store is deleted before the new mode is stored; any
            // failure, for example when that store does not exist, is ignored.
            try {
                RecordStore.deleteRecordStore("BRCBluetoothUrl");
            } catch (Exception ex) {
            }
            SelectableList l = (SelectableList) formItem;
            // The list is single-select, so element 0 of the selection is the checked entry;
            // Direct is stored as 0 and COM as 1, the values the Bluetooth settings form reads
            // back.
            TextListItem item = (TextListItem) l.getSelectedItems().elementAt(0);
            if (((String) item.getValue()).equals("Direct")) {
                settingsStore.storeByte("BRCBluetoothConnect", (byte) 0);
            } else {
                settingsStore.storeByte("BRCBluetoothConnect", (byte) 1);
            }
            return;
        }

        if (c == themeCommand) {
            SelectableList l = (SelectableList) formItem;
            TextListItem item = (TextListItem) l.getSelectedItems().elementAt(0);
            // Blue stores 2, Night 1 and anything else Gray 0, the codes that initUi and the
            // settings form decode; screen.reload redraws with the new theme at once.
            if (((String) item.getValue()).equals("ItuneTheme")) {
                settingsStore.storeByte("BRCTheme", (byte) 2);
                Theme.themeName = "ItuneTheme";
                screen.reload();
                return;
            } else if (((String) item.getValue()).equals("NightTheme")) {
                settingsStore.storeByte("BRCTheme", (byte) 1);
                Theme.themeName = "NightTheme";
                screen.reload();
                return;
            } else {
                settingsStore.storeByte("BRCTheme", (byte) 0);
                Theme.themeName = "GrayTheme";
                screen.reload();
                return;
            }
        }

        if (c == transitionsCommand) {
            SelectableList l = (SelectableList) formItem;
            TextListItem item = (TextListItem) l.getSelectedItems().elementAt(0);
            // On stores 0 and Off stores 1; transitionMode changes immediately, so the next
            // showForm or showMenu call uses the new setting.
            if (((String) item.getValue()).equals("On")) {
                settingsStore.storeByte("BRCTransitions", (byte) 0);
                transitionMode = 0;
                return;
            } else {
                settingsStore.storeByte("BRCTransitions", (byte) 1);
                transitionMode = 1;
                return;
            }
        }

        if (c == searchBluetoothCommand) {
            searchScreen.startSearch();
        }
    }

    final void showError(String s) {
        // Order matters: the main menu is shown first without animation, then the text, looked up
        // through Strings.get, is put on it via currentScreen, so the message appears over the
        // menu and not over the screen being left.
        screen.setBusy(false);
        showMenu(0);
        screen.currentScreen().showMessage(Strings.get(s), null);
    }

    final void showMessage(String s) {
        // Same steps as showError: clear busy, show the main menu, then show the text on it.
        screen.setBusy(false);
        showMenu(0);
        screen.currentScreen().showMessage(Strings.get(s), null);
    }

    final void startRemote() {
        // The remote screen is started before its own menu is shown with style 0.
        remoteController.start();
        remoteController.showMenu(0);
    }

    final void attachStream(StreamConnection streamConnection) {
        bluetoothClient.acceptConnection(streamConnection);
    }

    /**
     * Drops the link and shows the main menu after timeInMillis ms
     */
    public final void scheduleDisconnect(int timeInMillis) {
        // Each call creates a new one-shot Timer and PollTask; the fields keep only the latest
        // pair.
        pollTask = new PollTask(this);
        pollTimer = new Timer();
        pollTimer.schedule(pollTask, timeInMillis);
    }

    public final void initUi() {
        // The theme name must be chosen before Theme.applyTheme and Theme.create run; byte codes
        // are 2 for Blue, 1 for Night and anything else for Gray.
        if (settingsStore.readByte("BRCTheme") == 2) {
            Theme.themeName = "ItuneTheme";
        } else if (settingsStore.readByte("BRCTheme") == 1) {
            Theme.themeName = "NightTheme";
        } else {
            Theme.themeName = "GrayTheme";
        }
        // The stored byte is copied as is, so any value other than 1 behaves like transitions on.
        transitionMode = settingsStore.readByte("BRCTransitions");
        // Loaded before the first Strings.get below.
        Strings.load();
        Theme.applyTheme(2);
        // screen is assigned here; every form, menu and message goes through it from now on.
        screen = Theme.create(Display.getDisplay(this));
        ((Canvas) screen).setFullScreenMode(true);
        screen.setAlignMode(0);
        screen.setBackColor(new Integer(0x23));
        screen.setBusy(false);
        
        ItemListScreen f = new ItemListScreen();
        f.setText(Strings.get("Phone Remote Control"));
        // exitCommand and cancelCommand are created here; createUnsupportedForm reuses exitCommand
        // and so depends on initUi having run.
        exitCommand = new Command(Strings.get("Exit"), Command.EXIT, 1);
        f.setCommand(exitCommand);
        cancelCommand = new Command(Strings.get("Cancel"), Command.CANCEL, 1);
        f.setCommand(cancelCommand);
        f.setListener(this);
        
        ImageTextItem t = new ImageTextItem();
        f.addItem(t);
        ImageTextItem title = new ImageTextItem(Strings.get("Phone Remote Control"));
        title.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        f.addItem(title);

        // CONNECT WIFI
        connectWifiCommand = new Command("", Command.OK, 1);
        t = new ImageTextItem(Strings.get(" Connect WiFi"), ImageCache.get("icon_connect"));
        t.setImageAlignX(2);
        t.setTextAlignX(1);
        t.setIconOffset(5);
        t.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        t.setLayoutAlign(2);
        t.setCommand(connectWifiCommand);
        t.setListener(this);
        f.addItem(t);
        
        // CONNECT BLUETOOTH
        connectBluetoothCommand = new Command("", Command.OK, 1);
        t = new ImageTextItem(Strings.get(" Connect Bluetooth"), ImageCache.get("icon_connect"));
        t.setImageAlignX(2);
        t.setTextAlignX(1);
        t.setIconOffset(5);
        t.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        t.setLayoutAlign(2);
        t.setCommand(connectBluetoothCommand);
        t.setListener(this);
        f.addItem(t);

        // SEARCH BLUETOOTH
        searchBluetoothCommand = new Command("", Command.OK, 1);
        t = new ImageTextItem(Strings.get(" Search Bluetooth"), ImageCache.get("icon_search"));
        t.setImageAlignX(2);
        t.setTextAlignX(1);
        t.setIconOffset(5);
        t.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        t.setLayoutAlign(2);
        t.setCommand(searchBluetoothCommand);
        t.setListener(this);
        f.addItem(t);

        // Settings
        settingsCommand = new Command("", Command.OK, 1);
        t = new ImageTextItem(Strings.get(" Settings"), ImageCache.get("icon_settings"));
        t.setImageAlignX(2);
        t.setTextAlignX(1);
        t.setIconOffset(5);
        t.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        t.setLayoutAlign(2);
        t.setCommand(settingsCommand);
        t.setListener(this);
        f.addItem(t);

        // HELP
        helpCommand = new Command("", Command.OK, 1);
        t = new ImageTextItem(Strings.get(" Help"), ImageCache.get("icon_help"));
        t.setImageAlignX(2);
        t.setTextAlignX(1);
        t.setIconOffset(5);
        t.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        t.setLayoutAlign(2);
        t.setCommand(helpCommand);
        t.setListener(this);
        f.addItem(t);

        // Index 2 is the Connect WiFi entry, after the blank item 0 and the title 1.
        f.selectIndex(2);
        mainMenu = f;

        // Help form with fixed text; backCommand leads back to the main menu.
        f = new ItemListScreen();
        f.setText(Strings.get("Phone Remote Control"));
        f.setCommand(backCommand);
        f.setListener(this);
        f.addItem(new ImageTextItem());

        t = new ImageTextItem(Strings.get("Help"));
        t.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        f.addItem(t);
        f.addItem(new ImageTextItem("Phone Remote Control is a generic PC remote controller"));
        f.addItem(new ImageTextItem());

        // CONNECT WIFI
        t = new ImageTextItem();
        t.setBackgroundColor(new Integer(Theme.itemBackground));
        t.setBordered(true);
        t.setPrimaryText(Strings.get("Connect WiFi"));
        t.setLayoutAlign(0);
        f.addItem(t);
        f.addItem(new ImageTextItem("Connect to the computer via WiFi"));
        f.addItem(new ImageTextItem("1. Establish a WiFi connection before starting program"));
        f.addItem(new ImageTextItem("2. Set the PC IP address in the settings menu"));
        f.addItem(new ImageTextItem("3. Connect to PC"));
        f.addItem(new ImageTextItem());

        // CONNECT BLUETOOTH
        t = new ImageTextItem();
        t.setBackgroundColor(new Integer(Theme.itemBackground));
        t.setBordered(true);
        t.setPrimaryText(Strings.get("Connect Bluetooth"));
        t.setLayoutAlign(0);
        f.addItem(t);
        f.addItem(new ImageTextItem("Connect to the computer via Bluetooth"));
        f.addItem(new ImageTextItem("1. Set the connect method in the settings menu direct(default) or COM"));
        f.addItem(new ImageTextItem("2. Search for a Bluetooth PC (only first time)"));
        f.addItem(new ImageTextItem("3. Connect to PC"));
        f.addItem(new ImageTextItem());
        
        // SEARCH BLUETOOTH
        t = new ImageTextItem();
        t.setBackgroundColor(new Integer(Theme.itemBackground));
        t.setBordered(true);
        t.setPrimaryText(Strings.get("Search Bluetooth"));
        t.setLayoutAlign(0);
        f.addItem(t);
        f.addItem(new ImageTextItem("Search for Bluetooth equiped computers"));
        f.addItem(new ImageTextItem());

        // SETTINGS
        t = new ImageTextItem();
        t.setBackgroundColor(new Integer(Theme.itemBackground));
        t.setBordered(true);
        t.setPrimaryText(Strings.get("Settings"));
        t.setLayoutAlign(0);
        f.addItem(t);
        f.addItem(new ImageTextItem("Configure phone remote control"));
        f.addItem(new ImageTextItem());
        
        f.addItem(new ImageTextItem("Copyright www.phoneremote.example"));
        helpMenu = f;
        // The search and remote screens are prepared only once the theme and screen exist.
        searchScreen.buildForm();
        remoteController.resetPanel();
        // The remote panel gets the full width and the height left between the theme's top and
        // bottom bars; for example, a 240x320 screen with 20-pixel bars gives a 240x280 panel.
        remoteController.setDimensions(screen.getWidth(),
                screen.getHeight() - Theme.getTopHeight() - Theme.getBottomHeight());
        // An empty stored port is replaced by the default 54768, so the WiFi form shows it and
        // later readers get a value.
        if (settingsStore.readString("BRCPort").length() == 0) {
            settingsStore.storeString("BRCPort", "54768");
        }
        showForm(mainMenu, 1);
        // Started once the main menu is on screen, which shows its Bluetooth error.
        serverThread = new BluetoothServerThread(this);
    }

    public final ItemListScreen createUnsupportedForm() {
        // exitCommand is null until initUi has run, so this form should be built afterwards.
        ItemListScreen f = new ItemListScreen();
        f.setText(Strings.get("Phone Remote Control"));
        f.setCommand(exitCommand);
        f.setListener(this);
        f.addItem(new ImageTextItem());
        f.addItem(new ImageTextItem("Bluetooht Remote Control do not support this phone!"));
        f.addItem(new ImageTextItem());
        f.addItem(new ImageTextItem("Because the phone do not support the JAVA Bluetooth API JSR-82"));
        return f;
    }

    /**
     * Only one transport is torn down: a running WiFi link is stopped, and otherwise the Bluetooth
     * client is disconnected.
     */
    static void handleConnectionLoss(BluetoothRemoteControl bluetoothRemoteControl) {
        if (bluetoothRemoteControl.wifiConnection.isRunning()) {
            bluetoothRemoteControl.wifiConnection.stop();
        } else {
            bluetoothRemoteControl.bluetoothClient.disconnect();
        }
    }

    /**
     * These static accessors give other classes access to private state; each takes the instance
     * explicitly.
     */
    static RemoteControlScreen getRemoteController(BluetoothRemoteControl bluetoothRemoteControl) {
        return bluetoothRemoteControl.remoteController;
    }

    static boolean isInitialized(BluetoothRemoteControl bluetoothRemoteControl) {
        return bluetoothRemoteControl.initialized;
    }

    static void setCurrentMenu(BluetoothRemoteControl bluetoothRemoteControl, ItemListScreen itemListScreen) {
        bluetoothRemoteControl.currentMenu = itemListScreen;
    }

    static ItemListScreen getCurrentMenu(BluetoothRemoteControl bluetoothRemoteControl) {
        return bluetoothRemoteControl.currentMenu;
    }
}
