package de.solvevan.kioskComponents.ePayment;

/**
 * Receives text messages from terminal work; the sessions pass one to initialStartup and
 * setLanguage.
 */
public interface PayMessageListener {
  public void setIntermediateMessage(String paramString);
  
  public void setFinalMessage(String paramString);
  
  public void setReceiptMessage(String paramString, short paramShort);
  
  public void setDisplayMessage(String paramString, int paramInt);
}
