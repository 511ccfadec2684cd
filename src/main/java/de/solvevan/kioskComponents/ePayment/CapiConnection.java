/*
 * Keeps one ISDN data call over CAPI through JCAPI: it registers an application, listens for
 * incoming calls, dials, opens a logical B3 connection and moves byte data in 128-byte blocks.
 * Caller threads send requests with sendMessage, which sets the state to BUSY, and then poll
 * waitUntilReady. Meanwhile capiEventRaised, called for each incoming CAPI message, answers
 * indications, records PLCI and NCCI handles, and sets the state back to OK or ERROR. Outgoing
 * bytes collect in an output queue and are sent on flush or together with a short chunk. Incoming
 * DATA_B3 chunks collect in an input queue that receive() empties once no more-data flag is
 * pending. The intended order is constructor, connect, any mix of sendData and receive, then
 * disconnect, which releases the application so that a later connect registers again.
 */
package de.solvevan.kioskComponents.ePayment;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import net.sourceforge.jcapi.Jcapi;
import net.sourceforge.jcapi.JcapiMessage;
import net.sourceforge.jcapi.util.ByteArray;

import org.capi.capi20.CapiException;
import org.capi.capi20.CapiListener;

/**
 * Client side of an ISDN connection over CAPI via JCAPI.
 * It implements buffering of uplink and downlink data and sending
 * and receiving them over CAPI. Other subsystems should use the methods
 * connect(), disconnect(), sendData() and receive() to deal with the ISDN connection.
 * <p>
 * sendData() buffers the data byte[] for the remote ISDN system and sends short
 * data at once.
 * <p>
 * receive() returns the data received from the remote ISDN system. It waits as long
 * as a received message announces more data to follow.
 */
public final class CapiConnection implements CapiListener {
    private static final boolean ENABLED = true;
    private static final boolean DISABLED = false;
    
    private static final int DEFAULT_MAX_LOGICAL_CONNECTIONS = 2;
    private static final int DEFAULT_MAX_B3_CONNECTIONS = 2;
    /**
     * Largest payload of one DATA_B3_REQ: sendBlocks splits data into pieces of this size, and the
     * same value is the last argument of every register call.
     */
    private static final int BLOCK_SIZE = 128;
    
    /**
     * Bit in the Flags word of DATA_B3 messages: sendBlocks sets it on every block but the last,
     * and the DATA_B3_IND handler reads it to tell receive() that more chunks follow.
     */
    private static final short MORE_DATA_FLAG = 0x0002;
    /**
     * If buffered output is older than this when sendData is called again, the old buffer is
     * flushed on its own before the new data is added.
     */
    private static final long SEND_TIMEOUT_MS = 3000;
    /**
     * sendData sends the whole buffer at once when the new chunk is shorter than this; a chunk of
     * 220 bytes or more only waits in the buffer.
     */
    private static final int SHORT_MESSAGE_LIMIT = 220;

    private Jcapi capi = null;
    private int applicationId = 0;
    /**
     * Number for the next request; it starts at 128 and each request increments it, while
     * responses reuse the message ID of the indication they answer.
     */
    private int messageNumber = BLOCK_SIZE;
    /**
     * Set by CONNECT_B3_ACTIVE_IND and cleared by DISCONNECT_B3_IND when their NCCI equals
     * receiveNcci, the logical connection opened by the remote side.
     */
    private boolean receiveConnected = DISABLED;
    /**
     * Same as receiveConnected but for any other NCCI, normally the one from this side's
     * CONNECT_B3_REQ; sendBlocks refuses to run while both flags are false.
     */
    private boolean sendConnected = DISABLED;
    /**
     * PLCI of an accepted incoming call; while it is set, every further incoming call is rejected,
     * and a DISCONNECT_IND for it clears it.
     */
    private Object incomingPlci = null;
    /**
     * PLCI of the call dialled by connect, stored from CONNECT_CONF; only a CONNECT_ACTIVE_IND for
     * this PLCI starts the logical connection, and disconnectPhysicalLayer sends nothing while it
     * is null.
     */
    private Object plci = null;
    /**
     * NCCI announced by CONNECT_B3_IND, that is, a logical connection opened by the remote side.
     */
    private Object receiveNcci = null;
    /**
     * NCCI from CONNECT_B3_CONF, overwritten by each DATA_B3_CONF; data goes out on it in
     * preference to receiveNcci.
     */
    private Object sendNcci = null;
    /**
     * Handle of the last DATA_B3_IND, echoed back in its DATA_B3_RESP.
     */
    private int dataHandle = 0;
    /**
     * Reason_B3 saved when the last logical connection drops; the following DISCONNECT_IND checks
     * it and resets it to 0.
     */
    private short disconnectB3Reason = 0;
    /**
     * Bytes of the x25UserData string, appended to the NCPI of CONNECT_B3_REQ.
     */
    private byte[] userData = null;
    /**
     * BCD form of the X.25 called number for the NCPI; calledNumberLength holds its digit count,
     * not its byte count.
     */
    private byte[] calledNumber = null;
    /**
     * Called party number struct for CONNECT_REQ: a first byte of 0x80 followed by the prefix and
     * number as bytes.
     */
    private byte[] calledPartyNumber = null;
    private int calledNumberLength = 0;
    private static boolean debugEnabled = DISABLED;

    
    /**
     * All four lock objects are static, so every instance shares them, while the queues, state and
     * error code they guard belong to each instance.
     */
    private static final Object outputLock = new Object();
    /**
     * Chunks from sendData waiting to be joined and sent, in call order; guarded by outputLock.
     */
    private LinkedList outputQueue = new LinkedList();
    /**
     * Time the last chunk was buffered (not sent), compared with SEND_TIMEOUT_MS in sendData.
     */
    private Date lastSendTime = new Date();
    
    
    private static Object inputLock = new Object();
    /**
     * Chunks delivered by DATA_B3_IND, in arrival order, kept until receive joins and clears them.
     */
    private LinkedList inputQueue = new LinkedList();
    /**
     * Flag of the most recent chunk only; receive keeps waiting while it is true.
     */
    private boolean moreInputPending = false;
    
    /*
     * Complex operations call setState(BUSY). setState(OK) if the operation finished
     * or catched some failure, setState(ERROR).
     * Simple operations should call waitUntilReady() to ensure setState(OK).
     */
    private static Object stateLock = new Object();
    private static final int STATE_OK = 0;
    private static final int STATE_BUSY = 1;
    private static final int STATE_ERROR = 2;
    /** must be one of OK, BUSY, ERROR */
    private int state = STATE_OK;    
    
    /** synchronizes access to errorCode */
    private static final Object errorLock = new Object();
    
    /**
     * Last info or reason code seen; each sendMessage resets it to 0 through clearError.
     */
    private int errorCode = 0;
    
    /**
     * Maps CAPI info and reason codes to German texts for log and exception messages; codes
     * missing from the table give null from getErrorText.
     */
    private HashMap errorMessages = new HashMap();

    /**
     * Creates a new instance of the CapiConnection class and tries to connect
     * to the local CAPI instance via JCAPI.
     */
    public CapiConnection() throws CapiException {
        super();
        
        // Fills the text table first, so errors raised during the set-up below are already logged
        // with their texts.
        initErrorMessages();

        
        try {
            capi = new Jcapi();
            Log.debug("\t\t\tISDNManager.registerApp()");
            // The application ID returned here tags every message created later; disconnectCapi
            // resets it to 0, which connect takes as the sign to register again.
            applicationId = capi.register(3072, 2, 2, BLOCK_SIZE);

            Log.debug("\t\t\tISDNManager: application ID = " + applicationId);

            // start listener that calls back our function capiEventRaised() whenever
            // a capi event is raised
            startListener();
            
            // check if the capi interface is working. it will throw an exception otherwise.
            capi.test();

        }
        catch (CapiException e) {
            // If register itself failed, applicationId is still 0 when release is tried; errors
            // from release are dropped so the original exception reaches the caller.
            setState(STATE_ERROR);
            e.printStackTrace();
            try {
                capi.release(applicationId);
            }
            catch (CapiException exception) {}
            // ignore release errors 
            throw e;
        }

    }
    
