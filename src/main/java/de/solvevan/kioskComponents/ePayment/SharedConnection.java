package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.PayException;

/**
 * Base class for a connection shared with other components.
 * The first acquire call acquires the driver and connects; the release call
 * of the last user disconnects and releases the driver again.
 */
public abstract class SharedConnection
{
	/**
	 * Count and lock are static, so all instances of every subclass share one counter. Only the
	 * first acquire overall connects, and only the last release overall disconnects.
	 */
	private static int usageCount = 0;
	private static  Object lock = new Object();
	
	private boolean active = false;
	protected AbstractDriver connection = null;
	
	protected abstract void connect() throws PayException;
	protected abstract void disconnect() throws PayException;
	
	public final void acquire() throws PayException
	{
		synchronized (lock)
		{
			if (usageCount == 0)
			{
				connection.acquireDriver(1, 10);
				connect();
			}
			
			this.active = true;
			usageCount += 1;
		}
	}
	
	public final void release() throws PayException
	{
		synchronized (lock)
		{
			if (!this.active) return;
			try
			{
				if (usageCount == 1)
				{
					try
					{
						disconnect();
					} 
					finally
					{
						// The driver is released even when disconnect throws.
						connection.releaseDriver();
					}
				}
			}
			finally
			{
				this.active = false;
				usageCount -= 1;
				// The count never drops below zero; an unmatched release returns before reaching here.
				if (usageCount < 0) usageCount = 0;
			}
		}
	}

	public final boolean isActive()
	{
		synchronized (lock)
		{
			return this.active;
		}
	}
	
}
