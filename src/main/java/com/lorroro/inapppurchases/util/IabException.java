package com.lorroro.inapppurchases.util;

// Exception thrown when something went wrong with in-app billing.
// An IabException has an associated IabResult (an error).
// To get the IAB result that caused this exception to be thrown,
// call {@link getResult()}.
public class IabException extends Exception
{
    IabResult mResult;

    public IabException(IabResult result)
    {
        this(result, null);
    }

    /**
     * Wraps the response and message in a new IabResult, with no cause.
     */
    public IabException(int response, String message)
    {
        this(new IabResult(response, message));
    }

    /**
     * The message comes from result.getMessage(), so a null result throws before this exception
     * exists.
     */
    public IabException(IabResult result, Exception cause)
    {
        super(result.getMessage(), cause);
        mResult = result;
    }

    public IabException(int response, String message, Exception cause)
    {
        this(new IabResult(response, message), cause);
    }

    // Returns the IAB result (error) that this exception signals.
    public IabResult getResult() { return mResult; }
}
