import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Screen manager: the one full-screen canvas that shows one form at a time with the palette of
 * the current theme, the busy spinner, page transitions, the popup menu and landscape. Keys go
 * to the form on screen as game actions, and to its toggle listener.
 */
public final class Theme extends Canvas implements Runnable {
    /**
     * Any name other than ItuneTheme or NightTheme gets the gray palette; the name is also the
     * ImageCache key of the background image.
     */
    public static String themeName = "GrayTheme";

    public static Font font;
    public static Font secondaryFont;
    public static Font listFont;
    public static Font titleFont;
    public static Font labelFont;
    public static Font smallFont;
    public static Font softKeyFont;

    public static int backgroundColor;
    public static int foregroundColor;
    public static int itemBackground;
    public static int borderColor;
    public static int barLineColor;
    public static int barEdgeColor;
    public static int softKeyTextColor;
    public static int selectedForeground;
    public static int focusedTextColor;
    public static int progressBackColor;
    public static int progressForeColor;
    public static int spinnerBackgroundColor;
    public static int scrollbarColor;
    public static int textColor;
    public static Integer selectedBackground;
    public static Integer focusedBackColor;

    public static int itemHeight;
    public static int topBarHeight;
    public static int bottomBarHeight;
    public static int scrollStep;

    /** One pixel wide vertical strips, one pixel per bar line. */
    public static Image softKeyGradient;
    public static Image progressGradient;
    public static Image scrollIcon;
    public static Image markerIcon;
    /**
     * Sized by applyTheme to hold the longer of the bar gradient and the 17 pixel progress
     * gradient.
     */
    public static int[] rgbBuffer;

    /**
     * One row per theme (gray, blue, night): background, foreground, item background, border,
     * bar line, bar edge, bar text, selected background, selected text, bar top, bar bottom,
     * progress back, progress fore, scrollbar, spinner background.
     */
    private static final int[][] PALETTES = {
        {0xE8E8E8, 0x000000, 0xC8C8C8, 0x606060, 0x808080, 0x404040, 0x000000, 0x707070, 0xFFFFFF,
            0xF4F4F4, 0xA8A8A8, 0x404040, 0xD0D0D0, 0x505050, 0xFFFFFF},
        {0xE4ECF6, 0x10243C, 0xB8CCE4, 0x3060A0, 0x4878B8, 0x183060, 0xFFFFFF, 0x3060A0, 0xFFFFFF,
            0x6890D0, 0x204880, 0x183060, 0xC0D4EC, 0x3060A0, 0xFFFFFF},
        {0x8890A0, 0x000000, 0x6C7484, 0x202020, 0x404858, 0x000000, 0xE0E0E0, 0x202838, 0xE0E0E0,
            0x404858, 0x101418, 0x101418, 0xA0A8B8, 0x202838, 0x8890A0}
    };
    /**
     * At about 50 ms per step, a page slides in over roughly a quarter of a second.
     */
    private static final int TRANSITION_STEPS = 5;
    private static int alignMode;
    private static Theme instance;

    private Display display;
    private ItemListScreen form;
    private ScrollList menu;
    private EventListener eventListener;
    private Spinner spinner = new Spinner();
    private boolean busy;
    private boolean landscape;
    /** The key last pressed went to the popup menu, so its release is not the form's. */
    private boolean keyForMenu;
    private int backColor;
    private Image page;
    private Image frame;
    private Image oldPage;
    private int transition;
    private int transitionStep;

    private Theme(Display display) {
        this.display = display;
        spinner.setWidth(20);
        spinner.setHeight(20);
        // The animation thread starts here, and create makes only one Theme, so there is one such
        // thread.
        new Thread(this).start();
    }

    /**
     * Makes the one Theme on the first call; later calls return it.
     */
    public static Theme create(Display display) {
        if (instance == null) {
            instance = new Theme(display);
        }
        return instance;
    }

