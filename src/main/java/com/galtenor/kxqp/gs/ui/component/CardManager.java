/*
 * Keeps a list of card views from the fragment's layout, forwards the fragment's lifecycle calls
 * to each of them, and drops the recommend, category and full-line-tips cards whenever the shared
 * switch reports disabled. bindGroups collects cards from container children and registers for
 * switch changes, while bindViews appends cards from a flat array, and both then filter. Every
 * bound card receives the manager's single CompositeDisposable. destroyCards disposes it after
 * telling each card to hide, then unregisters the switch listener.
 */
package com.galtenor.kxqp.gs.ui.component;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.gs.ui.component.banner.BannerCard;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardManager implements SwitchConfig.SwitchChangeListener {
    /**
     * Card types that filterCards removes when the switch is disabled, matched by equals against
     * getType.
     */
    private final String[] ads_type = {
        "recommend", "category","full_line_tips"
    };
    /**
     * Event codes used only inside dispatchEvent to pick the card callback: START maps to onShow
     * and DESTROY maps to onHide.
     */
    private final static int EVENT_START = 1;
    private final static int EVENT_DESTROY = 2;
    private final static int EVENT_PAUSE = 3;
    private final static int EVENT_RESUME = 4;

    /**
     * RELEASE maps to each card's onStart and STOP maps to onStop.
     */
    private final static int EVENT_RELEASE = 5;
    private final static int EVENT_STOP = 6;

    /**
     * Synchronized, so single add, remove and get calls are atomic. The order is the order in
     * which cards were bound or added.
     */
    private List<ComponentCard> cards = Collections.synchronizedList(new ArrayList<>());
    private LazyLoadFragment fragment;
    private CompositeDisposable disposables;
    private SwitchConfig switchConfig;

    public CardManager(LazyLoadFragment fragment){
        this.fragment = fragment;
        disposables = new CompositeDisposable();
    }

    /**
     * Returns the first bound card whose getType equals type. Returns null for an empty or null
     * type, or when nothing matches.
     */
    public ComponentCard findCard(String type) {
        if (StringUtils.isEmpty(type)) return null;
        ComponentCard card = null;
        for (ComponentCard temp : cards) {
            if (type.equals(temp.getType())) {
                card = temp;
                break;
            }
        }
        return card;
    }

    /**
     * 启动卡片
     */
    public void startCards(){
        dispatchEvent(EVENT_START, fragment);
    }

    /**
     * 销毁卡片
     */
    public void destroyCards(){
        dispatchEvent(EVENT_DESTROY, fragment);
        disposables.dispose();
        if (switchConfig != null) {
            switchConfig.removeSwitchListener(this);
        }
    }

    public void pauseCards() {
        // Pause and resume pass no fragment because onPause and onResume take none.
        dispatchEvent(EVENT_PAUSE, null);
    }

    public void resumeCards() {
        dispatchEvent(EVENT_RESUME, null);
    }

    /**
     * Calls the chosen callback on each card in list order; an unknown event code does nothing.
     */
    private void dispatchEvent(int event,Fragment fragment){
        for (ComponentCard card : cards){
            switch (event){
                case EVENT_START:
                    card.onShow(fragment);
                    break;
                case EVENT_DESTROY:
                    card.onHide(fragment);
                    break;
                case EVENT_PAUSE:
                    card.onPause();
                    break;
                case EVENT_RESUME:
                    card.onResume();
                    break;
                case EVENT_RELEASE:
                    card.onStart();
                    break;
                case EVENT_STOP:
                    card.onStop();
                    break;
            }
        }
    }



    /**
     * 从容器中绑定卡片并过滤
     */
    public void bindGroups(ViewGroup[] groups) {
        // Rebinding starts from an empty list, so cards from an earlier bind are dropped without
        // any callback.
        cards.clear();
        switchConfig = SwitchConfig.getInstance(fragment.getContext());
        // The listener is registered only here, so after bindViews alone switchConfig stays null
        // and destroyCards skips the removal.
        switchConfig.addSwitchListener(this);
        for (ViewGroup layout : groups) {
            if (layout != null) {
                // Only direct children are checked; a card nested deeper inside a child is not
                // found.
                int count = layout.getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = layout.getChildAt(i);
                    if (view instanceof ComponentCard) {
                        ComponentCard card = (ComponentCard) view;
                        card.setDisposable(disposables);
                        cards.add(card);
                    }
                }
            }
        }

        filterCards();
    }

    /**
     * 绑定卡片并过滤
     */
    public void bindViews(View[] views) {
        // Unlike bindGroups, this appends to the current list without clearing it or checking for
        // duplicates.
        if (views != null && views.length > 0) {
            for (View view : views) {
                if (view instanceof ComponentCard) {
                    ComponentCard card = (ComponentCard) view;
                    card.setDisposable(disposables);
                    cards.add(card);
                }
            }
        }

        filterCards();
    }

    /**
     * 删除包含指定类型的卡片并执行删除回调，并将其从列表中删除
     */
    public void removeCards(List<String> types) {
        // Walks from the end so that removing index i does not shift the cards still to be
        // visited.
        for (int i = cards.size() - 1; i >= 0; i--) {
            ComponentCard card = cards.get(i);
            if (types.contains(card.getType())) {
                card.onRemove();
                cards.remove(i);
            }
        }
    }

    /**
     * 过滤卡片
     * 当开关关闭时，移除推荐、分类、整行提示卡片，Banner卡片刷新
     */
    private void filterCards() {
        // An enabled switch keeps every card; filtering happens only in the disabled state.
        boolean switchEnabled = SwitchConfig.getInstance(fragment.getContext()).isSwitcherEnabled();
        if (switchEnabled) {
            return;
        }
        for (int i = cards.size() - 1; i >= 0; i--) {
            ComponentCard card = cards.get(i);
            // Banner cards are never removed here, only refreshed.
            if (card instanceof BannerCard) {
                ((BannerCard) card).refreshBanner();
            } else {
                for (String type : ads_type) {
                    if (type.equals(card.getType())) {
                        card.onRemove();
                        cards.remove(i);
                    }
                }
            }
        }
    }

    /**
     * 添加卡片到列表中
     */
    public void addCard(ComponentCard card) {
        // Ignores null, and ignores cards already in the list as matched by equals.
        if (card != null && !cards.contains(card)) {
            cards.add(card);
        }
    }


    /**
     * 从列表中删除卡片
     */
    public void removeCard(ComponentCard card) {
        if (card == null) return;
        cards.remove(card);
    }

	public void releaseCards() {
        dispatchEvent(EVENT_RELEASE, fragment);
    }

    public void stopCards() {
        dispatchEvent(EVENT_STOP, fragment);
    }

    /**
     * Switch changes rerun filtering, so a card removed while disabled is not brought back when
     * the switch is enabled.
     */
    @Override
    public void onSwitchChanged() {
        filterCards();
    }
}
