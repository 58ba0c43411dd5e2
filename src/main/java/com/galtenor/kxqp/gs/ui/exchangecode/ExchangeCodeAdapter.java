/*
 * Binds exchange code records into list rows and handles copying a code. The fragment fills the
 * adapter through setData. Each row's ViewHolder then shows either a copyable code or a how-to-get
 * text, along with the validity span. It greys out rows whose end date is before today. Tapping
 * the copy icon puts the displayed code on the clipboard, shows a toast, records the row's game
 * through ExchangeDataUtil and sends a click event.
 */
package com.galtenor.kxqp.gs.ui.exchangecode;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.exchange.ExchangeCode;
import com.galtenor.kxqp.gs.exchange.ExchangeDataUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.gs.util.ListUtil;

import com.zero.support.core.AppContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.galtenor.kxqp.gs.helper.BiUploadHelper;
public class ExchangeCodeAdapter extends RecyclerView.Adapter<ExchangeCodeAdapter.ViewHolder> {

    /**
     * Used to inflate rows, resolve the gray color, and reach the clipboard service and toast in
     * copyToClipboard.
     */
    public Context context;
    /**
     * Adapter-owned list: setData copies entries into it instead of keeping the caller's list, so
     * later changes to that list are not seen here.
     */
    public List<ExchangeCode> items = new ArrayList<>();

    public ExchangeCodeAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_exchange_code, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ExchangeCode exchangeCode = items.get(position);
        holder.bind(exchangeCode);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the whole contents. A null or empty argument leaves the list empty.
     * notifyDataSetChanged then rebinds every visible row, since no per-item diff is computed.
     */
    public void setData(List<ExchangeCode> data) {
        items.clear();
        if (!ListUtil.isEmpty(data)) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Holders are recycled, so bind resets the background, text colors and copy icon visibility on
     * every call. exchangeCode keeps the last bound record for the copy handler.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView codeView;
        public TextView rewardView;
        public TextView validTimeView;
        public TextView titleView;
        public ImageView copyButton;
        public ExchangeCode exchangeCode;

        public ViewHolder(View itemView) {
            super(itemView);
            codeView = itemView.findViewById(R.id.tv_exchange_code);
            rewardView = itemView.findViewById(R.id.tv_reward);
            validTimeView = itemView.findViewById(R.id.tv_valid_time);
            titleView = itemView.findViewById(R.id.tv_title_exchange_code);
            copyButton = itemView.findViewById(R.id.iv_copy);

            // Attached once per holder and reads codeView at click time, so it copies whatever the
            // current binding displays.
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if (codeView.getText() != null) {
                        copyToClipboard(codeView.getText().toString());
                    }
                }
            });
        }

        public void bind(ExchangeCode exchangeCode) {
            this.exchangeCode = exchangeCode;
            String rewardText = "";
            if(exchangeCode.getRewardContent() != null){
                rewardText = exchangeCode.getRewardContent();
            }
            // A null reward becomes empty text, so a recycled row never keeps the previous row's
            // reward.
            rewardView.setText(rewardText);

            // 根据类型显示不同内容
            if (exchangeCode.getGetType() == 1) {
                // 显示获取方式
                copyButton.setVisibility(View.GONE);
                // Type 1 rows have no code to copy, so the title and body show fixed strings. The
                // icon hidden here stays hidden, because the later check only shows it for type 0.
                String pointsText = titleView.getContext().getString(R.string.code_get_way);
                titleView.setText(pointsText);
                codeView.setText(codeView.getContext().getString(R.string.code_get_way_login_game));
            } else {
                // 兑换码
                titleView.setText(titleView.getContext().getString(R.string.card_code_v2));
                // Any type other than 1 shows the cdk, with null shown as empty. Only type 0 later
                // gets the copy icon.
                String cdkText = "";
                if(exchangeCode.getCdk() != null){
                    cdkText = exchangeCode.getCdk();
                }
                codeView.setVisibility(View.VISIBLE);
                codeView.setText(cdkText);
            }

            // 有效期
            String validPeriod = formatValidity(exchangeCode.getStartTime(), exchangeCode.getEndTime());
            validTimeView.setText(validPeriod);

            // 根据是否过期设置样式
            if (isExpired(exchangeCode.getEndTime())) {
                // 失效的兑换码显示灰色背景和灰色字体
                itemView.setBackgroundResource(R.drawable.bg_rounded_gray);
                // Expired rows turn gray and lose the copy icon, whatever their type.
                int grayColor = ContextCompat.getColor(context, R.color.secondary_gray_color);
                codeView.setTextColor(grayColor);
                rewardView.setTextColor(grayColor);
                validTimeView.setTextColor(grayColor);
                copyButton.setVisibility(View.GONE);
            } else {
                // 可用的兑换码显示白色背景和深色字体
                copyButton.setVisibility(exchangeCode.getGetType() == 0 ? View.VISIBLE : View.GONE);
                // Active rows restore the white background and dark text. This undoes any gray
                // left on a recycled holder.
                itemView.setBackgroundResource(R.drawable.bg_rounded_white);
                codeView.setTextColor(Color.parseColor("#FF2F3234"));
                rewardView.setTextColor(Color.parseColor("#FF2F3234"));
                validTimeView.setTextColor(Color.parseColor("#FF2F3234"));
            }
        }

        /**
         * 复制到剪贴板
         */
        public final void copyToClipboard(String code) {
            // The clip text is the displayed code under a fixed label.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("兑换码", code);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, context.getString(R.string.exchange_code_copy), Toast.LENGTH_SHORT).show();
            // The click event is sent even when no record is bound, with only the page field set.
            // With a record, it also carries the record's local path as the selected game, which
            // is stored through recordGameSelected as well.
            BiEventClick eventClick = new BiEventClick();
            //当前页面-字段
            eventClick.current_page = "游戏兑换码页面";
            //按钮名称-字段
            if(exchangeCode != null){
                eventClick.button_name = exchangeCode.getRewardContent() + "奖励复制按钮";
                //所选游戏-字段
                eventClick.game_packagename = exchangeCode.getLocalPath();
                eventClick.set__items("game",exchangeCode.getLocalPath());
                ExchangeDataUtil.recordGameSelected(exchangeCode.getLocalPath());
            }
            BiUploadHelper.getInstance().reportClick(eventClick);
        }

        /**
         * 格式化有效期
         */
        public final String formatValidity(String startAt, String endAt) {
            // An empty start returns endAt unchanged. Otherwise an empty end gives an empty
            // string, and both present give "start - end".
            if(StringUtils.isEmpty(startAt)){
                return endAt;
            }else if(StringUtils.isEmpty(startAt) || StringUtils.isEmpty(endAt)){
                return "";
            }
            return startAt + " - " + endAt;
        }

        /**
         * 检查是否过期
         */
        public final boolean isExpired(String endTime) {
            // A missing end date, or any parse failure, returns false, so such rows stay active.
            if (StringUtils.isEmpty(endTime)) return false;
            try {
                long currentTime = TimeUtil.getCurrentTime(AppContext.getAppContext());
                // Both sides go through the same day-only pattern. Dashes in the end time become
                // dots, and the current time from TimeUtil is formatted and reparsed to drop its
                // time of day. As a result, a code ending today is still valid and counts as
                // expired only from the next day.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                Date validDate = sdf.parse(endTime.replace("-", "."));
                Date now = sdf.parse(sdf.format(currentTime));
                return validDate.before(now);
            } catch (Exception e) {
                return false;
            }
        }
    }
}
