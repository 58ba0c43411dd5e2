/*
 * Shows a list of team users in a RecyclerView, followed by a footer row. The constructor loads
 * the game's level and position name tables on an IO thread into two maps, guarded by the
 * adapter's own monitor. Row binding reads those maps under the same lock, so rows bound before
 * the load finishes get no level name and show "不限" for positions. setUsers appends an empty
 * placeholder bean, and the last position is always rendered as the footer. The loading and noMore
 * flags, set by the caller, decide which footer state appears on its next bind, and the listener
 * reports an ID copy or a tap on the "show all" tip.
 */
package com.galtenor.kxqp.gs.discover.circle.adapter;

import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.bean.GameAppConfigBean;
import com.galtenor.kxqp.bean.LevelPositionBean;
import com.galtenor.kxqp.bean.TeamUserListInfoBean;
import com.galtenor.kxqp.community.ui.PersonalHomeActivity;
import com.galtenor.kxqp.gs.api.CommentApi;
import com.galtenor.kxqp.gs.repository.TeamAppConfigRepository;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.discover.circle.util.LevelAnimHelper;
import com.galtenor.kxqp.gs.discover.circle.util.TimeFormatter;
import com.galtenor.kxqp.gs.discover.circle.view.ShinningTextView;
import com.galtenor.kxqp.widget.CircleTransform;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.task.weight.NiceImageView;
import com.android.app.util.resource.ViewUtils;
import com.galtenor.kxqp.util.NickMasker;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TeamUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Holds the user rows plus the placeholder bean that setUsers adds at the end; whatever sits
     * at the last index is bound as the footer, never as a user.
     */
    private List<TeamUserListInfoBean> users = new ArrayList<>();
    protected Context context;
    private TeamUserListener listener;
    /**
     * Maps a position value from the game config to its display name. It is filled by the
     * constructor's IO task and read in TeamUserHolder.bind, both inside
     * synchronized(TeamUserAdapter.this).
     */
    private HashMap<Integer,String> positionNames;
    /**
     * Maps a level value to its display name, under the same locking rule as positionNames.
     */
    private HashMap<Integer,String> levelNames;
    /**
     * Read only when the footer binds, so a change made through showLoading or hideLoading shows
     * up only after the footer row is rebound.
     */
    public boolean loading;
    /**
     * When false and not loading, the footer shows the tappable "show all" tip; when true, it
     * shows the "no_more" text.
     */
    public boolean noMore;

    public TeamUserAdapter(Context context,int gameId){
        this.context = context;
        positionNames = new HashMap<>();
        levelNames = new HashMap<>();
        // The config fetch runs off the main thread, so the constructor returns before the name
        // maps are filled.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                GameAppConfigBean config = TeamAppConfigRepository.getInstance(context).getGameAppConfig(gameId, false);
                if(config != null){
                    // Both maps are written inside one locked block, so a bind sees either none or
                    // all of the names from this config.
                    synchronized (TeamUserAdapter.this) {
                    if(config.level != null && config.level.size() > 0){
                        for (LevelPositionBean levelPositionBean : config.level) {
                            // If two entries share a value, the later one overwrites the earlier
                            // name.
                            levelNames.put(levelPositionBean.value,levelPositionBean.name);
                        }
                    }
                    if(config.position != null && config.position.size() > 0){
                        for (LevelPositionBean levelPositionBean : config.position) {
                            positionNames.put(levelPositionBean.value,levelPositionBean.name);
                        }
                    }
                    }
                }
            }
        });
    }

    public void setListener(TeamUserListener listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Type 0 is a user row and type 1 is the footer, matching what getItemViewType returns.
        switch (viewType){
            case 0:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.co_game_user_item, parent, false);
                viewHolder = new TeamUserHolder(view);
                break;
            case 1:
                View footerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.team_user_footer, parent, false);
                viewHolder = new TeamFooterHolder(footerView);
            break;

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every position except the last one binds a user bean; the last position binds the footer
        // with the current loading flag.
        if(position < getItemCount() - 1) {
            TeamUserListInfoBean bean = users.get(position);
            if(holder instanceof TeamUserHolder) {
                ((TeamUserHolder) holder).bind(bean);
            }
        }else{
            if(holder instanceof TeamFooterHolder){
                ((TeamFooterHolder)holder).bind(loading);
            }
        }
    }

    /**
     * Does not notify the adapter, so the caller must refresh the list afterwards. Example: three
     * users become four items, with positions 0 to 2 as user rows and position 3 as the footer.
     */
    public void setUsers(List<TeamUserListInfoBean> users){
        // A null list becomes an empty one, so even with no users there is still one footer row.
        if(users == null){
            users = new ArrayList<>();
        }
        // The placeholder is added to the list passed in by the caller, which changes that list
        // too, before its contents are copied into this.users.
        users.add(new TeamUserListInfoBean());
        this.users.clear();
        this.users.addAll(users);
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same boundary as onBindViewHolder, so only the last position gets the footer
        // type.
        if(position < getItemCount() -1){
            return 0;
        }else{
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return users != null ? users.size() : 0;
    }

    class TeamFooterHolder extends RecyclerView.ViewHolder {
        private View progressBar;
        private TextView loadingText;
        private TextView showAllTips;
        private LinearLayout normalContent;

        public TeamFooterHolder(View itemView) {
            super(itemView);
            progressBar = ViewUtils.findView("progressBar", itemView);
            loadingText = (TextView) ViewUtils.findView("loading_text", itemView);
            showAllTips = itemView.findViewById(R.id.show_all_tips);
            normalContent = itemView.findViewById(R.id.normal_content);
        }

        /**
         * The footer has three states: loading shows the progress bar and the "onloading" text;
         * idle with more results hides normalContent and shows the "show all" tip; idle with
         * noMore shows the "no_more" text. The text is replaced only when the resource string is
         * non-empty.
         */
        public void bind(boolean showLoading) {

            if (showLoading) {
                progressBar.setVisibility(View.VISIBLE);
                final String loadingPrefix = ResourceUtil2.getText(context, "onloading");
                if(!TextUtils.isEmpty(loadingPrefix)) {
                    loadingText.setText(loadingPrefix);
                    loadingText.setVisibility(View.VISIBLE);
                }
                normalContent.setVisibility(View.VISIBLE);
                showAllTips.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                if(!noMore) {
                    String all_players = context.getString(R.string.all_players);

                    String fullTips = context.getString(R.string.input_my_game_info_find_all_players);
                    SpannableString spannableString = new SpannableString(fullTips);
                    normalContent.setVisibility(View.GONE);
                    // The colour span covers the all_players substring only when it is found and
                    // does not start at the tip's last character; otherwise the whole tip keeps
                    // its default colour.
                    int start = fullTips.indexOf(all_players);
                    if (start >= 0 && start < fullTips.length() - 1) {
                        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.app_title_black))
                                , start, start + all_players.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // A transparent highlight keeps the tapped span from being tinted.
                    showAllTips.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                    showAllTips.setText(spannableString);
                    showAllTips.setVisibility(View.VISIBLE);
                    showAllTips.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            if (listener != null) {
                                listener.onShowAll();
                            }
                        }
                    });
                }else{
                    normalContent.setVisibility(View.VISIBLE);
                    showAllTips.setVisibility(View.GONE);
                    String loadingPrefix = ResourceUtil2.getText(context, "no_more");
                    if (!TextUtils.isEmpty(loadingPrefix)) {
                        loadingText.setText(loadingPrefix);
                        loadingText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    public void hideLoading() {
        this.loading = false;
    }

    public void showLoading() {
        this.loading = true;
    }

    public void setNoMore(boolean noMore){
        this.noMore = noMore;
    }

    /**
     * Each holder creates one shine animator and reuses it on every bind by passing it to
     * LevelAnimHelper.
     */
    class TeamUserHolder extends RecyclerView.ViewHolder{
        public NiceImageView headerView;
        public TextView nameView;
        public TextView gameIdView;
        public ImageView copyIdView;
        public TextView levelView;
        public TextView positionTitleView;
        public TextView positionView;
        public TextView onlineStatusView;
        private ShinningTextView shineView;
        private ValueAnimator shineAnimator;

        public TeamUserHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.user_header_iv);
            nameView = itemView.findViewById(R.id.user_name_tv);
            gameIdView = itemView.findViewById(R.id.user_game_id_tv);
            copyIdView = itemView.findViewById(R.id.user_id_copy_iv);
            levelView = itemView.findViewById(R.id.user_game_level_tv);
            positionTitleView = itemView.findViewById(R.id.user_position_title_tv);
            positionView = itemView.findViewById(R.id.user_game_position_tv);
            onlineStatusView = itemView.findViewById(R.id.user_online_status_tv);
            shineView = itemView.findViewById(R.id.shinning_tv);
            shineAnimator = ValueAnimator.ofFloat(0, 1f);
        }

        public void bind(final TeamUserListInfoBean user) {
            // Glide center-crops the avatar and then rounds it, using the default avatar as
            // placeholder and on error. An empty icon URL clears the drawable and sets the default
            // avatar directly.
            if(!TextUtils.isEmpty(user.headIcon)){
                Glide.with(context)
                        .load(user.headIcon)
                        .transform(new CenterCrop(), new CircleTransform(context))
                        .placeholder(AvatarManager.getDefaultAvatarRes())
                        .error(AvatarManager.getDefaultAvatarRes())
                        .into(headerView);

            }else{
                headerView.setImageDrawable(null);
                headerView.setImageResource(AvatarManager.getDefaultAvatarRes());
            }

            String levelName;
            // The lookup is null until the config has loaded, or when the user's level value is
            // not in the table.
            synchronized (TeamUserAdapter.this) {
                levelName = levelNames.get(user.level);
            }
            LevelAnimHelper.start(headerView, shineView, levelName, shineAnimator);
            // levelView is updated only for a non-empty name; otherwise it keeps whatever text it
            // already had.
            if(!TextUtils.isEmpty(levelName)){
                levelView.setText(levelName);
            }
            // When nickStu is 0, the name is "用户" plus the masked nickname cut to 10 characters.
            // For example, a 14-character masked nick shows as "用户" plus its first 10 characters.
            // Any other nickStu shows the raw nickname.
            if (user.nickStu == 0) {
                if (!TextUtils.isEmpty(user.nickName)) {
                    StringBuilder sb = new StringBuilder("用户");
                    String nick = NickMasker.mask(user.nickName);
                    if (nick.length() > 10) {
                        sb.append(nick.substring(0, 10));
                    } else {
                        sb.append(nick);
                    }
                    nameView.setText(sb.toString());
                }
            } else {
                nameView.setText(user.nickName);
            }

            gameIdView.setText(user.appNickName);
            onlineStatusView.setText(TimeFormatter.formatTime(context, user.appAcTime, user.serverTime));
            // The colour uses the same timestamps as the status text: the main colour when
            // isOnline is true, black otherwise.
            onlineStatusView.setTextColor(context.getResources().getColor(TimeFormatter.isOnline(user.appAcTime, user.serverTime) ? R.color.new_main_color : R.color.app_title_black));
            // Known position names are joined with commas and unknown codes are skipped. For
            // example, [1,5] with only 1 known gives a single name with no comma. An empty or
            // missing list, or one with no known codes, shows "不限".
            if(user.position != null && user.position.size() > 0){
                StringBuilder sb = new StringBuilder("");
                int size = 0;
                synchronized (TeamUserAdapter.this) {
                for (Integer pos : user.position) {
                    if(positionNames.containsKey(pos)){
                        sb.append(positionNames.get(pos));
                        sb.append(",");
                        size++;
                    }
                }
                }
                if(size>0){
                    // Removes the comma left after the last appended name.
                    sb.deleteCharAt(sb.lastIndexOf(","));
                    positionView.setText(sb.toString());
                }else{
                    positionView.setText("不限");
                }
            }else{
                positionView.setText("不限");
            }

            // On tap, it follows the user on an IO thread if someone is logged in, copies
            // appNickName to the clipboard, opens the app link built from appId in a browser, and
            // then calls onIdCopied. The listener call happens whether or not anyone is logged in.
            copyIdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    ThreadPool.io(new Runnable() {
                        @Override
                        public void run() {
                            boolean isLogin = UserInfoHelper.getInstance().isLogin(context);
                            if (isLogin) {
                                CommentApi.getInstance(context).follow(context, user.rid);
                            }
                        }
                    });
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("ourplay_mobile", user.appNickName);
                    clipboard.setPrimaryClip(clip);
                    GSUtil.openUrlInBrowser(context, CommentApi.buildAppLink(user.appId));
                    if(listener != null){
                        listener.onIdCopied();
                    }
                }
            });
            // Tapping either the avatar or the name opens the personal home page for this user's
            // rid.
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    PersonalHomeActivity.start(context,user.rid);
                }
            });
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    PersonalHomeActivity.start(context,user.rid);
                }
            });
        }

    }

    /**
     * onIdCopied fires from a user row's copy button, and onShowAll fires from the footer's "show
     * all" tip.
     */
    public interface TeamUserListener{
        void onIdCopied();
        void onShowAll();
    }
}
