/*
 * Interceptors either return their own result or pass the info on through Chain.proceed.
 */
package com.galtenor.kxqp.bitmap.ui.googleplay;

public interface Interceptor2<T> {
    boolean intercept(Chain<T> chain);

    interface Chain<T> {
        boolean proceed(T info);

        T getInfo();
    }
}
