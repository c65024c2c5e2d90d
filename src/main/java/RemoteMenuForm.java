/*
 * Turns incoming remote-control byte messages into phone screens and turns the user's commands
 * back into outgoing byte messages. handleMessage reads the message type from byte 1, takes
 * big-endian 16-bit lengths and values through readLength, and fills the dialog, title, text,
 * image, volume or menu view. commandAction and sendKey build the replies and send them through
 * sendMessage to the host. currentState is set by most incoming messages and decides what
 * commandAction sends. busy is set by the More command and cleared by onEvent; while it is set,
 * dialog and title messages are dropped. initialize must run before menu, progress or text-entry
 * messages arrive, because only initialize creates menuList.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Every message this class builds starts with a zero byte, a type byte and a two-byte big-endian
 * payload length, and the payload follows. Incoming messages are dispatched only on their type
 * byte.
 */
final
class RemoteMenuForm extends Form implements EventListener, CommandCallback {
    
    /**
     * commandAction tests Back before any state check, so Back reaches host.sendBack even while a
     * text entry is pending.
     */
    private Command backCommand = new Command(Strings.get("Back"), Command.EXIT, 1);
    /**
     * Attached to menuList. During text entry this command sends the typed text rather than
     * host.sendOk, because commandAction tests stateTextEntry before it tests okCommand.
     */
    private Command okCommand = new Command(Strings.get("OK"), Command.BACK, 1);
    /**
     * Left out of the idle row-index parsing in commandAction, so choosing it while idle sends
     * nothing. In statePercent it falls through to the final branch and sends OK like any other
     * unmatched command.
     */
    private Command cancelCommand = new Command(Strings.get(""), Command.CANCEL, 1);
    
    /**
     * Set by message type 8. commandAction reads its text whenever currentState is stateTextEntry.
     * It is null until the first such message.
     */
    private ImageTextItem pendingItem; // Textitem to get changed input value
    
    /**
     * Sets busy and opens the More menu built from savedItems. Other code reaches it through
     * getMoreCommand.
     */
    private Command moreCommand = new Command(Strings.get("More"), Command.BACK, 1);
    /**
     * The fifteen key commands (digits, four arrows, fire) are matched by identity in
     * commandAction. showMoreMenu attaches one of them to each row according to the row's prefix,
     * and choosing one closes the menu and forwards the matching key code.
     */
    private Command option0Command = new Command("", Command.OK, 1);
    private Command option1Command = new Command("", Command.OK, 1);
    private Command option2Command = new Command("", Command.OK, 1);
    private Command option3Command = new Command("", Command.OK, 1);
    private Command option4Command = new Command("", Command.OK, 1);
    private Command option5Command = new Command("", Command.OK, 1);
    private Command option6Command = new Command("", Command.OK, 1);
    private Command option7Command = new Command("", Command.OK, 1);
    private Command option8Command = new Command("", Command.OK, 1);
    private Command option9Command = new Command("", Command.OK, 1);
    private Command optionLeftCommand = new Command("", Command.OK, 1);
    private Command optionRightCommand = new Command("", Command.OK, 1);
    private Command optionUpCommand = new Command("", Command.OK, 1);
    private Command optionDownCommand = new Command("", Command.OK, 1);
    private Command optionFireCommand = new Command("", Command.OK, 1);        
    /**
     * Attached to the OK entry that showMoreMenu always appends. Choosing it closes the menu and
     * calls host.sendOk.
     */
    private Command menuOkCommand = new Command("", Command.OK, 1);
    
    /**
     * The constructor builds each of these views except menuList, which initialize creates.
     */
    private TextScreen textView;
    private ListScreen dialogView;
    private ItemListScreen menuList;
    private ImageScreen imageView;
    private TimeScreen titleCanvas;
    private VolumeScreen percentView;
        
    /**
     * One-byte key codes that go in the last byte of key messages. Digits map to themselves, the
     * arrows to 10 through 13, fire to 15, star to 16 and pound to 17.
     */
    private static byte keyCode0 = 0;
    private static byte keyCode1 = 1; 
    private static byte keyCode2 = 2;
    private static byte keyCode3 = 3;
    private static byte keyCode4 = 4;
    private static byte keyCode5 = 5;
    private static byte keyCode6 = 6;
    private static byte keyCode7 = 7;
    private static byte keyCode8 = 8;
    private static byte keyCode9 = 9;
    
    private static byte keyLeft = 10;
    private static byte keyRight = 11;
    private static byte keyUp = 12;
    private static byte keyDown = 13;
      
    private static byte keyFire = 15;
    private static byte keyStar = 16;
    private static byte keyCodePound = 17;
    
    /**
     * Values held in currentState and exposed through getState, getDialogState and getTitleState.
     * stateNone is set after a text entry has been sent, so a second command does not resend the
     * same text.
     */
    private static byte stateIdle = 0;
    private static byte stateDialog = 1;
    private static byte stateImageShown = 2;
    private static byte statePercent = 3;
    private static byte stateProgress = 4;
    private static byte stateTitle = 5;
    private static byte stateTextEntry = 6;
    private static byte stateBackground = 7;
    private static byte stateNone = 99;
    private RemoteControlScreen host;
    private BluetoothRemoteControl remoteControl;
    private String title;
    /**
     * Starts at 0, which equals stateIdle, until the first message that changes it.
     */
    private int currentState;
    /**
     * Scratch array that splitLines refills for dialog, title and text messages. Only the first
     * count slots returned by splitLines are current; the slots after them keep lines from earlier
     * messages.
     */
    private String menuItems[]; // All split lines are on this list
    /**
     * Filled only by text messages whose mode byte is 1, and holds at most 100 lines. showMoreMenu
     * turns recognised lines into key entries.
     */
    private String savedItems[]; // Lines saved for the More menu
    private int savedCount;
    /**
     * Caps how many menu rows get a visible item. rowList still receives every row, including
     * those past the cap.
     */
    private static int maxItems = 400;
    /**
     * Holds every non-header row of the last menu message. It is emptied again once a row index
     * has been sent.
     */
    private Vector rowList;
    /**
     * While true, message types 3 and 13 are skipped. It is set by the More command and cleared
     * only by onEvent.
     */
    private boolean busy;
    
    
    /**
     * Each view receives this form in two of its argument slots; VolumeScreen also receives the
     * midlet. menuList is not built here, so message types 2, 6 and 8 fail until initialize has
     * run, and handleMessage reports that failure through showError.
     */
    public RemoteMenuForm(RemoteControlScreen remoteControlScreen, BluetoothRemoteControl remoteControlMidlet, String titleString) {
        super("Bluetooth RC");
        // Room for 1000 lines, above the 998 at which splitLines stops.
        menuItems = new String[1000];
        savedItems = new String[100];
        savedCount = 0;
        host = remoteControlScreen;
        remoteControl = remoteControlMidlet;
        title = titleString;
        textView = new TextScreen(this, this);
        dialogView = new ListScreen(this, this);
        imageView = new ImageScreen(this, this);
        titleCanvas = new TimeScreen(this, this);
        percentView = new VolumeScreen(this, remoteControlMidlet, this);                
        rowList = new Vector();
        busy = false;
    }
  
