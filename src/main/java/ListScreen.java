import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Shows the remote's text screen: a rebuilt list of tagged lines, optionally headed by a progress
 * bar and a header item chosen by screen mode.
 */
public final class ListScreen implements ToggleListener {
    private RemoteMenuForm  app;
    private RemoteMenuForm listener;
    private ItemListScreen form;
    private ImageTextItem currentItem;
    private int lineMode;
    private int fontSize;
    private int fontFace;
    private boolean selected;
    private ImageTextItem selectedItem;
    private int screenMode;
    private int gridWidth;
    private int gridHeight;
    private int selectable;
    private int showHeader;
    /* Icon shown with the first image-tagged line */
    private Image image;

    public ListScreen(RemoteMenuForm app, RemoteMenuForm listener) {
        this.app = app;
        this.image = null;
        this.listener = listener;
    }

    /**
     * Must run before updateDisplay or buildItems, which both use the form created here.
     */
    public final void show() {
        form = new ItemListScreen();
        form.setText(Strings.get("Phone Remote Control"));
        form.setCommand(RemoteMenuForm.getBackCommand(app));
        form.setCommand(RemoteMenuForm.getMoreCommand(app));
        form.setListener(listener);
        form.setScrollListener((ToggleListener)this, 1);
    }

    /**
     * The second showForm argument is 0 in the ready state or when transitionMode is 1, otherwise
     * 2 if a menu reopen was pending and 1 if not.
     */
    public final void updateDisplay() {
        if (RemoteMenuForm.getState(app) == RemoteMenuForm.getReadyState()) {
            RemoteMenuForm.getRemoteControl(app).screen.showForm(form, 0);
        } else {
            if (RemoteControlScreen.reopenMenu) {
                // Reset so that only the first display after a reopen request uses argument 2.
                RemoteControlScreen.reopenMenu = false;
                if (BluetoothRemoteControl.transitionMode == 1) {
                    RemoteMenuForm.getRemoteControl(app).screen.showForm(form, 0);
                } else {
                    RemoteMenuForm.getRemoteControl(app).screen.showForm(form, 2);
                }
            } else {
                if (BluetoothRemoteControl.transitionMode == 1) {
                    RemoteMenuForm.getRemoteControl(app).screen.showForm(form, 0);
                } else {
                    RemoteMenuForm.getRemoteControl(app).screen.showForm(form, 1);
                }
            }
        }
        RemoteMenuForm.getRemoteControl(app).screen.setBusy(false);
    }

    public final void setOption(int option, boolean longPress) {
        // The built string is discarded; only sendKey has an effect.
        new StringBuffer().append("keyPressed ").append(String.valueOf(option)).toString();
        // Presses go out with type 4 and releases with type 5, so both methods must keep their own
        // byte.
        RemoteMenuForm.sendKey(app, option, longPress, (byte) 4);
    }

    public final void clearOption(int option, boolean longPress) {
        new StringBuffer().append("keyReleased ").append(String.valueOf(option)).toString();
        RemoteMenuForm.sendKey(app, option, longPress, (byte) 5);
    }

