import java.util.TimerTask;

public final class RefreshTask extends TimerTask {
	private BluetoothRemoteControl owner;

	public RefreshTask(BluetoothRemoteControl owner) {
		this.owner = owner;
	}
	
	/**
	 * Each timer tick refreshes the form obtained through the owner.
	 */
	public final void run() {
		RemoteMenuForm form = BluetoothRemoteControl.getRemoteController(owner);
		form.refresh();
	}
}