    /**
     * Calls show on each view, then builds menuList with Back, OK and Cancel and this form as its
     * listener. It finally registers the form with the screen so that onEvent can later clear
     * busy.
     */
    public final void initialize() {
      
        textView.show();
        dialogView.show();
        imageView.show();
        titleCanvas.show();
        percentView.show();
        menuList = new ItemListScreen();
        menuList.setText(Strings.get("Phone Remote Control"));
        
        menuList.setCommand(backCommand);
        menuList.setCommand(okCommand);
        menuList.setCommand(cancelCommand);              
        menuList.setListener(this);
      
        remoteControl.screen.setEventListener(this);      

    }//Init
  
    /**
     * Passes 0 as the second argument to showForm when transitionMode is 1. Otherwise it passes 2
     * if reopenMenu was set and 1 if not, and a set reopenMenu is reset on the way. It ends with
     * setBusy(false), so a caller that wants a busy screen must set it afterwards.
     */
    private void showMenuList()
    {
        if (RemoteControlScreen.reopenMenu){
            RemoteControlScreen.reopenMenu = false;
            if( BluetoothRemoteControl.transitionMode == 1){
                remoteControl.screen.showForm( menuList, 0);                        
            }
            else{
                remoteControl.screen.showForm( menuList, 2);
            }
        }
        else{
            if( BluetoothRemoteControl.transitionMode == 1){
                remoteControl.screen.showForm( menuList, 0);                        
            }
            else{
                remoteControl.screen.showForm( menuList, 1);
            }
        }
        remoteControl.screen.setBusy(false);              
    }

