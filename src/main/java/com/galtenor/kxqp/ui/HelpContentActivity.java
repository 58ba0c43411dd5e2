/*
 * Shows the help questions in a list, where clicking the fold arrow's parent view opens or closes
 * a row's answer. ContentAdapter copies HelpManager's items once, in its constructor, into rows of
 * question and answer. It records open rows by position in a set, so each getView can restore a
 * recycled row view. The resourceId field is shared scratch state that onCreate and getView both
 * overwrite between lookups, so its value holds only right after each assignment. Touches that
 * reach the activity itself close the soft keyboard.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.swipe.SwipeTheme.ResourceHelper;
import com.galtenor.kxqp.swipe.SwipeUtil;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Help screen whose rows toggle their answer when the arrow's parent view is clicked. The open
 * state is kept per position in the adapter and applied to the row's views.
 */
public class HelpContentActivity extends BaseActivity {
    private ImageButton backButton;
    private int resourceId;
    private ListView listView;
    private String TAG = "HelpContentActivity";


    class ContentAdapter extends BaseAdapter {
        private Context context;
        /**
         * Each inner list holds the question at index 0 and the answer at index 1.
         */
        ArrayList<ArrayList<String>> data;
        private final LayoutInflater inflater;
        /**
         * Positions of rows whose answer is open. An empty set means every answer is closed.
         */
        private final HashSet<Integer> expanded = new HashSet<Integer>();

        public ContentAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // The rows are the help list's questions and answers.
            data = new ArrayList<ArrayList<String>>();
            // Items are loaded before they are copied. Since data is built only here, later
            // changes to HelpManager's list are not seen by this adapter.
            HelpManager.getInstance(context).loadItems(context);
            for (HelpItem item : HelpManager.getInstance(context).items) {
                ArrayList<String> row = new ArrayList<String>();
                row.add(item.getQuestion());
                row.add(item.getAnswer());
                data.add(row);
            }
        }

        @Override
        public int getCount() {

            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                int mItem = context.getResources().getIdentifier("ly_helpcontent_item", "layout", context.getPackageName());
                // Only a missing convertView is inflated. A recycled one keeps its old text and
                // visibility until the steps below overwrite them.
                convertView = inflater.inflate(mItem, null);
            }
            // textView is reused for both labels. After the two lookups below it points to the
            // answer view, or to the question view if tx_ask is not found, and the arrow shows and
            // hides that view.
            TextView textView = null;
            ImageView imageView = null;
            //获得问题view
            resourceId = context.getResources().getIdentifier("tx_question", "id", context.getPackageName());
            if (resourceId > 0) {
                textView = (TextView) convertView.findViewById(resourceId);
                // ResourceHelper.getTypeface supplies the typeface applied to both labels.
                textView.setTypeface(ResourceHelper.getTypeface(context));
                textView.setText(data.get(position).get(0));
            }
            //获得回答view
            resourceId = context.getResources().getIdentifier("tx_ask", "id", context.getPackageName());
            if (resourceId > 0) {
                textView = (TextView) convertView.findViewById(resourceId);
                textView.setTypeface(ResourceHelper.getTypeface(context));
                textView.setText(data.get(position).get(1));
            }
            //获得展开/缩进图标的view
            resourceId = context.getResources().getIdentifier("iv_fold", "id", context.getPackageName());
            if (resourceId > 0) {
                imageView = (ImageView) convertView.findViewById(resourceId);
                // Open state comes from the set, not from the recycled view, and is written to
                // both the arrow's selected flag and the text's visibility. For example, position
                // 3 in expanded gives a selected arrow and a VISIBLE answer even if this view last
                // showed a closed row.
                boolean open = expanded.contains(position);
                imageView.setSelected(open);
                if (textView != null) {
                    textView.setVisibility(open ? View.VISIBLE : View.GONE);
                }
                //设置图标
                resourceId = getResources().getIdentifier("dr_fold_arrow", "drawable", context.getPackageName());
                if (resourceId != 0) {
                    Drawable d = getResources().getDrawable(resourceId);
                    imageView.setImageDrawable(d);
                    if (imageView.getParent() instanceof View) {
                        final ImageView finalImageView = imageView;
                        final TextView finalTextView = textView;
                        ((View) imageView.getParent()).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Tracker.onClick(view);
                                // The arrow's selected flag decides the direction. The set is
                                // updated in the same step so a later getView draws the same
                                // state.
                                if (finalImageView.isSelected()) {
                                    finalImageView.setSelected(false);
                                    finalTextView.setVisibility(View.GONE);
                                    expanded.remove(position);
                                } else {
                                    finalImageView.setSelected(true);
                                    expanded.add(position);
                                    finalTextView.setVisibility(View.VISIBLE);
                                }
                                // Setting the list's height to WRAP_CONTENT and reapplying the
                                // layout params asks the list to measure and lay out again after
                                // the row's size changed.
                                ViewGroup.LayoutParams params = listView.getLayoutParams();
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                listView.setLayoutParams(params);
                            }
                        });
                    }
                }
            }
            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //设置布局
        resourceId = getResources().getIdentifier("ly_helpcontent", "layout", getPackageName());
        // Content is set only when the layout name resolves to a nonzero id.
        if (resourceId > 0) {
            setContentView(resourceId);
        }
        //沉浸式
        resourceId = getResources().getIdentifier("status_bg_blue", "color", getPackageName());
        if (SwipeUtil.isBlueTheme(getApplicationContext()) && resourceId != 0) {
            setStatusBarColor(this, resourceId);
        }

        resourceId = getResources().getIdentifier("lv_help", "id", getPackageName());
        listView = (ListView) findViewById(resourceId);

        // The adapter reads HelpManager's items in its constructor, so the list has rows as soon
        // as it is attached.
        ContentAdapter expressIdAdapter = new ContentAdapter(HelpContentActivity.this);
        listView.setAdapter(expressIdAdapter);

        //返回按钮
        resourceId = getResources().getIdentifier("ib_back", "id", getPackageName());
        if (resourceId > 0) {
            backButton = (ImageButton) findViewById(resourceId);
            resourceId = getResources().getIdentifier("button_back", "drawable", getPackageName());
            if (resourceId > 0) {
                Drawable d = getResources().getDrawable(resourceId);
                backButton.setImageDrawable(d);
            }
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // The back button finishes without a transition override, then hides the soft
                    // keyboard with the button's window token.
                    finish();
                    //收起键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            });
            // In the blue theme the color add_title_bg_blue is passed, when found, with the back
            // button's parent to Versioning.setBackgroundDrawable.
            if (SwipeUtil.isBlueTheme(getApplicationContext())) {
                String cn = "add_title_bg" + "_blue";
                ViewParent parent = backButton.getParent();
                Resources resources = getResources();
                resourceId = resources.getIdentifier(cn, "color", getPackageName());
                if (resourceId != 0 && parent != null && parent instanceof View) {
                    Versioning.setBackgroundDrawable(resourceId, (View) parent, this);
                }
            }
        }
    }

    /**
     * Activity.onTouchEvent receives only touches that no view consumed, so this runs for taps
     * outside views that handle them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // ACTION_MASK strips the pointer index bits, so the switch compares the bare action code.
        final int actionMasked = action & MotionEvent.ACTION_MASK;
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                //收起键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                break;
        }
        return super.onTouchEvent(event);
    }

}
