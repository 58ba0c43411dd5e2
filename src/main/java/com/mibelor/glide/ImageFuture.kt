/*
 * Joins Future access to a load result with the clear() hook.
 */
package com.mibelor.glide

import java.util.concurrent.Future

interface ImageFuture<R> : Cancellable, Future<R>