    /**
     * Synchronized, so messages are handled one at a time. Each case wraps its failure with a name
     * prefix, and the outer catches pass everything to showError with an "Application " prefix, so
     * no exception or error leaves this method.
     */
    public final synchronized void handleMessage(byte[] data, int offset)
    {    
        // The form title is reset on every message, including message types that the switch
        // ignores.
        setTitle( title);
        try{
            // data[1] is the message type; any type not listed does nothing more.
            switch (data[1])
            {
                case 3:
                    try{
                        // While the More menu is open, an incoming dialog is dropped rather than
                        // queued.
                        if (busy){
                            break; // Need to skip incoming screen and wait OK button instead...
                        }
                        // The text length sits at offset 4 and the text starts at 6. Five 16-bit
                        // fields follow it: progress total, position, mode, shuffle and repeat, at
                        // 6, 8, 10, 12 and 14 past textLen.
                        int textLen = readLength( data, 2 + 2);
                        int progressTotal = readLength( data, 6 + textLen);
                        int progressPosition = readLength( data, 8 + textLen);
                        int mode = readLength( data, 10 + textLen);
                        int shuffle = readLength( data, 12 + textLen);
                        int repeat = readLength( data, 14 + textLen);
        
                        String text = new String( data, 6, textLen, "UTF-8");
                        
                        // Runs before the image-type check, so the form stays emptied even when an
                        // unknown image type ends the method early.
                        deleteAll();
                        int subs = splitLines( text, menuItems);
                        
                        try{
                            // The image-type byte is at 16+textLen. For example, with textLen 5
                            // the repeat value is read at offsets 19 and 20, the type at 21, the
                            // PNG length at 22 and the PNG bytes from 24.
                            byte b = data[14+textLen+1+1];
                            
                            switch (b){
                                case 0:
                                {
                                    // No Picture
                                    
                                    dialogView.loadImage(false, data, 0, 0);

                                }
                                break;
                                case 1:
                                {
                                    // Default algo
                                    
                                }
                                break;
                                case 2: // PNG
                                {
                                    int pos = 14+textLen+1+1+1;
                                    int length = readLength( data, pos);
                                    
                                    if( length > 0)
                                    {
                                        try{
                                            dialogView.loadImage(true, data, pos + 2, length);
                                        }
                                        catch( Exception e)
                                        {
                                            // Did not load. Do nothing
                                        }
                                    }
                                }
                                break;
                                // Returning here skips the dialog update and leaves currentState
                                // as it was.
                                default:
                                    // Unknown picture type, leave the screen as it is
                                    return;
                            }//Switch
                        }
                        catch (Exception e){
                            // Could not finish image load
                        }
                        
                        // These setters run in this order before buildItems and updateDisplay, so
                        // the redraw uses the new values.
                        dialogView.setProgress(progressTotal, progressPosition);
                        dialogView.setMode(mode);
                        dialogView.setShuffle(shuffle);
                        dialogView.setRepeat(repeat);
                        dialogView.buildItems(menuItems, subs);
                        dialogView.updateDisplay();
                        
                        // Reached only after the dialog is fully rebuilt; getDialogState exposes
                        // this value to other code.
                        currentState = stateDialog;
                    }
                    catch(Exception e) {
                        throw( new Exception("showDialog "+e.toString()));
                    }
                    catch(Error e) {
                        throw( new Error("showDialog "+e.toString()));
                    }
                    
                    break;
                case 4:
                    showImage( data);
                    
                    break;
                case 5:
                    try{
                        // Set before parsing, so the state changes even if the message turns out
                        // to be too short.
                        currentState = statePercent;
                        
                        // Same header as type 3: the text length is at 4, the text at 6, and the
                        // percentage is the 16-bit value right after the text.
                        int textLen = readLength( data, 2 + 2);
                        int percentage =  readLength( data, 6 + textLen);
                        
                        String text = new String( data, 6, textLen, "UTF-8");
                        
                        
                        VolumeScreen.showSlider(percentView, text, percentage);
                    }
                    catch(Exception e) {
                        throw( new Exception("showPercentInput "+e.toString()));
                    }
                    catch(Error e) {
                        throw( new Error("showPercentInput "+e.toString()));
                    }
                    
                                  
                    break;
                case 6:
                    try{
                        currentState = stateProgress;
                        
                        // Unlike types 3, 5 and 8, the text length is read at offset 2 and the
                        // text starts at 4.
                        int textLen = readLength( data, 2);
                        
                        String text = new String( data, 4, textLen, "UTF-8");
                        
                        menuList.clear();
  
                        // Text 1 //
                        menuList.addItem( new ImageTextItem());
                        
                        // The title item follows an empty spacer item, which puts it at index 1.
                        ImageTextItem i1 = new ImageTextItem( Strings.get(text));
                        i1.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
                        menuList.addItem(i1);
                        
                        showMenuList();
                        
                        // Comes after showMenuList because showMenuList ends with setBusy(false);
                        // in the reverse order the screen would not stay busy.
                        remoteControl.screen.setBusy(true);
                    }
                    catch(Exception e) {
                        throw( new Exception("showProgress "+e.toString()));
                    }
                    catch(Error e) {
                        throw( new Error("showProgress "+e.toString()));
                    }

                    break;
                case 7:
                    showText( data);         
                    
                    break;
                case 8:
                    try{
                        //Text + 1 Box         
                        currentState = stateTextEntry;
                        
                        // The text length is at 4 and the text at 6. The box length follows the
                        // text, and the initial box text starts 2 bytes after that length.
                        int textLen = readLength( data, 2 + 2);
                        int boxLen1 = readLength( data, 6 + textLen);
                        
                        String text = new String( data, 6, textLen, "UTF-8");
                        String box1 = new String( data, 6 + textLen + 2, boxLen1, "UTF-8");
                        
                    
                        // The text is edited in pendingItem, whose FIRE opens a TextInputScreen; the
                        // value that is sent back is read from pendingItem, not from this box.
                        TextBox box = new TextBox( text, box1, 300, TextField.ANY );
                        
                        menuList.clear();
                        
                        // Text 1 //
                        menuList.addItem( new ImageTextItem());
                        
                        ImageTextItem i2 = new ImageTextItem( Strings.get(text));
                        i2.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
                        menuList.addItem(i2);
                        
                        // TextBox  1 //
                        pendingItem = new ImageTextItem( box1);
                        pendingItem.setBordered( true);
                        pendingItem.setTextBox( true);
                        // Gives the item an empty secondary text in the theme font.
                        pendingItem.setSecondaryText( Strings.get(""), Theme.font, null, 2);
                        pendingItem.setMaxLength(1024*1024);
                        pendingItem.setEchoMode( TextField.ANY);
                        
                        // Routes the item's commands to commandAction, which sends pendingItem's
                        // text while the state is stateTextEntry.
                        pendingItem.setListener(this);                      
                        
                        menuList.addItem( pendingItem);
                        
                        // Index 2 is pendingItem, after the empty spacer at 0 and the title at 1.
                        menuList.selectIndex(2);
                        
                        showMenuList();
                        
                    }
                    catch(Exception e) {
                        throw( new Exception("showTextInput "+e.toString()));
                    }
                    catch(Error e) {
                        throw( new Error("showTextInput "+e.toString()));
                    }
                    
                    break;
                case 12:
                    showImage( data);
                     
                    break;
                case 9:{ // Get display size
                    
                    // Answers the display-size query at once and leaves currentState unchanged.
                    int w = getWidth();
                    int h = getHeight();
                    
                    // The reply has 12 bytes: type 12, payload length 8, then the form's width and
                    // height and the host's width and height, each as a 16-bit big-endian value. A
                    // width of 240 is written as 0x00, 0xF0.
                    byte[] buffer = new byte[6+6];
                    buffer[0] = 0;
                    buffer[1] = 12;     // Set Screen Size
                    buffer[2] = 0;      // Length
                    buffer[3] = 8;      // Length                        
                    
                    writeShort( buffer, 4, w);
                    writeShort( buffer, 6, h);
                    writeShort( buffer, 8, host.width);
                    writeShort( buffer, 10, host.height);
                    
                    sendMessage( buffer);
                    break;
                }
                
                case 13: // Render text title screen
                    try{
                        // Dropped while busy, as with type 3.
                        if (busy){
                            break; // Need to skip incoming screen and wait OK button instead...
                        }
                        int renderFlags;
                        int textLen1=0, textLen2=0, textLen3=0;
                        int iconPos = 5;
                        int textLen4 = 0;
                        String text1 = "", text2 = "", text3 = "", text4 = "";
                        int subs = 0;
                          
                        // Byte 4 selects the layout; the byte is sign-extended, so values above
                        // 127 become negative and reach the default branch.
                        renderFlags = (data[4]);
                            
                        switch(renderFlags)
                        {
                            case 0: // Newline terminated text
                            case 3: // Newline terminated styled text
                                //Multiline text + 1 Array        
                                
                                textLen1 = readLength( data, iconPos);
                                // Four length-prefixed strings follow one another from offset 5.
                                // With lengths 3, 2, 4 and 1, the lengths sit at 5, 10, 14 and 20
                                // and the strings start at 7, 12, 16 and 22.
                                textLen2 = readLength( data, iconPos + 2 + textLen1);
                                textLen3 = readLength( data, iconPos + 4 + textLen1+textLen2);
                                textLen4 = readLength( data, iconPos + 6 + textLen1+textLen2+textLen3);
                                
                                text1 = new String( data, iconPos + 2, textLen1, "UTF-8");
                                text2 = new String( data, iconPos + 4 + textLen1, textLen2, "UTF-8");
                                text3 = new String( data, iconPos + 6 + textLen1+textLen2, textLen3, "UTF-8");
                                text4 = new String( data, iconPos + 8 + textLen1+textLen2+textLen3, textLen4, "UTF-8");
                                
                                // Only the third string is split into lines; the other three reach
                                // buildTimeScreen unchanged.
                                subs = splitLines( text3, menuItems);
                                
                                // The title is rebuilt only if one of the first three strings is
                                // non-empty. updateDisplay and the state change below still run
                                // when all three are empty.
                                if (textLen1 > 0 || textLen2 > 0 || textLen3 > 0)
                                {
                                    titleCanvas.buildTimeScreen(text1, text2, menuItems, subs,  text4);
                                }
                                
                                break;
                            case 1: // Array with menu items
                                //Multiline text + array;
                                
                                textLen1 = readLength( data, iconPos);
                                textLen2 = readLength( data, iconPos + 2 + textLen1);
                                textLen3 = readLength( data, iconPos + 4 + textLen1+textLen2);
                                // After the third string come a 16-bit field that is not read,
                                // then masterCount, slaveCount and the fourth length at 2, 4 and 6
                                // past its end; the fourth string starts 8 past its end.
                                textLen4 = readLength( data, iconPos + 12 + textLen1+textLen2+textLen3);
                                
                                text1 = new String( data, iconPos + 2, textLen1, "UTF-8");
                                text2 = new String( data, iconPos + 4 + textLen1, textLen2, "UTF-8");
                                text3 = new String( data, iconPos + 6 + textLen1+textLen2, textLen3, "UTF-8");
                                text4 = new String( data, iconPos + 6 + textLen1+textLen2+textLen3 +2 +2 + 4, textLen4, "UTF-8");
                                
                                //REAL ARRAY
                                int masterCount = readLength( data, iconPos + 6 + textLen1+textLen2+textLen3 +2);
                                int slaveCount = readLength( data, iconPos + 6 + textLen1+textLen2+textLen3+4);
                                
                                subs = splitLines( text3, menuItems);

                                if (textLen1 > 0 || textLen2 > 0 || textLen3 > 0)
                                {
                                    titleCanvas.buildTimeScreen(text1, text2, menuItems, subs, text4);
                                }
                                
                                break;
                            case 2: // PNG
                            {
                                //Icon + text
                                int length = readLength( data, iconPos);
                                // The 16-bit values at 7 and 9 are read but not kept. The PNG
                                // bytes start at 11, after them and the length at 5.
                                readLength( data, 7);
                                readLength( data, 9);
                                
                                if( length > 0)
                                {
                                    // A zero length leaves the previous image in place, but the
                                    // screen is still redrawn and the state set.
                                    titleCanvas.loadImage(true, data, 11, length);
                                }
                            }
                                break;
                            // Returning here leaves currentState and the title screen as they
                            // were.
                            default:
                                // Unknown render type, leave the screen as it is
                                return;
                        }
                        
                        // Reached by render types 0 through 3 alike, after whichever content they
                        // loaded.
                        titleCanvas.updateDisplay();
                        
                        currentState = stateTitle;
                        
                    }
                    catch(Exception e) {
                        throw( new Exception("showTextTitleCanvas "+e.toString()));
                    }
                    catch(Error e) {
                        throw( new Error("showTextTitleCanvas "+e.toString()));
                    }                  
                    
                    break;
                case 15: // Background image
                    {
                        try{
                            // Set before decoding, so the state changes even if the image bytes
                            // fail to decode.
                            currentState = stateBackground;
                            
                            int pos = 2, length;
                            
                            // The image length is at offset 2 and the image bytes start at 4.
                            length = readLength( data, pos);
                            if( length > 0)
                            {
                                Image icon = Image.createImage( data, 4 , length);
                                remoteControl.screen.currentScreen().setBackground( icon);
                            }
                            else
                            {
                                // A zero length clears the current screen's background.
                                remoteControl.screen.currentScreen().setBackground( (Image)null);
                            }                           
                        }
                        catch(Exception e) {
                            throw( new Exception("setBGImage "+e.toString()));
                        }
                        catch(Error e) {
                            throw( new Error("setBGImage "+e.toString()));
                        }   
                        
                        
                        break;
                    }
                case 2:
                    // Menu rows start at offset 4. The loop runs while pos < 4 + length, where
                    // length is the value at offset 2. Each row is a 16-bit length followed by that
                    // many UTF-8 bytes, so pos moves on by 2+rowLength.
                    int pos = 4;
                    int length = 0;
                    
                    try{
                        // Set first; a failure further down still leaves the form idle, so later
                        // commands are read as row choices.
                        currentState = stateIdle;
                        
                        deleteAll();
                        
                        menuList.clear();
                        
                        length = readLength( data, 2);

                        // Menu Row //
                        int menuItemsCount = 0;
                        
                        // Cleared so that row positions in rowList match the indices placed in the
                        // command labels below.
                        this.rowList.removeAllElements();
                        
                        menuList.clear();
                        
                        boolean firstHeader = true;
                        
                        // For example, with length 10 and rows "Menu" and "Go": "Menu" is read at
                        // 6 to 9 and pos becomes 10, "Go" is read at 12 and 13, and pos becomes
                        // 14, which ends the loop.
                        while( pos < 4 + length)
                        {
                            int rowLength = readLength( data, pos);
                            String row = new String( data, pos + 2, rowLength, "UTF-8");
                            boolean isHeader = false;
                            
                            // Only the first row is treated as a header; every later row becomes a
                            // selectable entry.
                            if (firstHeader){
                                firstHeader = false;
                                isHeader = true;
                            };
                            
                            if (isHeader){ 
                                // An empty spacer comes first, so the header sits at index 1 and
                                // the first entry at index 2.
                                menuList.addItem( new ImageTextItem());
                                
                                ImageTextItem i2 = new ImageTextItem( Strings.get(row));
                                i2.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
                                i2.setLayoutAlign(2);
                                menuList.addItem(i2);
                            }
                            else{
                                                      
                                // Menu Items //
                                rowList.addElement( row);
                            
                                // Rows past the cap are still stored and counted, so the indices
                                // of later rows keep matching their positions in rowList.
                                if (menuItemsCount< maxItems){
                                    ImageTextItem r = new ImageTextItem( ImageCache.get("icon_pop_up"), Strings.get(row));
                                    r.setIconOffset(5);
                                    // The command label is the row's index as a decimal string.
                                    // commandAction parses it back with Integer.valueOf, so it
                                    // must stay numeric.
                                    r.setCommand(new Command(Strings.get(Integer.toString(menuItemsCount)), Command.OK, 1));
                                    r.setListener(this);
                                    menuList.addItem(r);
                                }                                
                                
                                menuItemsCount++;
                            }
                            pos+=2+rowLength;
                        }
                        
                        // Index 2 is the first row after the spacer and the header. It is selected
                        // only when at least one non-header row arrived.
                        if (rowList.size() > 0){
                            menuList.selectIndex(2);
                        }         
                        
                        showMenuList();
                        
                    }
                    catch(Exception e) {
                        throw( new Exception("showMenu Exception: "+e.toString()));
                    }
                    catch(Error e) {
                        throw( new Error("showMenu Error: "+e.toString()));
                    }   
                    
                    break;
                case 14: // Vibrate
                    {
                        int duration = 0;
                        try{
                            // The duration is read at offset 4. A message too short to hold it
                            // leaves the duration at 0 and still calls vibrate.
                            duration = readLength( data, 4);
                        }catch(Exception e){}
                        Display.getDisplay(remoteControl).vibrate(duration);
                    }
                break;
            }//switch
        }//Try
        catch (Exception e){            
            // The text shows the nested prefixes, such as "Application", then the wrapped
            // exception with its case name, then the original exception.
            remoteControl.showError( "Application "+e.toString());
        }
        catch (Error e){
            remoteControl.showError( "Application "+e.toString());
        }
        
    }
    
