/*
 * Maps card type names to card classes and to integer view types, creates card instances on
 * demand, and forwards card and item data operations to a PullRefreshLayout. The constructor
 * registers three built-in card types. RootRecyclerAdapter turns each entry's "type" string into a
 * view type with getCardType, maps it back with getCardTypeName, and builds the card with
 * createCard. Until setRefreshLayout has been called, every data method does nothing or returns
 * null, -1 or false; after that, calls go straight to that layout.
 */
package com.galtenor.kxqp.gs.ui.container;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;
import com.galtenor.kxqp.gs.ui.container.card.BannerCard2;
import com.galtenor.kxqp.gs.ui.container.card.ErrorRefreshCard;
import com.galtenor.kxqp.gs.ui.container.card.ImageCard;
import com.galtenor.kxqp.gs.ui.container.refresh.NestedScrollLayout;
import com.galtenor.kxqp.gs.ui.container.refresh.PullRefreshLayout;
import com.galtenor.kxqp.gs.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ContainerEngine {
    /**
     * Type name to card class, used by createCard; a null or unknown name finds no class.
     */
    private Map<String, Class> cardClasses = new HashMap<>();
    /**
     * Type name to the integer view type handed out by getCardType; getCardTypeName reverses it by
     * scanning these values.
     */
    private Map<String, Integer> cardIndexes = new HashMap<>();
    private Fragment fragment;
    //  当前容器引擎下的刷新控件
    private PullRefreshLayout refreshLayout;

    public ContainerEngine(Fragment fragment) {
        this.fragment = fragment;
        registerCard(BannerCard2.TYPE, BannerCard2.class);
        registerCard(ImageCard.TYPE, ImageCard.class);
        // This name must match the "type" that RootRecyclerAdapter writes into its fallback error
        // entry, so that an empty data set can still be drawn.
        registerCard("error-refresh", ErrorRefreshCard.class);
    }

    /**
     * 设置刷新时的数据
     *
     * @param data 数据
     */
    public void setData(JSONObject data) {
        if (refreshLayout != null) {
            refreshLayout.setData(data);
        }
    }

    /**
     * 安全地设置数据
     *
     * @param data 数据
     */
    public void setDataSafely(JSONObject data) {
        if (refreshLayout != null) {
            refreshLayout.setDataSafely(data);
        }
    }

    /**
     * 设置刷新后添加的数据
     *
     * @param data 数据
     */
    public void addData(JSONObject data) {
        if (refreshLayout != null) {
            refreshLayout.appendData(data);
        }
    }

    /**
     * 前置数据
     *
     * @param data 数据
     */
    public void prependData(JSONObject data) {
        if (refreshLayout != null) {
            refreshLayout.setInnerData(data);
        }
    }

    /**
     * The layout must not be null, because it is dereferenced right away to register this engine
     * back on it, which gives each side a reference to the other.
     */
    public void setRefreshLayout(PullRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        this.refreshLayout.setContainerEngine(this);
    }

    public void setLoadMoreEnabled(boolean enable) {
        if (refreshLayout != null) {
            refreshLayout.setLoadMoreCardEnable(enable);
        }
    }

    public PullRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * The index is the map size after insertion, so distinct names registered in order get 1, 2, 3
     * and so on. Putting an existing name again leaves the size unchanged and gives that name the
     * current size.
     */
    public void registerCard(String typeName, Class clazz) {
        cardClasses.put(typeName, clazz);
        cardIndexes.put(typeName, cardClasses.size());
    }

    /**
     * 只创建，不绑定数据
     */
    public BaseCardFragment createCard(String typeName) {
        // A null typeName is allowed here; the HashMap finds no class for it, so the result is
        // null.
        Class clazz = cardClasses.get(typeName);
        if (clazz == null) {
            return null;
        }
        Object obj = null;
        // newInstance needs an accessible no-argument constructor. Any failure is swallowed and
        // leaves obj null, which the instanceof check below turns into a null return.
        try {
            obj = clazz.newInstance();
        } catch (Exception e) {
        }
        if (!(obj instanceof BaseCardFragment)) {
            return null;
        }
        return (BaseCardFragment) obj;
    }

    /**
     * Empty or null names map to -1. Unregistered names fall back to their String hash, which is
     * stable per name but may be negative. getCardTypeName then returns null unless that hash
     * equals a registered index, so the adapter gets no card and shows an empty View.
     */
    public int getCardType(String name) {
        if (StringUtils.isEmpty(name)) {
            return -1;
        }
        Integer result = cardIndexes.get(name);
        //若没注册的卡，尽量找到一个不重复的type
        if (result != null) {
            return result;
        }
        return name.hashCode();
    }

    public String getCardTypeName(int type) {
        // The -1 from getCardType, and negative hash codes, end up here and give null.
        if (type < 0) {
            return null;
        }
        // This is a linear scan of the registry; if two names share an index value, whichever
        // entry the HashMap iterates first wins.
        for (Map.Entry<String, Integer> entry : cardIndexes.entrySet()) {
            String key = entry.getKey();
            Integer value = entry.getValue();
            if (value != null && type == value) {
                return key;
            }
        }
        return null;
    }

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * 发起页面刷新请求
     */
    public void refresh() {
        if (refreshLayout != null) {
            refreshLayout.notifyRefresh();
        }
    }

    /**
     * 查询指定名称卡包
     */
    public JSONObject findCard(String name) {
        if (refreshLayout == null) {
            return null;
        }
        return refreshLayout.getCardData(name);
    }

    public void updateCard(String name, JSONObject data) {
        if (refreshLayout != null && data != null) {
            refreshLayout.setCardData(name, data);
        }
    }

    /**
     * 设置滚动监听
     */
    public boolean setScrollListener(NestedScrollLayout.ScrollListener listener) {
        if (refreshLayout == null) {
            return false;
        }
        refreshLayout.setOnScrollListener(listener);
        return true;
    }

    /**
     * 更新卡内子项,可强制刷新
     */
    public void updateItemRefresh(String cardName, String itemName, JSONObject data, boolean forceRefresh) {
        if (refreshLayout != null && data != null) {
            // This changes the caller's object. The key is the one RootRecyclerAdapter.updateItem
            // removes and reads to skip its equality check.
            data.put("forceRefresh", forceRefresh);
            refreshLayout.setCardField(cardName, itemName, data);
        }
    }

    /**
     * 更新卡内子项
     */
    public void updateItem(String cardName, String itemName, JSONObject data) {
        if (refreshLayout != null) {
            if (data != null) {
                refreshLayout.setCardField(cardName, itemName, data);
            }
        }
    }

    /**
     * 根据卡片名删除
     */
    public void removeCard(String cardName) {
        if (refreshLayout != null) {
            refreshLayout.removeCard(cardName);
        }
    }

    /**
     * 获取指定名称的卡的位置
     */
    public int getCardIndex(String cardName) {
        // Returns -1 when there is no layout; otherwise returns whatever the layout's getCardIndex
        // gives.
        return refreshLayout != null ? refreshLayout.getCardIndex(cardName) : -1;
    }

    //查找存在的子项
    public int indexOfItem(String cardName, String itemName) {
        return refreshLayout != null ? refreshLayout.indexOfField(cardName, itemName) : -1;
    }

    public JSONObject findItem(String cardName, String itemName) {
        if (refreshLayout == null) {
            return null;
        }
        return refreshLayout.getCardField(cardName, itemName);
    }

    /**
     * 获取卡的数量
     */
    public int getCardCount() {
        // Returns -1 rather than 0 when there is no layout, so callers can tell an unattached
        // engine from an empty list.
        if (refreshLayout == null) {
            return -1;
        }
        return refreshLayout.getCardCount();
    }

    public int getCardPosition(String cardName) {
        if (refreshLayout == null) {
            return -1;
        }
        // The value comes from the layout's getCardSize, not from getCardIndex.
        return refreshLayout.getCardSize(cardName);
    }

    public void insertCard(int index, JSONObject card) {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setCardDataAt(index, card);
    }

    public void insertItem(String cardName, int index, JSONObject data) {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setCardFieldAt(cardName, index, data);
    }

    public void removeItem(String cardName, String item) {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.removeCardField(cardName, item);
    }

    public boolean isLoading() {
        if (refreshLayout == null) {
            return false;
        }
        // Reports the layout's canLoadMore result.
        return refreshLayout.canLoadMore();
    }

    /**
     * 设置main的顶部距离,从0开始
     */
    public void setTopOffset(int top) {
        if (refreshLayout == null) {
            return;
        }
        // Passes top straight to scrollToCard on the layout.
        refreshLayout.scrollToCard(top);
    }

    public void setRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) {
            // Passes the flag to setLoadingState on the layout.
            refreshLayout.setLoadingState(enabled);
        }
    }

    /**
     * 是否正在滑动
     */
    public boolean isScrolling() {
        if (refreshLayout != null) {
            return refreshLayout.isBusy();
        }
        return false;
    }
}
