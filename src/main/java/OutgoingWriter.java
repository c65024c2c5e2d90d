/*
 * Writes byte arrays from a queue to the client's output stream on its own thread, started in the
 * constructor, so that callers do not block on the connection. Items are taken from the front in
 * order and written and flushed only while the client state is 2; otherwise they are discarded.
 * stop sets the flag under the queue lock and wakes the thread, which then exits without sending
 * what is left.
 */
import java.util.Vector;

// 通过发送消息而不阻塞来处理传出数据
public final class OutgoingWriter implements Runnable
{
  /**
   * Checked at the top of each loop pass; stop sets it while holding the queue lock.
   */
  private boolean stopped; // 是否已请求停止线程
  private Vector queue;
  private BluetoothClient connection; // 指向用于处理消息传递的顶级类

  // 初始化线程并启动它
  public OutgoingWriter(BluetoothClient connection)
  {
    this.connection = connection;
    this.stopped = false;
    this.queue = new Vector();
    new Thread(this).start();
  } 

  // 其线程将消息传递到发件人的方法
  public final void run()
  { 
    //在请求停止之前持续运行
    while (!this.stopped)
    {
      byte[] item = null;
      synchronized (this.queue)
      {
        if (this.queue.size() > 0)
        {
          item = (byte[]) this.queue.elementAt(0);
          this.queue.removeElementAt(0);
        }
        else
        {
          try
          {
            // wait releases the lock until notified; the loop then checks the flag and the queue
            // again.
            this.queue.wait();
          }
          catch (InterruptedException ignored)
          {
          }
        }
      }
      // 如果有消息，请发送
      if (item != null)
      {
        // In any other state the dequeued item is dropped without being sent.
        if (BluetoothClient.readState(this.connection) == 2)
        {
          try
          {
            BluetoothClient.streamOf(this.connection).write(item);
            // 刷新以立即发送数据
            BluetoothClient.streamOf(this.connection).flush();
          }
          catch (Exception e)
          {
            // On a write failure the error is shown, a disconnect is scheduled and the client goes to
            // error state 5; the loop keeps running for later messages.
            BluetoothClient.remoteOf(this.connection).showError("Exception! Can't send data to PC: " + e);
            BluetoothClient.remoteOf(this.connection).scheduleDisconnect(50);
            BluetoothClient.setErrorState(this.connection, 5);
          }
          catch (Error e)
          {
            BluetoothClient.remoteOf(this.connection).showError("Error! Can't send data to PC: " + e);
          }
        }
      }
    }
  }

  // 停止线程
  public final void stop()
  {
    synchronized(this.queue) 
    { 
      this.stopped = true; 
      // Wakes a waiting writer so that it can see the flag and exit.
      this.queue.notify();
    }
  }
}