     /**
      * Branches are tested in a fixed order: Back, then any command during text entry, then OK,
      * More, the More-menu OK, the key commands, and finally the idle row choice and the percent
      * state. The first matching branch returns.
      */
     public final void commandAction(Command command, FormItem item) {
        
        if (command == this.backCommand){
            host.sendBack();
            return;
        }
        else if (currentState == stateTextEntry){
            // The text is read from pendingItem, which type 8 created, so this branch needs a type
            // 8 message to have arrived first.
            String input = pendingItem.getText();
            
            int inputLen = input.length();
            
            // Length-4 => type-1 byte, Row         
            byte[] buffer = new byte[4 + inputLen ];
            
            // Message type 10 carries the entered text.
            buffer[0] = 0;
            buffer[1] = 10;
            
            // The length is the number of chars, which matches writeString writing one byte per
            // char.
            writeShort( buffer , 2 , inputLen);
            writeString( buffer, 4, input, inputLen);
            
            sendMessage( buffer);
            
            // Moving to stateNone stops a second command from resending the text or falling into
            // the idle branch.
            currentState = stateNone;
            
            return;
        }
        
        if (command  == this.okCommand){
            host.sendOk();
            return;
        }
        else if (command  == this.moreCommand){
            // busy stays set until onEvent clears it, and while it is set incoming dialog and
            // title screens are skipped.
            busy=true;
            this.showMoreMenu(this.savedItems, this.savedCount);
            return;
        }
        
        // The More-menu OK closes the popup before notifying the host.
        if (command == this.menuOkCommand){
            remoteControl.screen.closeMenu();
            host.sendOk();
            return;
        }
        
        // Each key command closes the More menu before sending its key code, so the popup is gone
        // whichever entry was chosen.
        if (command == this.optionFireCommand){
            remoteControl.screen.closeMenu();
            host.sendKeyPress(keyFire);
            return;
        }
        else if (command == this.optionLeftCommand){
            remoteControl.screen.closeMenu();
            host.sendKeyPress(keyLeft);
            return;
        }
        else if (command == this.optionRightCommand){
            remoteControl.screen.closeMenu();
            host.sendKeyPress(keyRight);
             return;
        }
        else if (command == this.optionUpCommand){
            remoteControl.screen.closeMenu();
            host.sendKeyPress(keyUp);
            return;
        }
        else if (command == this.optionDownCommand){
            remoteControl.screen.closeMenu();
            host.sendKeyPress(keyDown);
            return;
        }
        else if (command == this.option0Command){
            remoteControl.screen.closeMenu();
            host.sendKeyPress(keyCode0);
            return;
        }
        else if (command == this.option1Command){
            remoteControl.screen.closeMenu();
            host.sendKeyPress(keyCode1);
            return;
        }
        else if (command == this.option2Command){
            remoteControl.screen.closeMenu();
            host.sendKeyPress(keyCode2);
            return;
        }
        else if (command == this.option3Command){
            remoteControl.screen.closeMenu();
            host.sendKeyPress(keyCode3);
            return;
        }
        else if (command == this.option4Command){
            remoteControl.screen.closeMenu();
            host.sendKeyPress(keyCode4);
            return;
        }
        else if (command == this.option5Command){
            remoteControl.screen.closeMenu();
            host.sendKeyPress(keyCode5);
            return;
        }
        else if (command == this.option6Command){
            remoteControl.screen.closeMenu();
            host.sendKeyPress(keyCode6);
            return;
        }
        else if (command == this.option7Command){
            remoteControl.screen.closeMenu();
            host.sendKeyPress(keyCode7);
            return;
        }
        else if (command == this.option8Command){
            remoteControl.screen.closeMenu();
            host.sendKeyPress(keyCode8);
            return;
        }
        else if (command == this.option9Command){
            remoteControl.screen.closeMenu();
            host.sendKeyPress(keyCode9);
            return;
        }
         
        // Besides the cancel command, only menu entry commands from case 2 reach this point while
        // idle, and their labels carry the row index.
        if (currentState == stateIdle && command != this.cancelCommand){
            // Menu
            String labelString = command.getLabel();
            // The label must parse as a decimal integer. A non-numeric label raises
            // NumberFormatException, which is not caught here.
            Integer selectedObject = Integer.valueOf(labelString);
            int selected = selectedObject.intValue();
            
            // Length-4 => type-1 byte, Row         
            byte[] buffer = new byte[6];
            
            // For the row at index 2 the message is 0, 6, 0, 2, 0, 2: type 6, a 2-byte payload and
            // the index as a 16-bit value.
            buffer[0] = 0;
            buffer[1] = 6;
            
            buffer[2] = 0;
            buffer[3] = 2;
            
            writeShort( buffer, 4, selected);
            
            sendMessage( buffer);
            
            // Emptied once a choice is sent; the next type 2 message fills it again.
            rowList.removeAllElements();
            
            return;
        }
        
        else if (currentState == statePercent){

            // Send ok
            host.sendOk();
            
            return;
        }
        
    }//Command