    /**
     * Registers the application, starts the listener and tests the CAPI interface.
     * @throws org.capi.capi20.CapiException when errors occured
     */
    private void startService() throws CapiException {
        // Does the same set-up as the constructor with the listen request written inline:
        // register, send LISTEN_REQ, wait for LISTEN_CONF, attach the listener, test; any failure
        // sets ERROR, tries a release and rethrows.
        try {
            capi = new Jcapi();
            Log.debug("\t\t\tISDNManager.registerApp()");
            applicationId = capi.register(3072, 2, 2, BLOCK_SIZE);
            Log.debug("\t\t\tISDNManager: application ID = " + applicationId);

            
            Log.debug("\t\t\tISDNManager.startListener()");

            
            // LISTEN_REQ on controller 1 with the given info and CIP masks; the confirmation is
            // polled directly because the listener is not attached yet.
            JcapiMessage msg = (JcapiMessage) capi.createMessage(applicationId, 
                    1408, messageNumber++); // LISTEN_REQ
            msg.setDwordValue("controller", 1);
            msg.setDwordValue("Info mask", 0x0001);
            msg.setDwordValue("CIP mask", 0x00000004);
            
            try {
                sendMessage(msg);
                JcapiMessage conf = waitForMessage();
                if (conf.getType() != 1409) { // LISTEN_CONF
                    throw new CapiException("unexpected response to listen request: 0x"
                            + Integer.toHexString(conf.getType()));
                }

                logMessage(false, conf);
                
                if (checkAndSetError(conf, "Info")) {
                    throw new CapiException("listen request error: 0x"
                            + Integer.toHexString(conf.getWordValue("Info")));
                }
                
                // Attached only after LISTEN_CONF has been read, so that confirmation is taken by
                // waitForMessage here and not by capiEventRaised.
                capi.addListener(applicationId, this);
                setState(STATE_OK);
            }
            catch (CapiException e) {
                setState(STATE_ERROR);
                throw e;
            }

            
            // check if the capi interface is working. it will throw an exception otherwise.
            capi.test();

        }
        catch (CapiException e) {
            setState(STATE_ERROR);
            e.printStackTrace();
            try {
                capi.release(applicationId);
            }
            catch (CapiException exception) {}
            // ignore release errors 
            throw e;
        }

    }
    
    
    /**
     * Registers a new application and stores its ID; connect calls it after disconnect has
     * released the previous one.
     */
    private void registerApplication() throws CapiException {
        Log.debug("\t\t\tISDNManager.registerApp()");
        applicationId = capi.register(3072, 2, 2, BLOCK_SIZE);
        Log.debug("\t\t\tISDNManager: application ID = " + applicationId);
    }

    /**
     * Sends LISTEN_REQ, reads its confirmation synchronously and only then attaches this object as
     * listener. A wrong message type, or an Info value that isErrorCode counts as an error, sets
     * ERROR and throws; success sets OK.
     */
    private void startListener() throws CapiException {
        Log.debug("\t\t\tISDNManager.startListener()");
        JcapiMessage msg = (JcapiMessage) capi.createMessage(applicationId, 
                1408, messageNumber++); // LISTEN_REQ
        msg.setDwordValue("controller", 1);
        msg.setDwordValue("Info mask", 0x0001);
        msg.setDwordValue("CIP mask", 0x00000004);
        
        try {
            sendMessage(msg);
            // Assumes the next message for this application is the LISTEN_CONF; any other type
            // makes the call fail.
            JcapiMessage conf = waitForMessage();
            if (conf.getType() != 1409) { // LISTEN_CONF
                throw new CapiException("unexpected response to listen request: 0x"
                        + Integer.toHexString(conf.getType()));
            }

            logMessage(false, conf);
            
            // checkAndSetError has already stored the code and set ERROR; the exception only adds
            // the raw value.
            if (checkAndSetError(conf, "Info")) {
                throw new CapiException("listen request error: 0x"
                        + Integer.toHexString(conf.getWordValue("Info")));
            }
            
            capi.addListener(applicationId, this);
            setState(STATE_OK);
        }
        catch (CapiException e) {
            setState(STATE_ERROR);
            throw e;
        }
    }
    
    
    /**
     * Dials the remote ISDN system and waits until the state is no longer BUSY.
     * The logical layer is connected as soon as the physical connection is active.
     * 
     * @param x25CalledNumber the X.25 called number
     * @param x25UserData user data sent with the logical connection request
     * @throws CapiException when accessing to CAPI was impossible
     */
    public final synchronized void connect(
            String prefix,
            String number,
            String x25CalledNumber,
            String x25UserData)
            throws CapiException {
        
        Log.debug("\t\tISDNManager.connect(isdnPhonePrefix=" + prefix
                + ", isdnPhoneNr=" + number
                + ", x25_called_number=" + x25CalledNumber + ", x25_user_data="
                + x25UserData + ")");
        
        // Refuses while an earlier request is still waiting for its confirmation.
        if (getState() == STATE_BUSY) {
            throw new CapiException("CAPI is busy. Try again later.");
        }
        
        // disconnect released the application, so a new connection registers it again
        if (applicationId == 0) {
            registerApplication();
            startListener();
        }
        
        // Encoded with the platform default charset.
        userData = x25UserData.getBytes();
        
        // Asks for (n+1)/2 bytes, for example 3 bytes for a 5-digit number; the digit count 5 is
        // kept separately.
        calledNumber = DataConverter.packBcd(x25CalledNumber, (byte) 0x00, 
                    (x25CalledNumber.length() + 1) / 2);
        calledNumberLength = x25CalledNumber.length();
        
        String nr = prefix + number;
        // The leading space reserves the first byte, which is then replaced by 0x80; prefix "0"
        // and number "123" give the bytes 0x80, '0', '1', '2', '3'.
        String pn = " " + nr;
        calledPartyNumber = pn.getBytes();
        calledPartyNumber[0] = (byte) 0x80;
        
        // Sends CONNECT_REQ and returns; the rest runs in capiEventRaised: CONNECT_CONF stores
        // plci, CONNECT_ACTIVE_IND sends CONNECT_B3_REQ, CONNECT_B3_CONF stores sendNcci, and
        // CONNECT_B3_ACTIVE_IND sets sendConnected and OK.
        connectPhysicalLayer();
        // Blocks until that chain ends in OK, or throws when one of its steps set ERROR.
        waitUntilReady();
    }

    /**
     * Sends the buffered data, disconnects the physical layer, waits until
     * the state is no longer BUSY and releases the CAPI application.
     * @throws CapiException when accessing to CAPI settings was impossible.
     */
    public final void disconnect() throws CapiException {
        // Buffered output goes out first, while the logical connection still exists.
        flush();
        Log.debug("\t\tISDNManager.disconnect()");
        
        if (getState() == STATE_BUSY) {
            throw new CapiException("CAPI is busy. Try again later.");
        }
        
        // Sends DISCONNECT_REQ for the dialled PLCI; the DISCONNECT_B3_IND and DISCONNECT_IND
        // handlers then clear the flags and handles, and DISCONNECT_IND sets OK or ERROR. If plci
        // is null nothing is sent, and waitUntilReady returns at once unless the state is ERROR.
        disconnectPhysicalLayer();
        waitUntilReady();
        // Reached only when waitUntilReady did not throw; it releases the application and sets
        // applicationId to 0, so the next connect registers again.
        disconnectCapi();
    }

