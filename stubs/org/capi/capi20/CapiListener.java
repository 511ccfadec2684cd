// Stand-in for the CAPI driver library (CAPI 2.0 Java binding), which no registry serves: only the
// members CapiConnection uses.
package org.capi.capi20;

/**
 * Told by CAPI whenever a message waits in the application's queue.
 */
public interface CapiListener {

    void capiEventRaised();

    void capiExceptionThrown(CapiException e);
}
