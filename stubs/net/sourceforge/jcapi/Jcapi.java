// Stand-in for the CAPI driver library (JCAPI), which no registry serves: only the members
// CapiConnection uses. It plays a local CAPI with one controller and one ISDN line whose far end
// takes every call and echoes the data it receives. Each request is answered as CAPI does: with
// its confirmation (Info 0), followed by the indications that a connect, a data transfer or a
// disconnect bring. Answers are queued for getMessage and signalled to the registered listener.
package net.sourceforge.jcapi;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.capi.capi20.CapiException;
import org.capi.capi20.CapiListener;

public final class Jcapi {

    private static final int REQ = 0x80;
    private static final int IND = 0x82;
    private static final int MORE_DATA_FLAG = 0x0002;

    private final LinkedList<JcapiMessage> queue = new LinkedList<JcapiMessage>();
    private final List<JcapiMessage> received = new ArrayList<JcapiMessage>();
    private CapiListener listener;
    private int messageNumber;
    /** PLCI of the call on the line and NCCI of its logical connection, null while there is none. */
    private Object plci;
    private Object ncci;

    public int register(int messageBufferSize, int maxLogicalConnections, int maxB3Blocks,
            int maxB3Size) throws CapiException {
        return 1;
    }

    /** The local CAPI is always there. */
    public void test() throws CapiException {
    }

    public void release(int appId) throws CapiException {
        listener = null;
        queue.clear();
    }

    public void addListener(int appId, CapiListener listener) throws CapiException {
        this.listener = listener;
    }

    public void removeListener(int appId, CapiListener listener) throws CapiException {
        this.listener = null;
    }

    public JcapiMessage createMessage(int appId, int type, int messageNumber) {
        return new JcapiMessage(type, messageNumber);
    }

    /** Returns the oldest queued message; an empty queue gives CapiException 0x1104. */
    public JcapiMessage getMessage(int appId) throws CapiException {
        synchronized (queue) {
            if (queue.isEmpty()) {
                throw new CapiException(0x1104, "message queue is empty");
            }
            return queue.removeFirst();
        }
    }

    /** Takes a request or a response; responses need no answer. */
    public void putMessage(JcapiMessage msg) throws CapiException {
        if ((msg.getType() & 0xFF) != REQ) {
            return;
        }
        JcapiMessage conf = new JcapiMessage(msg.getType() + 1, msg.getMessageID());
        conf.setWordValue("Info", 0);
        switch (msg.getType() >> 8) {
            case 0x02: // CONNECT: the far end takes the call
                plci = Integer.valueOf(0x0101);
                conf.setValue("PLCI", plci);
                answer(conf);
                answer(indication(0x03, "PLCI", plci)); // CONNECT_ACTIVE_IND
                break;
            case 0x82: // CONNECT_B3
                ncci = Integer.valueOf(0x010101);
                conf.setValue("NCCI", ncci);
                answer(conf);
                answer(indication(0x83, "NCCI", ncci)); // CONNECT_B3_ACTIVE_IND
                break;
            case 0x86: // DATA_B3: the far end echoes a message once its last block has come
                conf.setValue("NCCI", msg.getValue("NCCI"));
                conf.setWordValue("Data handle", msg.getWordValue("Data handle"));
                received.add(msg);
                answer(conf);
                if ((msg.getWordValue("Flags") & MORE_DATA_FLAG) == 0) {
                    List<JcapiMessage> blocks = new ArrayList<JcapiMessage>(received);
                    received.clear();
                    for (JcapiMessage block : blocks) {
                        JcapiMessage ind = indication(0x86, "NCCI", block.getValue("NCCI"));
                        ind.setWordValue("Flags", block.getWordValue("Flags"));
                        ind.setB3Data(block.getB3Data());
                        answer(ind); // DATA_B3_IND
                    }
                }
                break;
            case 0x04: // DISCONNECT: the logical connection is cleared first, then the call
                Object b3 = ncci;
                Object call = plci;
                ncci = null;
                plci = null;
                conf.setValue("PLCI", msg.getValue("PLCI"));
                answer(conf);
                if (b3 != null) {
                    answer(indication(0x84, "NCCI", b3)); // DISCONNECT_B3_IND
                }
                if (call != null) {
                    answer(indication(0x04, "PLCI", call)); // DISCONNECT_IND
                }
                break;
            default: // LISTEN
                answer(conf);
                break;
        }
    }

    private JcapiMessage indication(int command, String name, Object value) {
        JcapiMessage ind = new JcapiMessage(command << 8 | IND, ++messageNumber);
        ind.setValue(name, value);
        return ind;
    }

    /** Queues the message and tells the listener, if one is registered, on the calling thread. */
    private void answer(JcapiMessage msg) {
        synchronized (queue) {
            queue.add(msg);
        }
        if (listener != null) {
            listener.capiEventRaised();
        }
    }
}
