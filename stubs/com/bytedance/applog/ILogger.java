/*
 * Stand-in for com.bytedance.applog.ILogger of the analytics SDK RangersAppLog, which no registry
 * serves: receives the SDK's log lines.
 */
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable t);
}