    /**
     * Buffers data for the remote ISDN system. Data shorter than
     * SHORT_MESSAGE_LIMIT bytes is sent at once together with the buffer.
     * @param data the data which should be sent
     * @throws org.capi.capi20.CapiException
     */
    public final void sendData(byte[] data) throws CapiException {
        Log.debug("\t\t" + padOrTrimTo12("[" + data.length + " bytes]", 12) + " -->CAPI    ");
        
        // Example: 300 bytes buffered 4 s ago are sent alone first, and then the new chunk is
        // buffered.
        if (!isOutputEmpty()) {
            long dt = millisSinceLastSend();
            if (dt > SEND_TIMEOUT_MS) {
                Log.warn("\t\t\tit took to long (" + dt + " ms) betweeen two successive send "
                        + "data events. So we send the first data now and accumulate the second.");
                flush();
            }
        }
        // Also stamps lastSendTime, so the age check measures from the latest buffering.
        bufferData(data);
        
        // short data is sent at once, longer data stays in the buffer
        if (data.length < SHORT_MESSAGE_LIMIT) {
            // Drains everything buffered, so earlier long chunks go out together with this short
            // one: 300 bytes followed by 50 bytes become one 350-byte send.
            byte[] data2 = drainOutput();
            sendBlocks(data2);
        }
    }

    /**
     * Sends whatever is buffered; an empty buffer gives a zero-length array that sendBlocks
     * ignores.
     */
    private void flush() throws CapiException {
        byte[] data;
        data = drainOutput();
        sendBlocks(data);
    }
    
    private void sendBlocks(byte[] data) throws CapiException {
        // Nothing to send is not an error and needs no connection.
        if (data == null || data.length == 0) {
            return;
        }
        if (getState() == STATE_BUSY) {
            throw new CapiException("CAPI is busy. Try again later.");
        }
        // At least one logical connection must be active, in either direction.
        if (!(receiveConnected || sendConnected)) { 
            throw new CapiException("Not connected to CAPI. Connect first before sending data.");
        }
        
        // send blocks until all data is sent
        // the last block is normally not the same block size, so we have to do something special
        
        int lastBlockSize = data.length % BLOCK_SIZE;
        int blockCount = data.length / BLOCK_SIZE
                + (lastBlockSize == 0 ? 0 : 1);
        
        int currentBlockSize;
        byte[] block;

        // iterate over all blocks
        for (int b = 0; b < blockCount; b++) {
            currentBlockSize = BLOCK_SIZE;
            // Only the final block can be shorter, and only when the length is not a multiple of
            // 128.
            if (b + 1 == blockCount && lastBlockSize != 0) {
                currentBlockSize = lastBlockSize;
            }

            block = new byte[currentBlockSize];
            
            // fill block
            for (int k = 0; k < currentBlockSize; k++) {
                block[k] = data[b * BLOCK_SIZE + k];
            }

            Log.debug("\t\t" + padOrTrimTo12("", 12) + "    CAPI--> [" + block.length + " bytes]");

            // send message
            
            JcapiMessage msg = (JcapiMessage) capi.createMessage(
                    applicationId,
                    34432, // DATA_B3_REQ
                    messageNumber++);

            // A connection opened by this side is preferred; otherwise the remote side's NCCI is
            // used.
            if (sendConnected) {
                msg.setValue("NCCI", sendNcci);    
            } 
            else if (receiveConnected) {
                msg.setValue("NCCI", receiveNcci);    
            }
        
            msg.setB3Data(block);
            
            // Every block but the last carries the more-data flag, so the remote side can join
            // them into one message.
            if (b + 1 < blockCount) {
                msg.setWordValue("Flags", MORE_DATA_FLAG);
            }
            sendMessage(msg);
            // Each block waits for its DATA_B3_CONF, which sets OK, before the next is sent; an
            // error code in that confirmation makes this throw and stops the remaining blocks.
            waitUntilReady();
            
            
        }
    }

    
    /**
     * The array is queued as the same object, so changes the caller makes before it is drained
     * would be sent.
     */
    private void bufferData(byte[] data) {
        synchronized (outputLock) {
            outputQueue.add(data);
            lastSendTime = new Date();
        }
    }
    
    /**
     * Joins all queued chunks in order into one new array and empties the queue in the same locked
     * step, so a chunk buffered at the same time either goes into this result or waits for the
     * next drain.
     */
    private byte[] drainOutput() {
        
        synchronized (outputLock) {
            // compute length of whole message
            int l = 0;
            for (Iterator iter = outputQueue.iterator(); iter.hasNext();) {
                byte[] b = (byte[]) iter.next();
                l += b.length;
            }
            // alloc space for the message
            byte[] data = new byte[l];
            // Starts at -1 because it is incremented before each write.
            int x = -1;
            // fill the buffer with the data
            for (Iterator iter = outputQueue.iterator(); iter.hasNext();) {
                byte[] b = (byte[]) iter.next();
                for (int k = 0; k < b.length; k++) {
                    ++x;
                    data[x] = b[k];
                }
            }
 
            outputQueue.clear();
            return data;
        }
    }

    /**
     * Used by sendData to decide whether the age of the buffer matters.
     */
    private boolean isOutputEmpty() {
        boolean empty;
        synchronized (outputLock) {
            empty = outputQueue.isEmpty();
        }
        return empty;
     }

    /**
     * Example: buffering at time t and a call at t + 3500 ms gives 3500, above the 3000 ms limit.
     */
    private long millisSinceLastSend() {
        long dt;
        synchronized (outputLock) {
            dt =  new Date().getTime() - lastSendTime.getTime();
        }
        return dt;
    }
    
    
    /**
     * Receives the buffered data from the remote ISDN system. Waits as long as
     * more data of a message is pending.
     * @throws org.capi.capi20.CapiException when data receiving was impossible
     */
    public final byte[] receive() throws CapiException {
        // Buffered output is sent first, so a request still in the buffer reaches the remote side
        // before the wait for its reply.
        flush();
        
        byte[] data = null;
        boolean waiting = true;
        // Polls every 200 ms with no time limit while the last chunk carried the more-data flag;
        // if nothing has arrived at all, the first pass returns a zero-length array.
        while (waiting) {
            DataConverter.sleepMillis(200);
            synchronized (inputLock) {
                if (moreInputPending) {
                    Log.warn("\t\t<== waiting ...");
                }
                else {
                    waiting = false;
                    // Same join as drainOutput but with ByteArray.copyBytes and a running offset:
                    // chunks of 128 and 40 bytes go to offsets 0 and 128 of a 168-byte array.
                    int l = 0;
                    for (Iterator iter = inputQueue.iterator(); iter.hasNext();) {
                        byte[] b = (byte[]) iter.next();
                        l += b.length;
                    }
                    data = new byte[l];
                    int x = 0;
                    for (Iterator iter = inputQueue.iterator(); iter.hasNext();) {
                        byte[] b = (byte[]) iter.next();
                        ByteArray.copyBytes(b, data, x);
                        x += b.length;
                    }
                    
                    // Cleared inside the lock, so a chunk from the listener cannot arrive between
                    // the copy and the clear and be lost.
                    inputQueue.clear();
                    Log.debug("\t\t" + padOrTrimTo12("[" + data.length + " bytes]", 12)
                            + " <--CAPI    ");
                }
            }
        }
        
        return data;
    }
    
    /**
     * Called from the DATA_B3_IND handler; the flag replaces the previous one, so it always
     * describes the latest chunk.
     */
    private void enqueueInput(byte[] data, boolean moreInputPending) {
        synchronized (inputLock) {
            inputQueue.add(data);
            this.moreInputPending = moreInputPending;
            Log.debug("\t\t" + padOrTrimTo12(" ", 12) + "    CAPI<-- [" 
                    + data.length + " bytes]"
                    + (moreInputPending ? " ..." : ""));
        }
    }

