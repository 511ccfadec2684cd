package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.PayException;

/**
 * Interface <code>PayTransaction</code> for (pending) payment transaction.
 */
public interface PayTransaction {
  /**
   * Commits former entered transaction.
   */
  public void commit(PayMedia p0) throws PayException;
  
  /**
   * Rolls back former entered transaction.
   */
  public void rollback(PayMedia p0) throws PayException;
  
  /**
   * Lets callers see whether the transaction is still pending or already committed before deciding
   * on commit or rollback.
   */
  public boolean isOpen();
  
  public boolean isCommitted();
}
