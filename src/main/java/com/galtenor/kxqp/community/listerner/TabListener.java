package com.galtenor.kxqp.community.listerner;

/**
 * 标签监听
 */
public interface TabListener extends IndexListener, TabSelectListener {

}