    /**
     * Sets the palette, fonts, bar heights and gradients of themeName; mode is the layout mode
     * that getAlignMode returns.
     */
    public static void applyTheme(int mode) {
        alignMode = mode;
        // Entries 9 and 10 are only used for the bar gradient and are not kept in a field.
        int[] p = PALETTES[0];
        if (themeName.equals("ItuneTheme")) {
            p = PALETTES[1];
        } else if (themeName.equals("NightTheme")) {
            p = PALETTES[2];
        }
        backgroundColor = p[0];
        foregroundColor = p[1];
        itemBackground = p[2];
        borderColor = p[3];
        barLineColor = p[4];
        barEdgeColor = p[5];
        softKeyTextColor = textColor = p[6];
        selectedBackground = new Integer(p[7]);
        // The same Integer object, so both always hold the same colour after a theme change.
        focusedBackColor = selectedBackground;
        selectedForeground = focusedTextColor = p[8];
        progressBackColor = p[11];
        progressForeColor = p[12];
        scrollbarColor = p[13];
        spinnerBackgroundColor = p[14];

        font = softKeyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        secondaryFont = labelFont = smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        listFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        // Both bars are the bold font's height plus 6, e.g. 20 pixels for a 14 pixel font; paint
        // relies on them being equal.
        topBarHeight = bottomBarHeight = font.getHeight() + 6;
        // Never less than 18; a 20 pixel list font gives items of 22 and a scroll step of 44.
        itemHeight = Math.max(16, listFont.getHeight()) + 2;
        scrollStep = itemHeight * 2;
        softKeyGradient = gradient(p[9], p[10], topBarHeight);
        progressGradient = gradient(p[1], p[3], 17);
        rgbBuffer = new int[Math.max(topBarHeight, 17)];
        // A blank mutable image, e.g. 5 by 14 for a 12 pixel small font.
        scrollIcon = Image.createImage(5, (smallFont.getHeight() + 16) / 2);
    }

    /** A 1 pixel wide image fading from top to bottom. */
    private static Image gradient(int top, int bottom, int height) {
        int[] rgb = new int[height];
        for (int i = 0; i < height; i++) {
            int c = 0;
            // Blue, green and red are blended separately; the alpha is set afterwards.
            for (int shift = 0; shift < 24; shift += 8) {
                int a = (top >> shift) & 0xff;
                int b = (bottom >> shift) & 0xff;
                // i stops at height - 1, so the last row falls short of the bottom colour. For a
                // channel going from 0 to 255 over 4 rows: 0, 63, 127, 191.
                c |= (a + (b - a) * i / height) << shift;
            }
            // Opaque, because the image is made without alpha.
            rgb[i] = 0xff000000 | c;
        }
        return Image.createRGBImage(rgb, 1, height, false);
    }

    public static int getTopHeight() {
        return topBarHeight;
    }

    public static int getBottomHeight() {
        return bottomBarHeight;
    }

    public static int getSoftKeyBarHeight() {
        return bottomBarHeight;
    }

    public static int getScrollTop() {
        return 0;
    }

    /** Applies the palette of the new themeName and redraws. */
    public final void reload() {
        // Keeps the current layout mode and only reloads colours, fonts and sizes.
        applyTheme(alignMode);
        if (form != null) {
            form.refresh();
        }
        repaint();
    }

    /**
     * Shows the form: style 0 at once, 1 sliding in forward, 2 sliding in backward.
     */
    public final void showForm(ItemListScreen next, int style) {
        // Slides only when another form replaces one that is on screen. The page just painted
        // becomes the old page, and the old buffer is reused for the new form.
        if (form != null && form != next && style != 0 && display.getCurrent() == this) {
            Image shown = oldPage;
            oldPage = page;
            page = shown;
            transition = style;
            transitionStep = 0;
        }
        // The form gets the turned size, so in landscape its width is the screen's height.
        next.setWidth(pageWidth());
        next.setHeight(pageHeight());
        next.refresh();
        form = next;
        refresh();
    }

    public final ItemListScreen currentScreen() {
        return form;
    }

    /** Makes the Theme current again and redraws it. */
    public final void refresh() {
        // Brings the Theme back when switchTo has put another screen up.
        if (display.getCurrent() != this) {
            display.setCurrent(this);
        }
        repaint();
    }

