/*
 * Holds a result code together with the manifest entry for one language file; both fields are
 * public and start as 0 and null.
 */
package com.galtenor.kxqp.gs.gamelanguage;

/**
 * 处理单个语言文件的结果
 */
public class HandleSingleLanguageFileResult {
    //结果
    public int result;
    //语言文件信息
    public LanguageParseInfo.SingleLanguageFileInfo singleLanguageFileInfo;


    @Override
    public String toString() {
        return "HandleSingleLanguageFileResult{" +
                "result=" + result +
                ", mSingleLanguageFileInfo=" + singleLanguageFileInfo +
                '}';
    }
}
