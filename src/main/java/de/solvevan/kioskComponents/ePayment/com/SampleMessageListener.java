package de.solvevan.kioskComponents.ePayment.com;

import de.solvevan.kioskComponents.ePayment.PayMessageListener;
import de.solvevan.kioskComponents.ePayment.FileUtil;

/**
 * A sample message listener which does nothing but fill the message buffers.
 *
 */
public class SampleMessageListener implements PayMessageListener {

    /**
     * The content of all final messages received as StringBuffer.
     */
    private StringBuffer finalMessages = new StringBuffer();

    /**
     * The content of all messages for display received as StringBuffer.
     */
    private StringBuffer displayMessages = new StringBuffer();

    /**
     * The content of all intermediate messages received as StringBuffer.
     */
    private StringBuffer intermediateMessages = new StringBuffer();

    /**
     * The content of all receipt messages received as StringBuffer.
     */
    private StringBuffer receiptMessages = new StringBuffer();


    /**
     * Does nothing but collect the messages.
     *
     * @param message the message to display
     * @param length the length of the message (not used)
     */
    @Override
    public void setDisplayMessage(String message, int length) {
        this.displayMessages.append(message).append(FileUtil.LINE_SEPARATOR);
    }

    /**
     * Does nothing but collect the messages.
     *
     * @param message the message to display
     */
    @Override
    public void setFinalMessage(String message) {
        this.finalMessages.append(message).append(FileUtil.LINE_SEPARATOR);
    }

    /**
     * Does nothing but collect the messages.
     *
     * @param message the message to display
     */
    @Override
    public void setIntermediateMessage(String message) {
        this.intermediateMessages.append(message).append(FileUtil.LINE_SEPARATOR);
    }

    /**
     * Does nothing but collect the messages.
     *
     * @param message the message to display
     * @param format  the message format (not used)
     */
    @Override
    public void setReceiptMessage(String message, short format) {
        this.receiptMessages.append(message).append(FileUtil.LINE_SEPARATOR);
    }

    /**
     * Returns the content of the internal displayMessages field.
     *
     * @return the message.
     */
    public String getDisplayMessage() {
        return this.displayMessages.toString();
    }

    /**
     * Returns the content of the internal finalMessages field.
     *
     * @return the message.
     */
    public String getFinalMessage() {
        return this.finalMessages.toString();
    }

    /**
     * Returns the content of the internal intermediateMessages field.
     *
     * @return the message.
     */
    public String getIntermediateMessage() {
        return this.intermediateMessages.toString();
    }

    /**
     * Returns the content of the internal receiptMessages field.
     *
     * @return the message.
     */
    public String getReceiptMessage() {
        return this.receiptMessages.toString();
    }

}
