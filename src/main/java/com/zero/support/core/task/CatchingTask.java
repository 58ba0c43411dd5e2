package com.zero.support.core.task;

/**
 * 异常捕获器task，继承于此，必须实现{@link #compute(Object)}方法，在这个方法中不要捕获任何异常，异常会被自动捕获，
 * 并会根据错误捕获器{@link ErrorResolver#resolve(java.lang.Throwable)}生成错误提示并返回
 * 若实现类中有捕获异常必须再次抛出，否则ErrorResolver将无法生效
 *
 * @param <Param>  参数类型
 * @param <Result> 返回值类型
 *
 */
public abstract class CatchingTask<Param, Result> extends AsyncTask2
{
    @Override
    public Object doInBackground(Object o)
    {
        // Returns a Response rather than a bare Result; the argument cast is unchecked.
        return computeResponse((Param) o);
    }

    public Response<Result> computeResponse(Param param)
    {
        try
        {
            // Every Throwable, Errors included, becomes a Response, so this doInBackground never
            // throws and the failure state 4 is not reached through it.
            return Response.success(this.compute(param));
        } catch (Throwable e)
        {
            e.printStackTrace();
            // 如果任务已经被取消，表示取消是手动发起的
            if (isCancelled())
            {
                return Response.cancelled((Object) null);
            }
            // 其它情况则根据抛出的异常解析错误
            return ErrorResolver.resolveError(e);
        }
    }

    /**
     * 子类必须实现该方法，但在这个方法中不要捕获任何异常。若这个方法中有捕获异常，则异常必须在捕获处理完后再次抛出
     *
     * @param Param 参数类型
     *
     * @return Result 返回值类型
     *
     * @throws Throwable
     */
    protected abstract Result compute(Param Param) throws Throwable;
}
