/*
 * Wraps a pinpad payload into a framed message: a fixed first value, the subcommand, a constant,
 * then the payload length as three EBCDIC digits, followed by the payload. Each wrapSubcommandN
 * helper builds the frame for one fixed subcommand number. The last command and subcommand built
 * are kept in static fields, so they are shared across all instances and overwritten by every
 * call.
 */
package de.solvevan.kioskComponents.ePayment;

public class PinpadFrameEncoder
  extends EftBase
{
  protected static short lastCommand;
  protected static short lastSubcommand;
  
  public PinpadFrameEncoder(String sourceName)
  {
    super(sourceName);
  }
  
  private static short[] buildFrame(short extCommand, short subcommand, short[] payload)
  {
    int payloadLength = payload.length;
    // The payload length is turned into three EBCDIC digit bytes; masking with 0xFF below stores
    // each byte as 0..255 instead of as a negative short.
    byte[] lengthBytes = 
      DataConverter.encodeEbcdicDigits(payloadLength, 3);
    
    // Six header values precede the payload, so a 5-value payload gives an 11-value frame.
    short[] frame = new short[payloadLength + 6];
    int position = -1;
    
    lastCommand = 5;
    frame[++position] = 5;
    
    PinpadFrameEncoder.lastSubcommand = subcommand;
    frame[++position] = subcommand;
    
    frame[++position] = 96;
    
    frame[++position] = (short)(lengthBytes[0] & 0xFF);
    
    frame[++position] = (short)(lengthBytes[1] & 0xFF);
    
    frame[++position] = (short)(lengthBytes[2] & 0xFF);
    
    for (int index = 0; index < payloadLength; index++) {
      frame[++position] = payload[index];
    }
    return frame;
  }
  
  protected static short[] wrapSubcommand1(short[] payload)
  {
    return buildFrame((short)5, (short)1, payload);
  }
  
  protected static short[] wrapSubcommand2(short[] payload)
  {
    return buildFrame((short)5, (short)2, payload);
  }
  
  protected static short[] wrapSubcommand3(short[] payload)
  {
    return buildFrame((short)5, (short)3, payload);
  }
  
  protected static short[] wrapSubcommand16(short[] payload)
  {
    return buildFrame((short)5, (short)16, payload);
  }
}
