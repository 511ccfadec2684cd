/*
 * Holds an int code, an int quantity and a long amount, passed in arrays to the PayTerminal
 * payment-like methods; every accessor is synchronized on the instance, so a value set by one
 * thread is seen by another.
 */
package de.solvevan.kioskComponents.ePayment;

public class ProductCategory {
  
  private int productCode = 0;
  private int quantity = 0;
  private long amount = 0L;
  
  public ProductCategory(int productCode, int quantity, long amount) {
    this.productCode = productCode;
    this.quantity = quantity;
    this.amount = amount;
  }
  
  public synchronized int getProductCode() {
    return this.productCode;
  }
  
  public synchronized void setProductCode(int productCode) {
    this.productCode = productCode;
  }
  
  public synchronized long getAmount() {
    return this.amount;
  }
  
  public synchronized void setAmount(long amount) {
    this.amount = amount;
  }
  
  public synchronized int getQuantity() {
    return this.quantity;
  }
  
  public synchronized void setQuantity(int quantity) {
    this.quantity = quantity;
  }
  
  @Override
  public String toString() {
    // Reads each field through its own synchronized getter, so a setter in another thread can run
    // between the reads and mix values from different moments.
    return "ProductCategory [productCode=" + getProductCode() + ", quantity=" + getQuantity() + ", amount="
        + getAmount() + "]";
  }
}
