/*
 * Shows a help screen as a list of question rows whose answers open and close on tap, plus a back
 * button and a feedback link. Every layout, id, color, drawable and animation is found by name
 * through getIdentifier, which gives 0 when the name is absent, so most steps check for 0 before
 * use. onCreate has HelpManager load its items and passes that same list to HelpItemAdapter. Each
 * row's open state lives on its HelpItem, so a click flips the flag and notifyDataSetChanged makes
 * getView redraw from it. Both the back button and onBackPressed leave through closeWithAnimation.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.sdk.UploadstaticData;
import com.galtenor.kxqp.swipe.SwipeTheme.ResourceHelper;
import com.galtenor.kxqp.swipe.SwipeUtil;

import java.util.List;

public class HelpCenterActivity extends BaseActivity {
    private List<HelpItem> helpItems;
    private ListView listView;
    private HelpItemAdapter adapter;
    private TextView feedbackButton;
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getResources().getIdentifier("ly_helpcontent", "layout", getPackageName()));
        int statusColor = getResources().getIdentifier("status_bg_blue", "color", getPackageName());
        // The status bar is recolored only when the blue theme is on and the color resource
        // exists.
        if (SwipeUtil.isBlueTheme(getApplicationContext()) && statusColor != 0) {
            setStatusBarColor(this, statusColor);
        }

        listView = (ListView) findViewById(getResources().getIdentifier("lv_help", "id", getPackageName()));
        // loadItems runs before the items field is read, so the adapter gets the filled list. The
        // adapter keeps a reference to this list, not a copy.
        HelpManager.getInstance(this).loadItems(this);
        helpItems = HelpManager.getInstance(this).items;
        adapter = new HelpItemAdapter(this, helpItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The Tracker hook gets the raw click arguments first, and the row is handled
                // after.
                Tracker.onItemClick(parent, view, position, id);
                HelpItem helpItem = adapter.getHelpItem(position);
                // 修改 expand 字段的值
                helpItem.setExpanded(!helpItem.isExpanded());
                // 刷新列表
                adapter.notifyDataSetChanged();
                // 调整滚动条位置
                View v = listView.getChildAt(0); //Get the current item
                // After the redraw, the clicked row is placed at the current first visible child's
                // offset. For example, if that child's top is -20 px,
                // setSelectionFromTop(position, -20) puts the clicked row's top 20 px above the
                // list's edge. With no children the offset is 0.
                int top = (v == null) ? 0 : v.getTop(); //Check if it's null (if zero children) and get the top
                listView.setSelectionFromTop(position, top);
            }
        });
        int bbid = getResources().getIdentifier("ib_back", "id", getPackageName());
        // The back button and its theming are set up only when the ib_back id resolves.
        if (bbid > 0) {
            backButton = (ImageButton) findViewById(bbid);
            int bid = getResources().getIdentifier("button_back", "drawable", getPackageName());
            if (bid > 0) {
                Drawable d = getResources().getDrawable(bid);
                backButton.setImageDrawable(d);
            }
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    closeWithAnimation();
                    //收起键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard using the clicked button's window token; finish has
                    // already been requested by closeWithAnimation at this point.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            });
            if (SwipeUtil.isBlueTheme(getApplicationContext())) {
                // In the blue theme the color add_title_bg_blue is looked up and, when found,
                // passed with the back button's parent view to Versioning.setBackgroundDrawable.
                String cn = "add_title_bg" + "_blue";
                ViewParent parent = backButton.getParent();
                Resources resources = getResources();
                int identifier = resources.getIdentifier(cn, "color", getPackageName());
                if (identifier != 0 && parent != null && parent instanceof View) {
                    Versioning.setBackgroundDrawable(identifier, (View) parent, this);
                }
            }
        }

        // The feedback link is wired only when ResourceHelper resolves a nonzero id for
        // tv_feedback.
        int feedbackId = ResourceHelper.getId(this, "tv_feedback");
        if (feedbackId != 0) {
            feedbackButton = (TextView) findViewById(feedbackId);
            //启动反馈界面
            feedbackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Reports the click through UploadstaticData with fixed code strings before
                    // opening the feedback screen.
                    UploadstaticData.uploadDataForBase(HelpCenterActivity.this, "460", null, "set_a000",
                            "1", "2", null);

                    // On API 4 and above, setPackage limits the implicit show_feedback action to
                    // components in this app's own package. FLAG_ACTIVITY_NEW_TASK is set as well.
                    Intent intent = new Intent("show_feedback");
                    if (Build.VERSION.SDK_INT >= 4) {
                        intent.setPackage(getPackageName());
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    
                    // overridePendingTransition is called right after startActivity so the
                    // slide-left pair applies to this transition.
                    int animation_left_in = getResources().getIdentifier("slide_left_in", "anim", getPackageName());
                    int animation_left_out = getResources().getIdentifier("slide_left_out", "anim", getPackageName());
                    overridePendingTransition(animation_left_in, animation_left_out);
                }
            });
        }
    }

    /**
     * Binds HelpItem objects to recycled row views. getItem and getHelpItem return the same
     * element, and the item id is just the position.
     */
    class HelpItemAdapter extends BaseAdapter {
        private Context context;
        private List<HelpItem> items;

        public HelpItemAdapter(Context context, List<HelpItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getHelpItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public HelpItem getHelpItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            if (convertView == null) {
                int idItem = context.getResources().getIdentifier("ly_helpcontent_item", "layout", context.getPackageName());

                // A row is inflated only when no recycled view is offered. Its ViewHolder2 is
                // stored as the view's tag so later calls skip the three findViewById lookups.
                convertView = LayoutInflater.from(context).inflate(idItem, parent, false);
                holder = new ViewHolder2(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            HelpItem helpItem = getHelpItem(position);
            holder.questionView.setText(helpItem.getQuestion()); // 标题
            holder.askView.setText(helpItem.getAnswer());
            //收起和展开的状态
            if (helpItem.isExpanded()) {
                holder.askView.setVisibility(View.VISIBLE);
                int fold_up_id = context.getResources().getIdentifier("arrow_open", "drawable", context.getPackageName());
                holder.foldIcon.setImageDrawable(getResources().getDrawable(fold_up_id));
            } else {
                holder.askView.setVisibility(View.GONE);
                int fold_id = context.getResources().getIdentifier("arrow_fold", "drawable", context.getPackageName());
                holder.foldIcon.setImageDrawable(getResources().getDrawable(fold_id));
            }
            return convertView;
        }


        /**
         * Caches one row's question, answer and fold-icon views, each resolved by id name within
         * that row.
         */
        private final class ViewHolder2 {
            TextView questionView;
            TextView askView;
            ImageView foldIcon;


            public ViewHolder2(View view) {
                questionView = (TextView) view.findViewById(context.getResources().getIdentifier("tx_question", "id", context.getPackageName()));
                askView = (TextView) view.findViewById(context.getResources().getIdentifier("tx_ask", "id", context.getPackageName()));
                foldIcon = (ImageView) view.findViewById(context.getResources().getIdentifier("iv_fold", "id", context.getPackageName()));

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key event, back included, is passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The system back key leaves the same way as the on-screen back button.
        closeWithAnimation();
    }

    private void closeWithAnimation() {
        // finish comes first and the transition override right after it. The override uses no
        // enter animation and slide_right_out for this screen's exit.
        finish();
        int animation_slide_right_out = getResources().getIdentifier("slide_right_out", "anim", getPackageName());
        overridePendingTransition(0, animation_slide_right_out);
    }
}
