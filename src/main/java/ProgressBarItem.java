/*
 * Draws a horizontal progress bar with elapsed and remaining time beneath it. The position and
 * total, in seconds, are given in the constructor, and setWidth must be called before painting
 * because the bar scales to that width.
 */
import javax.microedition.lcdui.Graphics;

// 表单内的进度条
public final class ProgressBarItem extends FormItem
{
  private int total = 0;
  private int position = 0;
  private int height = 0;
  private int width2 = 0;

  // 初始化进度条（忽略主题参数）
  public ProgressBarItem(int total, int position, Theme theme)
  {
    super();
    this.total = total;
    this.position = position;
  }

  public final void refresh()
  {
  }

  public final void setWidth(int value)
  {
    this.width2 = value;
  }

  public final void setHeight(int value)
  {
    this.height = value;
  }

  public final int getHeight2()
  {
    return this.height;
  }

  // 绘制的值
  public final void paint(Graphics g)
  {
    // A zero or negative total draws nothing, not even the labels.
    if(this.total <= 0) return; // 不要因被0除而爆掉您！ 
    int barHeight = Theme.smallFont.getHeight() + 2;
    // Capped at 17 pixels so that very large fonts do not make a tall bar.
    if (barHeight > 17)
    { //limit height if having huge font
      barHeight = 17;
    }
    g.setColor(Theme.progressBackColor); //背景
    g.fillRect(3, 0, width2-6, barHeight);
    g.setColor(Theme.progressForeColor); //内部区域
    g.fillRect(4, 1, width2-6-2, barHeight-2);
    // The scale is kept in thousandths to stay in integer arithmetic. For example, width2 206 with
    // total 300 gives num = 666, and position 150 then gives len = 99.
    int num = (width2-6)*1000/total;
    try {
      Theme.progressGradient.getRGB(Theme.rgbBuffer, 0, Theme.progressGradient.getWidth(), 0, 0, Theme.progressGradient.getWidth(), Theme.progressGradient.getHeight());
      // Draws one line per inner row, each colored from successive gradient pixels; any exception
      // or error while reading the gradient only skips the fill.
      for(int n=0; n < barHeight-2; n++)
      {
        int len = ((num*this.position)/1000);
        if (len < 4)
        {
          // The line ends at x = len from x = 4, so a length of at least 4 keeps a sliver visible
          // at tiny positions.
          len = 4; //enforce visible, minimum bar position in case of large screen
        }
        g.setColor(Theme.rgbBuffer[n] & 0xffffff);
        g.drawLine(4, n+1, len, n+1);
      }
    }
    catch(Exception ignored) { }
    catch(Error ignored) { }
    // 绘制数字
    g.setFont(Theme.smallFont);
    g.setColor(Theme.progressForeColor);
    g.drawString(formatTime(this.position), 3, barHeight + 3, Graphics.LEFT | Graphics.TOP);
    // position minus total is negative while the bar is unfinished; for example, 150 of 300 shows
    // "2:30" on the left and "-2:30" on the right.
    g.drawString(formatTime(this.position-this.total), this.width2 - 3, barHeight + 3, Graphics.RIGHT | Graphics.TOP);
  }

  // 将秒数转换为有意义的文本(xx:xx)
  private static String formatTime(int seconds)
  {
    boolean negative = false;
    if (seconds < 0)
    {
      negative = true;
      seconds = -seconds;
    }
    // For example, 125 gives "2:05" and -65 gives "-1:05"; minutes are not capped or padded.
    int remeainingSeconds = (seconds % 60);
    int minutes = (seconds / 60);
    // Pad the seconds to two digits
    String secondsStr = Integer.toString(remeainingSeconds);
    if (secondsStr.length() == 1)
    {
      secondsStr = "0" + secondsStr;
    }
    return (negative ? "-" + Integer.toString(minutes) + ":" + secondsStr : Integer.toString(minutes) + ":" + secondsStr);
  }
}
