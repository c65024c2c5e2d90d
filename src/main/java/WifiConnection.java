/*
 * Runs a socket link to the PC on its own thread. start checks that an address is configured, and
 * run connects using the stored address and port. It then loops reading length-prefixed chunks,
 * acknowledging each and reassembling them into packets that go to the owner's dispatchData. send
 * writes from any thread under a lock, and stop clears running and closes the streams to end the
 * loop.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;

final class WifiConnection implements Runnable {
	private BluetoothRemoteControl owner;
	private RecordStorage settings;
	/**
	 * Volatile because stop runs on a different thread from the reader loop that polls it.
	 */
	private volatile boolean running;
	
	private StreamConnection connection = null;
	private OutputStream output = null;
	private InputStream input = null;
	
	/**
	 * Bytes of an incomplete packet carried between chunks; pendingSize, local to run, counts how
	 * many are valid.
	 */
	private byte[] pending;
	private Thread thread;
	private Object lock = new Object();
	
	WifiConnection(BluetoothRemoteControl owner, RecordStorage settings) {
		this.owner = owner;
		this.settings = settings;
		
		this.running = false;
	}
	
	public final void run() {
		if (!connect()) return;		
		
		int readCount 		= 0;
		int packetSize 		= 0;
		ByteArrayOutputStream receive 	    = new ByteArrayOutputStream();
		ByteArrayOutputStream combinedData = new ByteArrayOutputStream();
		byte[] buffer 			= new byte[4096];		

		int pendingSize = 0;
		int data=0;
		
		while(running) {
			try {
				//prepend pending data from last time (incomplete packets)
				combinedData.reset();
				if (pendingSize > 0) {
					combinedData.write(pending, 0, pendingSize);
				}
	
				boolean doRead = true;
				packetSize = 0;
				receive.reset(); 
				// Reads until a whole chunk has arrived: its first two bytes give the length of
				// the rest, and the chunk is done when receive holds that many bytes after them.
				while(doRead) {
					readCount = input.available();
					// Asks for at least one byte so read waits when nothing is available, and
					// never more than the buffer holds.
					if (readCount <= 0) readCount = 1;
					
					if (readCount > 4096) readCount = 4096;
	
					readCount = input.read(buffer, 0, readCount);
					// End of stream: the reader ends, and the keep-alive check drops the link.
					if (readCount < 0) throw new IOException("Connection closed");
					
					
					if (readCount > 0) {
						receive.write(buffer, 0, readCount); 
						
						if ((packetSize==0) && (receive.size() >= 2)) {
							packetSize = RemoteMenuForm.readLength(receive.toByteArray(), 0);
						}
						
						if (packetSize == (receive.size() - 2)) {
							//send received confirmation...
							send(new byte[] {0x03, 0x01, 0x00, 0x00});
							doRead = false;					
						}
					}
					
				}		
			} catch (IOException e) {
				break;
			} 
			 catch (Exception e) {
				String msg = "Please restart! WiFi Exception Receive 1: ";
				msg += e.toString();
				
				owner.showMessage(msg);
				break;
			}
			 catch (java.lang.Error e) {
			}
			
			try {
				if (readCount > 0) {
					byte[] xx = receive.toByteArray();
					// Drops the two-byte chunk prefix and appends the contents behind any pending
					// bytes.
					combinedData.write(xx, 2, xx.length - 2);
						
					pending = combinedData.toByteArray();
					
					packetSize = xx.length - 2;
					
					if (pendingSize + packetSize < 4 ) {
						//transferring, need more data
						pendingSize += packetSize;				
					} else {
						
						boolean aPacketFound = true;
						while (aPacketFound && (pendingSize + packetSize >= 4) && running) {
							
							// In the reassembled data each packet has a four-byte header with its
							// length field at offset 2, so a full packet is len+4 bytes. With 10
							// bytes buffered, len 6 dispatches one packet and leaves 0, while len
							// 20 keeps all 10 pending.
							int len = RemoteMenuForm.readLength(pending, 2);
							
							if (len > ((pendingSize + packetSize) - 4)) {
								//not enough data for this packet yet
								aPacketFound = false;
								pendingSize += packetSize;
							} else {
								data = 1;
							}
							if (running && (data>0)) {			
								int rxLen = len + 4;
								// Hands off the packet, then keeps the bytes beyond rxLen in
								// pending as the start of the next one.
								owner.dispatchData(pending, rxLen);
								data = 0;
								pendingSize += packetSize - rxLen;
								packetSize = 0;
								readCount = 0;
								System.arraycopy(pending, rxLen, pending, 0, pendingSize);
							}
						}
					}
				}
			} catch (Exception e) {
				owner.showMessage("Please restart! WiFi Receive Exception 2: " + e.toString());
				break;
			} catch (Error e) {
				String msg = "Please restart! WiFi Receive Error 3: ";
				msg += e.toString(); 
				
				owner.showMessage(msg);
				break;
			}
			
		}		
	}
	public final boolean isRunning() { return running; }
	
	public final void send(byte[] data) {
		synchronized (lock) {
			try {
				this.output.write(data);
				this.output.flush();
			} catch (Exception e) {
			}

		}
	}	
	
	public final void start() {
		// Seven characters is the shortest dotted IPv4 address, such as 1.1.1.1.
		if (settings.readString("BRCIPAdress").length() >= 7) {
			thread = new Thread(this);
			thread.start();
		} else {
			owner.showMessage("Please set the PC IP address in the settings menu!");
		}
	}
	public final void stop() {
		try {
			running = false;
			input.close(); 
			output.close();
			connection.close();
		} catch (Exception e) {}
	}

	private boolean connect() {
		boolean connected = false;
		try {
			// running stays false until both streams are open, and owner.startRemote is called
			// only after that.
			running = false;

			String ip = settings.readString("BRCIPAdress");
			
			String port = settings.readString("BRCPort");

			String url = "socket://"+ip+":"+port;
			

			connection = (StreamConnection)Connector.open(url);
			output
				= ((OutputConnection)connection).openOutputStream();
    
			input = ((InputConnection)connection).openInputStream();

			running    = true;
			owner.startRemote();
			connected = true;
			
		} catch (IllegalArgumentException e) {
			owner.showMessage("IllegalArgumentException: "+e.toString());

		} catch (ConnectionNotFoundException e) {
			owner.showMessage("Failed to connect over WiFi!");
			
		} catch (IOException e) {
			owner.showMessage("IOException: "+e.toString());
			// A stream that failed to open leaves the connection opened before it.
			try {
				connection.close();
				output.close();
			} catch (Exception ex) {}

		} catch (SecurityException e) {
			owner.showMessage("SecurityException: "+e.toString());

		}
		return connected;
	}	    
	
}
