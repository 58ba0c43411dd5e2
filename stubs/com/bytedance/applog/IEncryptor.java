/*
 * Stand-in for com.bytedance.applog.IEncryptor of the analytics SDK RangersAppLog, which no
 * registry serves: encrypts an upload body.
 */
package com.bytedance.applog;

public interface IEncryptor {
    byte[] encrypt(byte[] data, int length);
}
