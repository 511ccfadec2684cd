/*
 * Encrypts and decrypts strings, byte ranges and files with one RsaCipher kept for the object's
 * lifetime. getKeys generates a pair and wraps it in a CryptoKeyHolder. The holder constructor and
 * setKeys then copy the holder's bytes into a fresh RsaKeyPair, public key first, and install it
 * on the cipher. Strings travel as Base64: encrypt encodes the cipher output, and decrypt decodes
 * it before rebuilding text with RsaCipher.CHARSET. Every method except the constructors and
 * setKeys turns any Throwable into a CryptingException with code 300 that carries the cause's
 * text.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.CryptingException;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import java.util.Base64;

public final class StringCrypter
{
   /**
    * The one cipher every operation uses. The key pair installed on it decides what encrypting and
    * decrypting can do.
    */
   private  RsaCipher   engine   = null;
   

   //--------------------------
   // c o n s t r u c t o r
   //--------------------------
   public                StringCrypter     ( )
                         {
                            // No pair is installed here, so the cipher keeps whatever key state
                            // its own constructor sets.
                            engine = new RsaCipher();
                         }
   
   
   //--------------------------
   // c o n s t r u c t o r
   //--------------------------
   private               StringCrypter     ( final CryptoKeyHolder keys )
                         {
                            engine = new RsaCipher();
                            // The pair receives the public key first. setKeys uses the same
                            // order, and the two must stay matched.
                            engine.setKeyPair( new RsaKeyPair(             // flipped keys....
                                                                 keys.getPublicKey(),
                                                                 keys.getPrivateKey()));
                         }


   //--------------------------
   //  G E T   K E Y S
   //-------------------------------------------------------------------
   static private final CryptoKeyHolder      getKeys          ( )
                                             throws CryptingException
                         {
                           RsaKeyPair keys;
                            
                            try
                            {
                               
                               // Generation is delegated to RsaCipher. The new pair's bytes are
                               // then copied into a holder through its byte-array constructor,
                               // public key first.
                               keys = RsaCipher.generateKeyPair();
                               return new CryptoKeyHolder( keys.getPublicKey(), keys.getPrivateKey());
                            }
                            catch( final Throwable cause )
                            {
                               // Code 300 with only the cause's text, the same conversion every
                               // wrapped method here uses.
                               throw new CryptingException( 300, cause.toString() );
                            }
                         }
   
   
   //--------------------------
   //  S E T  K E Y S
   //-------------------------------------------------------------------
   private final void            setKeys          ( final CryptoKeyHolder keys )
                         {
                            // Built exactly like the holder constructor. Nothing is caught here,
                            // so a null holder raises NullPointerException directly.
                            engine.setKeyPair( 
                                                new RsaKeyPair( keys.getPublicKey(), keys.getPrivateKey()));
                         }

   
   //--------------------------
   //  E N C R P Y T  F I L E  S T R E A M
   //-------------------------------------------------------------------
   private final void        encryptFileStream ( final String filename,
                                                 final String filenameEnc )
                                                 throws CryptingException
                             {
                                FileInputStream   fileIn   = null;
                                FileOutputStream  fileOut  = null;
                                // Plaintext is read in chunks of at most 64 bytes, and each chunk
                                // is encrypted on its own, so the output is a series of separately
                                // encrypted pieces. A 150-byte file is typically read as 64, 64
                                // and 22 bytes, which gives three encryptRange calls.
                                byte[]            buffer   = new byte[64];
                                int               nread;
                                
                                
                                   try
                                   {
                                      if( filename == null || filename.length() == 0 )
                                      {
                                         throw new IllegalArgumentException( "Parameter 'filename' must not be null or empty." );
                                      }
                                      if( filenameEnc == null || filenameEnc.length() == 0 )
                                      {
                                         throw new IllegalArgumentException( "Parameter 'filenameEnc' must not be null or empty." );
                                      }
                                      fileIn  = new FileInputStream( filename );
                                      // The false flag overwrites an existing target file rather
                                      // than appending to it.
                                      fileOut = new FileOutputStream( filenameEnc, false );
                                      do
                                      {
                                         nread = fileIn.read( buffer );
                                         // read returns -1 only at end of file. Passing nread as
                                         // the length keeps leftover bytes from an earlier, fuller
                                         // read out of the last, shorter chunk.
                                         if( nread != -1 )
                                         {
                                            fileOut.write( engine.encryptRange( buffer, 0, nread ));
                                         }
                                      }
                                      while( nread != -1 );
                                   }
                                   catch( final Throwable cause )
                                   {
                                      throw new CryptingException( 300, cause.toString() );
                                   }
                                   finally
                                   {
                                      try
                                      {
                                         // Each close has its own catch, so a failure closing the
                                         // output cannot stop the input from being closed, and
                                         // cannot replace the CryptingException thrown from the
                                         // try. If a filename check failed, the streams are still
                                         // null, and the resulting exception is absorbed by the
                                         // same catch.
                                         fileOut.close();
                                      }
                                      catch( final Exception fault ){}
                                      try
                                      {
                                         fileIn.close();
                                      }
                                      catch( final Exception fault ){}
                                   }
                             }
   
   
   //--------------------------
   //  S A V E   D E C R Y P T E D
   //-------------------------------------------------------------------
   public final void        saveDecrypted     ( final String filename,
                                                final String filenameDec )
                                                throws CryptingException
                             {
                                try
                                {
                                   // Reading, decrypting and writing are all done inside
                                   // RsaCipher.decryptFile. This method only converts its
                                   // failures.
                                   engine.decryptFile( filename, filenameDec );
                                }
                                catch( final Throwable cause )
                                {
                                   throw new CryptingException( 300, cause.toString() );
                                }
                             }
                             
   
   //--------------------------
   //  E N C R Y P T   S T R I N G
   //-------------------------------------------------------------------
   public final String           encrypt          ( final String string )
                                                  throws CryptingException
                              {
                                 byte[]   bytes;
                                 
                                    try
                                    {
                                       String  ret = null;
                                       
                                          // A null input gives null rather than an exception. An
                                          // empty string still goes through the cipher.
                                          if( string == null )return null;
                                          // The conversion of the string to bytes happens inside
                                          // the cipher, together with the encryption.
                                          bytes = engine.encryptStringToBytes( string );
                                          // The basic encoder gives one single-line string.
                                          ret = Base64.getEncoder().encodeToString( bytes );
                                          return ret;
                                    }
                                    catch( final Throwable cause )
                                    {
                                       throw new CryptingException( 300, cause.toString() );
                                    }
                              }
      

   //--------------------------
   //  D E C O D E   T O   b Y T E S 
   //-------------------------------------------------------------------
   private final byte[]   decodeToBytes ( final String string )
                                        throws CryptingException
                             {
                                try
                                {
                                   return engine.encryptStringToBytes( string );
                                }
                                catch( final Throwable cause )
                                {
                                   throw new CryptingException( 300, cause.toString() );
                                }
                              }


  //----------------------------
  //  E N C R Y P T    B Y T E S
  // ---------------------------------------------------------------------------
  private final byte[]   encryptBytes ( final byte[] data )
                                 throws CryptingException
                         {
                            try
                            {
                               // Encrypts the whole array. A null array raises
                               // NullPointerException on data.length, which is converted like any
                               // other failure.
                               return engine.encryptRange( data, 0, data.length );
                            }
                            catch( final Throwable cause )
                            {
                               throw new CryptingException( 300, cause.toString() );
                            }
                         }
   
   //---------------------------------------
   //  E N C R Y P T    B Y T E S    C O M P L E X
   // ---------------------------------------------------------------------------
   private final byte[]   encryptBytesRange ( final byte[] data,
                                              final int    offset,
                                              final int    length )
                                              throws CryptingException
                         {
                            try
                            {
                               // Offset and length are not checked here. Any exception that
                               // encryptRange raises for a bad range becomes CryptingException
                               // 300.
                               return engine.encryptRange( data, offset, length );
                            }
                            catch( final Throwable cause )
                            {
                               throw new CryptingException( 300, cause.toString() );
                            }
                         }
   
   
   //--------------------------
   //  D E C R Y P T    S T R I N G 
   // -------------------------------------------------------------------
   public final String            decrypt          ( final String string)
                                                   throws CryptingException
                              {
                                 byte[]   bResult;
                                 
                                    try
                                    {
                                          String  ret = null;
                                          if( string == null )return null;
                                          // The MIME decoder ignores line separators and any other
                                          // characters outside the Base64 alphabet. It therefore
                                          // reads the single-line output of encrypt as well as
                                          // wrapped text.
                                          bResult = engine.decrypt( Base64.getMimeDecoder().decode( string ));
                                          // The bytes are turned back into text with
                                          // RsaCipher.CHARSET, not the platform default.
                                          ret = new String( bResult, RsaCipher.CHARSET );
                                          return ret;
                                    }
                                    catch( final Throwable cause )
                                    {
                                       throw new CryptingException( 300, cause.toString() );
                                    }
                              }

   
   //---------------------------
   //  D E C R Y P T   B Y T E S 
   // --------------------------------------------------------------------------
   private final byte[]   decryptBytes ( final byte[] data )
                                  throws CryptingException
                           {
                              try
                              {
                                 // The whole array is decrypted in one call. Any problem with the
                                 // key or the data surfaces as CryptingException 300.
                                 return engine.decrypt( data );
                              }
                              catch( final Throwable cause )
                              {
                                 throw new CryptingException( 300, cause.toString() );
                              }
                           }


  //---------------------------
  //  D E C R Y P T   B Y T E S 
  // --------------------------------------------------------------------------
  private final byte[]          decryptBytesRange ( final byte[] data, final int offset, final int length )
                                                      throws CryptingException
                                {
                                   try
                                   {
                                      // The range goes to the cipher unchecked, in the same way as
                                      // encryptBytesRange.
                                      return engine.decryptRange( data, offset, length );
                                   }
                                   catch( final Throwable cause )
                                   {
                                      throw new CryptingException( 300, cause.toString() );
                                   }
                                }