    /**
     * The listener callback registered in initialize. It is the only place that clears busy, so
     * skipped dialog and title messages are accepted again after it runs.
     */
    public final void onEvent() {
        busy = false;
    }
    
    /**
     * Reads two bytes at pos as an unsigned big-endian value from 0 to 65535. For example, 0x01
     * followed by 0x2C gives 300.
     */
    public static int readLength( byte[] data , int pos) throws Exception
    {
        try{
            return ( 0
                +((data[pos] & 0xff) << 8)
                +(data[pos+1] & 0xff));
        }
        catch (Exception e){
            // Out-of-range positions surface as an Exception whose text starts with
            // "getLengthAtPos", so the original exception type is lost to callers.
            throw( new Exception("getLengthAtPos "+e.toString()));
        }
        catch (Error e){
            throw( new Error("getLengthAtPos "+e.toString()));
        }
    }
    
    /**
     * Writes the low 16 bits of aShort big-endian at offset and offset+1. For example, 300 becomes
     * 0x01, 0x2C; bits above 16 are dropped.
     */
    public static void writeShort( byte[] b, int offset, int aShort) {     
        byte high = (byte) (aShort >> 8);
        byte low = (byte) aShort;
        
        b[offset] = (byte)(high & 0xff);
        b[offset+1] = low;
    }

