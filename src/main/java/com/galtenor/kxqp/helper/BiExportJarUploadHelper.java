/*
 * Wraps two strings in a first-start-app-process event parameter and hands it to the upload
 * helper's shared instance for upload.
 */
package com.galtenor.kxqp.helper;

import com.mibelor.bytedancebi.bean.BiEventParamFirstStartAppProcess;
import com.mibelor.bytedancebi.helper.BiUploadHelper;

public class BiExportJarUploadHelper {
    /**
     * The JVM initializes this holder on the first getInstance call, creating exactly one instance
     * even across threads.
     */
    private static class BiExportJarUploadHelperHolder{
        public static BiExportJarUploadHelper instance=new BiExportJarUploadHelper();
    }

    /**
     * Private so getInstance is the only source of instances.
     */
    private BiExportJarUploadHelper(){

    }

    public static BiExportJarUploadHelper getInstance(){
        return BiExportJarUploadHelperHolder.instance;
    }

    public void uploadFirstStartAppProcessEvent(String operate_option,String  operate_option_value){
        BiEventParamFirstStartAppProcess param=new BiEventParamFirstStartAppProcess();
        // Both values are copied into the parameter as given, null included, with no checks.
        param.operate_option=operate_option;
        param.operate_option_value=operate_option_value;
        BiUploadHelper.getInstance().uploadFirstStartAppProcessEvent(param);
    }
}
