/*
 * Gives the about-screen presenter the BasePresenter contract without adding any methods.
 */
package com.galtenor.kxqp.gs.ui.aboutus;

import com.galtenor.kxqp.gs.base.BasePresenter;

interface AboutPresenterContract extends BasePresenter{
}
