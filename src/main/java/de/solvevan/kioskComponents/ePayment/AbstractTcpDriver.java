package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.LicenseException;
import de.solvevan.kioskComponents.ePayment.exception.TimeoutException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * This class implements a TCP device driver. The communication is implemented using sockets. This class should only be used, if you
 * want to send data to a device which receives data by using sockets over TCP/IP.
 */
public abstract class AbstractTcpDriver extends AbstractDriver
{
   ///////////////////////////////////////// FIELDS /////////////////////////////////////////
   private static int RETRY_DELAY = 50;

   protected Socket socket = null;
   private OutputStream outputStream = null;
   protected InputStream inputStream = null;
   
   private String host = null;
   /**
    * host stays null until the first successful connect, which marks "never opened" for sendBytes
    * and checkConnection.
    */
   private int port = 20007;

   ////////////////////////////////////////// CTOR ///////////////////////////////////////////
   protected AbstractTcpDriver(DeviceConfiguration config, TerminalConnection sharedAccess) throws ConfigException, LicenseException
   {
      super(config, sharedAccess);
      // -1 selects the configuration's ISO layer timeout.
      setResponseTimeout(-1);
   }

   ////////////////////////////////////////// PUBLIC /////////////////////////////////////////

   @Override
   public final void openConnection() throws CommunicationException, ConfigException
   {
      connectSocket(this.getConfig().getLanIPLocal(), this.getConfig().getLanPortLocal());
   }
   
   private synchronized void connectSocket(String host, int port) throws CommunicationException
   {
      // An existing socket is closed before the new one replaces the reference.
      if (this.socket != null)
      {
         closeConnection();
      }
      try
      {
         Log.debug("\t-->TCP: open("+host+":"+port+")");
         
         this.socket = new Socket(host, port);
         this.inputStream = this.socket.getInputStream();
         this.outputStream = this.socket.getOutputStream();
         
         // Recorded only after the socket and streams exist, so a reconnect reuses the last
         // endpoint that worked.
         this.host = host;
         this.port = port;
         
         String device = "EFT";
         // The device name is used only for the log line. A ConfigException leaves the fallback
         // "EFT".
         try{
            device = getConfig().getDevice();
         }
         catch(ConfigException x) {}
         
         Log.debug("\t\tePay:" + this.socket.getLocalAddress() +":"+ this.socket.getLocalPort() + " --> " + device + ":" + this.socket.getInetAddress() +":"+ this.socket.getPort() + " established");
      }
      catch (IOException ex)
      {
         throw new CommunicationException(13, ex.toString());
      }
   }

   @Override
   public final synchronized void closeConnection()
   {
      try
      {
         if (this.socket != null)
         {
            Log.debug("\t-->TCP: close()");
            this.socket.close();
         }
      }
      catch (IOException ex)
      {
         Log.error(ex);
      }
      finally
      {
         // Cleared even when close throws, so the next send reconnects instead of writing to it.
         this.socket = null;
      }
   }

   /**
    * Sends a block of data.
    */
   @Override
   public synchronized void sendData(short[] data) throws CommunicationException, TimeoutException 
   {
      // Each short keeps only its low 8 bits, e.g. 0x1FF is sent as 0xFF.
      byte[] ba = new byte[data.length];
      for(int i = 0; i<data.length; i++)
         ba[i] = (byte) data[i];
      sendBytes(ba);
   }

   /**
    * Sends a block of data.
    * @param data char array to send
    * @throws CommunicationException
    * @throws TimeoutException
    */
   public final synchronized void sendChars(char[] data) throws CommunicationException, TimeoutException
   {
      byte[] ba = new byte[data.length];
      for (int i=0; i < data.length; i++)
         ba[i] = (byte)data[i];
      sendBytes(ba);
   }

   private synchronized void sendBytes(byte[] ba) throws CommunicationException, TimeoutException 
   {
      // check connection
      if (this.socket == null)
      {
         // A null host means openConnection never succeeded, so there is nothing to reconnect to.
         if (this.host == null)
            throw new CommunicationException(13, "Not connected to TCP device. Invoke 'openConnection' first.");
         else
            this.connectSocket(this.host, this.port);
      }
      else if (this.socket.isClosed() || !this.socket.isConnected())
      {
         // A closed or unconnected socket triggers a reconnect to the last host and port.
         this.socket = null;
         this.connectSocket(this.host, this.port);
      }
      
      try
      {
         Log.debug("\t\t-->TCP: " + DataConverter.bytesToHexColon(ba));
         this.outputStream.write(ba);
         this.outputStream.flush();
      }
      catch (IOException ex)
      {
         throw new CommunicationException(13, ex.toString());
      }
   }

   /**
    * Reconnects to the last host if the socket is missing or no longer connected.
    */
   private void checkConnection() throws CommunicationException 
   {
      if (this.socket == null)
      {
         if (this.host == null)
            throw new CommunicationException(13, "Not connected to TCP device. Invoke 'openConnection' first.");
         else
            this.connectSocket(this.host, this.port);
      }
      else if (this.socket.isClosed() || !this.socket.isConnected())
      {
         this.socket = null;
         this.connectSocket(this.host, this.port);
      }
   }

   ///////////////////////////////////////////// PRIVATE ////////////////////////////////////
   
   /**
    * Converts the internal representation of a byte array to char array.
    * @param ba the byte array
    * @param len the number of bytes in the array
    * @return the char array corresponding to the byte array
    */
   protected static char[] bytesToChars(byte[] ba, int len)
   {
      char cs[] = new char[len];
      for (int i=0; i < cs.length; i++)
      {
         // Masking keeps bytes of 0x80 and above positive, e.g. (byte)0xFE becomes 254, not a
         // negative value. len must not exceed ba.length.
         cs[i] = (char)(ba[i] & 0xFF);
      }
      return cs;
   }

}
