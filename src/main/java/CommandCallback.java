import javax.microedition.lcdui.Command;

// 用于转发命令到回调方法
public interface CommandCallback
{
  // 命令被选择时调用，作为项目的回调方法
  void commandAction(Command command, FormItem item);
}