    /**
     * Builds and sends CONNECT_REQ on controller 1 for calledPartyNumber and returns without
     * waiting; the state stays BUSY until the chain started by CONNECT_CONF ends.
     */
    private void connectPhysicalLayer() throws CapiException {
        Log.debug("\t\t\tISDNManager.connectPhysicalLayer()");

        // Four empty structs, each a single zero length byte, giving {0, 0, 0, 0}.
        byte[] additionalInfo = concat(
                lengthPrefixed(null),
                lengthPrefixed(null),
                lengthPrefixed(null),
                lengthPrefixed(null));
        
        // B protocol struct: three protocol words, an empty B1 configuration, then a
        // length-prefixed B2 configuration and a length-prefixed B3 configuration.
        byte[] protocol = concat(
                wordBytes(0), // B1
                wordBytes(0), // B2
                wordBytes(2), // B3
                lengthPrefixed(null), 
                lengthPrefixed(concat(
                        singleByte(3),
                        singleByte(1),
                        singleByte(8),
                        singleByte(7),
                        lengthPrefixed(null))),
                lengthPrefixed(concat(
                        wordBytes(0),
                        wordBytes(0),
                        wordBytes(1),
                        wordBytes(1),
                        wordBytes(0),
                        wordBytes(0),
                        wordBytes(8),
                        wordBytes(2))));
        
        // These three byte arrays go unchanged into the BC, LLC and HLC structs; HLC stays empty.
        byte[] bc = {(byte)0x88, (byte)0x90};
        byte[] llc = {(byte)0x88, (byte)0xC0, (byte)0xC6, (byte)0xE6};
        byte[] hlc = {};
        
        JcapiMessage msg = (JcapiMessage) capi.createMessage(
                applicationId,
                640, // CONNECT_REQ
                messageNumber++);
        
        msg.setDwordValue("Controller", 1);
        msg.setWordValue("CIP Value", 2);
        msg.setStructValue("Called party number", calledPartyNumber);
        msg.setStructValue("B protocol", protocol);
        msg.setStructValue("BC", bc);
        msg.setStructValue("LLC", llc);
        msg.setStructValue("HLC", hlc);
        msg.setStructValue("Additional Info", additionalInfo);

            sendMessage(msg);
        
        
    }

    /**
     * Sends CONNECT_B3_REQ on the given PLCI with an NCPI carrying the X.25 called number and user
     * data; the CONNECT_ACTIVE_IND handler calls it after sending CONNECT_ACTIVE_RESP.
     */
    private void connectLogicalLayer(Object plci) throws CapiException {
        Log.debug("\t\t\tISDNManager.connectLogicalLayer()");
        
        // Order: the digit count, the BCD bytes, five fixed single bytes, then the user data; for
        // "12345" the first byte is 5.
        byte[] ncpi = concat(
                singleByte(calledNumberLength),
                calledNumber,
                singleByte(0x0),
                singleByte(1),
                singleByte(0),
                singleByte(0),
                singleByte(0),
                userData);
        // Three zero bytes are placed in front of the part built above.
        ncpi = concat(
                singleByte(0x0),
                singleByte(0),
                singleByte(0),
                ncpi);
        
        JcapiMessage msg = (JcapiMessage) capi.createMessage(
                applicationId,
                33408, // CONNECT_B3_REQ
                messageNumber++);
        
        msg.setValue("PLCI", plci);
        msg.setStructValue("NCPI", ncpi);
        
        
        sendMessage(msg);
    
    }

    /**
     * Clears only the dialled PLCI; an accepted incoming call held in incomingPlci is not touched
     * here. Called by disconnect and by the DISCONNECT_B3_IND handler once both logical flags are
     * false.
     */
    private void disconnectPhysicalLayer() throws CapiException {
        Log.debug("\t\t\tISDNManager.disconnectPhysicalLayer()");
        
        if (plci != null) {
            JcapiMessage msg = (JcapiMessage) capi.createMessage(
                    applicationId,
                    1152, // DISCONNECT_REQ
                    messageNumber++);
            msg.setValue("PLCI", plci);
            sendMessage(msg);
        }
    }

    /**
     * Sends DISCONNECT_B3_REQ for the NCCI whose flag is set, preferring the send side; when
     * handles exist but neither flag is set it returns without sending.
     */
    private void disconnectLogicalLayer() throws CapiException {
        Log.debug("\t\t\tISDNManager.disconnectLogicalLayer()");
        if (sendNcci != null || receiveNcci != null) {
            JcapiMessage msg = (JcapiMessage) capi.createMessage(
                    applicationId,
                    33920, // DISCONNECT_B3_REQ
                    messageNumber++);
            if (sendConnected) {
                msg.setValue("NCCI", sendNcci);    
            } 
            else if (receiveConnected) {
                msg.setValue("NCCI", receiveNcci);    
            } 
            else {
                return;
            }
            sendMessage(msg);
        }
    }

    /**
     * Read under stateLock because the listener thread writes the state.
     */
    private int getState() {
        int i;
        synchronized (stateLock) {
            i = state;
        }
        return i;
    }

    /**
     * Writes under stateLock and logs the new value by name.
     */
    private void setState(int state) {
        synchronized (stateLock) {
            this.state = state;
            Log.debug("\t\t\tstate = " 
                    + (state == STATE_OK ? "OK" : 
                    state == STATE_BUSY ? "BUSY" : 
                    state == STATE_ERROR ? "ERROR" :
                    "???"));
        }
    }

    private int getErrorCode() {
        int i;
        synchronized (errorLock) {
            i = errorCode;
        }
        return i;
    }

    /**
     * Looks up the current code; returns null for 0 and for codes missing from the table.
     */
    private String getErrorText() {
        String s;
        synchronized (errorLock) {
            s = (String)errorMessages.get(new Integer(errorCode));
        }
        return s;
    }

    /**
     * Stores the code and, when isErrorCode counts it as an error, sets ERROR and logs its text.
     * getErrorText and getErrorCode take errorLock again, which Java allows for the thread holding
     * it; setState takes stateLock while errorLock is held.
     */
    private void handleError(int errorNumber) {
        synchronized (errorLock) {
            this.errorCode = errorNumber;
            if (isErrorCode(errorCode)) {
                setState(STATE_ERROR);
                Log.error("CAPI error: " + getErrorText() + " [0x" + Integer.toHexString(getErrorCode()) + "]");
            }
        }
    }

    /**
     * Since 0 is never an error, this resets the code without touching the state.
     */
    private void clearError() {
        handleError(0);
    }

    /**
     * Zero and five reason codes are not errors. The text table lists 0x3318 as a local hang-up
     * and 0x3480, 0x3490 and 0x349F as normal ends of a call, so a normal clearing leaves the
     * state OK.
     */
    private static boolean isErrorCode(int errorNumber) {
        return (errorNumber != 0 && 
                errorNumber != 0x3318 && 
                errorNumber != 0x3400 && 
                errorNumber != 0x3480 && 
                errorNumber != 0x3490 && 
                errorNumber != 0x349F);
    }
    
