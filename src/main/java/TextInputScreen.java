/*
 * Edits an ImageTextItem's text in a full-screen box that starts from the item's text, length
 * limit and echo mode. Its one command writes the entered string back to the item.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class TextInputScreen extends TextBox implements
        CommandListener {

    public TextInputScreen(ImageTextItem source) {
        super("", source.getText(), source.getMaxLength(), source.getEchoMode());
        this.parent = source;
        addCommand(new Command(Strings.get("Ok"), Command.BACK, 1));
        setCommandListener(this);
    }

    /**
     * Any command copies the text back. This method does not change the current display itself.
     */
    public final void commandAction(Command command, Displayable screen) {
        this.parent.setText(getString());
    }
    private ImageTextItem parent;
}