    public final void switchTo(Displayable d) {
        display.setCurrent(d);
    }

    /** While busy the spinner turns and the left soft key offers the form's cancel command. */
    public final void setBusy(boolean busy) {
        this.busy = busy;
        repaint();
    }

    public final boolean isAltMode() {
        return busy;
    }

    public final void setAlignMode(int mode) {
        alignMode = mode;
    }

    public final int getAlignMode() {
        return alignMode;
    }

    /** The colour of the frame around the popup menu. */
    public final void setBackColor(Integer color) {
        // The colour must not be null.
        backColor = color.intValue();
    }

    /** The message box background, under black text. */
    public final int getBackgroundColor() {
        return itemBackground;
    }

    public final Image getBackground() {
        return ImageCache.get(themeName);
    }

    public final int getHeaderHeight() {
        return topBarHeight;
    }

    public final int getFooterHeight() {
        return bottomBarHeight;
    }

    public final Font getFont() {
        return font;
    }

    public final String getLeftPrefix() {
        return "";
    }

    public final String getRightPrefix() {
        return "";
    }

    public final void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    /** Shows the popup list over the form and gives it the keys until it closes. */
    public final void setCurrent(ScrollList list) {
        // The popup fills the space from its top edge to the top of the bottom bar.
        list.setHeight(pageHeight() - bottomBarHeight - menuTop(list));
        list.refresh();
        menu = list;
        repaint();
    }

    public final void closeMenu() {
        menu = null;
        if (eventListener != null) {
            eventListener.onEvent();
        }
        repaint();
    }

    public final void onUnhandledInput() {
        closeMenu();
    }

    /** The popup menu's top edge. */
    private static int menuTop(ScrollList list) {
        // Never above the lower edge of the top bar.
        return Math.max(list.getMaxScroll(), topBarHeight);
    }

    /** The width the forms get: the screen's height in landscape. */
    private int pageWidth() {
        return landscape ? getHeight() : getWidth();
    }

    private int pageHeight() {
        return landscape ? getWidth() : getHeight();
    }

    /** Digits, star and pound go to the form's listener as key codes, other keys as game actions. */
    private static boolean isPhoneKey(int keyCode) {
        // MIDP gives the digits consecutive codes, so one range check covers them.
        return (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
                || keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND;
    }

    protected final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        boolean phoneKey = isPhoneKey(keyCode);
        keyForMenu = menu != null;
        if (menu != null) {
            menu.handleKey(action);
        } else if (form != null) {
            // -6 and -7 are the codes the tests press as LEFT_SOFT and RIGHT_SOFT.
            if (keyCode == -6) {
                form.handleKey(Canvas.GAME_A);
            } else if (keyCode == -7) {
                form.handleKey(Canvas.GAME_B);
            } else if (keyCode == Canvas.KEY_POUND && form.listenerId == 0) {
                landscape = !landscape;
                showForm(form, 0);
            } else if (!phoneKey) {
                form.handleKey(action);
            }
            // The listener hears every key, soft keys and pound too. Phone keys arrive as raw
            // codes flagged false, all other keys as game actions flagged true.
            form.notifyKeyPressed(phoneKey ? keyCode : action, !phoneKey);
        }
        repaint();
    }