    /**
     * Only codes listed here get a text; any other code, such as 0x3400, gives null from
     * getErrorText.
     */
    private void initErrorMessages() {
        errorMessages.put(new Integer(0x2001), "Message im aktuellen Zustand nicht erlaubt");
        errorMessages.put(new Integer(0x2002),
                "Falscher Controller oder PLCI/NCCI falsch");
        errorMessages.put(new Integer(0x2003), "Kein PLCI frei");
        errorMessages.put(new Integer(0x2004), "Kein NCCI frei");
        errorMessages.put(new Integer(0x2005), " Kein LISTEN frei");
        errorMessages.put(new Integer(0x2007), "Falsche CAPI-Message-Codierung");
        errorMessages.put(new Integer(0x2008),
                "Keine Resourcen zur Kanalzusammenschaltung vorhanden");
        errorMessages.put(new Integer(0x3001), "B1-Protokoll nicht unterstützt");
        errorMessages.put(new Integer(0x3002), "B2-Protokoll nicht unterstützt");
        errorMessages.put(new Integer(0x3003), "B3-Protokoll nicht unterstützt");
        errorMessages.put(new Integer(0x3004), "B1-Protokollparameter nicht unterstützt");
        errorMessages.put(new Integer(0x3005), "B2-Protokollparameter nicht unterstützt");
        errorMessages.put(new Integer(0x3006), "B3-Protokollparameter nicht unterstützt");
        errorMessages.put(new Integer(0x3007), "B-Protokollkombination nicht unterstützt");
        errorMessages.put(new Integer(0x3008), "NCPI nicht unterstützt");
        errorMessages.put(new Integer(0x3009), "CIP-Wert unbekannt (falsche Dienstekennung)");
        errorMessages.put(new Integer(0x300A), "Flags nicht unterstützt (reservierte Bits)");
        errorMessages.put(new Integer(0x300B), "Facility-Wert nicht unterstützt");
        errorMessages.put(new Integer(0x300C), "Datenlänge vom derzeitigen Protokoll nich"
                + "t unterstützt");
        errorMessages.put(new Integer(0x300D), "Reset-Prozedur wird vom Protokoll nicht u"
                + "nterstützt");
        errorMessages.put(new Integer(0x300E), "Supplementary Service nicht unterstützt");
        errorMessages.put(new Integer(0x3010), "Anforderung im aktuellen Zustand nicht er" + "laubt");
        errorMessages.put(new Integer(0x3011), "Facility-spezifische Funktion wird nicht u"
                + "nterstützt");
        errorMessages.put(new Integer(0x3301), "Protokollfehler Schicht 1 (oft Kabel- ode" + "r Hardwareproblem)");
        errorMessages.put(new Integer(0x3302), "Protokollfehler Schicht 2 (z.B. 1TR6 stat"
                + "t DSS1)");
        errorMessages.put(new Integer(0x3303), "Protokollfehler Schicht 3 bzw. Timeout");
        errorMessages.put(new Integer(0x3304), "Eine andere Applikation erhielt diesen Ruf");
        errorMessages.put(new Integer(0x3305), "Supplementary Service zurückgewiesen");
        errorMessages.put(new Integer(0x3800), "PLCI hat keinen B-Kanal, Zusammenschaltung "
                + "nicht möglich");
        errorMessages.put(new Integer(0x3801), "Leitungen nicht kompatibel, Zusammenschalt"
                + "ung nicht möglich");
        errorMessages.put(new Integer(0x3802), "PLCI nicht verfügbar, Zusammenschaltung ni"
                + "cht möglich");
        errorMessages.put(new Integer(0x3311), "Fax-Aushandlung erfolglos bzw. Gegenstelle"
                + " ist kein Faxgerät");
        errorMessages.put(new Integer(0x3312), "Training (Geschwindigkeits-Abgleich) erfol"
                + "glos");
        errorMessages.put(new Integer(0x3313), "Gegenstelle unterstützt Verbindungsparamet"
                + "er nicht, z.B. Auflösung");
        errorMessages.put(new Integer(0x3314), "Verbindungsabbruch durch Gegenstelle währe"
                + "nd der Übertragung");
        errorMessages.put(new Integer(0x3315), "Abbruch durch Prozedurfehler, z.B. erfolgl" + "ose Wiederholung");
        errorMessages.put(new Integer(0x3316), "Abbruch durch sendeseitigen Datenmangel (t"
                + "x data underflow)");
        errorMessages.put(new Integer(0x3317), "Abbruch durch Empfangs-Datenüberlauf (rx d"
                + "ata overflow)");
        errorMessages.put(new Integer(0x3318), "Verbindungsabbruch durch lokales Auflegen");
        errorMessages.put(new Integer(0x3319), "Ungültige Daten, z.B. Fehler in der SFF-/T"
                + "IF-Datei");
        errorMessages.put(new Integer(0x3480), "Normales Verbindungsende");
        errorMessages.put(new Integer(0x3481), "Zielrufnummer oder eigene MSN falsch");
        errorMessages.put(new Integer(0x3482), "Kein Routing zum angegebenen Transit-Netz");
        errorMessages.put(new Integer(0x3483), "Kein Routing zum Ziel");
        errorMessages.put(new Integer(0x3486), "Kanal nicht annehmbar");
        errorMessages.put(new Integer(0x3487), "Ruf im aktiven Kanal erkannt");
        errorMessages.put(new Integer(0x3490), "Normales Verbindungsende oder Anwahl-Abbru"
                + "ch");
        errorMessages.put(new Integer(0x3491), "Endgerät ist besetzt");
        errorMessages.put(new Integer(0x3492), "Kein Endgerät antwortet (falsche/keine MSN"
                + " beim Ziel eingestellt?)");
        errorMessages.put(new Integer(0x3493), "Kein Endgerät nimmt den Ruf an");
        errorMessages.put(new Integer(0x3495), "Anruf abgelehnt");
        errorMessages.put(new Integer(0x3496), "Die Rufnummer hat sich geändert");
        errorMessages.put(new Integer(0x349A), "Ruf wurde von anderem Endgerät entgegengen"
                + "ommen");
        errorMessages.put(new Integer(0x349B), "Ziel derzeit nicht erreichbar");
        errorMessages.put(new Integer(0x349C), "Ungültiges Rufnummernformat bzw. eigene MS"
                + "N falsch");
        errorMessages.put(new Integer(0x349D), "Facility-Wert abgewiesen");
        errorMessages.put(new Integer(0x349E), "Antwort auf Statusabfrage");
        errorMessages.put(new Integer(0x349F), "Normales Verbindungsende");
        errorMessages.put(new Integer(0x34A2), "Kein Kanal frei");
        errorMessages.put(new Integer(0x34A6), "Vermittlung nicht betriebsbereit");
        errorMessages.put(new Integer(0x34A9), "Vorübergehender Engpass im Netz");
        errorMessages.put(new Integer(0x34AA), "Fehler in der Vermittlung");
        errorMessages.put(new Integer(0x34AB), "Zugangsinformation ignoriert");
        errorMessages.put(new Integer(0x34AC), "Gewünschter Kanal nicht verfügbar");
        errorMessages.put(new Integer(0x34AF), "Resourcen nicht verfügbar");
        errorMessages.put(new Integer(0x34B1), "Leitungsqualität nicht ausreichend");
        errorMessages.put(new Integer(0x34B2), "Gewünschtes Dienstmerkmal nicht beantragt");
        errorMessages.put(new Integer(0x34B9), "Dienstmerkmal gesperrt");
        errorMessages.put(new Integer(0x34BA), "Dienstmerkmal derzeit nicht verfügbar");
        errorMessages.put(new Integer(0x34BF), "Dienst oder Option nicht verfügbar");
        errorMessages.put(new Integer(0x34C1), "Dienstmerkmal nicht implementiert");
        errorMessages.put(new Integer(0x34C2), "Kanaltyp nicht implementiert");
        errorMessages.put(new Integer(0x34C5), "Gewünschtes Merkmal nicht implementiert");
        errorMessages.put(new Integer(0x34C6), "Nur eingeschränkter Datendienst verfügbar");
        errorMessages.put(new Integer(0x34CF), "Service oder Option nicht implementiert");
        errorMessages.put(new Integer(0x34D1), "Ungültiger Anruf-Referenzwert");
        errorMessages.put(new Integer(0x34D2), "Angegebener Kanal existiert nicht");
        errorMessages.put(new Integer(0x34D3), "Gehaltene Verbindung existiert, aber nicht"
                + " diese ID");
        errorMessages.put(new Integer(0x34D4), "Verbindungs-ID ist in Benutzung");
        errorMessages.put(new Integer(0x34D5), "Keine gehaltene Verbindung vorhanden");
        errorMessages.put(new Integer(0x34D6), "Die Verbindung mit dieser ID wurde beendet");
        errorMessages.put(new Integer(0x34D8), "Gegenstelle nicht kompatibel (z.B. Dienste"
                + "kennung)");
        errorMessages.put(new Integer(0x34DB), "Ungültiges Transit-Netzwerk");
        errorMessages.put(new Integer(0x34DF), "Ungültige Message");
        errorMessages.put(new Integer(0x34E0), "Ein vorgeschriebenes Informationselement f"
                + "ehlt");
        errorMessages.put(new Integer(0x34E1), "Message-Typ existiert nicht oder ist nicht" + " implementiert");
        errorMessages.put(new Integer(0x34E2), "Message-Typ passt nicht zum Verbindungszus"
                + "tand");
        errorMessages.put(new Integer(0x34E3), "Informationselement existiert nicht oder n"
                + "icht implementiert");
        errorMessages.put(new Integer(0x34E4), "Ungültiger Inhalt eines Informationselemen"
                + "ts");
        errorMessages.put(new Integer(0x34E5), "Message passt nicht zum Verbindungszustand");
        errorMessages.put(new Integer(0x34E6), "Zeitüberschreitung aufgetreten");
        errorMessages.put(new Integer(0x34EF), "Protokollfehler ohne nähere Angabe");
        errorMessages.put(new Integer(0x34FF), "Verbindungsfehler ohne nähere Angabe");
        errorMessages.put(new Integer(0x3600), "Fehler bei Supplementary Service, z.B. Dien"
                + "st nicht beantragt");
        errorMessages.put(new Integer(0x3603), "Supplementary Service ist nicht verfügbar");
        errorMessages.put(new Integer(0x3604), "Supplementary Service ist nicht implementie"
                + "rt");
        errorMessages.put(new Integer(0x3607), "Ungültiger Verbindungszustand, z.B. 3er-Kon"
                + "ferenz nicht möglich");
    }
    

