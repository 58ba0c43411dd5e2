/*
 * Holds a total comment count as one list row of view type 22. Because areItemsTheSame always
 * returns true, a diff treats any two count rows as the same item, and it redraws the row only
 * when equals finds the counts differ.
 */
package com.galtenor.kxqp.community.model.entity;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;

import java.util.Objects;

public class ArticleCommentCount implements AdapterItem {

    public int count;

    public ArticleCommentCount() {
    }

    public ArticleCommentCount(int count) {
        this.count = count;
    }

    @Override
    public boolean areItemsTheSame(AdapterItem item) {
        return true;
    }

    @Override
    public boolean areContentsTheSame(AdapterItem item) {
        return equals(item);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ArticleCommentCount that = (ArticleCommentCount) o;
        return count == that.count;
    }

    @Override
    public int hashCode() {
        return Objects.hash(count);
    }

    @Override
    public int getItemViewType() {
        return 22;
    }

}
