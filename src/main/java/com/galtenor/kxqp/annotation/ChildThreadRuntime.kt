package com.galtenor.kxqp.annotation

/**
 * 方法在子线程中调用
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
@MustBeDocumented
annotation class ChildThreadRuntime()