    /**
     * Every request and response sets BUSY and clears the error code before the message goes to
     * CAPI, so a later handler must set OK or ERROR, or waitUntilReady keeps waiting. A null
     * message is skipped.
     */
    private void sendMessage(JcapiMessage msg) throws CapiException {
        if (msg != null) {
            logMessage(true, msg);
            setState(STATE_BUSY);
            clearError();
            capi.putMessage(msg);
        }
    }

    /**
     * Fetches one queued message for this application and logs it when one is present.
     */
    private JcapiMessage receiveMessage() throws CapiException {
        JcapiMessage msg = (JcapiMessage) capi.getMessage(applicationId);
        
        if (msg != null) {
            logMessage(false, msg);
        }
        return msg;
    }

    /**
     * Polls every 100 ms while CAPI reports an empty queue (code 4356) or returns null, with no
     * time limit; any other CapiException is passed on.
     */
    private JcapiMessage waitForMessage() throws CapiException {
        JcapiMessage msg = null;
        
        while (msg == null) {
            try {
                msg = receiveMessage();
            }
            catch (CapiException e) {
                // 0x1104: message queue is empty
                if (e.getCapiCode() == 4356) {
                    DataConverter.sleepMillis(100);
                }
                else {
                    throw e;
                }
            } // end of catch
        } // end of while
        return msg;
    }

    /**
     * Polls every 200 ms until the listener leaves BUSY; OK returns, ERROR throws with the stored
     * code and its text, and any other value throws a generic exception.
     */
    private void waitUntilReady() throws CapiException {
        while (getState() == STATE_BUSY) {
            DataConverter.sleepMillis(200);
        }
        int state = getState();
        if (state == STATE_OK) {
            return;
        }
        if(state == STATE_ERROR) {
            throw new CapiException("CAPI error: " + getErrorText() + " [0x" + Integer.toHexString(getErrorCode()) + "]");
        }
        throw new CapiException("Unknown error occured. State = " + getState());
    }
    
    
    // capi Listener -------------------------------------------------------------------
    
