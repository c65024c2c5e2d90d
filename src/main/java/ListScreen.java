/*
 * Keeps the playback settings, header mode and optional icon set by the setters, and turns them
 * into a list form each time buildItems runs. show creates the form, so it must run before
 * buildItems or updateDisplay. buildItems clears and refills the form: an optional progress
 * footer, a header item chosen by screenMode, then one item for each tagged line. updateDisplay
 * picks a transition and clears the busy flag. Key presses and releases on the form are forwarded
 * to RemoteMenuForm.sendKey with a press or release code.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Shows the remote's text screen: a rebuilt list of tagged lines, optionally headed by a progress
 * bar and a play, pause or stop item with repeat and shuffle icons, chosen by screen mode.
 */
public final class ListScreen implements ToggleListener {
    private RemoteMenuForm  app;
    private RemoteMenuForm listener;
    private ItemListScreen form;
    private ImageTextItem currentItem;
    /**
     * Per-line state: lineMode is reset to 0 for each line, set to 2 by a left tag or 1 by a right
     * tag, and then passed to setLayoutAlign.
     */
    private int lineMode;
    /**
     * fontSize and fontStyle are reset to 0 for each line, which is Font.SIZE_MEDIUM and
     * Font.STYLE_PLAIN.
     */
    private int fontSize;
    private int fontStyle;
    private boolean imageLine;
    /**
     * Holds the item of the first image-tagged line in the current build, so that later
     * image-tagged lines can append their text to it.
     */
    private ImageTextItem imageItem;
    /**
     * These values are set through the setters and read only by buildItems, so a change shows only
     * after the next rebuild.
     */
    private int screenMode;
    private int progressTotal;
    private int progressPosition;
    private int shuffle;
    private int repeat;
    /* Icon shown with the first image-tagged line */
    private Image image;

    public ListScreen(RemoteMenuForm app, RemoteMenuForm listener) {
        this.app = app;
        this.image = null;
        this.listener = listener;
    }

    /**
     * Builds a fresh form on each call and drops any items of the previous one; this screen
     * registers its key listener with 1, where TimeScreen registers with 2.
     */
    public final void show() {
        form = new ItemListScreen();
        form.setText(Strings.get("Phone Remote Control"));
        form.setCommand(RemoteMenuForm.getBackCommand(app));
        form.setCommand(RemoteMenuForm.getMoreCommand(app));
        form.setListener(listener);
        form.setKeyListener(this, 1);
    }

