/*
 * Lets an exception or result report a numeric error code.
 */
package com.zero.support.core.error;

/**
 * 功能：错误码
 */
public interface ErrorCode {
  int getCode();
}
