/*
 * When the timer task fires, it runs the connection-loss handling for the device and then shows
 * menu 1.
 */
import java.util.TimerTask;

// 处理连接丢失并重新显示菜单的计时器任务
public final class PollTask extends TimerTask
{
  private BluetoothRemoteControl device;

  public PollTask(BluetoothRemoteControl device)
  {
    super();
    this.device = device;
  }

  // 每当TimerTask到期时调用
  public final void run()
  {
    BluetoothRemoteControl.handleConnectionLoss(this.device);
    this.device.showMenu(1);
  }
}
