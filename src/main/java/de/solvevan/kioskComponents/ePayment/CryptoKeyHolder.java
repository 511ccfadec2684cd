/*
 * Wraps one RsaKeyPair and exposes its keys as raw bytes, Base64 strings or hex strings. Each
 * accessor is synchronized on the holder, so reads and writes of the shared pair from different
 * threads do not interleave. Every accessor forwards to the pair created in a constructor. The
 * Base64 constructor, the Base64 setters and file saving turn any failure into a CryptingException
 * with code 300 that carries the cause's text. The pair's XML form can be appended to a file or
 * returned as a string.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.CryptingException;

import java.io.FileWriter;

public final class CryptoKeyHolder
{
   /**
    * The one pair every accessor reads or writes. Each constructor replaces the null start value
    * before any accessor can run, so the accessors dereference it without a check.
    */
   private RsaKeyPair keys   = null;
 
   
   //--------------------------
   // c o n s t r u c t o r
   //--------------------------
   public                   CryptoKeyHolder   ( )
                            {
                               // Whatever key state RsaKeyPair's no-argument constructor sets is
                               // what the getters report until a setter changes it.
                               keys = new RsaKeyPair();
                            }
   
   
   //--------------------------
   // c o n s t r u c t o r
   //--------------------------
   public                   CryptoKeyHolder   ( final byte[] publicKey,
                                                final byte[] privateKey)
                            {
                               // The arrays are handed on in public-then-private order, the same
                               // order as the parameters. StringCrypter relies on this when it
                               // wraps a generated pair.
                               keys = new RsaKeyPair( publicKey, privateKey );
                            }
   
      
   //--------------------------
   // c o n s t r u c t o r
   //--------------------------
   private                   CryptoKeyHolder   ( final String publicKeyBase64,
                                                 final String privateKeyBase64 )
                                                 throws CryptingException
                            {
                               try
                               {
                             	  // The two strings are decoded inside RsaKeyPair, so a malformed
                             	  // Base64 value fails here, while the object is being
                             	  // constructed.
                             	  keys = new RsaKeyPair( publicKeyBase64, privateKeyBase64 );
                               }
                               catch( final Throwable cause  )
                               {
                                  // Any Throwable, including errors, becomes CryptingException
                                  // 300. Only the cause's toString text is passed on, not the
                                  // Throwable object itself.
                                  throw new CryptingException( 300, cause.toString() );
                               } 
                            }
   
   
   //---------------------------
   // A C C E S S O R S 
   // ---------------------------------------------------------------------
   public final synchronized byte[]          getPrivateKey    ( )
                             {
                                // The lock here is the holder's own monitor, so a read waits while
                                // another thread is inside any setter of this holder.
                                return keys.getPrivateKey();
                             }
   
   private synchronized void           setPrivateKey    ( final byte[] privateKey )
                                      {
                                         keys.setPrivateKey( privateKey );
                                      }
   
   public final synchronized byte[]          getPublicKey    ( )
                                      {
                                         return keys.getPublicKey();
                                      }
   
   private synchronized void           setPublicKey    ( final byte[] publicKey )
                                      {
                                         keys.setPublicKey( publicKey );
                                      }
   
   private synchronized String         getPrivateKeyBase64   ( )
                                      {
                                         return keys.getPrivateKeyBase64();
                                      }
   
   private synchronized void           setPrivateKeyBase64   ( final String privateKeyBase64 )
                                      throws CryptingException
                                      {
                                         try
                                         {
                                            // Decoding happens in the pair, so invalid Base64
                                            // surfaces here as a failure rather than as a bad
                                            // stored key.
                                            keys.setPrivateKeyBase64( privateKeyBase64 );
                                         }
                                         catch( final Throwable cause )
                                         {
                                            // Wrapped the same way as in the Base64 constructor:
                                            // code 300 and only the cause's text.
                                            throw new CryptingException( 300, cause.toString() );
                                         }
                                      }
      
   private synchronized String         getPublicKeyHex   ( )
                                      {
                                         return keys.getPublicKeyHex();
                                      }
   
   private synchronized void           setPublicKeyBase64   ( final String publicKeyBase64 )
                                      throws CryptingException
                                      {
                                         try
                                         {
                                            // Any failure is converted below exactly like the
                                            // private-key setter, so callers see one exception
                                            // type for both.
                                            keys.setPublicKeyBase64( publicKeyBase64 );
                                         }
                                         catch( final Throwable cause  )
                                         {
                                            throw new CryptingException( 300, cause.toString() );
                                         }
                                      }
      
   private synchronized String         getPublicKeyBase64   ( )
                                      {
                                         return keys.getPublicKeyBase64();
                                      }
   
   private synchronized void           setPublicKeyHex   ( final String publicKeyHex )
                                      {
                                         // Unlike the Base64 setters, the hex setters wrap
                                         // nothing, so any unchecked exception from RsaKeyPair
                                         // reaches the caller unchanged.
                                         keys.setPublicKeyHex( publicKeyHex );
                                      }
   
   private synchronized String         getPrivateKeyHex   ( )
                                      {
                                         return keys.getPrivateKeyHex();
                                      }
   
   private synchronized void           setPrivateKeyHex    ( final String privateKeyHex )
                                      {
                                         keys.setPrivateKeyHex( privateKeyHex );
                                      }
   
   private synchronized boolean        hasPublicKey    ( )
                                      {
                                         // The answer comes entirely from the pair. The holder
                                         // keeps no flag of its own.
                                         return keys.hasPublicKey();
                                      }
   
   private synchronized boolean        hasPrivateKey    ( )
                                      {
                                         return keys.hasPrivateKey();
                                      }
   
   private synchronized String         getKeyName    ( )
                                      {
                                         return keys.getKeyName();
                                      }
   
   private synchronized void           setKeyName   ( final String keyName )
                                      {
                                         keys.setKeyName( keyName );
                                      }
   

   //---------------------------
   //  S A V E   T O   F I L E
   // ------------------------------------------------------
   private void               saveToFile ( final String filename )
                                         throws CryptingException
                             {
                                try
                                {
                                   // Null and empty names are rejected with the same message. The
                                   // IllegalArgumentException is caught below and reaches the
                                   // caller as CryptingException 300.
                                   if( filename == null || filename.length() == 0 )
                                   {
                                      throw new IllegalArgumentException( "Filename must not be null." );
                                   }
                                   // The true argument opens the file in append mode. Saving twice
                                   // to the same name adds a second XML text after the first
                                   // instead of replacing it. FileWriter writes with the
                                   // platform's default charset.
                                   FileWriter fos = new FileWriter( filename, true );
                                   try
                                   {
                                      fos.write( keys.toXml());
                                   }
                                   finally
                                   {
                                      // Closing in finally releases the file even when toXml or
                                      // write throws. A failure in close itself is converted by
                                      // the outer catch as well.
                                      fos.close();
                                   }
                                }
                                catch( final Throwable cause )
                                {
                                   throw new CryptingException( 300, cause.toString() );
                                }
                             }
 
   
   //---------------------------
   //  G E T   C O N T E N T S
   // ------------------------------------------------------
   private String             getContents ( )
                               {
                                  // Returns the same XML text that saveToFile writes, without
                                  // touching any file.
                                  return keys.toXml();
                               }
   
}
