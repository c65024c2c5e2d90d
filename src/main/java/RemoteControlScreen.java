/*
 * Drives the phone side of a remote-control session with a PC, over WiFi when it is running and
 * over Bluetooth otherwise. Every message built here starts with a 4-byte header: a category byte,
 * a command byte and a 2-byte payload length, followed by the payload. start must run first: it
 * builds the menu list and sends the opening command carrying the volume, plus the passcode over
 * WiFi. Incoming packets enter through handleCommand, which rebuilds the menu, forwards panel
 * messages to the menu form and sends mouse packets to the mouse canvas. List selections come back
 * through commandAction as menu-index messages, and each send or receive sets a flag that
 * checkConnection clears, so two checks with no traffic between them drop the link.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

final class RemoteControlScreen implements CommandCallback
{
    private BluetoothRemoteControl remote;
    private BluetoothClient btLink;
    private WifiConnection wifiLink;
    private RecordStorage settings;
    private MouseCanvas mouseCanvas;
    private RemoteMenuForm menuForm;
    private ItemListScreen menu;
    /**
     * Shown as the only list row under the header until the PC sends the main menu.
     */
    private String statusText = "Waiting for PC...";
    private Command disconnectCommand = new Command(Strings.get("Disconnect"), Command.EXIT, 1);
    /**
     * Reassigned for every menu row in showMainMenu; each row keeps its own Command, whose label
     * carries the row index that commandAction parses back.
     */
    private Command menuCommand;
    /**
     * Sent as a single byte in the opening command from start and in the reply to command 11;
     * nothing in this class assigns it otherwise.
     */
    private byte volume = 50;
    public int width;
    public int height;
    // Set by Back: the next screen received slides in backward (style 2) once
    public static boolean reopenMenu = false;
    // Set whenever data is sent or received, cleared by each connection check
    private boolean awaitingResponse;


    public RemoteControlScreen(BluetoothRemoteControl remote, BluetoothClient btLink, WifiConnection wifiLink, RecordStorage settings)
    {
        this.remote = remote;
        this.btLink = btLink;
        this.wifiLink = wifiLink;
        this.settings = settings;
        this.mouseCanvas = new MouseCanvas(this, remote);
        this.menuForm = new RemoteMenuForm(this, remote, "Bluetooth RC");
        this.awaitingResponse = false;
    }

    final void resetPanel()
    {
        menuForm.initialize();
    }

    /**
     * Show the menu form with the given animation style
     */
    public final void showMenu(int animationStyle)
    {
        // The busy state is cleared before the form is shown, whichever style is used.
        remote.screen.setBusy(false);
        // In transition mode 1 the form always opens with style 0, whatever style was asked for.
        if (BluetoothRemoteControl.transitionMode == 1)
        {
            remote.screen.showForm(menu, 0);
        }
        else
        {
            remote.screen.showForm(menu, animationStyle);
        }
    }

    /**
     * Send data to selected remote.
     */
    public final void sendData(byte[] data)
    {
        // Outgoing traffic also counts as activity, so checkConnection does not drop a link on
        // which the phone is only sending.
        awaitingResponse = true;
        // WiFi wins whenever it is running; Bluetooth is used otherwise, without checking its
        // state here.
        if (wifiLink.isRunning())
        {
            wifiLink.send(data);
        }
        else
        {
            btLink.sendData(data);
        }
    }

    public final void handleCommand(byte[] data, int data_length)
    {
        // Every Exception or Error ends here and is shown as an error, including those the inner
        // handler rethrows with its own prefix, so no failure leaves this method; a packet too
        // short to hold data[1] fails this way with an index error.
        try
        {
            // If we receive a response, connection is still alive
            awaitingResponse = true;

            // data[0] picks the channel: 0 for session and menu messages, 1 for mouse packets; any
            // other value is ignored.
            switch (data[0])
            {
                case 0:
                    try
                    {
                        // Command bytes not listed fall through and are ignored.
                        switch (data[1])
                        {
                            // Disconnect
                            case 0:
                                disconnect();
                                break;
                            // Main menu
                            case 1:
                                showMainMenu(data);
                                break;
                            // Bluetooth remote control
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                                menuForm.handleMessage(data, data_length);
                                break;
                            case 10:
                                // Answers command 10 with command 13 and an empty payload, so both
                                // length bytes are 0.
                                sendData(new byte[] {
                                    0,
                                    13,
                                    0,
                                    0
                                });
                                break;
                            // Reply with the volume
                            case 11:
                                // The header gives a payload length of 1, which is the volume byte
                                // in the fifth position.
                                sendData(new byte[] {
                                    0,
                                    14,
                                    0,
                                    1,
                                    volume
                                });
                                break;
                            case 12:
                                menuForm.handleMessage(data, data_length);
                                break;
                            case 13:
                                menuForm.handleMessage(data, data_length);
                                break;
                            case 14:
                                menuForm.handleMessage(data, data_length);
                                break;
                            // Incorrect passcode
                            case 15:
                                disconnect();
                                remote.showMessage("Incorrect WiFi passcode!");
                                break;
                        }
                    }
                    catch (Exception e)
                    {
                        // The rethrown Exception is caught again by the outer handler, so only the
                        // added prefix changes what the user sees.
                        throw new Exception("executeCommand " + e.toString());
                    }
                    catch (Error e)
                    {
                        throw new Error("executeCommand " + e.toString());
                    }

                    break;
                case 1:
                    // The whole packet and its length go to the mouse canvas unparsed.
                    mouseCanvas.onPacket(data, data_length);
                    break;
                default:
            }
        }
        catch (Exception e)
        {
            remote.showError("Applications " + e.toString());
        }
        catch (Error e)
        {
            remote.showError("Applications " + e.toString());
        }
    }

    private void showMainMenu(byte[] data) throws Exception
    {
        try
        {
            // Read list length
            int L = RemoteMenuForm.readLength(data, 2);
            // The payload starts right after the 4-byte header, and L, read from bytes 2 and 3, is
            // its length.
            int offset = 4;
            // The list is cleared and the two header items are added again, so rows start at list
            // index 2; that is why selectIndex(2) picks the first row.
            menu.clear();
            // Add header
            addHeader(menu);
            // Iterate list of menu items
            for (int i = 0; offset < 4 + L; i++)
            {
                // Each row is a 2-byte length read by readLength, then that many UTF-8 bytes, so
                // offset moves by 2 plus rowLength per row. The loop runs while offset is inside
                // the payload, which starts at 4 and is L bytes long.
                String row;
                int rowLength = RemoteMenuForm.readLength(data, offset);
                // A rowLength running past the array makes this throw, and the error is rewrapped
                // with the showMainMenu prefix.
                row = new String(data, offset + 2, rowLength, "UTF-8");

                ImageTextItem item = new ImageTextItem(row, ImageCache.get("icon_menu"));

                // Append row to menu
                item.setImageAlignX(2);
                item.setTextAlignX(1);
                item.setIconOffset(5);

                // The label is the row index i as a string passed through Strings.get;
                // commandAction turns it back into a number with Integer.valueOf, and a label that
                // is not a decimal integer drops the selection silently.
                menuCommand = new Command(Strings.get(Integer.toString(i)), Command.OK, 1);

                item.setCommand(menuCommand);
                item.setListener(this);

                menu.addItem(item);
                menu.refresh();
                // Example: for rows "A" and "BC", L is 3 + 4 = 7; the first row is read at offset
                // 4 and the second at 7, and offset then reaches 11 = 4 + 7, which ends the loop.
                offset += 2;
                offset += rowLength;
            }
            // Select items from the list
            menu.selectIndex(2);
            /* Check if the menu should slide in backward */
            if (reopenMenu == true)
            {
                reopenMenu = false;
                showMenu(2);
            }
            else
            {
                showMenu(0);
            }

        }
        catch (Exception e)
        {
            throw new Exception("showMainMenu " + e.toString());
        }
        catch (Error e)
        {
            throw new Error("showMainMenu " + e.toString());
        }

    }

    public final void start()
    {
        byte[] cmdData;
        // Create the menu list
        menu = new ItemListScreen();
        menu.setText(Strings.get("Phone Remote Control"));
        // Disconnect
        menu.setCommand(disconnectCommand);
        menu.setListener(this);
        // Add header
        addHeader(menu);
        // Status text until the menu arrives
        menu.addItem(new ImageTextItem(statusText));
        if (wifiLink.isRunning())
        {
            String passcode = settings.readString("BRCPasscode");
            int passcodeLength = passcode.length();
            // Send volume value and passcode
            byte[] pcCmd = new byte[7 + passcodeLength];
            pcCmd[0] = 0;
            pcCmd[1] = 1;
            // Data length
            RemoteMenuForm.writeShort(pcCmd, 2, 3 + passcodeLength);
            // Volume
            pcCmd[4] = volume;
            // Passcode
            RemoteMenuForm.writeShort(pcCmd, 5, passcodeLength);
            RemoteMenuForm.writeString(pcCmd, 7, passcode, passcodeLength);
            cmdData = pcCmd;
        }
        else
        {
            // Send volume value
            cmdData = new byte[5];
            cmdData[0] = 0;
            cmdData[1] = 1;
            // Data length
            cmdData[2] = 0x0;
            cmdData[3] = 0x1;
            // Volume
            cmdData[4] = volume;
        }
        sendData(cmdData);
    }

    public final void setDimensions(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public final void sendBack()
    {
        // reopenMenu is static, so the flag is shared by every instance even though it is set
        // through this.
        this.reopenMenu = true;
        sendData(new byte[] {
            0,
            7,
            0,
            0
        });
    }

    public final void sendOk()
    {
        sendData(new byte[] {
            0,
            9,
            0,
            0
        });
    }

    public final void sendKeyPress(byte key)
    {
        // Payload length 1; the key byte follows the header.
        sendData(new byte[] {
            0,
            4,
            0,
            1,
            key
        });
    }

    public final void commandAction(Command command, FormItem sourceItem)
    {
        byte[] cmdData;
        // Disconnect is matched by identity; every other command is taken to be a menu row.
        if (command == disconnectCommand)
            disconnect();
        else
        {
            try
            {
                Integer index = Integer.valueOf(command.getLabel());
                // Menu selection packet: command 3, payload length 2, then the row index as a
                // 2-byte value at offset 4.
                cmdData = new byte[6];
                cmdData[0] = 0;
                cmdData[1] = 3;
                // Payload length
                cmdData[2] = 0;
                cmdData[3] = 2;
                // Menu index
                RemoteMenuForm.writeShort(cmdData, 4, index.intValue());
                sendData(cmdData);
            }
            catch (Exception _ex)
            {
                // Any failure, from parsing the label to sending, is dropped without a message.
                return;
            }
        }
    }

    /**
     * Checks if the connection is still alive and drops it when nothing was sent or received
     * since the previous check.
     */
    public final void checkConnection()
    {
        // Only a Bluetooth state of 2 or a running WiFi link is checked; in any other state the
        // flag is left unchanged.
        int status = btLink.getState();
        if ((status == 2) || (wifiLink.isRunning()))
        {
            // Example: one check clears the flag; if no packet is sent or received before the next
            // check, that check finds the flag false and drops the link.
            if (this.awaitingResponse == false)
            {
                // Timeout discovered
                if (wifiLink.isRunning())
                {
                    // The link torn down is the one sendData would use: WiFi if it is running,
                    // Bluetooth otherwise.
                    wifiLink.stop();
                }
                else
                {
                    btLink.disconnect();
                }

                remote.showMessage("Phone out of range!");
                // This is the application's showMenu on remote, not this class's showMenu.
                remote.showMenu(2);
            }
            else
            {
                this.awaitingResponse = false;
            }

        }
    }

    /**
     * Wrappers for cross-platform compatible keycode compares
     */
    public static boolean isBackKey(int keycode)
    {
        // Each key wrapper returns true for any of its listed codes and false for every other
        // code; 21 and 22 are accepted with either sign.
        if (keycode == -6)
            return true;

        if (keycode == 21 || keycode == -21)
            return true;

        if (keycode == -1)
            return true;

        return false;
    }

    public static boolean isMenuKey(int keycode)
    {
        if (keycode == -7)
            return true;

        if (keycode == 22 || keycode == -22)
            return true;

        if (keycode == -4)
            return true;

        return false;
    }

    public static boolean isCancelKey(int keycode)
    {
        if (keycode == -8)
            return true;

        return false;
    }

    private static void addHeader(ItemListScreen list)
    {
        // Adds exactly two items, a blank one and then the bold title, which showMainMenu relies
        // on when it selects index 2.
        list.addItem(new ImageTextItem());
        ImageTextItem title = new ImageTextItem(Strings.get("Applications"));
        title.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        // Add text
        list.addItem(title);
    }

    private void disconnect()
    {
        // The notice goes out through sendData before the menu is cleared and the disconnect is
        // scheduled, while the link is still open.
        sendData(new byte[] {
            0,
            15,
            0,
            0
        });

        menu.clear();
        // Teardown is left to the scheduled call with argument 1000 rather than done here.
        remote.scheduleDisconnect(1000);
    }
}
