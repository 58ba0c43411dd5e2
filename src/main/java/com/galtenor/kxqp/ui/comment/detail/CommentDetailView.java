/*
 * Marker interface that adds no members to IPresenter.
 */
package com.galtenor.kxqp.ui.comment.detail;

import com.galtenor.kxqp.gs.base.IPresenter;

public interface CommentDetailView extends IPresenter {
}
