/*
 * Stand-in for Google Analytics' Logger interface, which no registry serves: its log levels.
 */
package com.google.android.gms.analytics;

public interface Logger {
    class LogLevel {
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
        public static final int WARNING = 2;
        public static final int ERROR = 3;
    }
}
