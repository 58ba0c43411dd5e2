/*
 * MultiAdapter calls this on bind, with true for the first row or a row right after a LineBean.
 */
package com.galtenor.kxqp.community.adapter.base;

public interface VisibilityListener {
  void onVisibilityChanged(boolean visible);
}