    public final void capiEventRaised() {
        // Handles one incoming message per call: it answers each indication with its response
        // under the indication's message ID, records PLCI and NCCI handles and drives the state.
        // Because sendMessage sets BUSY for every response, a case that ends a step sets OK after
        // sending.
        try {
            JcapiMessage msg = receiveMessage();
            JcapiMessage resp;
            int messageID = msg.getMessageID();
            
            
            switch (msg.getType()) {
                // Stores the PLCI of the call dialled by connect and keeps BUSY, because the call
                // is not active yet; an error Info sets ERROR.
                case 641: // CONNECT_CONF
                    setState(STATE_BUSY);
                    plci = msg.getValue("PLCI");
                    checkAndSetError(msg, "Info");
                    break;

                // The physical call is up: for the PLCI stored from CONNECT_CONF, the logical
                // connection is requested next; any other PLCI, such as an accepted incoming call,
                // ends the step with OK.
                case 898: // CONNECT_ACTIVE_IND
                    setState(STATE_BUSY);
                    // This local plci hides the field for the rest of the switch, because a
                    // variable declared in one case stays in scope in later cases; this.plci is
                    // written where the field is meant.
                    Object plci = msg.getValue("PLCI");
                    resp = (JcapiMessage) capi.createMessage(applicationId,
                            899, messageID); // CONNECT_ACTIVE_RESP
                    resp.setValue("PLCI", plci);
                    sendMessage(resp);
                    if ( plci.equals(this.plci)) {
                        connectLogicalLayer(plci);
                    } else {
                        setState(STATE_OK);
                    }
                    break;
                                                                
                case 642: // CONNECT_IND
                    // Assigns the local plci declared in the CONNECT_ACTIVE_IND case, not the
                    // field, so an incoming call never replaces the dialled PLCI.
                    plci = msg.getValue("PLCI");
                    byte[] calledParty = msg.getStructValue("Called party number");
                    byte[] callingParty = msg.getStructValue("Calling party number");
                    String modCalledParty = "";
                    // The first byte of the called number and the first two bytes of the calling
                    // number are skipped; shorter structs give empty strings.
                    if (calledParty.length > 1) { 
                        modCalledParty = new String(ByteArray.getBytes(calledParty, 1, calledParty.length - 1));
                    }
                    String modCallingParty = "";
                    if (callingParty.length > 2) { 
                        modCallingParty = " from " + new String(ByteArray.getBytes(callingParty, 2, callingParty.length - 2));
                    }
                    byte[] bchar = msg.getStructValue("BC");
                    // Only calls whose first BC byte, masked with 0x1E, equals 0x08 are handled;
                    // all others return without sending a CONNECT_RESP.
                    if ((bchar.length > 0) && ((bchar[0] & 0x1E) == 0x08)) {
                        Log.debug("Incoming data call " + modCallingParty
                                + " to " + modCalledParty);
                    } else {
                        return;
                    }
                    
                    
                    resp = (JcapiMessage) capi.createMessage(applicationId,
                            643, messageID); // CONNECT_RESP
                    resp.setValue("PLCI", plci);
                    if (incomingPlci != null) {
                        // only one connection to our application is allowed
                        resp.setWordValue("Reject", (short) 3);
                        Log.debug("rejected (busy).");
                    } 
                    else {
                        resp.setWordValue("Reject", (short) 0x00);
                        incomingPlci = plci;
                        Log.debug("accepted.");
                    }
                    sendMessage(resp);
                    break;
                    
                case 33922: // DISCONNECT_B3_IND
                    setState(STATE_BUSY);
                    Object ncci = msg.getValue("NCCI");
                    resp = (JcapiMessage) capi.createMessage(applicationId,
                            33923, messageID); // DISCONNECT_B3_RESP
                    resp.setValue("NCCI", ncci);
                    sendMessage(resp);

                    // An NCCI equal to receiveNcci clears the receive flag; any other NCCI clears
                    // the send flag.
                    if (ncci.equals(receiveNcci)) {
                        receiveConnected = DISABLED;
                    } else {
                        sendConnected = DISABLED;
                    }
                    Log.debug("\t\t\tsConnected=" + sendConnected + 
                            ", rConnected = " + receiveConnected);
                    
                    // When both logical connections are gone, the B3 reason is kept for
                    // DISCONNECT_IND and the physical call is cleared, keeping BUSY; with one
                    // still open, the step ends OK unless Reason_B3 is an error.
                    if (!receiveConnected && !sendConnected) {
                        disconnectB3Reason = msg.getWordValue("Reason_B3");
                        disconnectPhysicalLayer();
                    } else if (!checkAndSetError(msg, "Reason_B3")) {
                        setState(STATE_OK);
                    }
                    break;

                case 33921: // DISCONNECT_B3_CONF
                    setState(STATE_BUSY);
                    // Only an error Info changes the state here; otherwise it stays BUSY.
                    checkAndSetError(msg, "Info");
                    break;

                    
                case 33666: // CONNECT_B3_ACTIVE_IND
                    setState(STATE_BUSY);
                    ncci = msg.getValue("NCCI");
                    resp = (JcapiMessage) capi.createMessage(applicationId,
                            33667, messageID); // CONNECT_B3_ACTIVE_RESP
                    resp.setValue("NCCI", ncci);
                    sendMessage(resp);
                    
                    // Uses the same rule as DISCONNECT_B3_IND: receiveNcci sets the receive flag,
                    // any other NCCI the send flag. The OK set below is what ends connect.
                    if (ncci.equals(receiveNcci)) {
                        receiveConnected = ENABLED;
                    } else {
                        sendConnected = ENABLED;
                    }
                    Log.debug("\t\t\tsConnected=" + sendConnected + 
                            ", rConnected = " + receiveConnected);
                    setState(STATE_OK);
                    break;
                    
                case 33409: // CONNECT_B3_CONF
                    setState(STATE_BUSY);
                    // Stores the NCCI of the logical connection requested by connectLogicalLayer;
                    // the state stays BUSY until CONNECT_B3_ACTIVE_IND.
                    sendNcci = msg.getValue("NCCI");
                    Log.debug("\t\t\tsNCCI=" + sendNcci + ", rNCCI=" + receiveNcci);
                    checkAndSetError(msg, "Info");
                    break;
                            
                case 33410: // CONNECT_B3_IND
                    // The remote side opens a logical connection; its NCCI is kept and accepted
                    // with CONNECT_B3_RESP.
                    receiveNcci = msg.getValue("NCCI");
                    Log.debug("\t\t\tsNCCI=" + sendNcci + ", rNCCI=" + receiveNcci);
                    resp = (JcapiMessage) capi.createMessage(applicationId,
                            33411, messageID); // CONNECT_B3_RESP
                    resp.setValue("NCCI", receiveNcci);
                    sendMessage(resp);
                    break;
                    
                case 1153: // DISCONNECT_CONF
                    // Only an error Info changes the state; OK is set by the DISCONNECT_IND that
                    // follows.
                    checkAndSetError(msg, "Info");
                    break;
                    
                case 1154: // DISCONNECT_IND
                    // Again the local plci; incomingPlci and this.plci are cleared only when they
                    // match it.
                    plci = msg.getValue("PLCI");
                    if (plci.equals(incomingPlci)) {
                        incomingPlci = null;
                    }
                    if (plci.equals(this.plci)) {
                        this.plci = null;
                    }
                    
                    
                    resp = (JcapiMessage) capi.createMessage(applicationId,
                            1155, messageID); // DISCONNECT_RESP
                    resp.setValue("PLCI", plci);
                    sendMessage(resp);
                    // OK is set only for a success or normal-ending reason of the logical and the
                    // physical clearing; otherwise handleError sets ERROR.
                    if (isErrorCode(disconnectB3Reason)) {
                        handleError(disconnectB3Reason);
                    } else if (!checkAndSetError(msg, "Reason")) {
                        setState(STATE_OK);
                    }
                    // Reset so a later disconnect does not see this reason.
                    disconnectB3Reason = 0;
                    
                    // While another call is still held, the step returns without logging the end.
                    if (incomingPlci != null || this.plci != null) {
                        return;
                    }
                    Log.debug("\t\t\tConnection finished");
                    break;
                    
                case 2178: // INFO_IND
                    // Only acknowledged with INFO_RESP for the same controller or PLCI.
                    Object p = msg.getValue("Controller/PLCI");
                    resp = (JcapiMessage) capi.createMessage(applicationId,
                            2179, messageID); // INFO_RESP
                    resp.setValue("Controller/PLCI", p);
                    sendMessage(resp);
                    break;
                    
                case 34433: // DATA_B3_CONF
                    // Each block's confirmation refreshes sendNcci and, unless Info is an error,
                    // sets the OK that sendBlocks waits for.
                    sendNcci = msg.getValue("NCCI");
                    Log.debug("\t\t\tsNCCI=" + sendNcci + ", rNCCI=" + receiveNcci);
                    if (checkAndSetError(msg, "Info") == false) {
                        setState(STATE_OK);
                    }
                    break;
                    
                case 34434: // DATA_B3_IND
                    ncci = msg.getValue("NCCI");
                    short flags = msg.getWordValue("Flags");
                    dataHandle = msg.getWordValue("Data handle");
 
                    boolean moreDataFollows = false;
                    if ((flags & MORE_DATA_FLAG) == MORE_DATA_FLAG) {
                        moreDataFollows = true;
                    };
    
                    byte[] data = msg.getB3Data();
                    // The chunk is queued before the response; OK is set only for the last chunk,
                    // and after DATA_B3_RESP, because that response set BUSY.
                    enqueueInput(data, moreDataFollows);
                    
                    resp = (JcapiMessage) capi.createMessage(applicationId,
                            34435, messageID); // DATA_B3_RESP
                    resp.setValue("NCCI", ncci);
                    resp.setWordValue("Data handle", dataHandle);
                    sendMessage(resp);
                    
                    if (!moreDataFollows) {
                        setState(STATE_OK);
                    }

                    break;
                    
                case 34690: // RESET_B3_IND
                    Log.warn("WARNING: Logical connection was resetted by server. "
                            + "Possible loss of data !!!");
                    ncci = msg.getValue("NCCI");
                    resp = (JcapiMessage) capi.createMessage(applicationId,
                            34691, messageID); // RESET_B3_RESP
                    resp.setValue("NCCI", ncci);
                    sendMessage(resp);
                    // The reset is acknowledged and the state set to ERROR; the case continues
                    // into default, which only breaks.
                    setState(STATE_ERROR);
                    
                default:
                    break;
            }
            // end of switch ()
        }
        catch (CapiException e) {
            // Exceptions here are logged and set ERROR, so a waiting caller is released.
            Log.error(e);
            setState(STATE_ERROR);
            return;
        }
    }
    
    public final void capiExceptionThrown(CapiException msg) {
        // Only prints the stack trace; the state is not changed.
        msg.printStackTrace();
    }
    
    private boolean checkAndSetError(JcapiMessage msg, String parameterName) throws CapiException {
        // Reads the named word and, when isErrorCode counts it as an error, stores it through
        // handleError, which sets ERROR, and returns true. Example: Info 0x2001 sets ERROR and
        // returns true, while Reason 0x3490 returns false.
        short info = msg.getWordValue(parameterName);
        boolean error = isErrorCode(info);
        if (error) {
            handleError(info);
        }
        return error;
    }
    

    // utility methods --------------------------------------------------------
    
    private static byte[] singleByte(int b) {
        // Keeps the low 8 bits of b.
        return new byte[]{(byte)b};
    }

