/*
 * Describes what an app button shows: its text, the function tied to that text, and third-party
 * and imported flags. exchangeInfo copies the text and function into a click event object.
 */
package com.galtenor.kxqp.bean;

import com.mibelor.bytedancebi.bean.AppButtonTextFunction;
import com.mibelor.bytedancebi.bean.BiEventAppButtonClick;

/**
 * 描述：当前app buuton 显示内容
 */
public class AppButtonDisplayResult {
    /**
     * 显示的文案
     */
    public String text;

    public boolean hasThird;

    /**
     * 显示的文案对应的功能
     */
    public AppButtonTextFunction appButtonTextFunction = new AppButtonTextFunction();

    /**
     * 是否导入
     */
    public boolean hasImported;

    @Override
    public String toString() {
        return "AppButtonDisplayResult{" +
                "text='" + text + '\'' +
                ", hasThird=" + hasThird +
                ", appButtonTextFunction=" + appButtonTextFunction +
                ", hasImported=" + hasImported +
                '}';
    }

    /**
     * Fills the event's button_name and button_function from this result's text and function; a
     * null event is skipped without error.
     */
    public void exchangeInfo(BiEventAppButtonClick biEventAppButtonClick) {
        if(biEventAppButtonClick != null){
            biEventAppButtonClick.button_name = this.text;
            biEventAppButtonClick.button_function = appButtonTextFunction.function;
        }

    }
}