    /**
     * Writes the first aLength chars, each cast to a byte that keeps its low 8 bits. aLength must
     * not exceed the string length or the room left in b.
     */
    public static void writeString( byte[] b, int offset, String aString, int aLength){
        char[] chars = aString.toCharArray();
        for( int i = 0 ; i < aLength; i++) {
            b[i + offset] = (byte)chars[i];
        }
    }
    
    /**
     * Every outgoing message in this class passes through here to host.sendData.
     */
    public final void sendMessage( byte[] data)
    {
        host.sendData( data);
    }

    // Splits newline separated text into lines; a carriage return before each newline is dropped
    private static int splitLines(String text, String[] newItems) throws Exception
    {
        // Fills newItems from slot 0 and returns the number of lines. Empty text returns 0, and a
        // final newline adds no empty line.
        String pos = text;
        int readPos = 0;
        try{
            while (pos.length() > 0){
                int index = pos.indexOf("\n");
                if (index == -1){
                    newItems[readPos] = pos;
                    readPos++;
                    break;   
                }
                // The index>0 test keeps charAt in range for an empty first line. For example,
                // "a\r\nb\n" yields "a" and "b" and returns 2.
                newItems[readPos] = pos.substring( 0, index > 0 && pos.charAt(index-1) == '\r' ? index-1 : index);
                readPos++;
                pos = pos.substring(index+1);
                // Stops after 998 lines; any remaining text is dropped.
                if (readPos >= 998){
                    break;
                }
            }   
            return readPos;
        }
        catch (Exception e){
            throw( new Exception("getSubStrings "+e.toString()));
        }
        catch (Error e){
            throw( new Error("getSubStrings "+e.toString()));
        }  
    }
    
    /**
     * data[4] is the mode byte. The title length is at 5 and the title at 7; the body length
     * follows the title, and the body starts 2 bytes after it.
     */
    private void showText( byte[] data) throws Exception{
        try{
            int textLen = readLength( data, 5);
            int boxLen1 = readLength( data, 7 + textLen);

            String text = new String( data, 7, textLen, "UTF-8");
            String text2 = new String( data, 7+2+textLen, boxLen1, "UTF-8");


            int lines = 0, i=0;
                    
            // The body is split into menuItems before the mode check, so mode 1 still overwrites
            // the lines of the previous screen.
            lines = splitLines( text2, menuItems);
            // Mode 1 only stores the body lines for the More menu, and the visible screen and
            // currentState stay unchanged. savedItems holds 100 entries, so only the first 100 lines
            // are kept.
            if (data[4] == 1){
                // Only store the lines for the More menu
                this.savedCount = Math.min(lines, savedItems.length);
                for (i=0 ; i<this.savedCount ; i++){
                    savedItems[i] = menuItems[i];
                }  
                return;
            }
            
            // Text screens share stateTitle with type 13, so getState cannot tell them apart.
            currentState = stateTitle; 

            // The title is set before the lines, and updateDisplay runs last so the redraw shows
            // both.
            textView.showText( text);

            textView.showItems(menuItems, lines);
            textView.updateDisplay();
        }
        catch(Exception e) {
            throw( new Exception("showText "+e.toString()));
        }
        catch(Error e) {
            throw( new Error("showText "+e.toString()));
        }                      
    }
  
