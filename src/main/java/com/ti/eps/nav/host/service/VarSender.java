/*
 * Sends a list of device files to one remote address over a navstack socket, one file after
 * another. Each file goes out as a 15-byte request packet. The sending thread then blocks on this
 * object's monitor until another thread calls gotReadyForData or ten seconds pass. After that the
 * file's data block goes out as DATA packets. An error on any file ends the run and is logged, so
 * the files after it are not sent.
 */
package com.ti.eps.nav.host.service;

import com.zendazo.navstack.NavstackPacket;
import com.zendazo.navstack.NavstackSocket;
import com.zendazo.navstack.NavstackSocketAddress;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.calc.ti83Plus.Ti83PlusDeviceFile;
import com.ti.eps.calc.z80.Z80Utils;
import com.ti.eps.nav.host.DebugUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.SocketException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VarSender implements Runnable
{

   private static final Logger log = Logger.getLogger("VarSender");

   /** length of RQST_TO_SEND_VAR packet in bytes */
   private static final int RQST_TO_SEND_VAR_PKT_LEN = 15;

   private final NavstackSocketAddress addr;
   private final NavstackSocket sock;
   private final DeviceFile[] vars;
   private boolean shouldStop;
   /**
    * Set by gotReadyForData and cleared before each request is sent; guarded by this object's
    * monitor.
    */
   private boolean ready;

   protected VarSender(NavstackSocketAddress addr, NavstackSocket sock,
             DeviceFile[] vars)
   {
      this.sock = sock;
      this.addr = addr;
      this.vars = vars;
   }

   /**
    * Files are sent in array order, and each one finishes its handshake before the next request
    * starts.
    */
   public void run()
   {
      log(Level.FINER, "sending var");
      try
      {
         for (int i = 0; i < vars.length; ++i)
            sendItem(vars[i]);
      }
      catch (Exception e)
      {
         log(Level.SEVERE, "error sending var", e);
      }
   }

   private void sendItem(DeviceFile item)
      throws SocketException, IOException
   {
      sendRqstToSend(item);
      synchronized (this)
      {
         try
         {
            log(Level.FINER, "sleeping max 10 seconds for a RDY_FOR_DATA");
            // The wait happens once, not in a loop. Any wake-up or the timeout falls through to
            // the ready check below.
            wait(10000);
         }
         catch (InterruptedException e)
         {
            log(Level.SEVERE, "interrupted", e);
            throw new RuntimeException(e);
         }
      }
      // A false flag here means no RDY_FOR_DATA arrived for this file's request, and the
      // RuntimeException ends the whole run.
      if (!ready)
         throw new RuntimeException(
            "timed out awaiting RDY_FOR_DATA:" + addr);
      sendData(item);
   }

   /**
    * Layout: [0]=3, [1]=data type, [2..9]=name, [10]=0, [11..12]=block size, [13]=archive flag,
    * [14]=version. A name of 10 bytes keeps only its first 8; a 3-byte name leaves bytes 5..9 at
    * zero.
    */
   protected byte[] prepareRqstToSendPacket(DeviceFile dvar)
   {
      log.finer("Preparing REQ_TO_SEND_VAR packet");

      byte[] data = new byte[RQST_TO_SEND_VAR_PKT_LEN];

      // command byte
      int pos = 0;
      data[pos++] = 3;

      // put variable data type in packet
      data[pos++] = dvar.getDataType().getValue();

      // variable name, at most 8 bytes
      byte[] x = dvar.getName().toBytes();
      if (x.length > 0)
         System.arraycopy(x, 0, data, pos, Math.min(8, x.length));
      // The offset always moves by 8 bytes, so the later fields keep fixed positions whatever the
      // name length.
      pos += 8;

      // left blank
      data[pos++] = 0;

      // copy var size (2 bytes)
      byte[] b = new byte[2];
      // Z80Utils sets the byte order of the two size bytes.
      Z80Utils.toByteArray(dvar.getDatablockSize(), b);
      data[pos++] = b[0];
      data[pos++] = b[1];

      // set archive status
      if (dvar.isArchived())
         data[pos++] = 1;
      else
         data[pos++] = 0;

      // version
      if (dvar instanceof Ti83PlusDeviceFile)
      {
         // For other file types this last byte stays at 0.
         data[pos] = ((Ti83PlusDeviceFile) dvar).getVersion();
      }

      return data;
   }

   private void sendRqstToSend(DeviceFile item)
      throws IOException, SocketException
   {
      byte[] data = prepareRqstToSendPacket(item);
      NavstackPacket p = new NavstackPacket(data, addr);
      if (log.isLoggable(Level.FINER))
         DebugUtils.debugPacket(log, sock.getLocalAddress(), p);

      // make sure we clear this bit
      ready = false;

      // The flag is cleared before sending, so a fast reply to this request is not erased
      // afterwards.
      sock.send(p);
   }

   private void sendData(DeviceFile item)
      throws SocketException, IOException
   {
      log(Level.FINER, "sending DATA(s)");
      // Each packet carries command byte 5 plus up to 198 data bytes. A 500-byte block goes out as
      // packets of 199, 199 and 105 bytes. An empty block sends no DATA packet at all.
      byte[] pdata = new byte[199];
      int nread;
      byte[] blk = item.getDatablock();
      ByteArrayInputStream in = new ByteArrayInputStream(blk);
      while ((nread = in.read(pdata, 1, pdata.length - 1)) != -1)
      {
         // DATA command byte
         pdata[0] = 5;
         sendChunck(pdata, nread + 1);
      }
      in.close();
      log(Level.FINER, "done sending data");
   }

   private void sendChunck(byte[] b, int len)
      throws SocketException
   {
      NavstackPacket p = new NavstackPacket(b, 0, len, addr);
      sock.send(p);
   }

   public NavstackSocketAddress getSocketAddress()
   {
      return addr;
   }

   /**
    * Called from outside the sending thread. Setting the flag and notifying under the same lock
    * releases the wait in sendItem.
    */
   public synchronized void gotReadyForData()
   {
      log(Level.FINER, "got woken up... sending");
      ready = true;
      notifyAll();
      log(Level.FINER, "notified");
   }

   public synchronized boolean shouldStop()
   {
      return shouldStop;
   }

   public synchronized void stop()
   {
      shouldStop = true;
   }

   private static final MessageFormat LOGFMT =
      new MessageFormat("[{0}] {1}");

   private void log(Level l, String msg)
   {
      log(l, msg, null);
   }

   private void log(Level l, String msg, Throwable t)
   {
      // Messages are prefixed with the remote address, for example "[addr] sending var".
      if (log.isLoggable(l))
         log.log(l, LOGFMT.format(
            new String[]
            { addr.getAddress().toString(), msg }), t);
   }
}
