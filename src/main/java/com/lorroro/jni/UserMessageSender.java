/*
 * Sends user-facing info, warning, error and question messages to native handlers, each public
 * method handing its string unchanged to the matching native method.
 */
package com.lorroro.jni;

public class UserMessageSender extends BridgedObject
{
    public UserMessageSender(long holder)
    {
        super(holder);
    }

    public void info(String message)
    {
        onInfo(message);
    }

    public void warning(String message)
    {
        onWarning(message);
    }

    public void error(String message)
    {
        onError(message);
    }

    public int question(String message)
    {
        // The integer answer comes straight back from the native onQuestion, so its meaning is set
        // there.
        return onQuestion(message);
    }

    private native void onInfo(String message);
    private native void onWarning(String message);
    private native void onError(String message);
    private native int onQuestion(String message);
}