    /**
     * Chooses the transition argument for showForm: 0 in the dialog state or whenever
     * transitionMode is 1, and otherwise 2 when reopenMenu is set and 1 when it is not.
     */
    public final void updateDisplay() {
        if (RemoteMenuForm.getState(app) == RemoteMenuForm.getDialogState()) {
            RemoteMenuForm.getRemoteControl(app).screen.showForm(form, 0);
        } else {
            if (RemoteControlScreen.reopenMenu) {
                // The flag is consumed here, so only this one display gets the 2 argument.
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

    public final void keyPressed(int key, boolean gameAction) {
        // Presses are forwarded with code 4 and releases with 5; the other arguments pass through
        // unchanged.
        RemoteMenuForm.sendKey(app, key, gameAction, (byte) 4);
    }

    public final void keyReleased(int key, boolean gameAction) {
        RemoteMenuForm.sendKey(app, key, gameAction, (byte) 5);
    }

    public final void buildItems(String[] lines, int lineCount) {
        int count;
        boolean found;
        boolean shuffling;
        boolean repeating;
        found = false;
        shuffling = false;
        repeating = false;
        count = 0;
        // Each build starts from an empty form, so callers must pass every line each time.
        form.clear();
        // A total of 0 or less adds no bar; the position is passed on as given.
        if (progressTotal > 0) {
            form.setFooter(new ProgressBarItem(progressTotal, progressPosition, RemoteMenuForm.getRemoteControl(app).screen));
        }
        // Repeat or shuffle flags alone count as found, so no placeholder is added even if
        // screenMode matches no case.
        if (shuffle == 1) {
            shuffling = true;
            found = true;
        }
        if (repeat == 1) {
            repeating = true;
            found = true;
        }
        // Modes 1, 2 and 3 each set a different one of the first three constructor flags, while
        // repeating and shuffling fill the last two; any other mode adds no header item.
        switch (screenMode) {
            case 1: {
                currentItem = new ImageTextItem(false,
                        false,
                        true,
                        repeating,
                        shuffling);
                form.addItem(currentItem);
                found = true;
            }
            break;
            case 2: {
                currentItem = new ImageTextItem(true,
                        false,
                        false,
                        repeating,
                        shuffling);
                form.addItem(currentItem);
                found = true;
            }
            break;
            case 3: {
                currentItem = new ImageTextItem(false,
                        true,
                        false,
                        repeating,
                        shuffling);
                form.addItem(currentItem);
                found = true;
            }
            break;
        }
        if (found == false) {
            // Empty placeholder when no header item was added.
            form.addItem(new ImageTextItem(""));
        }

        // Only the first lineCount entries are read, so the array may be longer.
        for (int i = 0; i < lineCount; ++i) {
            lineMode = 0;
            fontSize = 0;
            fontStyle = 0;
            if (RemoteMenuForm.stripBoldTag(app, lines, i) == true) fontStyle = Font.STYLE_BOLD;
            // Underline adds to the style; later tags overwrite earlier ones: a small tag gives a
            // small size, and a large tag forces large bold.
            if (RemoteMenuForm.stripUnderlineTag(app, lines, i)) fontStyle |= Font.STYLE_UNDERLINED;
            if (RemoteMenuForm.stripSmallTag(app, lines, i)) fontSize = Font.SIZE_SMALL;
            // Example: a line with bold, underline and large tags ends with size 16 and style 1,
            // so the underline bit set just above is lost.
            if (RemoteMenuForm.stripLargeTag(app, lines, i)) {
                fontSize = Font.SIZE_LARGE;
                fontStyle = Font.STYLE_BOLD;
            }
            if (RemoteMenuForm.stripLeftTag(app, lines, i)) {
                lineMode = 2;
            }
            // A right tag wins over a left tag because it is checked later.
            if (RemoteMenuForm.stripRightTag(app, lines, i)) {
                lineMode = 1;
            }
            // count totals the image-tagged lines in this call, whether or not an icon is loaded.
            if (RemoteMenuForm.stripImageTag(app, lines, i)) {
                imageLine = true;
                ++count;
            } else {
                imageLine = false;
            }
            // A space tag inserts an empty small spacer item ahead of this line's own item.
            if (RemoteMenuForm.stripSpaceTag(app, lines, i)) {
                currentItem = new ImageTextItem("");
                currentItem.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                form.addItem(currentItem);
            }
            // The boolean result is ignored here.
            RemoteMenuForm.stripScaleTag(app, lines, i);
            if (imageLine) {
                if (this.image != null) {
                    // Only the first image-tagged line gets the icon, and its lineMode is forced
                    // to 2 whatever its alignment tags said.
                    if (count == 1) {
                        lineMode = 2;
                        currentItem = new ImageTextItem(lines[i], image);
                        currentItem.setImageAlignX(2);
                        currentItem.setTextAlignX(1);
                        currentItem.setIconOffset(4);
                        imageItem = currentItem;
                    } else {
                        // Relies on count having reached 1 earlier in this same call, which sets
                        // imageItem.
                        imageItem.appendText(lines[i]);
                        // Skipping the rest of the loop keeps appended lines from being styled or
                        // added as separate items.
                        continue;
                    }
                } else {
                    currentItem = new ImageTextItem(lines[i]);
                }
            } else {
                currentItem = new ImageTextItem(lines[i]);
            }
            // Size and style come from the tags found above; a line with no tags, for example,
            // gets plain medium.
            currentItem.setFont(Font.getFont(Font.FACE_MONOSPACE, fontStyle, fontSize));
            currentItem.setLayoutAlign(lineMode);
            form.addItem(currentItem);
        }
    }

    /**
     * The values are only stored; the bar appears on the next buildItems.
     */
    public final void setProgress(int total, int position) {
        progressTotal = total;
        progressPosition = position;
    }

    public final void setMode(int mode) {
        screenMode = mode;
    }

    public final void setShuffle(int value) {
        shuffle = value;
    }

    public final void setRepeat(int value) {
        repeat = value;
    }

    /**
     * Image.createImage throws IllegalArgumentException when the bytes do not decode, which leaves
     * the previous image in place; false clears it, so later builds show image lines as plain
     * text.
     */
    public final void loadImage(boolean hasImage, byte[] data, int offset, int length) {
        if (hasImage) {
            image = Image.createImage(data, offset, length);
        } else {
            image = null;
        }
    }
}
