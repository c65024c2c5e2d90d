/*
 * A form list entry that wraps its text through TextWrapper, paints each line over a background
 * strip and carries a value and a checked flag. paint chooses colors by focus: the theme's focus
 * colors when focused, and otherwise its own backColor and normalColor. refresh must run after the
 * width is set, so that the text is laid out again and the height updated.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 带换行文本的列表项
public final class TextListItem extends FormItem
{
  private Object value; // 关联的值
  private boolean checked = false; // 是否选择了项目？
  /**
   * -1 draws white, because Graphics.setColor ignores the high byte.
   */
  private int normalColor = -1; // 非聚焦文本颜色
  /**
   * When set to null, paint skips the background fill and draws only the text.
   */
  private Integer backColor = new Integer(0x000000); // 非聚焦背景色

  private TextWrapper lines = new TextWrapper(); // 处理缠绕

  private boolean focused = false; // 项目是否被聚焦

  // 使用默认字体和文本初始化列表项
  public TextListItem()
  {
    super();
  }

  // 使用文本、自定义值和选择状态初始化列表项
  public TextListItem(String text, Object value, boolean checked)
  {
    super();
    this.lines.setText(text);
    this.value = value;
    this.checked = checked;
  }

  public final void paint(Graphics g)
  {
    Vector v;
    Integer cntColor = null;
    int colorToUse = 0x000000;

    if (this.focused == false)
    { // not focused: use own colors
      cntColor = backColor;
      colorToUse = this.normalColor;
    }
    else
    { // focused: use the theme's focus colors
      cntColor = Theme.focusedBackColor;

      colorToUse = Theme.focusedTextColor;
    }
    v = this.lines.getLines();
    int h = this.lines.getLineHeight();
    g.setFont(this.lines.getFont());
    // Each line gets its own strip at y = 1 + i × line height, so the strips stack without gaps.
    for (int i = 0; i < v.size(); i++)
    {
      String s = (String) v.elementAt(i);
      if (cntColor != null)
      {
        g.setColor(cntColor);
        // The strip is 5 pixels narrower than the item and one line tall.
        g.fillRect(1, 1 + i*h, this.getWidth2()-5, h);
      }
      g.setColor(colorToUse);
      g.drawString(s, 2, 1 + i*h, Graphics.LEFT | Graphics.TOP);
    }
  }

  // 按当前宽度重新换行并更新高度
  public final void refresh()
  {
    // set width
    int w = this.getWidth2();
    this.setX(w);
    // Wraps the text to the current width before the height is read from it.
    this.lines.layout(w, false);
    // Height becomes the wrapped text height, but at least getY(); for example, two 14-pixel lines
    // give 28, which is raised to 30 if getY() is 30.
    this.setHeight(this.lines.getTextHeight());
    // Take minimum height
    if (this.getY() > this.getHeight2())
    { 
      this.setHeight(this.getY());
    }
  }

  // 返回与该列表项关联的值
  public final Object getValue()
  {
    return this.value;
  }

  public final void setFont(Font font)
  {
    this.lines.setFont(font);
  }

  public final void setFocused(boolean focused)
  {
    this.focused = focused;
  }

  public final boolean isChecked()
  {
    return this.checked;
  }

  public final void setChecked(boolean checked)
  {
    this.checked = checked;
  }

  // 非聚焦时的背景色
  public final void setBackColor(Integer backColor)
  {
    this.backColor = backColor;
  }

  // 非聚焦时的文本颜色
  public final void setNormalColor(int normalColor)
  {
    this.normalColor = normalColor;
  }
}