//---------------------------
//  S A V E
// -------------------------------------------------------------------------- 
  public final void saveEncryptedText ( final String text, final String file )
                                throws CryptingException
                         {
                            try
                            {
                               byte[] bytes;
                               
                                  // getBytes without an argument uses the platform default
                                  // charset. A null text raises NullPointerException here, which
                                  // is converted below.
                                  bytes = text.getBytes();
                                  // The full array is passed as offset 0 and its own length. How
                                  // the file is opened is decided by appendEncryptedToFile.
                                  engine.appendEncryptedToFile( bytes, 0, bytes.length, file );
                            }
                            catch( final Throwable cause )
                            {
                               throw new CryptingException( 300, cause.toString() );
                            }
                         }  

//---------------------------
//  S A V E   T O
// -------------------------------------------------------------------------- 
 public final void   encryptToFile ( final byte[] data, 
                                     final int    offset,
                                     final int    length,
                                     final  String file )
                                    throws CryptingException
                             {
                                try
                                {
                                   // The range and the file name go to the cipher unchanged, so
                                   // checking them is left to appendEncryptedToFile.
                                   engine.appendEncryptedToFile( data, offset, length, file );
                                }
                                catch( final Throwable cause )
                                {
                                   throw new CryptingException( 300, cause.toString() );
                                }
                             } 

   
 
}
