package com.galtenor.kxqp.annotation

/**
 * 方法在子线程中调用
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION)
@MustBeDocumented
annotation class ChildThread()
