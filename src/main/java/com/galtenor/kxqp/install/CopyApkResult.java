/*
 * Holds the outcome of copying an APK: a file path plus three integers, code, flag and
 * positionFlag, each with a plain getter and setter and defaulting to null or 0. toString prints
 * all four fields under the label CopyApkToAssistantResult.
 */
package com.galtenor.kxqp.install;

public class CopyApkResult {

  private String filePath;

  private int code;

  private int flag;

  private int positionFlag;

  public String getFilePath() {
    return filePath;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public int getFlag() {
    return flag;
  }

  public void setFlag(int flag) {
    this.flag = flag;
  }

  public int getPositionFlag() {
    return positionFlag;
  }

  public void setPositionFlag(int positionFlag) {
    this.positionFlag = positionFlag;
  }

  @Override
  public String toString() {
    // The printed label stays CopyApkToAssistantResult whatever the class is named, so logs
    // searched by that label still match.
    return "CopyApkToAssistantResult{" +
            "filePath='" + filePath + '\'' +
            ", code=" + code +
            ", flag=" + flag +
            ", positionFlag=" + positionFlag +
            '}';
  }
}
