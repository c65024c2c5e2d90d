import java.util.TimerTask;

public final class RefreshTask extends TimerTask {
	private BluetoothRemoteControl owner;

	public RefreshTask(BluetoothRemoteControl owner) {
		this.owner = owner;
	}
	
	/**
	 * Each timer tick checks the connection of the owner's remote control screen.
	 */
	public final void run() {
		RemoteControlScreen form = BluetoothRemoteControl.getRemoteController(owner);
		form.checkConnection();
	}
}
