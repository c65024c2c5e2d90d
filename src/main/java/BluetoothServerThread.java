/*
 * Runs a Bluetooth serial-port server on its own thread, started by the constructor. The thread
 * makes the device discoverable, opens a notifier advertising a fixed service UUID, reports setup
 * success to the remote control, then hands it each accepted connection until stopped. shutdown
 * sets the flag, closes the notifier and waits for the thread to end.
 */
import java.io.IOException;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

final class BluetoothServerThread implements Runnable
{
	/**
	 * The false argument selects the full 128-bit UUID form.
	 */
	private static final UUID	serviceUuid = new UUID(
											        "7771FDC2FDDF4c9bAFFC98BCD91BF93B",
											        false
) ;
	private BluetoothRemoteControl		remoteControl ;
	private LocalDevice			localDevice ;
	private StreamConnectionNotifier	notifier ;
	/**
	 * Volatile so the server thread sees the flag set by shutdown on another thread.
	 */
	private volatile boolean		stopped ;
	private Thread				thread ;

	BluetoothServerThread(BluetoothRemoteControl remoteControl)
	{
		super() ;
		this.remoteControl = remoteControl ;
		thread = new Thread(this) ;
		thread.start() ;
	}

	public final void run()
	{
		boolean	initialized = false ;
		try
		{ // Open a connection and advertise.
			localDevice = LocalDevice.getLocalDevice() ;
			localDevice.setDiscoverable(
				DiscoveryAgent.GIAC
) ;
			StringBuffer	connectionUrl = new StringBuffer("btspp://"
) ;
			connectionUrl.append("localhost").append(':').append(
				serviceUuid.toString()
) ;
			connectionUrl.append(
				";name=Bluetooth RC Server"
) ;
			connectionUrl.append(
				";authenticate=true;authorize=true"
) ;
			notifier = (StreamConnectionNotifier)Connector.open(
				connectionUrl.toString()
) ;
			initialized = true ;
		} catch (Exception e)
		{ // Bluetooth is not available.
			System.err.println("Can't initialize bluetooth: " + e
) ;
		}
		// Called on success and failure alike; the flag tells which.
		remoteControl.showInitError(initialized) ;
		if (!initialized)
		{
			return ;
		}
		while (!stopped)
		{
			StreamConnection	connection ;
			try
			{ // Connect with client devices for as long as we are not stopped.
				connection = notifier.acceptAndOpen() ;
			} catch (IOException e)
			{
				// A failed accept just retries, so once shutdown closes the notifier the loop
				// re-checks stopped and exits.
				continue ;
			}
			remoteControl.attachStream(connection
) ;
		}
	}

	final void shutdown()
	{
		stopped = true ;
		// Still null if setup failed before the notifier opened.
		if (notifier != null)
		{
			try
			{
				((Connection)notifier).close() ;
			} catch (IOException e) { }
		}
		try
		{
			thread.join() ;
		} catch (InterruptedException ex) { }
	}
}
