/*
 * Forwards debug, warning and error text to native handlers, each public method passing its string
 * unchanged to the matching native method.
 */
package com.lorroro.jni;

public class Logger extends BridgedObject
{
    public Logger(long holder)
    {
        super(holder);
    }

    public void debug(String log)
    {
        onDebug(log);
    }

    public void warning(String log)
    {
        onWarning(log);
    }

    public void error(String log)
    {
        onError(log);
    }

    /**
     * Implemented natively and reachable only through the public wrappers above.
     */
    private native void onWarning(String log);
    private native void onError(String log);
    private native void onDebug(String log);
}
