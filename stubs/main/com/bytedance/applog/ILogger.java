package com.bytedance.applog;

/**
 * Stand-in for AppLog's logger interface.
 */
public interface ILogger {
    void log(String message, Throwable throwable);
}
