package com.lorroro.googleanalytics;

import com.google.android.gms.analytics.Logger;

/**
 * Google Analytics logger that forwards messages to native code, filtered by level.
 */
public class GoogleAnalyticsLogger implements Logger {

    /**
     * Defaults to WARNING, so verbose and info messages are dropped until the level is lowered.
     */
    private int m_logLevel = Logger.LogLevel.WARNING;

    public int getLogLevel() {
        return m_logLevel;
    }

    public void setLogLevel(int newLevel) {
        m_logLevel = newLevel;
    }

    /**
     * A lower level is more verbose: a message passes when the set level is at or below its own,
     * e.g. INFO passes info and warn, drops verbose.
     */
    public void verbose(String msg) {
        if (m_logLevel > Logger.LogLevel.VERBOSE)
            return;
        onVerbose(msg);
    }

    /**
     * Logs a message to the info log.
     *
     * @param msg The message you would like logged.
     */
    public void info(String msg) {
        if (m_logLevel > Logger.LogLevel.INFO)
            return;
        onInfo(msg);
    }

    /**
     * Logs a message to the warning log.
     *
     * @param msg The message you would like logged.
     */
    public void warn(String msg) {
        if (m_logLevel > Logger.LogLevel.WARNING)
            return;
        onWarn(msg);
    }

    /**
     * Logs a message to the error log.
     *
     * @param msg The message you would like logged.
     */
    public void error(String msg) {
        // Errors are forwarded at every level.
        onError(msg);
    }

    /**
     * Logs an exception's message to the error log.
     *
     * @param msg The exception you would like logged.
     */
    public void error(Exception msg) {
        // Only the exception's message is forwarded, not its stack trace.
        onException(msg.getMessage());
    }


    private native void onInfo(String msg);
    private native void onVerbose(String msg);
    private native void onWarn(String msg);
    private native void onError(String msg);
    private native void onException(String msg);
}
