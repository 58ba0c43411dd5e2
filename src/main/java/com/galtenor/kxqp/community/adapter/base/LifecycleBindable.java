/*
 * Receives a LifecycleOwner; MultiAdapter implements it and passes the owner on to new holders
 * that implement it too.
 */
package com.galtenor.kxqp.community.adapter.base;

import androidx.lifecycle.LifecycleOwner;

/**
 * 可以绑定LifecycleOwner
 */
public interface LifecycleBindable {
  void bindLifecycle(LifecycleOwner owner);
}
