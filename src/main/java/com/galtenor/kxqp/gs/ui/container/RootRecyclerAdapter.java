/*
 * Shows a list of card JSON objects in a RecyclerView, one row per card, and keeps that list in
 * step with later edits. Each entry's "type" becomes a view type through the ContainerEngine,
 * which also supplies the card instance that builds and binds the row. An entry may carry a
 * "style" for background and margins, an "id" used by every name lookup, and a nested "items"
 * list. Card and item edits find their target by id, merge new fields in place with putAll, and
 * skip the notification when the new fields already match. setEngine must be called before the
 * RecyclerView asks for view types or holders, because engine is used there without a null check.
 */
package com.galtenor.kxqp.gs.ui.container;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.component.common.AssetJsonReader;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;
import com.galtenor.kxqp.gs.ui.container.card.DefaultCard;
import com.galtenor.kxqp.gs.ui.container.card.RecyclerCard;
import com.galtenor.kxqp.gs.ui.container.refresh.PullRefreshLayout;
import com.galtenor.kxqp.gs.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 代表一个型容型的基础容器类
 * 本类负责view的创建，以及每个view应该填入的数据类
 */
public class RootRecyclerAdapter extends RecyclerView.Adapter {
    /**
     * When false, nested RecyclerCard cards created later get onVisible(false); cards already
     * created keep the value they were given.
     */
    protected boolean enabled = true;
    //  UI 数据
    protected List<JSONObject> items = new ArrayList<>();
    /**
     * Supplies the type mapping and card instances; it is set through setEngine, not the
     * constructor.
     */
    protected ContainerEngine engine;
    public JSONObject header;
    private Fragment fragment;
    //  state
    public boolean loaded;
    /**
     * When set, prepareCard returns this same instance on every call instead of a new DefaultCard.
     */
    private BaseCardFragment customCard;
    /**
     * Optional; it receives the top margin from applyStyle and the view of each nested card that
     * is created.
     */
    private PullRefreshLayout refreshLayout;

