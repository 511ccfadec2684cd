/*
 * Stands in for a PIN pad with no device behind it: connect and disconnect only flip a flag that
 * isConnected reports, and every display-text overload does nothing beyond tracing. getCustomerPIN
 * validates the timeout and the length constraints, then returns a string of asterisks instead of
 * reading input. Each method opens a CallTrace on entry and closes it in a finally block, so the
 * exit is recorded on a normal return and on a thrown exception alike.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.ParameterException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;

/*
 * PIN pad without hardware: only tracks the connection state and
 * returns a masked PIN.
*/
public final class SimulationPinPad implements PINPad
{
    /**
     * Starts false on every new instance; neither connect nor disconnect checks it first, so
     * repeated calls are accepted and the last call wins.
     */
    private boolean connected = false;

    /* (non -javadoc)
     * @see de.solvevan.kioskComponents.ePayment.PINPad#connect()
    */
    @Override
    public final void connect() throws PayException
    {
        CallTrace trace = new CallTrace( "SimulationPINPad.connect()" );

        try
        {
            this.connected = true;
        }
        finally
        {
            // Runs in finally so the trace is closed even if the body throws; the same pattern
            // repeats in every method below.
            trace.exit();
        }
    }

    /* (non -javadoc)
     * @see de.solvevan.kioskComponents.ePayment.PINPad#disconnect()
    */
    @Override
    public final void disconnect() throws PayException
    {
        CallTrace trace = new CallTrace( "SimulationPINPad.disconnect()" );

        try
        {
            this.connected = false;
        }
        finally
        {
            trace.exit();
        }
    }

    /* (non -javadoc)
     * @see de.solvevan.kioskComponents.ePayment.PINPad#isConnected()
    */
    @Override
    public final boolean isConnected() throws PayException
    {
        CallTrace trace = new CallTrace( "SimulationPINPad.isConnected()" );

        try
        {
            // The return value is taken before the finally block runs, so trace.exit() cannot
            // change the result.
            return this.connected;
        }
        finally
        {
            trace.exit();
        }
    }

    /* (non -javadoc)
     * @see de.solvevan.kioskComponents.ePayment.PINPad#setText(short)
    */
    @Override
    public final void setText( short displayLocation ) throws PayException
    {
        // None of the setText overloads uses its arguments; nothing is validated or stored, and
        // none of them requires connect to have been called.
        CallTrace trace = new CallTrace( "SimulationPINPad.setText()" );

        try
        {
        }
        finally
        {
            trace.exit();
        }
    }

    /* (non -javadoc)
     * @see de.solvevan.kioskComponents.ePayment.PINPad#setText(int, int, String)
    */
    @Override
    public final void setText(int line, int column, String text) throws PayException
    {
        CallTrace trace = new CallTrace( "SimulationPINPad.setText()" );

        try
        {
        }
        finally
        {
            trace.exit();
        }
    }

    /* (non -javadoc)
     * @see de.solvevan.kioskComponents.ePayment.PINPad#setText(int, int, String, short[])
    */
    @Override
    public final void setText(int line, int column, String text, short[] texAttributes) throws PayException
    {
        CallTrace trace = new CallTrace( "SimulationPINPad.setText()" );

        try
        {
        }
        finally
        {
            trace.exit();
        }
    }

    /* (non -javadoc)
     * @see de.solvevan.kioskComponents.ePayment.PINPad#setText(int, int, boolean, int, String, String)
    */
    @Override
    public final void setText( int line,
                               int col,
                               boolean setCursor,
                               int lenFill,
                               String text,
                               String parameter ) throws PayException
    {
        CallTrace trace = new CallTrace( "SimulationPINPad.setText()" );

        try
        {
        }
        finally
        {
            trace.exit();
        }
    }

    /* (non -javadoc)
     * @see de.solvevan.kioskComponents.ePayment.PINPad#getCustomerPIN(short, PINConstraints)
    */
    @Override
    public final String getCustomerPIN(short timeout, PINConstraints constraints) throws PayException
    {
        CallTrace trace = new CallTrace( "SimulationPINPad.getCustomerPIN()" );

        try
        {
            // Dereferences constraints before any other check, so a null constraints object fails
            // here with a NullPointerException rather than with a ParameterException.
            DataConverter.assertNotNull( constraints.getEncryption() );

            // Checks run in a fixed order and the first one that fails throws, each with error
            // code 17; a zero timeout is rejected just like a negative one.
            if ( timeout <= 0 )
            {
                throw new ParameterException( 17,
                                              "Argument 'timeout'" + " in method 'getCustomerPIN'"
                                              + " must not be <=0." );
            }

            if ( constraints.getMinLength() < 0 )
            {
                throw new ParameterException( 17,
                                              "Argument 'minLength'" + " in method 'getCustomerPIN'"
                                              + " must not be <0." );
            }

            if ( constraints.getMaxLength() < 0 )
            {
                throw new ParameterException( 17,
                                              "Argument 'maxLength'" + " in method 'getCustomerPIN'"
                                              + " must not be <0." );
            }

            // Equal lengths pass, for example min 4 with max 4, while min 6 with max 4 is refused.
            if ( constraints.getMinLength() > constraints.getMaxLength() )
            {
                throw new ParameterException( 17,
                                              "Argument 'minLength' in" + " method 'getCustomerPIN'"
                                              + " must not be"
                                              + " < Argument 'maxLength'." );
            }

            // The returned length is always maxLength; minLength only takes part in validation.
            // The capacity of maxLength + 1 leaves room for one character more than is appended.
            StringBuffer pin = new StringBuffer( constraints.getMaxLength() + 1 );

            // With maxLength 4 the loop appends four asterisks and "****" is returned; with
            // maxLength 0 it never runs and an empty string is returned. The timeout is only
            // range-checked and never waited on.
            for (int i = 0; i < constraints.getMaxLength(); i++ )
            {
                pin.append( '*' );
            }

            return pin.toString();
        }
        finally
        {
            trace.exit();
        }
    }
}