    protected final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        // A release whose press went to the popup is kept from the form, even when that press
        // closed the popup.
        if (!keyForMenu && menu == null && form != null) {
            boolean phoneKey = isPhoneKey(keyCode);
            form.notifyKeyReleased(phoneKey ? keyCode : getGameAction(keyCode), !phoneKey);
        }
    }

    protected final void pointerPressed(int x, int y) {
        // Undoes the quarter turn that paint applies. On a 240 by 320 screen the page is 320 by
        // 240, and a touch at (0, 0) lands at (0, 239) on the page.
        if (landscape) {
            int turned = x;
            x = y;
            y = pageHeight() - 1 - turned;
        }
        if (menu != null) {
            // Touches on the menu are made relative to its top edge.
            menu.handleTouch(x, y - menuTop(menu));
        } else if (form != null) {
            form.handleTouch(x, y);
        }
        repaint();
    }

    /**
     * Steps the transition, the spinner and the form's own animation about every 50 ms.
     */
    public final void run() {
        while (true) {
            try {
                Thread.sleep(50);
                // Taken before the step, so the step that ends a slide still repaints the finished
                // page.
                boolean moved = busy || transition != 0;
                if (transition != 0 && ++transitionStep >= TRANSITION_STEPS) {
                    transition = 0;
                }
                if (busy) {
                    spinner.advance();
                }
                if (form != null && form.isAnimated() && form.advance()) {
                    moved = true;
                }
                if (moved) {
                    repaint();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Draws the form on the background into a page of the turned size, then the transition, the
     * spinner and the popup over it.
     */
    protected final void paint(Graphics g) {
        int w = pageWidth();
        int h = pageHeight();
        // Both buffers are made again whenever the page size changes, as it does when landscape is
        // toggled.
        if (page == null || page.getWidth() != w || page.getHeight() != h) {
            page = Image.createImage(w, h);
            frame = Image.createImage(w, h);
        }
        Graphics pg = page.getGraphics();
        pg.setColor(backgroundColor);
        pg.fillRect(0, 0, w, h);
        // Both bars draw the same gradient, one line per row.
        softKeyGradient.getRGB(rgbBuffer, 0, 1, 0, 0, 1, topBarHeight);
        for (int i = 0; i < topBarHeight; i++) {
            // setColor takes RGB only, so the alpha byte is cleared.
            pg.setColor(rgbBuffer[i] & 0xffffff);
            pg.drawLine(0, i, w, i);
            pg.drawLine(0, h - bottomBarHeight + i, w, h - bottomBarHeight + i);
        }
        pg.setColor(barEdgeColor);
        pg.drawLine(0, topBarHeight - 1, w, topBarHeight - 1);
        pg.drawLine(0, h - bottomBarHeight, w, h - bottomBarHeight);
        if (form != null) {
            form.paint(pg);
        }
        // The form may leave the translation and clip changed.
        pg.translate(-pg.getTranslateX(), -pg.getTranslateY());
        pg.setClip(0, 0, w, h);
        if (busy) {
            // The 20 by 20 spinner is centred, with 4 pixels between it and the bottom bar.
            pg.translate(w / 2 - 10, h - bottomBarHeight - 24);
            spinner.paint(pg);
            pg.translate(-pg.getTranslateX(), -pg.getTranslateY());
        }
        // Read once, so every step below uses the same list.
        ScrollList list = menu;
        if (list != null) {
            int top = menuTop(list);
            pg.setColor(backColor);
            // The frame is drawn one pixel outside the list, which starts at x = 1.
            pg.drawRect(0, top - 1, list.getWidth2() + 1, list.getHeight2() + 1);
            pg.translate(1, top);
            pg.setClip(0, 0, list.getWidth2(), list.getHeight2());
            list.paint(pg);
            pg.translate(-pg.getTranslateX(), -pg.getTranslateY());
            pg.setClip(0, 0, w, h);
        }
        Image shown = page;
        Image old = oldPage;
        if (transition != 0 && old != null) {
            // E.g. with w = 240 at step 2 of 5, dx is 96. The old page moves out by dx and the new
            // one comes in from the right, or from the left when style is 2.
            int dx = w * transitionStep / TRANSITION_STEPS;
            if (transition == 2) {
                dx = -dx;
            }
            Graphics fg = frame.getGraphics();
            fg.drawImage(old, -dx, 0, Graphics.TOP | Graphics.LEFT);
            fg.drawImage(page, dx > 0 ? w - dx : -w - dx, 0, Graphics.TOP | Graphics.LEFT);
            // The slide is composed in frame, which leaves page intact for the next paint.
            shown = frame;
        }
        if (landscape) {
            // In landscape a rotated copy is made on every paint.
            shown = Image.createImage(shown, 0, 0, w, h, Sprite.TRANS_ROT90);
        }
        g.drawImage(shown, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
