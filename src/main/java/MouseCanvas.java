/*
 * Turns phone key input into small byte packets sent through the link, and displays the screen
 * images that come back through onPacket. The UI thread only records key presses, releases and
 * incoming images in flags. A background thread started in the constructor checks those flags
 * about every 100 ms: it repaints, brings the canvas forward, sends packets and polls the arrow
 * keys. Each decoded image sets repaintPending, and the thread answers that repaint by sending
 * initPacket, which asks for the next image. The # key opens a TextBox whose text is sent as one
 * packet on OK, and * shows a help alert.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.GameCanvas;

// 包含对键盘和鼠标的输入
final class MouseCanvas extends GameCanvas implements Runnable, CommandListener
{
  /**
   * Key help shown when * is pressed; it never times out and returns to the canvas through Back or
   * dismissal in commandAction.
   */
  private final Alert helpAlert = new Alert("Help", "", null, AlertType.INFO);
  /**
   * Values written into byte 4 (Data1) of a KEY_SetButton packet to identify the key. The arrow
   * codes go into the shared keyPacket and the others into a fresh packet for each press.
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
  private static byte keyHash = 17;
  /**
   * Shared by the help alert and the text box; commandAction tells the two apart by the screen
   * argument.
   */
  private final Command backCommand = new Command("Back", Command.BACK, 1);

  /**
   * Added only to the text box, where it sends the typed text.
   */
  private final Command okCommand = new Command("OK", Command.OK, 1);

  /**
   * Every outgoing packet goes through send() to link.sendData, from both the background thread
   * and commandAction.
   */
  private RemoteControlScreen link; // 到连接中间件
  /**
   * Used for Display lookups and for the screen size that paint and drawSoftKeys lay out against.
   */
  private BluetoothRemoteControl device; // 指向所有者以进行显示
  private Thread thread;

  /**
   * Set to 0 on a show request and back to 1 by ensureShown; paint also draws the title screen
   * while image is null.
   */
  private int state; // 0=text, 1=image
  /**
   * Recomputed in each paint: the clip size on the title screen, and the screen width with the
   * height between the bars when an image is drawn.
   */
  private int canvasWidth; // 画布宽度
  private int canvasHeight; // 画布高度
  /**
   * Built once and resent after each image repaint.
   */
  private byte[] initPacket; // 用于所有者用于检索新图像的包
  private Font titleFont; // Font for "Mouse Controller"-text
  private int titleHeight; // height for titleFont
  private int titleWidth; // width of"Mouse Controller"-text in titleFont
  private int subtitleWidth; // width of"(* for help)"-text in titleFont
  private int imageWidth; // 更新图像时-最近图像的宽度
  private int imageHeight; // 更新图像时-最近图像的高度
  /**
   * Null on double-buffered devices; otherwise paint draws into it and then copies it to the
   * screen in one step.
   */
  private Image backBuffer; // 如果不支持双重缓冲，则使用后方缓冲区
  private Image image; // image to be drawn on canvas
  private int bgColor; // 标准背景颜色
  private int fgColor; // 标准前景颜色
  private int highlightColor; // 边框颜色
  /**
   * Reused for every arrow key; only byte 4 changes from one pass to the next.
   */
  private byte[] keyPacket; // 用于连续“按住按钮”("Hold button")
  /**
   * Holds only the latest press: a second press before the thread's next pass overwrites the
   * first, so only the last one is sent.
   */
  private int pendingKey; // 用于保存按下的按键
  /**
   * True while an arrow key was reported on the last pass, so that exactly one release packet
   * follows once all arrows are up.
   */
  private boolean keyHeld;
  /**
   * Incremented for each press the thread handles, including * and keys that produce no packet.
   */
  private int sendCount; // 已处理的按键次数
  private int releaseCount; // 发送释放的次数
  /**
   * These flags are set by keyPressed, keyReleased or onPacket and are read and cleared only by
   * run.
   */
  private boolean showRequested; // 请求显示画布
  private boolean repaintPending; // 待处理的重绘，由线程执行
  private boolean keyPressPending; // keyPress事件待处理
  private boolean keyReleasePending; // keyRelease事件待处理
  /**
   * Accepts up to 300 characters; constraint 0 allows any text.
   */
  private TextBox textBox; // 用作文本输入(来自“#”键)

  public MouseCanvas(RemoteControlScreen link, BluetoothRemoteControl device)
  {
    // false keeps key events coming, so keyPressed and keyReleased still fire for non-arrow keys
    // while arrows are polled.
    super(false);

    // Initialize UI & data
    this.link = link;
    this.device = device;
    this.setCommandListener(this);
    this.helpAlert.addCommand(this.backCommand);
    this.helpAlert.setTimeout(Alert.FOREVER);
    // Documents the bindings that run maps; keep it in step with the switch statements there.
    this.helpAlert
        .setString("OK: Left mouse button click \n\r" + "F: Left mouse button click \n\r" + "<: Scroll left \n\r" + ">: Scroll right \n\r"
            + "^: Scroll up \n\r" + "v: Scroll down \n\r" + "C: Text clear \n\r" + "0: Right mouse button click \n\r" + "1: Text space\n\r"
            + "3: Text enter \n\r" + "5: Left mouse button click \n\r" + "7: Zoom in \n\r" + "9: Zoom out \n\r" + "#: Text input \n\r");
    this.helpAlert.setCommandListener(this);

    // Starts in image mode; the first show request from the remote switches it to the title
    // screen.
    this.state = 1; //显示图像
    // Layout: type, command, two-byte length (0, 1 gives length 1), then one data byte. The length
    // counts only the bytes after the 4-byte header.
    this.initPacket = new byte[5]; // 用于所有者用于检索新图像的包
    this.initPacket[0] = 1; // VK_MIDP
    this.initPacket[1] = 2; // KEY_ImageRequest
    this.initPacket[2] = 0; // 长度高
    this.initPacket[3] = 1; // 长度低
    this.initPacket[4] = 0; // Data1

    // Sized to the canvas when it is constructed.
    if(isDoubleBuffered() == false) {
      this.backBuffer = Image.createImage(getWidth(), getHeight());
    }
    // These colors are adjusted so that each pair stays distinguishable.
    Display display = Display.getDisplay(device);
    this.bgColor = display.getColor(Display.COLOR_BACKGROUND);
    this.fgColor = display.getColor(Display.COLOR_FOREGROUND);
    this.highlightColor = display.getColor(Display.COLOR_BORDER);
    // If background and border are the same -> use foreground for highlighting
    if (this.bgColor == this.highlightColor)
    { 
      this.highlightColor = this.fgColor; 
    }
    // If background and foreground are the same -> use white background and black foreground
    if (this.bgColor == this.fgColor)
    { 
      this.bgColor = 0xffffff; // white background 
      this.fgColor = 0x000000; // black foreground
      this.highlightColor = 0;
    }

    // Length 2 covers bytes 4 and 5; byte 4 is filled in on each pass before the packet is sent.
    this.keyPacket = new byte[6]; // 用于连续“按住按钮”
    this.keyPacket[0] = 1; // VK_MIDP
    this.keyPacket[1] = 1; // KEY_SetButton
    this.keyPacket[2] = 0; // 长度High
    this.keyPacket[3] = 2; // 长度low
    this.keyPacket[5] = 0; // Data2=0 -> OnPress/OnRelease
    this.keyHeld = false;
    this.releaseCount = 0;
    this.sendCount = 0;

    this.showRequested = false;

    this.repaintPending = false;
    this.keyPressPending = false;
    this.keyReleasePending = false;

    // 创建线程来处理连接和UI事情，因此我们的主UI线程可以专门响应命令
    this.thread = new Thread(this);
    // The thread loops forever and has no stop; hideNotify does nothing, and run simply skips
    // input while the canvas is not shown.
    this.thread.start();

    // 创建一个textbox作为文本输入
    this.textBox = new TextBox("Text Input", "", 300, 0);
    this.textBox.addCommand(this.backCommand);
    this.textBox.addCommand(this.okCommand);
    this.textBox.setCommandListener(this);

    // In full-screen mode paint draws its own top and bottom bars through drawSoftKeys.
    this.setFullScreenMode(true);
  }

  // 后台线程：处理重绘、显示请求和按键输入
  public final void run()
  {
    // Each pass handles a pending repaint, then a show request, then input, then sleeps. Any
    // exception is swallowed so that the next pass still runs.
    while (true)
    {
      try
      {
        // If we have a repaint pending
        if (this.repaintPending)
        {
          // 确保画布可见
          this.ensureShown();
          // The flag is cleared before serviceRepaints, so an image that arrives during painting
          // sets it again and is handled on a later pass.
          this.repaintPending = false;
          this.serviceRepaints();
          //在开始显示后立即插入屏幕图像请求数据包
          this.send(this.initPacket);
        }
        
        // If we have a pending "show" -> show canvas
        if(this.showRequested)
        {
          // State 0 paints the title screen; ensureShown later switches to state 1 once an image
          // arrives, and paint shows the title screen until one has been decoded.
          this.state = 0;
          // Does not cover the help alert if it is open; the request is still consumed.
          if(this.helpAlert.isShown() == false)
          {
            Display.getDisplay(device).setCurrent(this);
            this.repaint();
          }
          this.showRequested = false;
        }

        // Handle input for keyboard & mouse
        if (this.isShown())
        {
          boolean registered = false;

          // 首先检查当前的按键状态
          int states = this.getKeyStates();
          // Only one direction is sent per pass, left taking priority.
          if((states & LEFT_PRESSED) != 0) // LEFT
          {
            registered = true;
            keyPacket[4] = keyLeft;
          }
          else if((states & RIGHT_PRESSED) != 0) // RIGHT
          {
            registered = true;
            keyPacket[4] = keyRight;
          }
          else if((states & UP_PRESSED) != 0) // UP
          {
            registered = true;
            keyPacket[4] = keyUp;
          }
          else if((states & DOWN_PRESSED) != 0) // DOWN
          {
            registered = true;
            keyPacket[4] = keyDown;
          }

          // 如果有任何press or release，则发送
          if (registered)
          {
            // While an arrow stays down, the same packet is resent on every pass, roughly ten
            // times per second.
            this.keyHeld = true;
            this.send(this.keyPacket);
          }
          // The first pass with no arrow after one was held sends a single release and marks the
          // pass as used, so pending key events wait for the next pass.
          if ((registered == false) && (this.keyHeld))
          {
            registered = true;
            this.keyHeld = false;
            this.sendKeyRelease();
          }
          
          // Check if any key press or release is pending
          if (!registered)
          {
            // Pending presses and releases are only handled on passes with no arrow activity.
            if (this.keyPressPending)
            {
              int regularKey = this.pendingKey;
              // Cleared before the key is handled, so a press recorded meanwhile is kept.
              this.keyPressPending = false;
              registered = false;
              // 将按键码映射为按键数据包
              // Type=MIDP, Length=2
              byte[] packet = new byte[6];
              packet[0] = 1; // VK_MIDP
              packet[1] = 1; // KEY_SetButton
              packet[2] = 0; // 长度High
              packet[3] = 2; // 长度low
              packet[4] = 0; // Data1
              packet[5] = 0; // Data2=0 -> OnPress/OnRelease

              // In MIDP the standard digit, * and # codes are positive; device-specific keys such
              // as soft keys usually have negative codes and are resolved by getGameAction or the
              // helpers below.
              if (regularKey > 0) // Positive key codes: digits, # and *
              {
                switch (regularKey)
                {
                // Handle # for text input
                case KEY_POUND:
                  // Sends the # press and also opens the cleared text box; the typed text is sent
                  // later from commandAction.
                  packet[4] = keyHash;
                  this.textBox.setString("");
                  Display.getDisplay(device).setCurrent(this.textBox);
                  this.send(packet);
                  registered = true;
                  break;

                // Handle * for popping up help
                case KEY_STAR:
                  // Only opens the help; no packet is sent, but sendCount is still incremented.
                  Display.getDisplay(device).setCurrent(this.helpAlert);
                  registered = true;
                  break;

                case KEY_NUM0:
                  packet[4] = keyCode0;
                  this.send(packet);
                  registered = true;
                  break;

                case KEY_NUM1:
                  packet[4] = keyCode1;
                  this.send(packet);
                  registered = true;
                  break;

                case KEY_NUM2:
                  packet[4] = keyCode2;
                  this.send(packet);
                  registered = true;
                  break;

                case KEY_NUM3:
                  packet[4] = keyCode3;
                  this.send(packet);
                  registered = true;
                  break;

                case KEY_NUM4:
                  packet[4] = keyCode4;
                  this.send(packet);
                  registered = true;
                  break;

                case KEY_NUM5:
                  packet[4] = keyCode5;
                  this.send(packet);
                  registered = true;
                  break;

                case KEY_NUM6:
                  packet[4] = keyCode6;
                  this.send(packet);
                  registered = true;
                  break;

                case KEY_NUM7:
                  packet[4] = keyCode7;
                  this.send(packet);
                  registered = true;
                  break;

                case KEY_NUM8:
                  packet[4] = keyCode8;
                  this.send(packet);
                  registered = true;
                  break;

                case KEY_NUM9:
                  packet[4] = keyCode9;
                  this.send(packet);
                  registered = true;
                  break;
                }
              }
              else
              {
                // Only FIRE is mapped; any other action falls through to the special-key checks
                // below.
                int action = this.getGameAction(regularKey);
                switch (action)
                {
                case Canvas.FIRE:
                  packet[4] = keyFire;
                  this.send(packet);
                  registered = true;
                  break;
                }
              }
              
              // 如果仍然未注册，则将其映射到特殊按键
              if (registered == false)
              {
                // Keys that matched nothing are tested against the RemoteControlScreen helpers;
                // the back key sends the same press as FIRE.
                if (RemoteControlScreen.isBackKey(this.pendingKey))
                {
                  // Type=MIDP, Length=2
                  packet = new byte[6];
                  packet[0] = 1; // VK_MIDP
                  packet[1] = 1; // KEY_SetButton
                  packet[2] = 0; // 长度High
                  packet[3] = 2; // 长度low
                  packet[4] = keyFire; // Data1=left
                  packet[5] = 0; // Data2=0 -> OnPress/OnRelease
                  this.send(packet);
                }
                else if (RemoteControlScreen.isMenuKey(this.pendingKey))
                {
                  // Header-only packet: length 0, so there are no data bytes after the 4-byte
                  // header.
                  packet = new byte[4];
                  packet[0] = 1; // VK_MIDP
                  packet[1] = 3; // KEY_OpenMainMenu
                  packet[2] = 0; // 长度High
                  packet[3] = 0; // 长度 low
                  this.send(packet);
                }
                else if (RemoteControlScreen.isCancelKey(this.pendingKey))
                {
                  packet = new byte[4];
                  packet[0] = 1; // VK_MIDP
                  packet[1] = 6; // KEY_Cancel
                  packet[2] = 0; // 长度高
                  packet[3] = 0; // 长度低
                  this.send(packet);
                }
              }
              this.sendCount++;
            }
            // Handled in the same pass as a press, so a quick press and release go out together,
            // with the release after the press.
            if (this.keyReleasePending)
            {
              // 如果存在keyRelease且未处理其他事件，则仅发送keyRelease
              this.sendKeyRelease();
              this.keyReleasePending = false;
            }
          }
        }

        // Take a 100 ms breather before continuing
        try
        { 
          // Sets the polling rate for everything above, including how often held arrows are
          // repeated.
          Thread.sleep(100); 
        }
        catch (InterruptedException ignored)
        {
        }
      }
      catch (Exception ignored)
      {
      }
    }
  }

  // 处理来自数据通信层的数据包
  public final void onPacket(byte[] packet, int length)
  {
    // Byte 1 selects the packet kind; byte 0 is not checked here.
    switch (packet[1])
    {
    // 屏幕显示 -> 显示画布
    case 0:
      // Only sets a flag; the background thread changes the display.
      this.showRequested = true;
      return;
    // 忽略
    case 1:
      return;
    // image data
    case 2:
      try
      {
        // Image bytes start at offset 4, with their count read from the length field at offset 2.
        // If decoding fails, the previous image stays.
        this.image = Image.createImage(packet, 4, RemoteMenuForm.readLength(packet, 2));
      }
      catch (Exception ignored)
      {
      }
      // 图像到达后由线程重绘并请求下一幅图像
      this.repaintPending = true;
    }
  }

  // 确保画布可见
  private void ensureShown()
  {
    try
    {
      // The state is set to 1 even when the canvas is not brought forward because the help alert
      // or text box is showing.
      this.state = 1; //显示图像
      if (this.helpAlert.isShown() == false)
      {
        if (this.textBox.isShown() == false)
        {
          Display.getDisplay(this.device).setCurrent(this);
          this.repaint();
        }
      }
    }
    catch (Exception ignored)
    {
    }
    catch (Error ignored)
    {
    }
  }

  // Called by UI-framework whenever a key is pressed
  protected final void keyPressed(int keyCode)
  {
    // If the key is not a game key, handle it
    if (this.isGameKey(keyCode) == false)
    {
      // 记录最后按下的按键，并让线程处理
      this.pendingKey = keyCode;
      this.keyPressPending = true;
    }
    // 方向键由线程通过getKeyStates轮询处理
  }

  // Called by UI-framework whenever a key is released
  protected final void keyReleased(int keyCode)
  {
    // If the key is not a game key, handle it
    if (this.isGameKey(keyCode) == false)
    {
      // 记录按键释放，并让线程处理
      this.keyReleasePending = true;
    }
  }

  // Sends a keyRelease
  private void sendKeyRelease()
  {
    //Type=MIDP, Length=0
    byte[] packet = new byte[4];
    // Header-only packet with length 0.
    packet[0] = 1; // VK_MIDP
    packet[1] = 4; // KEY_AllButtonsReleased
    packet[2] = 0; // 长度高
    packet[3] = 0; // 长度低
    this.send(packet);
    this.releaseCount++;
  }

  protected final void hideNotify()
  {
  }

  // Draws soft keys on a canvas
  private void drawSoftKeys(Graphics g)
  {
    // Sizes come from device.screen rather than the canvas.
    int h = device.screen.getHeight();
    int w = device.screen.getWidth();
    // Caps how many gradient pixels are read for the bars.
    int alphaSize = Theme.softKeyGradient.getWidth()*Theme.softKeyGradient.getHeight();
    int sz;
    
    // Draw top
    Theme.softKeyGradient.getRGB(Theme.rgbBuffer, 0, Theme.softKeyGradient.getWidth(), 0, 0, Theme.softKeyGradient.getWidth(), Theme.softKeyGradient.getHeight());
    for(sz=0; sz<Theme.topBarHeight-1 && sz<alphaSize; sz++)
    {
      g.setColor(Theme.rgbBuffer[sz]&0xffffff);
      g.drawLine(0, sz, w, sz);      
    }
    // Rows beyond the gradient keep the last color that was set.
    while(sz<Theme.topBarHeight-1) 
    { 
      g.drawLine(0, sz, w, sz);
      sz++;
    }
    // The last two rows of the top bar get the line color and then the edge color.
    g.setColor(Theme.barLineColor);
    g.drawLine(0, Theme.topBarHeight-2, w, Theme.topBarHeight-2);
    g.setColor(Theme.barEdgeColor);
    g.drawLine(0, Theme.topBarHeight-1, w, Theme.topBarHeight-1);
    
    // Draw bottom
    h = h - Theme.bottomBarHeight + 2;
    for(sz=0; sz<Theme.bottomBarHeight && sz<alphaSize; sz++)
    {
      g.setColor(Theme.rgbBuffer[sz]);
      g.drawLine(0, h+sz, w, h+sz);      
    }
    while(sz<Theme.bottomBarHeight) { g.drawLine(0, h+sz, w, h+sz); sz++; }
    g.setColor(Theme.barLineColor);
    g.drawLine(0, device.screen.getHeight() - Theme.bottomBarHeight + 2, w, device.screen.getHeight() - Theme.getSoftKeyBarHeight() + 2);
    g.setColor(Theme.barEdgeColor);
    g.drawLine(0, device.screen.getHeight() - Theme.bottomBarHeight + 1, w, device.screen.getHeight() - Theme.getSoftKeyBarHeight() + 1);
    g.setFont(Theme.softKeyFont);
    g.setColor(Theme.softKeyTextColor);
     
    // Draw menu and back buttons
    g.drawString("Click (* help)", 2, h+1, Graphics.LEFT | Graphics.TOP);
    g.drawString("Back", w-2, h+1, Graphics.RIGHT | Graphics.TOP);
  }

  // used by UI-framework to paint the canvas
  public final void paint(Graphics g)
  {
    // state 0: show the title text
    if (this.state == 0 || this.image == null)
    {
      String textLabel = "Mouse Controller";
      String textLabel2 = "(* for help)";
      // Fills only the clip area, so a partial repaint leaves the rest untouched.
      int x = g.getClipX();
      int y = g.getClipY();
      this.canvasWidth = g.getClipWidth();
      this.canvasHeight = g.getClipHeight();
      g.setColor(Theme.backgroundColor);
      g.fillRect(x, y, this.canvasWidth, this.canvasHeight);

      // "Mouse Controller"
      this.titleFont = Theme.titleFont;
      this.titleHeight = this.titleFont.getHeight();
      this.titleWidth = this.titleFont.stringWidth(textLabel);
      this.subtitleWidth = this.titleFont.stringWidth(textLabel2);
      g.setFont(this.titleFont);
      g.setColor(0x000000);
      // Centered horizontally; for example, a 240-pixel clip and a 120-pixel title give x = 60,
      // placed one title-font line below the top bar.
      g.drawString(textLabel, (this.canvasWidth - this.titleWidth) / 2, this.titleHeight+Theme.topBarHeight, Graphics.LEFT | Graphics.TOP);

      // "(* for help)"
      this.titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      this.titleHeight = this.titleFont.getHeight();
      this.titleWidth = this.titleFont.stringWidth(textLabel);
      this.subtitleWidth = this.titleFont.stringWidth(textLabel2);
      g.setFont(this.titleFont);
      g.drawString(textLabel2, (this.canvasWidth - this.subtitleWidth) / 2, this.titleHeight + (this.titleHeight << 1)+Theme.topBarHeight, Graphics.LEFT | Graphics.TOP);
      // Draw soft keys
      drawSoftKeys(g);
      return;
    }
    
    // Draw a smaller image centered, otherwise at the upper left corner
    Graphics theGraphics = (this.backBuffer == null) ? g : this.backBuffer.getGraphics();
    // The drawable area is the full width and the height between the two bars.
    this.canvasWidth = this.device.screen.getWidth();
    this.canvasHeight = this.device.screen.getHeight() - Theme.bottomBarHeight - Theme.topBarHeight;
    this.imageWidth = this.image.getWidth();
    this.imageHeight = this.image.getHeight();
    // Centered only when the image is strictly smaller in both dimensions. For example, a 240×280
    // area and a 200×150 image give x = 20 and y = topBarHeight + 65, with a one-pixel black frame
    // just outside the image.
    if ((this.canvasWidth > this.imageWidth) && (this.canvasHeight > this.imageHeight))
    {
      // Start with background around image
      theGraphics.setColor(Theme.backgroundColor);
      theGraphics.fillRect(0, Theme.topBarHeight, this.canvasWidth, this.device.screen.getHeight()-Theme.bottomBarHeight);
      theGraphics.setColor(0x00000000);
      // Draw top & bottom lines
      theGraphics.drawLine((this.canvasWidth - this.imageWidth) / 2 - 1, Theme.topBarHeight + (this.canvasHeight - this.imageHeight) / 2 - 1, (this.canvasWidth - this.imageWidth) / 2
          + this.imageWidth, Theme.topBarHeight + (this.canvasHeight - this.imageHeight) / 2 - 1);
      theGraphics.drawLine((this.canvasWidth - this.imageWidth) / 2 - 1, Theme.topBarHeight + (this.canvasHeight - this.imageHeight) / 2 + this.imageHeight, (this.canvasWidth - this.imageWidth) / 2
          + this.imageWidth, Theme.topBarHeight + (this.canvasHeight - this.imageHeight) / 2 + this.imageHeight);
      // Draw left and right lines
      theGraphics.drawLine((this.canvasWidth - this.imageWidth) / 2 - 1, Theme.topBarHeight + (this.canvasHeight - this.imageHeight) / 2 - 1, (this.canvasWidth - this.imageWidth) / 2 - 1,
          Theme.topBarHeight + (this.canvasHeight - this.imageHeight) / 2 + this.imageHeight);
      theGraphics.drawLine((this.canvasWidth - this.imageWidth) / 2 + this.imageWidth, Theme.topBarHeight + (this.canvasHeight - this.imageHeight) / 2 - 1, (this.canvasWidth - this.imageWidth) / 2
          + this.imageWidth, Theme.topBarHeight + (this.canvasHeight - this.imageHeight) / 2 + this.imageHeight);
      // 绘制图像
      theGraphics.drawImage(this.image, (this.canvasWidth - this.imageWidth) / 2, Theme.topBarHeight + (this.canvasHeight - this.imageHeight) / 2, Graphics.LEFT | Graphics.TOP);
    }
    else
    {
      // 图像太大，无法居中，因此只需将其绘制在左上角（无背景）
      theGraphics.drawImage(this.image, 0, Theme.topBarHeight, Graphics.LEFT | Graphics.TOP);
    }
    
    // Draw soft keys
    this.drawSoftKeys(theGraphics);
    if (this.backBuffer != null)
    {
      // Copies the finished frame, so the screen is updated in a single drawImage call.
      g.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
  }

  // Handles commands
  public final void commandAction(Command commandSelected, Displayable screen)
  {
    // Back from either the help alert or the text box just returns to the canvas; no packet is
    // sent.
    if ((commandSelected == this.backCommand) && (screen == this.helpAlert))
    { //via alert
      Display.getDisplay(device).setCurrent(this);
    }
    else if ((commandSelected == this.backCommand) && (screen == this.textBox))
    { //via Text input
      Display.getDisplay(device).setCurrent(this);
    }
    else if ((commandSelected == this.okCommand) && (screen == this.textBox))
    { //Via text input
      // The packet is 4 + n bytes with n written at offset 2 and the text from offset 4. For
      // example, "hi" gives a 6-byte packet with length 2.
      String text = this.textBox.getString();
      int actualLength = text.length();
      byte[] packet;
      packet = new byte[4 + actualLength];
      packet[0] = 1; // VK_MIDP
      packet[1] = 5; // Text Input
      RemoteMenuForm.writeShort(packet, 2, actualLength);
      RemoteMenuForm.writeString(packet, 4, text, actualLength);
      
      // Send request to server
      this.send(packet);

      // 显示画布
      Display.getDisplay(device).setCurrent(this);
    }
    else if (commandSelected == Alert.DISMISS_COMMAND)
    {
      Display.getDisplay(device).setCurrent(this);
    }
  }

  private void send(byte[] data)
  {
    this.link.sendData(data);
  }

  // Direction keys are polled by the thread instead of handled as key events
  private boolean isGameKey(int keyCode)
  {
    // Only UP, LEFT, RIGHT and DOWN count; FIRE and every other key return false.
    int action = this.getGameAction(keyCode);
    switch (action)
    {
    case Canvas.UP:
    case Canvas.LEFT:
    case Canvas.RIGHT:
    case Canvas.DOWN:
      return true;
    }
    return false;
  }
}
