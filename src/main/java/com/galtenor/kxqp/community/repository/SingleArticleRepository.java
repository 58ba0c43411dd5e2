/*
 * Serves one preset article as a single-item page, or null when no article has been set.
 */
package com.galtenor.kxqp.community.repository;

import android.app.Application;

import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.repository.paging.PageRepository;

import java.util.ArrayList;
import java.util.List;

public class SingleArticleRepository extends PageRepository<Article> {

    private Article article;

    public SingleArticleRepository(Application application) {
        super(application);
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    @Override
    protected List<Article> loadItems() {
        if (article == null) {
            return null;
        }
        // A new one-element list is built on each call. The page number is ignored, so every load
        // returns the same article.
        ArrayList<Article> list = new ArrayList<>();
        list.add(article);
        return list;
    }
}
