package com.galtenor.kxqp.gs.base;

/**
 * Presenter handed out by screens that keep its concrete type to themselves.
 */
public interface IPresenter extends BasePresenter {
}
