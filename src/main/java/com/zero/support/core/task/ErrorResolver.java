/*
 * Turns a Throwable into an error Response. A resolver chain is asked first, and when it yields
 * nothing, a fixed mapping by exception type supplies the code. Each resolver's resolve defers to
 * its parent, so a subclass can handle what it recognises and pass the rest up the chain.
 */
package com.zero.support.core.task;

import com.zero.support.core.error.ErrorCode;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 错误捕获器，把捕获到的异常转换成{@link Response}对象，方便UI界面显示错误细节。
 * 在Task中，若执行体中捕获了异常而没有再次抛出，捕获器就无法生效。一旦捕获器捕获到错误后，会在状态监听{@link TaskState}中的response获取错误提示
 * {@link #getParent()} 与 {@link #resolve(Throwable)}组合使用，可生成责任链式解析器
 *
 */
public class ErrorResolver
{
    /**
     * When this is null, resolveError skips the chain and uses only the type mapping.
     */
    private static ErrorResolver defaultResolver;

    public ErrorResolver getParent()
    {
        return parent;
    }

    private ErrorResolver parent;

    /**
     * 把捕获到的异常转换成{@link Response}对象
     *
     * @param throwable 捕获到的异常
     *
     * @return 错误提示
     */
    protected Response<?> resolve(Throwable throwable)
    {
        ErrorResolver parent = getParent();
        if (parent != null)
        {
            return parent.resolve(throwable);
        }
        // Null means unhandled, which makes resolveError fall through to the type mapping.
        return null;
    }

    /**
     * 错误解析
     *
     * @param throwable 捕获到的异常
     * @return 错误提示
     */
    public static <T> Response<T> resolveError(Throwable throwable)
    {
        Response<?> response = null;
        ErrorResolver resolver = getDefaultResolver();
        if (resolver != null)
        {
            response = resolver.resolve(throwable);
        }
        if (response != null)
        {
            return (Response<T>) response;
        }
        // FileNotFoundException must be tested before IOException because it is a subclass; for
        // example it maps to 10005, any other IOException to 10001, and a NullPointerException to
        // -1.
        if (throwable instanceof ErrorCode)
        {
            return Response.error(((ErrorCode) throwable).getCode(), throwable.getMessage(), throwable);
        } else if (throwable instanceof FileNotFoundException)
        {
            return Response.error(10005, throwable.getMessage(), throwable);
        } else if (throwable instanceof IOException)
        {
            // IO异常
            return Response.error(10001, throwable.getMessage(), throwable);
        } else
        {
            return Response.error(-1, throwable.getMessage(), throwable);
        }
    }

    private static ErrorResolver getDefaultResolver()
    {
        return defaultResolver;
    }

}
