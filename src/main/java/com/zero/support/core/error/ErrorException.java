/*
 * Checked exception whose getCode returns 10004 whatever its message.
 */
package com.zero.support.core.error;

/**
 * 功能：错误异常类
 */
public class ErrorException extends Exception implements ErrorCode {
  public ErrorException() {
  }

  public ErrorException(String message) {
    super(message);
  }

  @Override
  public int getCode() {
    return 10004;
  }
}