    private static byte[] wordBytes(int w) {
        // Low byte first; the second byte is w shifted right by 4, so for the values 0 to 8 used
        // here it is 0; for example, 2 gives {2, 0}.
        return new byte[]{(byte)w, (byte)(w >> 4)};
    }

    private static byte[] lengthPrefixed(byte[] data) {
        // null gives an empty struct {0}; otherwise a length byte, then the data, so {3, 1, 8}
        // gives {3, 3, 1, 8}. The cast keeps only the low 8 bits of the length.
        if (data == null) {
            return new byte[] {0};
        }
        return concat(new byte[]{(byte)data.length}, data);
    }
    
    private static byte[] concat(byte[] b1, byte[] b2) {
        // Returns the other array when one is null (both null gives null); otherwise a new array
        // with b1 followed by b2.
        if (b1 == null) {
            return b2;
        }
        if (b2 == null) {
            return b1;
        }
        byte[] b = new byte[b1.length + b2.length];
        int x = -1;
        for (int k = 0; k < b1.length; k++) {
            ++x;
            b[x] = b1[k];
        }
        for (int k = 0; k < b2.length; k++) {
            ++x;
            b[x] = b2[k];
        }
        return b;
    }
    
    private static byte[] concat(byte[] b1, byte[] b2, byte[] b3) {
        // The longer overloads nest the two-argument concat from the right, so null arguments are
        // skipped and the order is kept.
        return concat(b1, concat(b2, b3));
    }
    
    private static byte[] concat(byte[] b1, byte[] b2, byte[] b3, byte[] b4) {
        return concat(b1, concat(b2, concat(b3, b4)));
    }
    
    private static byte[] concat(byte[] b1, byte[] b2, byte[] b3, byte[] b4, byte[] b5) {
        return concat(b1, concat(b2, b3, b4, b5));
    }
    
    private static byte[] concat(byte[] b1, byte[] b2, byte[] b3, byte[] b4, byte[] b5, byte[] b6) {
        return concat(b1, concat(b2, b3, b4, b5, b6));
    }
    
    private static byte[] concat(byte[] b1, byte[] b2, byte[] b3, byte[] b4, byte[] b5, byte[] b6, byte[] b7) {
        return concat(b1, concat(b2, b3, b4, b5, b6, b7));
    }
    
    private static byte[] concat(byte[] b1, byte[] b2, byte[] b3, byte[] b4, byte[] b5, byte[] b6, byte[] b7, byte[] b8) {
        return concat(b1, concat(b2, b3, b4, b5, b6, b7, b8));
    }
    
    
    
    private static void logMessage(boolean sent, JcapiMessage msg) {
        // Maps a message type to its name for the debug log; unknown types are logged as ???.
        String s = "???";
        switch (msg.getType()) {
            case 33408: s = "CONNECT_B3_REQ"; break;
            case 33411: s = "CONNECT_B3_RESP"; break;
            case 33410: s = "CONNECT_B3_IND"; break;
            case 33409: s = "CONNECT_B3_CONF"; break;
            case 34432: s = "DATA_B3_REQ"; break;
            case 34435: s = "DATA_B3_RESP"; break;
            case 34434: s = "DATA_B3_IND"; break;
            case 34433: s = "DATA_B3_CONF"; break;
            case 33920: s = "DISCONNECT_B3_REQ"; break;
            case 33923: s = "DISCONNECT_B3_RESP"; break;
            case 33922: s = "DISCONNECT_B3_IND"; break;
            case 33921: s = "DISCONNECT_B3_CONF"; break;
            
            case 33666: s = "CONNECT_B3_ACTIVE_IND"; break;
            case 33667: s = "CONNECT_B3_ACTIVE_RESP"; break;
            case 34946: s = "CONNECT_B3_T90_ACTIVE_IND"; break;
            case 34947: s = "CONNECT_B3_T90_ACTIVE_RESP"; break;
    
            case 1152: s = "DISCONNECT_REQ"; break;
            case 1155: s = "DISCONNECT_RESP"; break;
            case 1154: s = "DISCONNECT_IND"; break;
            case 1153: s = "DISCONNECT_CONF"; break;
            case 640: s = "CONNECT_REQ"; break;
            case 641: s = "CONNECT_CONF"; break;
            case 643: s = "CONNECT_RESP"; break;
            case 642: s = "CONNECT_IND"; break;
            case 898: s = "CONNECT_ACTIVE_IND"; break;
            case 899: s = "CONNECT_ACTIVE_RESP"; break;
            case 34688: s = "RESET_B3_REQ"; break;
            case 34691: s = "RESET_B3_RESP"; break;
            case 34689: s = "RESET_B3_CONF"; break;
            case 34690: s = "RESET_B3_IND"; break;
            case 16768: s = "SELECT_B_PROTOCOL_REQ"; break;
            case 16769: s = "SELECT_B_PROTOCOL_CONF"; break;
            case 32896: s = "FACILITY_REQ"; break;
            case 32897: s = "FACILITY_CONF"; break;
            case 32899: s = "FACILITY_RESP"; break;
            case 32898: s = "FACILITY_IND"; break;
    
            case 2176: s = "INFO_REQ"; break;
            case 2179: s = "INFO_RESP"; break;
            case 2178: s = "INFO_IND"; break;
            case 2177: s = "ONF"; break;
            case 1408: s = "LISTEN_REQ"; break;
            case 1409: s = "LISTEN_CONF"; break;
            case 65408: s = "MANUFACTURER_REQ"; break;
            case 65411: s = "MANUFACTURER_RESP"; break;
            case 65409: s = "MANUFACTURER_CONF"; break;
            case 65410: s = "MANUFACTURER_IND"; break;
    
    
            case 384: s = "ALERT_REQ"; break;
            case 385: s = "ALERT_CONF"; break;
        }
        
        Log.debug((sent ? "\t\t-->CAPI: " : "\t\t<--CAPI: ") + s);
    }

    private void disconnectCapi() {
        // Detaches the listener and releases the application; applicationId becomes 0 only when
        // both succeed, and a failure is printed, not thrown.
        try {
            capi.removeListener(applicationId, this);
            capi.release(applicationId);
            applicationId = 0;
        }
        catch (CapiException e) {
            e.printStackTrace();
        }
    }
    
    private static void runDemo() {

        // Runs one exchange: connect, send a fixed message straight through sendBlocks without
        // buffering, poll receive until data arrives, disconnect, then end the JVM with
        // System.exit(0) even after an error.
        try {
            CapiConnection conn = new CapiConnection();
            
            byte[] data;
            
            conn.connect("0", "01234567890", "12345678901", "POSK");
            
            conn.sendBlocks(
                    new byte[] {(byte)8, 0, 32, 56, 0, 0, 0, (byte)-128, 0, 0,
                        0, 23, 0, 0, 2, 80, 24, 22, 68, 7, 39, 81, 9, 2, 16, 118, (byte)-32});

            // wait until data was received
            do {
                DataConverter.sleepMillis(200);
                // receive returns a zero-length array when nothing has arrived yet, which is why
                // this loop repeats.
                data = conn.receive();
            }
            while (data.length == 0);

            conn.disconnect();
            
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        System.exit(0);
    }
    
    private static String padOrTrimTo12(String text, int fixedWidth) {
        // Right-aligns text in 12 characters for the log: "[9 bytes]" (9 characters) gets 3
        // leading spaces, and "[12345 bytes]" (13 characters) keeps its last 12, "12345 bytes]".
        char[] s = new char[12];
        int l = text.length();

        // the width is fixed to 12 characters, fixedWidth is not used

        if (l > 12) {
            for (int k = 0; k < 12; k++) {
                s[k] = text.charAt(l - 12 + k);
            }
        }
        else {
            for (int k = 0; k < 12 - l; k++) {
                s[k] = ' ';
            }
            for (int k = 0; k < l; k++) {
                s[12 - l + k] = text.charAt(k);
            }
        }
        
        return new String(s);
    }

    
}
