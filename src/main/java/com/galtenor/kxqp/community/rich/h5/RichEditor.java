package com.galtenor.kxqp.community.rich.h5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.community.model.entity.AppScreenshot;
import com.galtenor.kxqp.gs.util.BitmapUtil;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.util.GsonHolder;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class RichEditor extends WebView {

    private static final String HTML_EDITOR_PAGE = "file:///android_asset/rich/rich-editor.html";
    private static final String HTML_LOOK_PAGE = "file:///android_asset/rich/rich-look.html";

    /**
     * JSON key whose value selects which callback branch handles a message.
     */
    private static final String PROTOCOL_TYPE = "protocol_type";

    // 编辑模式回调协议
    private static final String SHEMA_OP_EDITOR = "op-editor://";
    /**
     * Message that carries html, txt, atUsers and imginfo. handleEditorCallback decodes all four
     * and caches three of them.
     */
    private static final String PT_EDITOR_CALL_BACK = "callback_edit_html";
    private static final String PT_SELECTION_CALLBACK = "callback_selection_style";
    private static final String PT_OPEN_FRIEND_LIST_CALLBACK = "callback_open_friend_list";
    private static final String PT_OPEN_LINK_EDITOR_CALLBACK = "callback_open_link_editor";

    // 查看模式回调协议
    private static final String SHEMA_OP_LOOKER = "op-box://";
    /**
     * The viewer-page messages below are handled by handleLookerCallback.
     */
    private static final String PT_PREVIEW_IMG = "preview_img";
    private static final String PT_OPEN_USER = "open_user";
    private static final String PT_OPEN_LINK = "open_link";

    private EditorCallback editorCallback;
    private LookerCallback lookerCallback;
    /**
     * Set only in onPageFinished. While it is false, runJavascript keeps retrying instead of
     * running scripts.
     */
    private boolean pageLoaded = false;

    private String atParams;
    /**
     * At most 100 characters, with one trailing newline removed.
     */
    private String text;
    private String html;

    /**
     * Largest fraction of the content seen so far, from 0 to 1. onScrollChanged never lowers it.
     */
    private float viewPercent = 0;

    /**
     * func_type 为 1 时加载编辑页，否则加载查看页
     */
    private String htmlUrl = HTML_EDITOR_PAGE;
    /**
     * Gson target type for the imginfo JSON array.
     */
    private final Type listType = new TypeToken<List<AppScreenshot>>(){}.getType();

    public RichEditor(Context context) {
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        // The application context goes to the WebView, while styled attributes are still read from
        // the given context.
        super(context.getApplicationContext(), attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RichEditor);
            // Defaults to 1 when the attribute is absent, which selects the editor page. When
            // attrs is null the editor page is kept as well.
            final int type = ta.getInt(R.styleable.RichEditor_func_type, 1);
            htmlUrl = type == 1 ? HTML_EDITOR_PAGE : HTML_LOOK_PAGE;
            ta.recycle();
        }
        setupWebView(context, attrs, defStyleAttr);
        // Runs before the page has loaded, so the focus script waits in the retry loop.
        focusEditor();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void setupWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        // remove scroll bars
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setWebChromeClient(new WebChromeClient());
        // This client intercepts the page's callback URLs and sets pageLoaded.
        setWebViewClient(createWebViewClient());
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkImage(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Safe browsing is turned off only on API 26 and up. Any throwable from the call is only
        // printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                settings.setSafeBrowsingEnabled(false);
            } catch (Throwable error) {
                error.printStackTrace();
            }
        }
        // Removes any JavaScript interfaces registered under these names, so the page cannot reach
        // them.
        this.removeJavascriptInterface("searchBoxJavaBridge_");
        this.removeJavascriptInterface("accessibility");
        this.removeJavascriptInterface("accessibilityTraversal");
        // Color 0 is fully transparent, so whatever lies behind the view shows through.
        setBackgroundColor(0);
        Tracker.loadUrl(this, htmlUrl);
        // Runs right after loading starts, so its alignment scripts are queued until the page is
        // ready.
        applyGravity(context, attrs);
    }

    protected EditorWebClient createWebViewClient() {
        return new EditorWebClient();
    }

    public void setEditorCallback(EditorCallback callback) {
        this.editorCallback = callback;
    }

    public void setLookerCallback(LookerCallback lookerCallback) {
        this.lookerCallback = lookerCallback;
    }

    private void applyGravity(Context context, AttributeSet attrs) {
        int[] attrsArray = new int[] {
                android.R.attr.gravity
        };
        TypedArray ta = context.obtainStyledAttributes(attrs, attrsArray);
        // Yields -1 when unset. The switch matches exact values only, so combined flags such as
        // top|start match no case and nothing is applied.
        int gravity = ta.getInt(0, -1);
        switch (gravity) {
            case Gravity.START:
                runJavascript("javascript:RE.setTextAlign(\"left\")");
                break;
            case Gravity.END:
                runJavascript("javascript:RE.setTextAlign(\"right\")");
                break;
            case Gravity.CENTER_VERTICAL:
                runJavascript("javascript:RE.setVerticalAlign(\"middle\")");
                break;
            case Gravity.CENTER_HORIZONTAL:
                runJavascript("javascript:RE.setTextAlign(\"center\")");
                break;
            case Gravity.CENTER:
                runJavascript("javascript:RE.setVerticalAlign(\"middle\")");
                runJavascript("javascript:RE.setTextAlign(\"center\")");
                break;
            case Gravity.TOP:
                runJavascript("javascript:RE.setVerticalAlign(\"top\")");
                break;
            case Gravity.BOTTOM:
                runJavascript("javascript:RE.setVerticalAlign(\"bottom\")");
                break;
            default:
        }
        ta.recycle();
    }

    public void setHtml(String contents) {
        if (contents == null) {
            contents = "";
        }
        try {
            // URL-encodes the content so quotes and newlines cannot break the single-quoted JS
            // literal. For example "a b'" becomes "a+b%27".
            this.runJavascript("javascript:RE.setHtml('" + URLEncoder.encode(contents, "UTF-8") + "');");
        } catch (UnsupportedEncodingException e) {
        }
        // Cached at once, even though the script may still be waiting for the page. A later editor
        // callback overwrites the cache.
        this.html = contents;
    }

    public String getHtml() {
        return html;
    }

    public String getText() {
        return text;
    }

    public String getAtParams() {
        return atParams;
    }

    public void setEditorFontColor(int color) {
        String hex = toHexColor(color);
        runJavascript("javascript:RE.setBaseTextColor('" + hex + "');");
    }

    @Override
    public void setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        super.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // Each int is formatted with %s, so 16 becomes '16px'.
        runJavascript(String.format(
                "javascript:RE.setPadding('%spx', '%spx', '%spx', '%spx');",
                paddingLeft, paddingTop, paddingRight, paddingBottom)
        );
    }

    @Override
    public void setPaddingRelative(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        // Start is treated as left and end as right, whatever the layout direction.
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public void setEditorFontSize(int px) {
        runJavascript("javascript:RE.setBaseFontSize('" + px + "px');");
    }

    public void setLineHeight(int px) {
        runJavascript("javascript:RE.setBaseLineHeight('" + px + "px');");
    }

    public void setEditorBackgroundColor(int color) {
        this.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundResource(int resid) {
        Context context = getContext();
        // Returns without change if the resource cannot be decoded to a bitmap. The view's own
        // background is never set here, only the page's background image.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resid);
        if (bitmap == null) {
            return;
        }
        String resStr = BitmapUtil.bitmapToBase64(bitmap);
        bitmap.recycle();
        runJavascript(String.format("javascript:RE.setBackgroundImage('url(data:image/png;base64,%s)');", resStr));
    }

    @Override
    public void setBackground(Drawable background) {
        // Does nothing when the drawable cannot be turned into a bitmap.
        Bitmap bitmap = GameUtil.drawableToBitmap(background);
        if (bitmap != null) {
            String resStr = BitmapUtil.bitmapToBase64(bitmap);
            bitmap.recycle();
            runJavascript(String.format("javascript:RE.setBackgroundImage('url(data:image/png;base64,%s)');", resStr));
        }
    }

    public void setBackground(String url) {
        // The URL is escaped for the JS quotes only and sits unquoted inside CSS url().
        runJavascript("javascript:RE.setBackgroundImage('url(" + escapeJs(url) + ")');");
    }

    public void setEditorWidth(int px) {
        runJavascript("javascript:RE.setWidth('" + px + "px');");
    }

    public void setEditorHeight(int px) {
        runJavascript("javascript:RE.setHeight('" + px + "px');");
    }

    public void setPlaceholder(String placeholder) {
        runJavascript("javascript:RE.setPlaceholder('" + escapeJs(placeholder) + "');");
    }

    public void setInputEnabled(Boolean inputEnabled) {
        // The Boolean is concatenated as true or false, and as null if it is null.
        this.runJavascript("javascript:RE.setInputEnabled(" + inputEnabled + ")");
    }

    public void setBold() {
        runJavascript("javascript:RE.setBold();");
    }


    public void setTextColor(int color) {
        String hex = toHexColor(color);
        setTextColor(hex);
    }

    public void setTextColor(String color) {
        // Follows the same prepareInsert-then-act order as the insert methods below.
        runJavascript("javascript:RE.prepareInsert();");
        runJavascript("javascript:RE.setTextColor('" + escapeJs(color) + "');");
    }

    public void setTextBackgroundColor(int color) {
        String hex = toHexColor(color);
        runJavascript("javascript:RE.prepareInsert();");
        runJavascript("javascript:RE.setTextBackgroundColor('" + hex + "');");
    }

    public void setFontSize(int fontSize) {
        // An out-of-range size is only logged, and the script is still sent.
        if (fontSize > 7 || fontSize < 1) {
            Log.e("RichEditor", "Font size should have a value between 1-7");
        }
        runJavascript("javascript:RE.setFontSize('" + fontSize + "');");
    }

    public void setHeading(int heading) {
        runJavascript("javascript:RE.setHeading('" + heading + "');");
    }

    public void insertImage(String url) {
        insertImage(url, "");
    }

    public void insertImage(String url, String alt) {
        runJavascript("javascript:RE.prepareInsert();");
        runJavascript("javascript:RE.insertImage('" + escapeJs(url) + "', '" + escapeJs(alt) + "');");
    }

    public void insertLink(String href, String title) {
        runJavascript("javascript:RE.prepareInsert();");
        // The JS call receives title first and href second, the reverse of the Java parameter
        // order.
        runJavascript("javascript:RE.insertLink('" + escapeJs(title) + "', '" + escapeJs(href) + "');");
    }

    public void insertEmote(String alt, String url, int type) {
        runJavascript("javascript:RE.prepareInsert();");
        // The JS call receives url, alt and type, while the Java signature takes alt first.
        runJavascript("javascript:RE.insertEmote('" + escapeJs(url) + "', '" + escapeJs(alt) + "', '" + type + "');");
    }

    public void insertHorizontalRule(String param) {
        runJavascript("javascript:RE.prepareInsert();");
        runJavascript("javascript:RE.insertHorizontalRule('" + escapeJs(param) + "');");
    }

    public void insertUser(int id, String nickname) {
        runJavascript("javascript:RE.prepareInsert();");
        runJavascript("javascript:RE.insertUser('" + id + "', '" + escapeJs(nickname) + "');");
    }

    // 转义后可安全放入单引号包裹的 JS 字符串
    private String escapeJs(String s) {
        if (s == null) {
            return s;
        }
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private void focusEditor() {
        this.runJavascript("javascript:RE.focus();");
    }

    private String toHexColor(int color) {
        // Drops the alpha byte, so 0x80FF0000 becomes "#FF0000".
        return String.format("#%06X", 0xFFFFFF & color);
    }

    protected void runJavascript(final String script) {
        if (pageLoaded) {
            // Before the page is ready the script is re-posted every 100 ms without limit. Scripts
            // posted in sequence keep their order because each waits the same delay.
            evaluateScript(script);
        } else {
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runJavascript(script);
                }
            }, 100);
        }
    }

    private void evaluateScript(String script) {
        // The javascript: prefix does no harm to evaluateJavascript because JavaScript reads it as
        // a statement label. Before KitKat the same string is loaded as a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, null);
        } else {
            Tracker.loadUrl(this, script);
        }
    }

    protected class EditorWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Only the page chosen in htmlUrl counts, compared ignoring case. Any other page that
            // finishes loading resets the flag to false and stalls queued scripts.
            pageLoaded = url.equalsIgnoreCase(htmlUrl);
            if (pageLoaded) {
                if (editorCallback != null) {
                    // Both callbacks are notified when both are registered.
                    editorCallback.onPageReady();
                }
                if (lookerCallback != null) {
                    lookerCallback.onPageReady();
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String decodeUrl;
            try {
                // escapePercent runs first so that a stray % cannot make URLDecoder throw. Note
                // that decoding also turns + into a space.
                decodeUrl = TextUtils.isEmpty(url) ? url : URLDecoder.decode(escapePercent(url), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return false;
            }
            // The scheme is checked on the raw URL, but the prefix is stripped from the decoded
            // one, leaving the JSON text.
            if (TextUtils.indexOf(url, SHEMA_OP_EDITOR) == 0) {
                String method = decodeUrl.replaceFirst(SHEMA_OP_EDITOR, "");
                handleEditorCallback(method);
                return true;
            } else if (TextUtils.indexOf(url, SHEMA_OP_LOOKER) == 0) {
                String method = decodeUrl.replaceFirst(SHEMA_OP_LOOKER, "");
                handleLookerCallback(method);
                return true;
            }
            // URLs with other schemes fall through to the default handling.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private void handleEditorCallback(String method) {
        if (TextUtils.isEmpty(method)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(method);
            String protocolType = jsonObject.optString(PROTOCOL_TYPE);
            if (TextUtils.equals(protocolType, PT_EDITOR_CALL_BACK)) {
                html = decodeText(jsonObject.optString("html"));
                String txt = decodeText(jsonObject.optString("txt"));
                // A txt of 150 characters keeps its first 100. Dropping a trailing newline
                // afterwards can leave 99.
                if (!TextUtils.isEmpty(txt) && txt.length() >= 100) {
                    text = txt.substring(0, 100);
                } else {
                    text = txt;
                }
                if (!TextUtils.isEmpty(text) && text.endsWith("\n")) {
                    text = text.substring(0, text.length() - 1);
                }
                atParams = decodeText(jsonObject.optString("atUsers"));
                String imginfo = decodeText(jsonObject.optString("imginfo"));
                List<AppScreenshot> list = null;
                // When imginfo is empty, onImagesChanged receives null.
                if (!TextUtils.isEmpty(imginfo)) {
                    list = GsonHolder.getGson().fromJson(imginfo, listType);
                }
                if (editorCallback != null) {
                    editorCallback.onHtmlChanged(html);
                }
                if (editorCallback != null) {
                    editorCallback.onImagesChanged(list);
                }
            } else if (TextUtils.equals(protocolType, PT_SELECTION_CALLBACK)) {
                // Uses a raw List.class, so the element types come from Gson's default mapping of
                // the JSON values.
                List<String> styles = GsonHolder.getGson().fromJson(jsonObject.optString("items"), List.class);
                if (editorCallback != null) {
                    editorCallback.onStyleSelected(styles);
                }
            } else if (TextUtils.equals(protocolType, PT_OPEN_LINK_EDITOR_CALLBACK)) {
                // optString returns an empty string for a missing key.
                String oldTitle = jsonObject.optString("title");
                String oldUrl = jsonObject.optString("url");
                if (editorCallback != null) {
                    editorCallback.onLinkRequested(oldTitle, oldUrl);
                }
            } else if (TextUtils.equals(protocolType, PT_OPEN_FRIEND_LIST_CALLBACK)) {
                if (editorCallback != null) {
                    editorCallback.onFriendListRequested();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String decodeText(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        try {
            // URL-decodes first and then unescapes "&amp;" one level. For example, "a%26amp%3Bb"
            // becomes "a&amp;b" and then "a&b". Null or empty input is returned unchanged.
            text = URLDecoder.decode(escapePercent(text), "UTF-8");
            if (!TextUtils.isEmpty(text)) {
                text = text.replace("&amp;", "&");
            }
            return text;
        } catch (UnsupportedEncodingException e) {
            Log.e("RichEditor", "decode: " + e.getMessage());
            e.printStackTrace();
        }
        // If decoding fails, the input is returned undecoded.
        return text;
    }

    private String escapePercent(String s) {
        // Turns a % that is not followed by two hex digits into %25, so "50%off" decodes back to
        // "50%off" while "%41" is left alone. Null or empty input is returned as is.
        return !TextUtils.isEmpty(s) ? s.replaceAll("%(?![0-9a-fA-F]{2})", "%25") : s;
    }

    private void handleLookerCallback(String method) {
        if (TextUtils.isEmpty(method)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(method);
            String protocolType = jsonObject.optString(PROTOCOL_TYPE);
            if (TextUtils.equals(protocolType, PT_PREVIEW_IMG)) {
                // optInt gives 0 for a missing index, so a message without one previews the first
                // image. Negative indexes are ignored, and the image list is always passed as
                // null.
                int index = jsonObject.optInt("index");
                if (index >= 0 && lookerCallback != null) {
                    lookerCallback.onPreviewImage(index, null);
                }
            } else if (TextUtils.equals(protocolType, PT_OPEN_USER)) {
                String userId = jsonObject.optString("id");
                if (lookerCallback != null) {
                    // The id string is converted with NumberUtil.parseInt and handed to
                    // onImageClick.
                    lookerCallback.onImageClick(NumberUtil.parseInt(userId));
                }
            } else if (TextUtils.equals(protocolType, PT_OPEN_LINK)) {
                String url = jsonObject.optString("url");
                if (lookerCallback != null) {
                    lookerCallback.onLinkOpen(url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int contentHeight = computeVerticalScrollRange();
        int scrollY = computeVerticalScrollOffset();
        int height = getHeight();
        int bottomY = scrollY + height;
        boolean scrolledEnd = Math.abs(bottomY - contentHeight) < 5;
        if (scrolledEnd && scrollY > 5) {
            this.viewPercent = 1f;
        } else {
            // With 2000 px of content, an offset of 500 and a height of 800, the bottom is at
            // 1300, giving 0.65. That value is kept only if it exceeds the previous one. Being
            // within 5 px of the end after scrolling more than 5 px sets the value to 1.
            this.viewPercent = Math.max(this.viewPercent, bottomY / (contentHeight + 0f));
        }
    }

    public float getViewPercent() {
        return viewPercent;
    }

    public int getScrollRange() {
        return computeVerticalScrollRange();
    }

    /**
     * Every callback method is a no-op default, so subclasses override only what they need.
     */
    public abstract static class BaseCallback {
        /**
         * 页面资源载入完成
         */
        public void onPageReady() {

        }
    }

    /**
     * Receives messages from the viewer page.
     */
    public abstract static class LookerCallback extends BaseCallback {
        /**
         * 用户点击用户头像或昵称，进入个人主页
         */
        public void onImageClick(int uid) {

        }

        /**
         * 预览图片
         * @param index 预览图片的索引
         */
        public void onPreviewImage(int index, List<String> images) {

        }

        /**
         * Receives the url field of an open_link message, which is an empty string if the field is
         * missing.
         */
        public void onLinkOpen(String url) {

        }
    }

    /**
     * Receives messages from the editor page.
     */
    public abstract static class EditorCallback extends BaseCallback {
        /**
         * 富文本编辑内容发生变化
         */
        public void onHtmlChanged(String html) {

        }

        /**
         * 每次编辑内容发生变化，都会回调该方法
         */
        public void onImagesChanged(List<AppScreenshot> images) {

        }

        /**
         * 当前光标覆盖文字的样式
         */
        public void onStyleSelected(List<String> styles) {

        }

        /**
         * 切换到好友列表
         */
        public void onFriendListRequested() {

        }

        /**
         * 切换到超链接编辑界面
         */
        public void onLinkRequested(String oldTitle, String oldUrl) {

        }
    }
}
