/*
 * A timer task: if the remote is not initialized, it builds the unsupported form, stores it as the
 * current menu and shows it. Otherwise it calls initUi and ignores any Exception that it throws.
 */
import java.util.TimerTask;

// 计时器任务：未初始化时显示不支持的表单，否则初始化界面
public final class ReconnectTask extends TimerTask
{
  private BluetoothRemoteControl remote;

  public ReconnectTask(BluetoothRemoteControl remote)
  {
    super();
    this.remote = remote;
  }

  // 每当TimerTask到期时调用
  public final void run()
  {
    if(BluetoothRemoteControl.isInitialized(this.remote) == false)
    { //show unsupported form
      BluetoothRemoteControl.setCurrentMenu(this.remote, this.remote.createUnsupportedForm());
      this.remote.screen.showForm(BluetoothRemoteControl.getCurrentMenu(this.remote), 1);
    }
    else
    { //already initialized: set up the UI, ignoring any failure
      try
      {
        this.remote.initUi();
      }
      catch (Exception ignored)
      {
      }
    }
  }
}
