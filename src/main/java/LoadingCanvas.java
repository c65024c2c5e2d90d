/*
 * Paints a white screen with an optional icon and title centred as one row. Below them is a
 * "Loading" line whose trailing dots cycle from none to three, one step per paint. The setters
 * only store their values, which appear on the next paint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingCanvas extends Canvas {
    /**
     * Counts paints; frame % 4 gives the number of dots, so the sixth frame value shows two.
     */
    private int frame;
    private Font loadingFont;
    private Font titleFont;
    private Image icon;
    private String title;

    public LoadingCanvas() {
        frame = 0;
        loadingFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);
        titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        icon = null;
    }

    public final void paint(Graphics graphics) {
        int width = getWidth();
        int height = getHeight();
        // setColor uses only the low 24 bits, so -1 fills the screen white and 0 draws in black.
        graphics.setColor(-1);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(0);
        String text = "Loading";
        // The width is measured before the dots are appended, so the line's left edge stays put as
        // the dots grow.
        int textHalfWidth = this.loadingFont.stringWidth(text) / 2;
        int titleHalfWidth = 0;
        int iconOffset = 0;
        int iconHeight = 0;
        if (this.icon != null) {
            // With a title, the icon sits to its left with a 4-pixel gap; without one, the offset
            // below becomes half the icon width, so the icon alone is centred.
            iconOffset = this.icon.getWidth() + 4;
            iconHeight = this.icon.getHeight();
        }

        if (this.title != null) {
            titleHalfWidth = this.titleFont.stringWidth(this.title) / 2;
        } else if (this.icon != null) {
            iconOffset = this.icon.getWidth() / 2;
        }

        int fontHeight = this.titleFont.getHeight();
        int titleHeight = fontHeight;
        int rowHeight = fontHeight;
        // The row is as tall as the taller of the title font and the icon, and the title is
        // centred vertically on it.
        if (fontHeight < iconHeight) {
            rowHeight = iconHeight;
        }

        // Animate up to three trailing dots
        for (int dot = 0; dot < this.frame % 4; ++dot) {
            text = text + ".";
        }

        ++this.frame;
        // Example: height 320, a title font 16 high and an icon 24 high give a row of 24; the icon
        // spans 136 to 160 and the title starts at 140, so both are centred at 148, just above the
        // text at 160.
        if (this.icon != null) {
            graphics.drawImage(this.icon,
                    width / 2 - titleHalfWidth - iconOffset,
                    height / 2 - rowHeight,
                    Graphics.TOP | Graphics.LEFT);
        }

        if (this.title != null) {
            graphics.setFont(this.titleFont);
            // Example: width 240, a title half-width of 50 and an icon 20 wide put the title at x
            // 70 and the icon at 46.
            graphics.drawString(this.title,
                    width / 2 - titleHalfWidth,
                    (height / 2) - (rowHeight / 2) - (titleHeight / 2),
                    Graphics.TOP | Graphics.LEFT);
        }

        graphics.setFont(this.loadingFont);
        graphics.drawString(text, width / 2 - textHalfWidth, height / 2, Graphics.TOP | Graphics.LEFT);
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setIcon(Image icon) {
        this.icon = icon;
    }
}
