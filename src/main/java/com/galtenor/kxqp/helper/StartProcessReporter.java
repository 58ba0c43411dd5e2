/*
 * Sends an operation name and value as a first-start process event through the BI uploader, using
 * one shared reporter instance.
 */
package com.galtenor.kxqp.helper;

import com.mibelor.bytedancebi.bean.BiEventParamFirstStartAppProcess;
import com.mibelor.bytedancebi.upload.BiEventUploader;

public class StartProcessReporter {
    private StartProcessReporter(){

    }
    public static StartProcessReporter getInstance(){
        return SingletonHolder.instance;
    }
    /**
     * The holder class loads only on the first getInstance call, and JVM class initialization
     * creates the instance once, even across threads.
     */
    private static class SingletonHolder{
        public static StartProcessReporter instance = new StartProcessReporter();
    }
    public void reportOperate(String operate_option,String operate_option_value){
        BiEventParamFirstStartAppProcess paramFirstStartAppProcess = new BiEventParamFirstStartAppProcess();
        paramFirstStartAppProcess.operate_option = operate_option;
        // A new event object is built on each call, and both values are passed on as given, null
        // included.
        paramFirstStartAppProcess.operate_option_value = operate_option_value;
        BiEventUploader.getInstance().uploadFirstStartAppProcessEvent(paramFirstStartAppProcess);
    }
}
