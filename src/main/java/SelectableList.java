/*
 * Renders a vertical list of TextListItem rows, each with a check column on the left whose size
 * comes from the unselected image, or 10 by 10 pixels when there is none. A focus index moved by
 * keys or touch picks the row; applySelection checks it, toggling it in multi-select mode or
 * making it the only checked row otherwise, and fireCommand is then called. refresh lays out the
 * rows and sums their heights, paint draws them stacked in the same order, and handleTouch walks
 * the same heights to map a y position back to a row. getSelectedItems returns the checked rows in
 * list order.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectableList extends FormItem
{
    private boolean multiSelect;
    private Font font;
    private int index;
    private Integer startSelection;
    private Integer endSelection;
    private boolean focused;
    private Vector items;
    private Image selectedImage;
    private Image unselectedImage;
    /**
     * Width of the check column; row content is laid out and painted to its right.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * -1 or items.size() mean no row has focus; the focus parks there when UP or DOWN moves past
     * either end.
     */
    private int itemIndex;

    public final void addItem(TextListItem item)
    {
        item.setNormalColor(0);
        item.setFont(font);
        item.setBackColor(null);
        items.addElement(item);
        // The index stored in the item is its position at the moment it is added.
        item.setIndex((items.size() - 1));
    }

    public final void paint(Graphics canvas)
    {
        int y = 0;
        for (int i = 0; i < items.size(); ++i)
        {
            TextListItem item = (TextListItem) items.elementAt(i);
            int itemX = 0;
            int itemY = y;
            // Content begins after the check column, whether or not an image is drawn in it.
            int startX = itemWidth;
            if (item.isChecked())
            {
                if (selectedImage != null)
                    canvas.drawImage(selectedImage, itemX,itemY, Graphics.TOP | Graphics.LEFT);
                else
                {
                    canvas.setColor(65280);
                    // With no selected image, a checked row gets a filled rounded rectangle inset
                    // 2 pixels on each side of the check cell.
                    canvas.fillRoundRect(itemX + 2, itemY + 2, itemWidth - 4, itemHeight - 4, 10, 10);
                }
            }
            else
            if (unselectedImage != null)
                canvas.drawImage(unselectedImage, itemX,itemY, Graphics.TOP | Graphics.LEFT);

            // The item paints at its own origin, and the reverse translate after it keeps the next
            // row's coordinates correct.
            canvas.translate(startX, itemY);
            // Focus is set only for the paint call and is cleared right after it.
            if (itemIndex == i)
                item.setFocused(true);
            item.paint(canvas);
            if (itemIndex == i)
                item.setFocused(false);

            canvas.translate(-startX, -itemY);
            y += item.getHeight2();
        }
    }

    public final void refresh()
    {
        int width = getWidth2();
        setX(width);
        int height = 0;
        for (int i = 0; i < items.size(); ++i)
        {
            FormItem item = (FormItem) items.elementAt(i);
            // Rows get the width left after the check column.
            item.setWidth((width - itemWidth));
            item.setY(itemHeight);
            item.refresh();
            height += item.getHeight2();
        }
        // The height is the sum of the row heights, raised to getY() when that is larger, so Y
        // acts as a minimum height here.
        setHeight(height);
        if (getY() > getHeight2())
            setHeight(getY());
    }

    public final boolean handleTouch(int x, int y)
    {
        boolean selected = false;
        int elementPosition = 0;
        int boundary = 0;
        for (int i = 0; i < items.size(); ++i)
        {
            TextListItem item = (TextListItem) items.elementAt(i);
            boundary += item.getHeight2();
            // Example: with two rows 20 pixels high and y = 30, the first boundary of 20 is below
            // 30 and the second of 40 is not, so row 1 is chosen; y = 20 picks row 0, and a y past
            // 40 picks nothing.
            if (boundary >= y)
            {
                elementPosition = i;
                selected = true;
                break;
            }
        }

        if (selected)
        {
            itemIndex = elementPosition;
            applySelection();
            fireCommand();
        }
        // x is not used, and the touch is reported as handled even when it lands past the last
        // row.
        return true;
    }

    public final boolean handleKey(int keycode)
    {
        switch (keycode)
        {
            case Canvas.DOWN:
                if (itemIndex < items.size() - 1)
                    ++itemIndex;
                else
                {
                    // Moving past the end parks the focus at items.size() and returns false; a
                    // later UP brings it back to the last row, since itemIndex > 0.
                    itemIndex = items.size();
                    return false;
                }
                break;
            case Canvas.UP:
                if (itemIndex > 0)
                    --itemIndex;
                else
                {
                    // Likewise the focus parks at -1 above the first row, and a later DOWN moves
                    // it to row 0.
                    itemIndex = -1;
                    return false;
                }
                break;
            case Canvas.FIRE:
                if (itemIndex >= 0 && itemIndex < items.size())
                {
                    applySelection();
                }
                // fireCommand runs even when no row has focus; only the checking is guarded.
                fireCommand();
        }
        return true;
    }

    private void applySelection()
    {
        if (itemIndex >= 0 && itemIndex < items.size())
        {
            TextListItem item = (TextListItem) items.elementAt(itemIndex);
            if (multiSelect)
            {
                item.setChecked(!item.isChecked());
            }
            else
            {
                // In single-select mode a checked row stays checked, so once any row has been
                // chosen one row always remains selected.
                if (item.isChecked())
                    return;
                item.setChecked(true);
                for (int i = 0; i < itemIndex; ++i)
                {
                    ((TextListItem) items.elementAt(i)).setChecked(false);
                }
                for (int i = itemIndex + 1; i < items.size(); ++i)
                {
                    ((TextListItem) items.elementAt(i)).setChecked(false);
                }
            }

        }
    }

    public final void setMultiSelect(boolean multiSelect)
    {
        this.multiSelect = multiSelect;
    }

    public final Vector getSelectedItems()
    {
        Vector selectedItems = new Vector();
        for (int i = 0; i < items.size(); ++i)
        {
            TextListItem item = (TextListItem) items.elementAt(i);
            if (item.isChecked())
                selectedItems.addElement(item);
        }

        return selectedItems;
    }

    public final boolean hasCommand()
    {
        return true;
    }

    public final void setItemImage(Image img)
    {
        this.unselectedImage = img;
        if (img != null)
        {
            // The column size follows the unselected image; a null image keeps the previous size,
            // and setSelectedImage never changes it.
            itemWidth = img.getWidth();
            itemHeight = img.getHeight();
        }
    }

    public final void setSelectedImage(Image img)
    {
        this.selectedImage = img;
    }

    public SelectableList()
    {
        this.multiSelect = false;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.index = 0;
        this.startSelection = null;
        this.endSelection = null;
        this.focused = false;
        this.items = new Vector();
        this.selectedImage = null;
        this.unselectedImage = null;
        this.itemWidth = 10;
        this.itemHeight = 10;
        // Starts with no row focused.
        this.itemIndex = -1;
    }
}
