/*
 * Logging entry points whose bodies are empty, so every call is discarded and callers' messages
 * never reach any output.
 */
package com.prilavia.littlebee.util;

public class Logger {

    public static void logInfo(String tag, String message) {
    }

    public static void logDebug(String tag, String message) {
    }

    public static void logWarn(String tag, String message) {
    }

    public static void logError(String tag, String message) {
    }
}