    /**
     * Rebuilds the form from scratch; only the first lineCount entries of lines are read, and the
     * strip calls may change those entries.
     */
    public final void buildItems(String[] lines, int lineCount) {
        int count;
        boolean found;
        boolean isSelectable;
        boolean showHdr;
        found = false;
        isSelectable = false;
        showHdr = false;
        count = 0;
        form.clear();
        // A width of 0 or less adds no progress bar.
        if (gridWidth > 0) {
            form.setFooter(new ProgressBarItem(gridWidth, gridHeight, RemoteMenuForm.getRemoteControl(app).screen));
        }
        // Selectable or header flags alone count as found, so no placeholder is added even if
        // screenMode matches no case.
        if (selectable == 1) {
            isSelectable = true;
            found = true;
        }
        if (showHeader == 1) {
            showHdr = true;
            found = true;
        }
        switch (screenMode) {
            case 1: {
                currentItem = new ImageTextItem(false,
                        false,
                        true,
                        showHdr,
                        isSelectable);
                form.addItem(currentItem);
                found = true;
            }
            break;
            case 2: {
                currentItem = new ImageTextItem(true,
                        false,
                        false,
                        showHdr,
                        isSelectable);
                form.addItem(currentItem);
                found = true;
            }
            break;
            case 3: {
                currentItem = new ImageTextItem(false,
                        true,
                        false,
                        showHdr,
                        isSelectable);
                form.addItem(currentItem);
                found = true;
            }
            break;
        }
        if (found == false) {
            // Empty placeholder when no header item was added.
            form.addItem(new ImageTextItem(""));
        }

        for (int i = 0; i < lineCount; ++i) {
            // Per-line style state is reset so one line's tags never carry over to the next.
            lineMode = 0;
            fontSize = 0;
            fontFace = 0;
            if (RemoteMenuForm.stripBoldTag(app, lines, i) == true) fontFace = Font.STYLE_BOLD;
            // Underline adds to the style; later tags overwrite earlier ones: a strike tag gives a
            // small size, and a left tag forces large bold.
            if (RemoteMenuForm.stripUnderlineTag(app, lines, i)) fontFace |= Font.STYLE_UNDERLINED;
            if (RemoteMenuForm.stripStrikeTag(app, lines, i)) fontSize = Font.SIZE_SMALL;
            if (RemoteMenuForm.stripLeftTag(app, lines, i)) {
                fontSize = Font.SIZE_LARGE;
                fontFace = Font.STYLE_BOLD;
            }
            if (RemoteMenuForm.stripLeftEndTag(app, lines, i)) {
                lineMode = 2;
            }
            // A right-image tag wins over a left-end tag because it is checked later.
            if (RemoteMenuForm.stripRightImageTag(app, lines, i)) {
                lineMode = 1;
            }
            // count numbers the image-tagged lines; only the first one gets the icon.
            if (RemoteMenuForm.stripImageTag(app, lines, i)) {
                selected = true;
                ++count;
            } else {
                selected = false;
            }
            // A space tag inserts an empty small spacer item before the line itself.
            if (RemoteMenuForm.stripSpaceTag(app, lines, i)) {
                currentItem = new ImageTextItem("");
                currentItem.setFont(Font.getFont(32, 0, Font.SIZE_SMALL));
                form.addItem(currentItem);
            }
            RemoteMenuForm.stripScaleTag(app, lines, i);
            if (selected) {
                if (this.image != null) {
                    // The first image line becomes an icon item; later image lines are appended to
                    // it and skip the rest of the loop, so they get no font or alignment of their
                    // own.
                    if (count == 1) {
                        lineMode = 2;
                        currentItem = new ImageTextItem(lines[i], image);
                        currentItem.setImageAlignX(2);
                        currentItem.setTextAlignX(1);
                        currentItem.setIconOffset(4);
                        selectedItem = currentItem;
                    } else {
                        // Relies on count having reached 1 earlier in this same call, which sets
                        // selectedItem.
                        selectedItem.appendText(lines[i]);
                        continue;
                    }
                } else {
                    currentItem = new ImageTextItem(lines[i]);
                }
            } else {
                currentItem = new ImageTextItem(lines[i]);
            }
            currentItem.setFont(Font.getFont(32, fontFace, fontSize));
            currentItem.setLayoutAlign(lineMode);
            form.addItem(currentItem);
        }
    }

    public final void setDimensions(int width, int height) {
        gridWidth = width;
        gridHeight = height;
    }

    public final void setMode(int mode) {
        screenMode = mode;
    }

    public final void setSelectable(int value) {
        selectable = value;
    }

    public final void setShowHeader(int value) {
        showHeader = value;
    }

    /**
     * When hasImage is false the icon is cleared, so image lines are shown as plain text.
     */
    public final void loadImage(boolean hasImage, byte[] data, int offset, int length) {
        if (hasImage) {
            image = Image.createImage(data, offset, length);
        } else {
            image = null;
        }
    }
}
