/*
 * Builds a screen holding a title, a subtitle, trimmed text lines and a progress bar read from a
 * "current/duration" time string. It shows the screen with the same transitions and key forwarding
 * as the list screen. show must run before buildTimeScreen or updateDisplay, since it creates the
 * form. Once loadImage has run, every later build puts the title above a subtitle that carries the
 * image; until then, a blank spacer leads a bold title and a plain subtitle.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class TimeScreen implements ToggleListener {
    private RemoteMenuForm  app;
    private RemoteMenuForm listener;
    private ItemListScreen form;
    private ImageTextItem currentItem;
    private Image image;
    /**
     * Set by loadImage and never cleared here, so the image layout persists once chosen.
     */
    private boolean hasImage;

    public TimeScreen(RemoteMenuForm app, RemoteMenuForm listener) {
        this.app = app;
        this.listener = listener;
        this.hasImage = false;
    }

    public final void show() {
        form = new ItemListScreen();
        form.setText(Strings.get("Phone Remote Control"));
        form.setCommand(RemoteMenuForm.getBackCommand(app));
        form.setCommand(RemoteMenuForm.getMoreCommand(app));
        form.setListener(listener);
        // Registers with 2, where ListScreen registers with 1.
        form.setKeyListener(this, 2);
    }

    public final void updateDisplay() {
        // Uses the same transition rule as ListScreen, except that the immediate 0 transition is
        // taken in the title state instead of the dialog state.
        if (RemoteMenuForm.getState(app) == RemoteMenuForm.getTitleState()) {
            RemoteMenuForm.getRemoteControl(app).screen.showForm(form, 0);
        } else if (RemoteControlScreen.reopenMenu) {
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
        RemoteMenuForm.getRemoteControl(app).screen.setBusy(false);
    }

    public final void keyPressed(int key, boolean gameAction) {
        RemoteMenuForm.sendKey(app, key, gameAction, (byte) 4);
    }

    public final void keyReleased(int key, boolean gameAction) {
        RemoteMenuForm.sendKey(app, key, gameAction, (byte) 5);
    }

    public final void buildTimeScreen(String title, String subtitle, String[] lines, int lineCount, String time) {
        int duration;
        int currentTime;
        form.clear();
        if (hasImage == true) {
            currentItem = new ImageTextItem(Strings.get(title));
            currentItem.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            // Here the title is plain and the subtitle bold, the reverse of the layout without an
            // image.
            currentItem.setLayoutAlign(0);
            form.addItem(currentItem);
            currentItem = new ImageTextItem(Strings.get(subtitle), image);
            currentItem.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            currentItem.setImageAlignX(2);
            currentItem.setTextAlignX(1);
            currentItem.setIconOffset(5);
            form.addItem(currentItem);
        } else {
            form.addItem(new ImageTextItem());
            currentItem = new ImageTextItem(Strings.get(title));
            currentItem.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            form.addItem(currentItem);
            currentItem = new ImageTextItem(Strings.get(subtitle));
            currentItem.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            form.addItem(currentItem);
        }
        for (int i = 0; i < lineCount; ++i) {
            // The trimmed text is written back into the caller's array.
            lines[i] = lines[i].trim();
            form.addItem(new ImageTextItem(lines[i]));
        }
        // Time is given as "current/duration", each part as "minutes:seconds"
        if (time.length() > 0) {
            // 3600 is the fallback duration whenever the duration part is absent, cannot be parsed
            // or is zero.
            duration = 3600;
            currentTime = 0;

            // A slash at index 0 counts as absent, so "/3:00" also keeps 3600.
            if (time.indexOf("/") > 0) {
                String durationString;
                String durationMinutes;
                String durationSeconds;
                try {
                    durationString = time.substring(time.indexOf("/") + 1);
                    durationMinutes = durationString.substring(0, durationString.indexOf(":"));
                    durationSeconds = durationString.substring(durationString.indexOf(":") + 1);
                    // Example: "1:30/4:05" gives a duration of 4 * 60 + 5 = 245.
                    duration = Integer.parseInt(durationMinutes.trim()) * 60 + Integer.parseInt(durationSeconds.trim());
                    if (duration == 0) {
                        duration = 3600;
                    }
                } catch (Exception e) {
                    duration = 3600;
                } catch (Error e) {
                    duration = 3600;
                }
            }
            try {
                // Without a slash, indexOf gives -1 and substring throws, so "2:10" gives a
                // current time of 0 against 3600; "1:30/4:05" gives 90.
                String currentString = time.substring(0, time.indexOf("/"));
                String currentMinutes = currentString.substring(0, currentString.indexOf(":"));
                String currentSeconds = currentString.substring(currentString.indexOf(":") + 1);
                currentTime = Integer.parseInt(currentMinutes.trim()) * 60 +
                        Integer.parseInt(currentSeconds.trim());
            } catch (Exception e) {
                currentTime = 0;
            } catch (Error e) {
                currentTime = 0;
            }
            // Reached only for a non-empty time string; an empty one adds no footer.
            form.setFooter(new ProgressBarItem(duration,
                    currentTime,
                    RemoteMenuForm.getRemoteControl(app).screen));
        }
    }

    public final void loadImage(boolean enabled, byte[] data, int offset, int length) {
        // createImage throws IllegalArgumentException if the bytes do not decode, and hasImage
        // then stays as it was.
        this.image = Image.createImage(data, 11, length);
        this.hasImage = true;
    }
}
