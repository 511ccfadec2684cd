/*
 * Simulates a card payment with no terminal attached: the constructor fixes a deadline and seeds a
 * random generator, and commit and rollback each pause for two seconds, fill a terminal message
 * response with fixed values and pick girocard or visa card at random before handing the response
 * to the caller's PayMedia. Commit refuses to run once the deadline has passed, while rollback has
 * no deadline. Either call closes the transaction in its finally block, so isOpen turns false
 * after the first commit or rollback, even a failed one, and isCommitted becomes true only when
 * commit runs to its end.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.AbortException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

/*
 * Payment transaction without a terminal: accepts or rejects
 * randomly with a girocard or visa card result.
*/
public final class SimulationTransaction implements PayTransaction
{
    /**
     * Seeded in the constructor from the creation time in milliseconds, so two instances created
     * in the same millisecond draw the same card choices.
     */
    private Random random = null;
    /**
     * True from construction until the first commit or rollback; nothing sets it back to true.
     */
    private boolean open = true;
    private boolean committed = false;
    /**
     * Point in time after which commit is refused; set once in the constructor.
     */
    private Date deadline = null;
    private DeviceConfiguration terminal = null;

    /**
     * Carriage return plus line feed, used to split display text into rows and to end each receipt
     * line.
     */
    private static final String LINE_BREAK = "\r\n";

    private String reserved1;
    private String reserved2;
    private String reserved3;
    private String reserved4;
    private String reserved5;
    private String reserved6;
    private String reserved7;
    private String reserved8;

    /**
     * Creates a simulated transaction.
     *
     */
    public SimulationTransaction(DeviceConfiguration terminal)
    {
        this.terminal = terminal;

        long now = new Date().getTime();

        this.random = new Random( now );

        /*- Offer a 165 second ticket.
         */
        GregorianCalendar tenseconds = new GregorianCalendar();

        // The deadline is construction time plus 165 seconds, so a commit issued 166 seconds after
        // creating the transaction throws AbortException with code 23.
        tenseconds.add( GregorianCalendar.SECOND, 165 );

        this.deadline = tenseconds.getTime();
    }

    /* (non -javadoc)
     * @see de.solvevan.kioskComponents.ePayment.PayTransaction#commit( PayMedia )
    */
    @Override
    public final void commit(PayMedia result) throws PayException
    {
        CallTrace trace = new CallTrace( "SimulationTransaction.commit()" );

        try
        {
            Date now = new Date();

            // Checked before the two-second pause, so a commit that starts just inside the window
            // still completes even if the pause carries it past the deadline. On the late path no
            // response is set and committed stays false, but open still becomes false in finally.
            if ( this.deadline.before( now ) )
            {
                throw new AbortException( 23,
                                          "Commit received too late."
                                          + " Transaction already rolled back.",
                                          null );
            }

            /*- Warten, als wenn das Geät beschäftigt wäre....
             */
            DataConverter.sleepMillis( 2000 );

            ZvtTerminalMessage message = new ZvtTerminalMessage( this.terminal );

            PaymentResponse response = message.getResponse();

            response.setErrorCode( Integer.valueOf( 0 ) );
            response.setErrorClass( Integer.valueOf( 0 ) );
            // Same amount and terminal id on every run; the visa receipt text below shows EUR
            // 12,34 for this amount.
            response.setTotalAmount( Long.valueOf( 1234L ) );
            response.setCalendar( new GregorianCalendar() );
            response.setTerminalId( "00000000" );

            // nextInt(2) yields only 0 or 1, picking girocard or visa card with equal odds, so the
            // default branch is never taken.
            int action = this.random.nextInt( 2 );

            switch( action )
            {
                case 0:
                    // Each display row is padded to 16 characters, and the three rows are joined
                    // by CRLF.
                    message.setDisplayText( "   SIMULATING   " + LINE_BREAK + "    girocard    " + LINE_BREAK
                                            + "    accepted    " );
                    // Girocard gets an empty receipt text and payment type 0; visa card gets the
                    // full customer receipt text below and payment type 3.
                    response.setDruckText("");
                    response.setPaymentType( Integer.valueOf( 0 ) );
                    break;
                case 1:
                    message.setDisplayText( "   SIMULATING   " + LINE_BREAK + "    visa card   " + LINE_BREAK
                                            + "    accepted    " );
                    response.setDruckText
                    (
                          LINE_BREAK
                        + "-K-U-N-D-E-N-B-E-L-E-G- " + LINE_BREAK
                        + LINE_BREAK
                        + LINE_BREAK
                        + "Beispiel Kassensysteme" + LINE_BREAK
                        + "Musterweg 1" + LINE_BREAK
                        + "    12345 Musterstadt" + LINE_BREAK
                        + "       SIMULATION" + LINE_BREAK
                        + "     " + LINE_BREAK
                        + "Terminal-ID:    00000000" + LINE_BREAK
                        + "TA-Nr 000000    BNr 0000" + LINE_BREAK
                        + LINE_BREAK
                        + "      SIMULATION" + LINE_BREAK
                        + "       VISA CARD" + LINE_BREAK
                        + "       " + LINE_BREAK
                        + " EUR 12,34" + LINE_BREAK
                        + " " + LINE_BREAK
                        + "PAN     ############6789" + LINE_BREAK
                        + "        gültig bis 01/99" + LINE_BREAK
                        + "VU-Nr    0000000000     " + LINE_BREAK
                        + "Genehmigungs-Nr   000000" + LINE_BREAK
                        + "Datum 31.02.10 00:00 Uhr" + LINE_BREAK
                        + LINE_BREAK
                        + "*** Zahlung simuliert" + LINE_BREAK
                        + "========================" + LINE_BREAK
                        + "Autorisierung simuliert" + LINE_BREAK
                        + "========================" + LINE_BREAK
                        + LINE_BREAK
                        + "BITTE BELEG  AUFBEWAHREN" + LINE_BREAK
                        + LINE_BREAK
                        + LINE_BREAK
                        + LINE_BREAK
                        + LINE_BREAK
                        + LINE_BREAK
                        + LINE_BREAK
                    );
                    response.setPaymentType( Integer.valueOf( 3 ) );
                    break;
                default:
                    break;
            }

            // A zero-length char array becomes the empty string passed to printReceipt.
            char[] emptyPage = { };

            message.printReceipt( new String( emptyPage ) );

            // Committed is set only after printing and handing over the response succeed; if any
            // earlier step throws, it stays false.
            result.set( response );

            this.committed = true;
        }
        finally
        {
            // Runs on success and failure alike, including the late-commit exception, so isOpen
            // reports false after any commit attempt.
            this.open = false;
            
            trace.exit();
        }
    }

