/*
 * IOException with the fixed code 10003, so it can pass wherever IOException is thrown.
 */
package com.zero.support.core.error;

import java.io.IOException;

/**
 * 功能：网络错误异常
 */
public class NetworkException extends IOException implements ErrorCode {

  @Override
  public int getCode() {
    return 10003;
  }
}
