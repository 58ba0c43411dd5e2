/*
 * Shows an app's gift packs in two row layouts, chosen by each bean's state: a claim row with a
 * receive button and a claimed row showing the code with a copy button. The view type is the
 * layout resource id itself, as returned by GiftPackTypeResolver. Claiming goes through an
 * AppDetailViewModel shared across the host activity. A successful claim comes back through
 * updateReceivedGift, which marks the bean as claimed and rebinds the row so it switches to the
 * claimed layout.
 */
package com.galtenor.kxqp.community.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bitmap.model.GiftPackBean;
import com.galtenor.kxqp.community.vm.AppDetailViewModel;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.base.BaseMultiRecyclerAdapter;
import com.galtenor.kxqp.gs.callback3.ItemResolver;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

import io.github.prototypez.service.account.request.LoginRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物包adapter
 */
public class GiftPackAdapter extends BaseMultiRecyclerAdapter<GiftPackBean> {

    private final String pageFrom;
    private final AppDetailViewModel viewModel;

    public GiftPackAdapter(FragmentActivity context, List<GiftPackBean> data, String pageFrom) {
        super(context, data, new GiftPackTypeResolver());
        this.pageFrom = pageFrom;
        // The ViewModel is scoped to the activity, so this adapter shares it with other screens
        // hosted in the same activity.
        this.viewModel = ViewModelProviders.of(context).get(AppDetailViewModel.class);
    }

    /**
     * Replaces the contents of dataList in place, creating it if it is null; a null or empty
     * argument leaves the list empty.
     */
    @Override
    public void setData(List<? extends GiftPackBean> data) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        dataList.clear();
        if (data != null && !data.isEmpty()) {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * A result with an empty code is ignored. Otherwise the first bean with the same id takes the
     * code and the claimed state, and only that row is notified, which makes the resolver choose
     * the claimed layout.
     */
    public void updateReceivedGift(GiftPackBean detailBean) {
        if (StringUtils.isEmpty(detailBean.code)) {
            return;
        }
        List<GiftPackBean> data = getData();
        int count = data.size();
        for (int i = 0; i < count; i++) {
            GiftPackBean bean = data.get(i);
            if (detailBean.id == bean.id) {
                bean.code = detailBean.code;
                bean.state = GiftPackBean.GETED;
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        // The view type here is the layout id, so the layout can be compared with it directly.
        int layoutId = holder.getItemViewType();
        GiftPackBean bean = getItem(position);

        if (layoutId == R.layout.item_gift_pack_receive) {
            TextView titleV = (TextView) holder.findView(R.id.tv_gift_name);
            titleV.setText(bean.title);

            holder.findView(R.id.tv_receive).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
// 领取礼包
                    if (!UserInfoHelper.getInstance().isRealNameVerified(context)) {
                        openLogin();
                    } else {
                        viewModel.receiveGiftPack(pageFrom, bean.id);
                    }
                }
            });

        } else if (layoutId == R.layout.item_gift_pack_received) {
            TextView titleV = (TextView) holder.findView(R.id.tv_gift_name);
            titleV.setText(bean.title);

            TextView codeV = (TextView) holder.findView(R.id.tv_gift_code);
            codeV.setText(bean.code);

            holder.findView(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
// 复制礼包卡
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Only the bean's code is placed on the clipboard, as plain text.
                    ClipData clip = ClipData.newPlainText("get_code", bean.code);
                    // Set the clipboard's primary clip.
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(context, "已复制领取码到剪切板~", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void openLogin() {
        LoginRequest.Builder builder = new LoginRequest.Builder(context)
                .setLoginFrom(30);
        RouterServices.accountRouter.invokeLogin(builder.build());
    }

    public static class GiftPackTypeResolver implements ItemResolver<GiftPackBean> {
        @Override
        public int getViewTypeFor(GiftPackBean t, int position) {
            // Only the GET state shows the receive layout; every other state shows the claimed
            // layout.
            return t.state == GiftPackBean.GET ? R.layout.item_gift_pack_receive : R.layout.item_gift_pack_received;
        }

        @Override
        public int getViewType(int position) {
            return position;
        }
    }
}
