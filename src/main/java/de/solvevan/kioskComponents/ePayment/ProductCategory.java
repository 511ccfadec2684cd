package de.solvevan.kioskComponents.ePayment;

/**
 * Mutable line item. Every accessor is synchronized on the instance, so each single read or write
 * is atomic. Reading all three values, as toString does, is not one atomic step.
 */
public class ProductCategory {
  
  private int a = 0;
  private int b = 0;
  private long c = 0L;
  
  /**
   * Values are stored as given, without checks, so zero or negative quantities and amounts are
   * kept.
   */
  public ProductCategory(int productCode, int quantity, long amount) {
    this.a = productCode;
    this.b = quantity;
    this.c = amount;
  }
  
  public synchronized int getProductCode() {
    return this.a;
  }
  
  public synchronized void setProductCode(int productCode) {
    this.a = productCode;
  }
  
  public synchronized long getAmount() {
    return this.c;
  }
  
  public synchronized void setAmount(long amount) {
    this.c = amount;
  }
  
  public synchronized int getQuantity() {
    return this.b;
  }
  
  public synchronized void setQuantity(int quantity) {
    this.b = quantity;
  }
  
  @Override
  public String toString() {
    return "ProductCategory [productCode=" + getProductCode() + ", quantity=" + getQuantity() + ", amount="
        + getAmount() + "]";
  }
}
