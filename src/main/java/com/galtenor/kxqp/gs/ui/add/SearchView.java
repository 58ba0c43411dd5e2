/*
 * Search box for the game import page. It inflates its layout by resource name, sends every text
 * change to an optional listener, and shows a clear button only while the box has text and focus.
 * Focus on the text field opens the soft keyboard and reports a statistics event, and the search
 * key closes the keyboard.
 */
package com.galtenor.kxqp.gs.ui.add;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StatisticsManager2;

/**
 * Desc 游戏导入界面搜索控件
 */
public class SearchView extends LinearLayout {
    private final static String TAG = SearchView.class.getSimpleName();
    private Context context;
    private View rootView;
    private ImageView clearButton;
    private EditText editText;
    private OnSearchContentChangeListener searchListener;

    /**
     * Gets the full text after each change, including changes made in code, such as clearing.
     */
    public interface OnSearchContentChangeListener {
        void onSearchContentChanged(String query);
    }

    public void setOnSearchContentChangeListener(OnSearchContentChangeListener searchContentChangeListener) {
        this.searchListener = searchContentChangeListener;
    }

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs);
    }

    /**
     * The layout is inflated into this view, so its children become children of the search box.
     */
    private void initLayout(Context context, AttributeSet attrs) {
        this.context = context;
        int layoutId = ResourceUtil2.getLayoutId(context, "layout_search_installed_apk");
        rootView = LayoutInflater.from(context).inflate(layoutId, this);
        initViews();
    }

    /**
     * Background, padding and focusability are set again on every measure pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int bgResId = ResourceUtil2.getDrawableId(context, "bg_search_installed_apk");
        setBackgroundResource(bgResId);
        // Padding is 10dp top and bottom and 16dp left and right, each converted to pixels.
        int verLen = dpToPx(10);
        int horLen = dpToPx(16);
        setPadding(horLen, verLen, horLen, verLen);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    protected void initViews() {
        clearButton = (ImageView) rootView.findViewById(ResourceUtil2.getViewId(context, "iv_clear"));
        editText = (EditText) rootView.findViewById(ResourceUtil2.getViewId(context, "edit_text"));
        // A tap anywhere on the box moves focus to the text field, which in turn opens the
        // keyboard.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                editText.requestFocus();
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Setting empty text fires afterTextChanged, so the listener gets "" and the clear
                // button is hidden.
                editText.setText("");
            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Tracker.onFocusChange(v, hasFocus);
                // Each time focus is gained, showSoftInput2 reports a statistics event before
                // opening the keyboard.
                if (hasFocus) {
                    showSoftInput2();
                }
            }
        });

        editText.addTextChangedListener(createTextWatcher());

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftInput();
                }
                // Returning false leaves the default handling of the action in place.
                return false;
            }
        });
    }

    private TextWatcher createTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchListener != null) {
                    searchListener.onSearchContentChanged(s.toString());
                }
                // The button is visible only for non-empty text in a focused field; focus changes
                // alone do not update it.
                if (s.length() > 0 && editText.isFocused()) {
                    clearButton.setVisibility(VISIBLE);
                } else {
                    clearButton.setVisibility(INVISIBLE);
                }
            }
        };
    }

    protected void showSoftInput2() {
        if (editText == null || context == null) {
            return;
        }
        StatisticsManager2.getInstance().reportEvent(context, 122000, "导入页面搜索框点击");
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as a soft request rather than forcing it.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftInput() {
        if (editText == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Rounds to the nearest pixel; for example, 10dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    protected final int dpToPx(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Goes through performClick, so the tracker records a click and the text is cleared the same
     * way a tap would clear it.
     */
    public void triggerClear() {
        if (clearButton != null) {
            clearButton.performClick();
        }
    }
}