    public void setRefreshLayout(PullRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    /**
     * The context is not stored; engine, fragment and refresh layout all come from setters.
     */
    public RootRecyclerAdapter(Context context) {
    }

    /**
     * 设置数据
     *
     * @param data 数据结构
     */
    public void setData(JSONObject data) {
        List<JSONObject> list = null;
        if (data != null) {
            // The "items" value is cast without a check. A fastjson JSONArray satisfies List, but
            // its elements are expected to be JSON objects.
            list = (List<JSONObject>) data.get("items");
        }
        // Missing or empty input never clears rows already shown. If rows are present the call is
        // ignored; only on an empty adapter is a single error-refresh entry shown instead.
        // Example: setData(null) on a fresh adapter gives one error-refresh row, while the same
        // call after a good load changes nothing.
        if (list == null || list.size() <= 0) {
            if (items.size() > 0) {
                return;
            }
            list = createErrorList();
        }
        // The list is copied, but its JSON objects stay shared with the caller's data, so later
        // putAll edits also show through that data.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void reset(boolean clear) {
        // loaded is reset in both cases. With clear true the rows are dropped without any
        // notification, so the next setData, which then finds items empty, decides what is shown.
        loaded = false;
        items.clear();
        if (!clear) {
            notifyDataSetChanged();
        }
    }

    public void setCustomCard(BaseCardFragment card) {
        this.customCard = card;
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    public boolean isEnabled() {
        return enabled;
    }

    protected BaseCardFragment prepareCard() {
        BaseCardFragment card = customCard;
        if (card == null) {
            card = new DefaultCard();
        }
        card.setEngine(engine);
        card.setFragment(fragment);
        return card;
    }

    private List<JSONObject> createErrorList() {
        List<JSONObject> list = new ArrayList<>();
        JSONObject error = new JSONObject();
        error.put("type", "error-refresh");
        list.add(error);
        return list;
    }

    public InnerViewHolder createInnerViewHolder(ViewGroup parent, int viewType) {
        // The viewType is mapped back to a name; an unregistered type gives null and then no card.
        String cardType = engine.getCardTypeName(viewType);
        View view = null;
        BaseCardFragment card = engine.createCard(cardType);
        if (card != null) {
            // The card builds its view before fragment and engine are attached, so createView
            // cannot rely on them.
            view = card.createView(parent, LayoutInflater.from(parent.getContext()));
            card.setFragment(engine.getFragment());
            card.setEngine(engine);
            //如果是嵌套卡,还有一些额外事件需要处理
            if (card instanceof RecyclerCard) {
                ((RecyclerCard) card).onVisible(enabled);
                // The nested card's view is cast to RecyclerView, so a RecyclerCard must build
                // one. Each newly created nested card replaces the layout's current child.
                if (refreshLayout != null) {
                    refreshLayout.setCurrentChild((RecyclerView) view);
                }
                view.setBackgroundResource(R.drawable.bg_corner16_white_bottom_half);
            }
        }
        // Unknown types and cards that built no view get an empty placeholder View. In the first
        // case the holder keeps a null card, and binding then skips it.
        if (view == null) {
            view = new View(parent.getContext());
        }
        return new InnerViewHolder(card, view);
    }

    private void applyStyle(JSONObject style, View view) {
        if (style == null || view == null) {
            return;
        }
        Context context = view.getContext();
        //  样式
        String backgroundName = style.getString("background");
        if (!TextUtils.isEmpty(backgroundName)) {
            // The name is looked up as a drawable in the app package each time a row is bound; an
            // unknown name resolves to 0.
            view.setBackgroundResource(context.getResources().getIdentifier(backgroundName, "drawable", context.getPackageName()));
        }
        //  布局参数
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Margins apply only when the row already has RecyclerView layout params; otherwise the
        // background is the only style applied.
        if (!(params instanceof RecyclerView.LayoutParams)) {
            return;
        }
        RecyclerView.LayoutParams rvParams = (RecyclerView.LayoutParams) params;
        //  margin 为 [左, 上, 右, 下] 的 dp 值
        Object o = style.get("margin");
        // margin may be a Java int array or a parsed JSON array. Either way it must hold exactly
        // four dp values in left, top, right, bottom order, or it is ignored.
        if (o instanceof int[]) {
            int[] margin = (int[]) o;
            if (margin.length == 4) {
                rvParams.leftMargin = AssetJsonReader.dpToPx(context, margin[0]);
                rvParams.topMargin = AssetJsonReader.dpToPx(context, margin[1]);
                rvParams.rightMargin = AssetJsonReader.dpToPx(context, margin[2]);
                rvParams.bottomMargin = AssetJsonReader.dpToPx(context, margin[3]);
                // The converted top margin goes to the refresh layout, so whichever styled row is
                // bound last sets its top height.
                if (refreshLayout != null) {
                    refreshLayout.setTopHeight(rvParams.topMargin);
                }
            }
        } else if (o instanceof JSONArray) {
            JSONArray margin = style.getJSONArray("margin");
            if (margin.size() == 4) {
                rvParams.leftMargin = AssetJsonReader.dpToPx(context, margin.getIntValue(0));
                rvParams.topMargin = AssetJsonReader.dpToPx(context, margin.getIntValue(1));
                rvParams.rightMargin = AssetJsonReader.dpToPx(context, margin.getIntValue(2));
                rvParams.bottomMargin = AssetJsonReader.dpToPx(context, margin.getIntValue(3));
                if (refreshLayout != null) {
                    refreshLayout.setTopHeight(rvParams.topMargin);
                }
            }
        }
    }

    public void bindInnerViewHolder(InnerViewHolder viewHolder, int position) {
        if (viewHolder.card == null) {
            return;
        }
        JSONObject obj = items.get(position);
        JSONObject style = obj != null ? obj.getJSONObject("style") : null;
        //  估计不会出这种问题，但做个防护
        if (obj != null) {
            // The style is applied before bindView, so anything bindView sets on the view comes
            // after the style.
            applyStyle(style, viewHolder.itemView);
        }
        // bindView is still called when the entry itself is null.
        viewHolder.card.bindView(viewHolder.itemView, obj, position);
    }

    public boolean isCardType(String cardName) {
        JSONObject con = findCard(cardName);
        if (con == null) {
            return false;
        }
        // Decided by the stored "type" string through RecyclerCard.isCardType; an unknown card
        // name gives false.
        return RecyclerCard.isCardType(con.getString("type"));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 获取当前嵌套卡嵌套的卡片数量
     * 如果是普通卡片，应该返回 0
     * 如果卡片不存在，应该返回-1
     */
    public int getCardItemCount(String cardName) {
        JSONObject con = findCard(cardName);
        //不存在卡片名
        if (con == null) {
            return -1;
        }
        List<JSONObject> list = (List<JSONObject>) con.get("items");
        return list != null ? list.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getViewTypeAt(items, position);
    }

    protected int getViewTypeAt(List<JSONObject> list, int position) {
        JSONObject object = list.get(position);
        // A null entry gives a null type, which getCardType maps to -1.
        String type = object != null ? object.getString("type") : null;
        return engine.getCardType(type);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createInnerViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindInnerViewHolder((InnerViewHolder) holder, position);
    }

    protected class InnerViewHolder extends RecyclerView.ViewHolder {
        public BaseCardFragment card;

        public InnerViewHolder(BaseCardFragment card, @NonNull View itemView) {
            super(itemView);
            this.card = card;
        }
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setEngine(ContainerEngine engine) {
        this.engine = engine;
    }

    public JSONObject findCard(String name) {
        int index = indexOfCard(name);
        if (index == -1) {
            return null;
        }
        return items.get(index);
    }

    public JSONObject findItem(String cardName,String itemName){
        JSONObject jsonCard = findCard(cardName);
        if(jsonCard == null){
            return null;
        }
        List<JSONObject> jsonItems = (List<JSONObject>)jsonCard.get("items");
        if(jsonItems == null){
            return null;
        }
        JSONObject result = null;
        for(JSONObject item:jsonItems){
            // itemName must not be null. Returns the first item whose "id" equals it, or null if
            // there is none or the card has no items list.
            if(itemName.equals(item.getString("id"))){
                result = item;
                break;
            }
        }
        return result;
    }

    public void updateCard(String cardName, JSONObject data) {
        if (data == null || StringUtils.isEmpty(cardName)) {
            return;
        }
        // The merge is shallow: putAll replaces top-level fields of the stored card and leaves the
        // others as they are. Example: if the stored card is {id:"a", title:"x"}, data {title:"x"}
        // is judged the same and nothing is notified, while data {title:"y"} makes it {id:"a",
        // title:"y"} and rebinds that row.
        int index = indexOfCard(cardName);
        if (index == -1) {
            return;
        }
        JSONObject object = items.get(index);
        if (isSameContent(data, object)) {
            return;
        }
        object.putAll(data);
        notifyItemChanged(index);
    }

    /**
     * Compares only the keys present in data, so the stored object may have extra keys and still
     * count as the same. A null value matches only an absent or null one. Nested objects and lists
     * are compared recursively; anything else uses equals, so Integer 1 and Long 1 count as
     * different.
     */
    private boolean isSameContent(JSONObject data, JSONObject other) {
        boolean result = true;
        for (Map.Entry<String, Object> item : data.entrySet()) {
            String key = item.getKey();
            Object value = item.getValue();
            Object otherValue = other.get(key);
            if (value == null) {
                if (otherValue != null) {
                    return false;
                }
                continue;
            }
            if (otherValue == null) {
                return false;
            }
            //两个都是json类型,递归
            if (value instanceof JSONObject && otherValue instanceof JSONObject) {
                result = isSameContent((JSONObject) value, (JSONObject) otherValue);
            } else if (value instanceof List && otherValue instanceof List) {
                result = isSameList((List) value, (List) otherValue);
            } else {
                result = value.equals(otherValue);
            }
            if (!result) {
                break;
            }
        }
        return result;
    }

    /**
     * The lists must have the same size and match element by element, in order.
     */
    private boolean isSameList(List list, List otherList) {
        boolean result = true;
        if (list.size() != otherList.size()) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            Object value = list.get(i);
            Object otherValue = otherList.get(i);
            //两个都是json类型,递归
            if (value instanceof JSONObject && otherValue instanceof JSONObject) {
                result = isSameContent((JSONObject) value, (JSONObject) otherValue);
            } else {
                result = value.equals(otherValue);
            }
            if (!result) {
                break;
            }
        }
        return result;
    }

    /**
     * Matches the given name against each entry's "id". An empty name or a null list gives -1, and
     * with duplicate ids the first match wins.
     */
    private int indexOfItem(String cardName, List<JSONObject> list) {
        if (StringUtils.isEmpty(cardName) || list == null) {
            return -1;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            String id = list.get(i).getString("id");
            if (cardName.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public void updateItem(String cardName, String item, JSONObject data) {
        if (data == null) {
            return;
        }
        //查找卡
        int cardIndex = indexOfCard(cardName);
        if (cardIndex == -1) {
            return;
        }
        //查找卡内内容
        JSONObject jsonCard = items.get(cardIndex);
        if (jsonCard == null) {
            return;
        }
        List<JSONObject> jsonItems = (List<JSONObject>) jsonCard.get("items");
        int index = indexOfItem(item, jsonItems);
        if (index == -1) {
            return;
        }
        //支持强制刷新的功能
        Object forceRefreshObj = data.remove("forceRefresh");
        boolean isForceRefresh = false;
        if (forceRefreshObj instanceof Boolean) {
            isForceRefresh = (boolean) forceRefreshObj;
        }
        //对比内容,相等则不刷新
        JSONObject object = jsonItems.get(index);
        //判断是否需要更新
        boolean needUpdate = isForceRefresh || !isSameContent(data, object);
        if (needUpdate) {
            object.putAll(data);
            // By default the whole card row is rebound; subclasses may override notifyCardUpdated
            // to use the item index.
            notifyCardUpdated(cardIndex, index);
        }
    }

    public void removeCard(String cardName) {
        //查找卡
        int cardIndex = indexOfCard(cardName);
        if (cardIndex == -1) {
            return;
        }
        // Removing a card shifts the index of every later card down by one.
        items.remove(cardIndex);
        notifyItemRemoved(cardIndex);
    }

    public int indexOfCard(String name) {
        return indexOfItem(name, items);
    }

    public void insertCard(int index, JSONObject card) {
        // index may equal the size, which appends; anything outside 0 to size is ignored.
        if (index < 0 || index > items.size()) {
            return;
        }
        items.add(index, card);
        notifyItemInserted(index);
    }

    public int findItemIndex(String cardName, String item) {
        //查找卡
        int cardIndex = indexOfCard(cardName);
        if (cardIndex == -1) {
            return -1;
        }
        //查找卡内容
        JSONObject jsonCard = items.get(cardIndex);
        List<JSONObject> jsonItems = (List<JSONObject>) jsonCard.get("items");
        return indexOfItem(item, jsonItems);
    }

    public void insertItem(String cardName, int index, JSONObject data) {
        //查找卡
        int cardIndex = indexOfCard(cardName);
        if (cardIndex == -1) {
            return;
        }
        JSONObject jsonCard = items.get(cardIndex);
        if (jsonCard == null) {
            return;
        }
        List<JSONObject> jsonItems = (List<JSONObject>) jsonCard.get("items");
        // A card with no items list, or an index past its end, is ignored; an index equal to the
        // size appends.
        if (jsonItems == null || index > jsonItems.size()) {
            return;
        }
        jsonItems.add(index, data);
        // Inserts report through notifyCardUpdated and removals through notifyCardChanged, so
        // subclasses can tell them apart.
        notifyCardUpdated(cardIndex, index);
    }

    public void removeItem(String cardName, String item) {
        //查找卡
        int cardIndex = indexOfCard(cardName);
        if (cardIndex == -1) {
            return;
        }
        //查找卡内容
        JSONObject jsonCard = items.get(cardIndex);
        if (jsonCard == null) {
            return;
        }
        List<JSONObject> jsonItems = (List<JSONObject>) jsonCard.get("items");
        int index = indexOfItem(item, jsonItems);
        if (index == -1) {
            return;
        }
        jsonItems.remove(index);
        notifyCardChanged(cardIndex, index);
    }

    /**
     * 删除子项后调用,子类可覆盖
     */
    protected void notifyCardChanged(int cardIndex, int index) {
        // The default rebinds the whole card row and does not use index.
        notifyItemChanged(cardIndex);
    }

    /**
     * 更新数据的时候调用
     */
    protected void notifyCardUpdated(int cardIndex, int index) {
        notifyItemChanged(cardIndex);
    }

    public List<JSONObject> getItems() {
        // Returns the live list; edits made through it send no notifications.
        return items;
    }
}
