/*
 * Runnable that checks DetectUtils.isPatched. If that reports true on API 21 or higher, run sleeps
 * in 100 ms steps forever and ignores interrupts, so its thread never finishes; otherwise it
 * returns at once.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.os.Build;

import com.galtenor.kxqp.helper.DetectUtils;

class ProcessManager$1 implements Runnable {
   final ProcessManager manager;
   final Context context;

   ProcessManager$1(ProcessManager manager, Context context) {
      this.manager = manager;
      this.context = context;
   }

   @Override
   public void run() {
      if(DetectUtils.isPatched(this.context)) {
         while(Build.VERSION.SDK_INT >= 21) {
            try {
               Thread.sleep(100L);
            } catch (InterruptedException e) {
               ;
            }
         }
      }

   }
}