    /**
     * Shows a whole message as an image: the image length is at offset 2 and the encoded bytes
     * start at 4. Types 4 and 12 both use it.
     */
    private void showImage( byte[] data) throws Exception{
        //Image
        currentState = stateImageShown;

        try{
            Image image = Image.createImage( data, 4, readLength( data, 2));
            imageView.showImage( image);
        }
        catch(Exception e) {
            throw( new Exception("showImage "+e.toString()));
        }
        catch(Error e) {
            throw( new Error("showImage "+e.toString()));
        } 
    }
    
    /**
     * Builds a fresh popup from the first count entries of list. Only rows whose text starts with
     * a known two-character prefix become entries, and an OK entry is always added last.
     */
    private void showMoreMenu(String list[], int count){   
        
        int len = 0;
        int i = 0;
        ScrollList objMenu = new ScrollList();
        
        if (count > 0){        
            // Walks the list from last to first, so entries are added in reverse of the order in
            // which they were saved.
            for ( i = count - 1 ; i >= 0; i--){
                ImageTextItem item = new ImageTextItem( ImageCache.get("icon_pop_up"), Strings.get(list[i]));
                item.setIconOffset(5);
                // The prefix is tested on the text returned by Strings.get, the same text that is
                // shown, not on the raw saved line.
                String itemText = Strings.get(list[i]);
                boolean found = false;
                
                // Assign the key command matching the row's prefix
                
                if ( itemText.startsWith("0:")){
                    item.setCommand(this.option0Command);
                    found = true;
                }
                else if ( itemText.startsWith("1:")){
                    item.setCommand(this.option1Command);
                    found = true;
                }                
                else if ( itemText.startsWith("2:")){
                    item.setCommand(this.option2Command);
                    found = true;
                }
                else if ( itemText.startsWith("3:")){
                    item.setCommand(this.option3Command);
                    found = true;
                }
                else if ( itemText.startsWith("4:")){
                    item.setCommand(this.option4Command);
                    found = true;
                }
                else if ( itemText.startsWith("5:")){
                    item.setCommand(this.option5Command);
                    found = true;
                }
                else if ( itemText.startsWith("6:")){
                    item.setCommand(this.option6Command);
                    found = true;
                }
                else if ( itemText.startsWith("7:")){
                    item.setCommand(this.option7Command);
                    found = true;
                }
                else if ( itemText.startsWith("8:")){
                    item.setCommand(this.option8Command);
                    found = true;
                }
                else if ( itemText.startsWith("9:")){
                    item.setCommand(this.option9Command);
                    found = true;
                }
                else if ( itemText.startsWith("<:")){
                    item.setCommand(this.optionLeftCommand);
                    found = true;
                }
                else if ( itemText.startsWith(">:")){
                    item.setCommand(this.optionRightCommand);
                    found = true;
                }
                else if ( itemText.startsWith("^:")){
                    item.setCommand(this.optionUpCommand);
                    found = true;
                }
                else if ( itemText.startsWith("v:")){
                    item.setCommand(this.optionDownCommand);
                    found = true;
                }
                else if ( itemText.startsWith("F:")){
                    item.setCommand(this.optionFireCommand);
                    found = true;
                }
                            
                // A row with no recognised prefix is skipped and not counted in len.
                if (found){
                    item.setListener(this);         
                    objMenu.addItem(item ); 
                    len++;
                }
            }
        
            // With count 0 only this OK entry is added, through the else branch below.
            ImageTextItem  item = new ImageTextItem( ImageCache.get("icon_pop_up"), Strings.get("OK"));
            item.setIconOffset(5);
            item.setCommand(this.menuOkCommand);   
            item.setListener(this);         
            objMenu.addItem(item ); 
            len++;
        }
        else{
            // Add ok button anyway..even with empty list
            ImageTextItem  item = new ImageTextItem( ImageCache.get("icon_pop_up"), Strings.get("OK"));
            item.setIconOffset(5);
            item.setCommand(this.menuOkCommand);   
            item.setListener(this);         
            objMenu.addItem(item ); 
            len++;
        }
        objMenu.setScrollOffset(0);
        // The scroll limit is the screen height minus one item height for each entry plus one
        // more. For example, a height of 320, an item height of 20 and 4 entries give 320 - 80 -
        // 20 = 220.
        objMenu.setMaxScroll( remoteControl.screen.getHeight() - len*Theme.itemHeight - Theme.itemHeight);
        // Makes the popup current through Theme rather than through the form's own screen.
        Theme.create( (Display) null).setCurrent( objMenu);
    }

    /**
     * Static accessors that take the form as a parameter instead of being called on it.
     */
    static Command getBackCommand(RemoteMenuForm form) {
        return form.backCommand;
    }

    static Command getMoreCommand(RemoteMenuForm form) {
        return form.moreCommand;
    }

    static BluetoothRemoteControl getRemoteControl(RemoteMenuForm form) {
        return form.remoteControl;
    }

