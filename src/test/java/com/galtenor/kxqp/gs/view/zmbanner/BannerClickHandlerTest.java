package com.galtenor.kxqp.gs.view.zmbanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galtenor.kxqp.gs.discover.detail.RecommendDetailActivity;
import com.galtenor.kxqp.gs.ui.opinion.OpinionActivity;
import com.galtenor.kxqp.ui.detail.article.ArticleDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// A tap on a banner page opens the page its type names.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class BannerClickHandlerTest {

    private static BannerHelper.Item item(BannerHelper.Type type, String url) {
        BannerHelper.Item item = new BannerHelper.Item();
        item.id = "7";
        item.type = type;
        item.url = url;
        return item;
    }

    @Test
    public void eachTypeOpensItsPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<BannerHelper.Item> items = new ArrayList<>();
        items.add(item(BannerHelper.Type.WEB_VIEW, "https://example.invalid/p?id=123&x=1"));
        items.add(item(BannerHelper.Type.BANNER_RECOMMEND, null));
        items.add(item(BannerHelper.Type.ARTICLE_WITH_SHARE, "https://example.invalid/article/9"));
        BannerClickHandler handler = new BannerClickHandler(activity, items);

        // The web-content banner opens the topic whose id follows "?id=".
        handler.onBannerClick(0);
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecommendDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("123", topic.getStringExtra("media_id"));

        // The recommend banner opens the feedback form.
        handler.onBannerClick(1);
        assertEquals(OpinionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The shared-article banner opens the article with its url, from "banner".
        handler.onBannerClick(2);
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("https://example.invalid/article/9", article.getStringExtra("url"));
        assertEquals("banner", article.getStringExtra("sourceFrom"));

        // A position past the end opens nothing.
        handler.onBannerClick(3);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