    /* (non -javadoc)
     * @see de.solvevan.kioskComponents.ePayment.PayTransaction#rollback( PayMedia )
    */
    @Override
    public final void rollback(PayMedia result) throws PayException
    {
        // Rollback performs no deadline or open check and can be called after commit; it repeats
        // the commit setup but never sets a payment type and always leaves an empty receipt text.
        CallTrace trace = new CallTrace( "SimulationTransaction.rollback()" );
        try
        {
            /*- Warten, als wenn das Geät beschäftigt wäre....
             */
            DataConverter.sleepMillis( 2000 );

            ZvtTerminalMessage message = new ZvtTerminalMessage( this.terminal );

            PaymentResponse response = message.getResponse();

            response.setErrorCode( Integer.valueOf( 0 ) );
            response.setErrorClass( Integer.valueOf( 0 ) );
            response.setTotalAmount( Long.valueOf( 1234L ) );
            response.setCalendar( new GregorianCalendar() );
            response.setTerminalId( "00000000" );

            // As in commit, only 0 or 1 can occur; the choice changes just the card name shown
            // with "rejected".
            int action = this.random.nextInt( 2 );

            switch( action )
            {
                case 0:
                    message.setDisplayText( "   SIMULATING   " + LINE_BREAK + "    girocard    " + LINE_BREAK
                                            + "    rejected    " );
                    response.setDruckText("");
                    break;
                case 1:
                    message.setDisplayText( "   SIMULATING   " + LINE_BREAK + "    visa card   " + LINE_BREAK
                                            + "    rejected    " );
                    response.setDruckText("");
                    break;
                default:
                    break;
            }

            char[] emptyPage = { };

            message.printReceipt( new String( emptyPage ) );

            result.set( response );
        }
        finally
        {
            // Clears committed even if an earlier commit succeeded, so calling rollback after
            // commit makes isCommitted report false.
            this.committed = false;
            this.open = false;
            
            trace.exit();
        }
    }

    /* (non -javadoc)
     * @see de.solvevan.kioskComponents.ePayment.PayTransaction#isOpen()
    */
    @Override
    public final boolean isOpen()
    {
        // Read without tracing, unlike commit and rollback.
        return this.open;
    }

    /* (non -javadoc)
     * @see de.solvevan.kioskComponents.ePayment.PayTransaction#isCommitted()
    */
    @Override
    public final boolean isCommitted()
    {
        return this.committed;
    }

}