    // Sends a key press; returns false for keys that are not forwarded
    static boolean sendKey(RemoteMenuForm form, int key, boolean gameAction, byte messageType) {
        // Builds a 5-byte key message: zero, messageType, payload length 1, then one key code.
        byte[] buffer = new byte[5];
        buffer[0] = 0;
        buffer[1] = messageType;
        buffer[2] = 0;
        buffer[3] = 1;
        // When gameAction is false, key is compared with Canvas key-code constants; otherwise it
        // is compared with game-action constants. For example, KEY_NUM5 sends code 5 and FIRE
        // sends code 15.
        if (!gameAction) {
            switch (key) {
                case Canvas.KEY_POUND:
                    buffer[4] = keyCodePound;
                    break;
                case Canvas.KEY_STAR:
                    buffer[4] = keyStar;
                    break;
                case Canvas.KEY_NUM0:
                    buffer[4] = keyCode0;
                    break;
                case Canvas.KEY_NUM1:
                    buffer[4] = keyCode1;
                    break;
                case Canvas.KEY_NUM2:
                    buffer[4] = keyCode2;
                    break;
                case Canvas.KEY_NUM3:
                    buffer[4] = keyCode3;
                    break;
                case Canvas.KEY_NUM4:
                    buffer[4] = keyCode4;
                    break;
                case Canvas.KEY_NUM5:
                    buffer[4] = keyCode5;
                    break;
                case Canvas.KEY_NUM6:
                    buffer[4] = keyCode6;
                    break;
                case Canvas.KEY_NUM7:
                    buffer[4] = keyCode7;
                    break;
                case Canvas.KEY_NUM8:
                    buffer[4] = keyCode8;
                    break;
                case Canvas.KEY_NUM9:
                    buffer[4] = keyCode9;
                    break;
                // Returns false without sending anything.
                default:
                    // Unknown key press
                    return false;
            }
        }
        else {
            switch (key) {
                case Canvas.UP:
                    buffer[4] = keyUp;
                    break;
                case Canvas.LEFT:
                    buffer[4] = keyLeft;
                    break;
                case Canvas.RIGHT:
                    buffer[4] = keyRight;
                    break;
                case Canvas.DOWN:
                    buffer[4] = keyDown;
                    break;
                case Canvas.FIRE:
                    buffer[4] = keyFire;
                    break;
                default:
                    // Unknown game action
                    return false;
            }
        }
        // Sent only after a code has been filled in; both unmatched branches return before this
        // point.
        form.sendMessage(buffer);
        return true;
    }

    /**
     * Returns the last state that a message or command set.
     */
    static int getState(RemoteMenuForm form) {
        return form.currentState;
    }

    /**
     * Lets other code compare getState against the dialog state without reading the private
     * constant.
     */
    static byte getDialogState() {
        return stateDialog;
    }

    /**
     * Removes the first "<b>" in lines[index] in place and reports whether it found one. For
     * example, "<b>a<b>b" becomes "a<b>b", so a caller must call again to remove later tags.
     */
    static boolean stripBoldTag(RemoteMenuForm form, String[] lines, int index) {
        int indexOf = lines[index].indexOf("<b>");
        if (indexOf >= 0) {
            String head = lines[index].substring(0, indexOf);
            lines[index] = head + lines[index].substring(indexOf + 3);
            return true;
        }
        return false;
    }

    /**
     * Same in-place removal of the first occurrence, for the three-character tag "<u>".
     */
    static boolean stripUnderlineTag(RemoteMenuForm form, String[] lines, int index) {
        int indexOf = lines[index].indexOf("<u>");
        if (indexOf >= 0) {
            String head = lines[index].substring(0, indexOf);
            lines[index] = head + lines[index].substring(indexOf + 3);
            return true;
        }
        return false;
    }

    /**
     * Same removal for "<s>"; the substring skips exactly the tag's three characters.
     */
    static boolean stripSmallTag(RemoteMenuForm form, String[] lines, int index) {
        int indexOf = lines[index].indexOf("<s>");
        if (indexOf >= 0) {
            String head = lines[index].substring(0, indexOf);
            lines[index] = head + lines[index].substring(indexOf + 3);
            return true;
        }
        return false;
    }

    /**
     * Same removal for "<l>".
     */
    static boolean stripLargeTag(RemoteMenuForm form, String[] lines, int index) {
        int indexOf = lines[index].indexOf("<l>");
        if (indexOf >= 0) {
            String head = lines[index].substring(0, indexOf);
            lines[index] = head + lines[index].substring(indexOf + 3);
            return true;
        }
        return false;
    }

    /**
     * Four-character tags skip 4 characters after the match; for example, "x<le>y" becomes "xy".
     */
    static boolean stripLeftTag(RemoteMenuForm form, String[] lines, int index) {
        int indexOf = lines[index].indexOf("<le>");
        if (indexOf >= 0) {
            String head = lines[index].substring(0, indexOf);
            lines[index] = head + lines[index].substring(indexOf + 4);
            return true;
        }
        return false;
    }

    /**
     * Same four-character removal for "<ri>".
     */
    static boolean stripRightTag(RemoteMenuForm form, String[] lines, int index) {
        int indexOf = lines[index].indexOf("<ri>");
        if (indexOf >= 0) {
            String head = lines[index].substring(0, indexOf);
            lines[index] = head + lines[index].substring(indexOf + 4);
            return true;
        }
        return false;
    }

    /**
     * Same four-character removal for "<im>".
     */
    static boolean stripImageTag(RemoteMenuForm form, String[] lines, int index) {
        int indexOf = lines[index].indexOf("<im>");
        if (indexOf >= 0) {
            String head = lines[index].substring(0, indexOf);
            lines[index] = head + lines[index].substring(indexOf + 4);
            return true;
        }
        return false;
    }

    /**
     * Same four-character removal for "<sp>".
     */
    static boolean stripSpaceTag(RemoteMenuForm form, String[] lines, int index) {
        int indexOf = lines[index].indexOf("<sp>");
        if (indexOf >= 0) {
            String head = lines[index].substring(0, indexOf);
            lines[index] = head + lines[index].substring(indexOf + 4);
            return true;
        }
        return false;
    }

    /**
     * Same four-character removal for "<sc>".
     */
    static boolean stripScaleTag(RemoteMenuForm form, String[] lines, int index) {
        int indexOf = lines[index].indexOf("<sc>");
        if (indexOf >= 0) {
            String head = lines[index].substring(0, indexOf);
            lines[index] = head + lines[index].substring(indexOf + 4);
            return true;
        }
        return false;
    }

    /**
     * Returns the OK command that initialize adds to menuList.
     */
    static Command getOkCommand(RemoteMenuForm form) {
        return form.okCommand;
    }

    /**
     * Returns the state that title and text screens set.
     */
    static byte getTitleState() {
        return stateTitle;
    }
    
}//RemoteMenuForm
