/*
 * Builds a contact screen whose rows come from the "appsConfig" preferences and from string
 * resources looked up by name. It adds a phone row from "tel", a group row from "qg" or the
 * qq_group resource, and an email row from the email resource. items holds each row's
 * label-plus-value text and subtitles its second line, so both lists must grow together for
 * ContactAdapter. Tapping a row matches its text against the stored labels to open the dialer or
 * the group-join link.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.swipe.DisplayStyleConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系方式界面，显示电话、QQ群和邮箱等内容
 */
public class ContactActivity extends BaseActivity {
 
    private Context context;//上下文
    /**
     * Scratch id reused by nearly every lookup, including those in initBackButton and
     * onContactItemClick; its value only means something right after its own getIdentifier call.
     */
    private int resId;//资源id
    private ListView listView;//显示内容的列表
    /**
     * Row texts; index i here pairs with index i in subtitles.
     */
    private List<String> items;//显示的内容，包含标题和内容值
    private ContactAdapter adapter;//data and view

    /**
     * The labels are kept so onContactItemClick can find which row was tapped by substring match.
     */
    private String phoneLabel;//电话
    private String phone;//值
    private String qqGroupLabel;//QQ群
    private String qqGroup;//值
    private String emailLabel;//email
    /**
     * Second line for each row: the work-time tip for the phone row, empty for the others.
     */
    private List<String> subtitles = new ArrayList<>();

    /**
     * 联系界面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, so it is called before the layout
        // is set. Without the lyl_contact layout, onCreate returns with nothing shown.
        super.onCreate(savedInstanceState);
        //没有标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //上下文
        context = this;
        //1.获取显示内容界面
        resId = getResources().getIdentifier("lyl_contact","layout",
                getPackageName());
        //2.填充联系显示内容界面
        if(resId > 0)setContentView(resId);
        else return;
        // The blue status bar is applied only in compact mode and only if the colour resource
        // exists.
        resId = getResources().getIdentifier("status_bg_blue", "color",
                getPackageName());
        //3.设置普通风格或者定制风格
        if (DisplayStyleConfig.isCompactMode(context.getApplicationContext())) {
            if (resId != 0) {
                setStatusBarBackground(this, resId);
            }
        }
        // Runs after setContentView because it finds the back button inside that layout.
        initBackButton();
        //4.设置当前界面需要显示的内容
        items = new ArrayList<String>();
        //5.获取保存本地的缓存数据
        int mode = 0;
        // Both branches read the same "appsConfig" file; only the mode flag depends on the API
        // level.
        if(Build.VERSION.SDK_INT < 11)mode = Context.MODE_PRIVATE;
        else mode = 0x0000004;
        SharedPreferences mSettings = getSharedPreferences("appsConfig",mode);
        //6.获取本地存储的数据
        String tel = mSettings.getString("tel",null);
        // Stays empty when the work_time string is missing.
        String tip = "";
        resId = getResources().getIdentifier("work_time","string",getPackageName());
        if(resId != 0)tip = getResources().getString(resId);
        //7.如果已经存在联系电话，则显示内容
        subtitles.clear();
        // A phone row needs the phone_name label and a non-empty "tel". The layout check always
        // passes here, because onCreate already returned if the layout was missing. For example,
        // label "Tel: " and tel "X" give the row "Tel: X" with the tip underneath.
        resId = getResources().getIdentifier("phone_name","string",getPackageName());
        if(resId > 0){
            phoneLabel = getResources().getString(resId);
            resId = getResources().getIdentifier("lyl_contact", "layout",
                    getPackageName());
            //有联系电话开始
            if(tel != null && tel.length() != 0 && resId > 0){
                phone = tel;
                items.add(phoneLabel + phone);
                subtitles.add(tip);
            }
            //有联系电话结束
        }
        //8.如果定制了QQ群值则显示
        tel = mSettings.getString("qg",null);
        // An empty "qg" falls back to the qq_group resource as the value. Either way the row is
        // added only when qq_group_name exists.
        if(tel == null || tel.length() == 0){
            resId = getResources().getIdentifier("qq_group","string",getPackageName());
            //有QQ群开始
            if(resId > 0){
                tel = getResources().getString(resId);
                qqGroup = tel;
                resId = getResources().getIdentifier("qq_group_name","string",getPackageName());
                if(resId > 0){
                    qqGroupLabel = getResources().getString(resId);
                    items.add(qqGroupLabel + qqGroup);
                    subtitles.add("");
                }
            }
            //有QQ群允许结束
        }else{
            resId = getResources().getIdentifier("qq_group_name","string",getPackageName());
            //有QQ群2开始
            if(resId > 0){
                qqGroupLabel = getResources().getString(resId);
                qqGroup = tel;
                items.add(qqGroupLabel + qqGroup);
                subtitles.add("");
            }
            //有QQ群2结束
        }

        // The email value is not stored in a field, and onContactItemClick only acts on phone and
        // group labels, so tapping this row does nothing.
        resId = getResources().getIdentifier("email","string",getPackageName());
        //有email开始
        if(resId > 0){
            tel = getResources().getString(resId);
            resId = getResources().getIdentifier("email_name","string",getPackageName());
            //有email2开始
            if(resId > 0){
                emailLabel = getResources().getString(resId);
                items.add(emailLabel + tel);
                subtitles.add("");
            }
            //有email2结束
        }

        //9.添加内容到界面
        resId = getResources().getIdentifier("lv_contact","id",getPackageName());
        //有内容子界面开始
        if(resId > 0){
            // The adapter gets these same list objects, so it shows the rows exactly as built
            // above.
            listView = ((ListView)findViewById(resId));
            adapter = new ContactAdapter(this,items,subtitles);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // arg2 is the tapped position and indexes items.
                    Tracker.onItemClick(arg0, arg1, arg2, arg3);
                    //具体点击
                    onContactItemClick(items,arg2);
                }
            });

        }
        //有内容子界面结束

    }

    /**
     * 点击内容事件，具体操作还得看值是啥
     */
    public void onContactItemClick(List<String> items,int item){
        // No action happens unless phoneLabel is set. Any row whose text contains the phone label
        // is treated as the phone row.
        if(items == null || items.size() <= 0)return ;
        if(phoneLabel != null && phoneLabel.length() > 0){
            if(items.get(item).toString().contains(phoneLabel)){
                //phone
                if(phone != null && phone.length() > 0){
                    try{
                        // ACTION_DIAL opens the dialer with the number filled in; it does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(
                                "tel:" + phone));	
                        startActivity(intent);
                    }catch(Exception e){
                        e.printStackTrace();
                        Log.e("ContactActivity", "e:"+e.getLocalizedMessage());
                    }
                }
            }else if(this.items.get(item).toString().contains(qqGroupLabel)){
                int mode = 0;
                if(Build.VERSION.SDK_INT < 11)mode = Context.MODE_PRIVATE;
                else mode = 0x0000004;
                SharedPreferences mSettings = getSharedPreferences("appsConfig",mode);
                // The group key comes from "qgk" first, then from the qq_group_key resource. If
                // neither exists, qgkey stays null and the link ends in the text "null".
                String qgkey = mSettings.getString("qgk",null);
                if(qgkey == null || qgkey.length() == 0){
                    resId = getResources().getIdentifier("qq_group_key","string",getPackageName());
                    if(resId > 0)qgkey = getResources().getString(resId);
                }
                joinQqGroup(qgkey);
            }
        }
    }

    /**
     * 加入QQ群
     * @param key QQ群key
     * @return 是否成功
     */
    public boolean joinQqGroup(String key){
        GameUtil.getIntance();
        // Without a network it shows the check_network toast, if that string exists, and returns
        // false.
        if (GameUtil.isNetworkConnected(this)) {
            Intent intent = new Intent();
            // The key is appended to the end of the fixed encoded link.
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
            // 此Flag可根据具体产品需要自定义，如设置，则在加群界面按返回，返回手Q主界面，不设置，按返回会返回到呼起产品界面
            try {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Returns true only when startActivity does not throw; any exception falls through
                // to false.
                return true;
            } catch (Exception e) {
                // 未安装手Q或安装的版本不支持
            }
        } else {
            int prompt = getResources().getIdentifier("check_network", "string",
                    getPackageName());
            if( prompt != 0)
                Toast.makeText(this, prompt, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * 返回键
     */
    private void initBackButton() {
        ImageButton backBtn = null;
        this.resId = getResources().getIdentifier("ib_conact_back", "id",
                getPackageName());
        // Without the button id it returns before any setup, so the compact-mode title colour is
        // skipped too.
        if (resId > 0) {
            backBtn = (ImageButton) findViewById(resId);
        } else {
            return;
        }

        resId = getResources().getIdentifier("button_back", "drawable",
                getPackageName());
        // The default image is replaced only when a "button_back" drawable exists.
        if (resId > 0)
            backBtn.setImageDrawable(getResources().getDrawable(resId));

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // Finishes, then hides the keyboard using the tapped view's window token.
                finish();
                InputMethodManager imm = ((InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE));
                if(Build.VERSION.SDK_INT >= 3) {
                    imm.hideSoftInputFromWindow(
                            view.getWindowToken(),  0);
                }
            }
        });

        // In compact mode the button's parent is painted with the add_title_bg_blue colour, if
        // that colour exists.
        if (DisplayStyleConfig.isCompactMode(context.getApplicationContext())) {
            String title = "add_title_bg" + "_blue";
            ViewParent parent = backBtn.getParent();

            resId = getResources().getIdentifier(title, "color",
                    getPackageName());
            if (resId != 0 && parent != null && parent instanceof View) {
                Versioning.setBackgroundDrawable(resId, (View) parent, context);
            }
        }
    }

    /**
     * 内容适配器
     */
    public class ContactAdapter extends BaseAdapter{
        private Context context;
        private List<String> titles;
        private List<String> values;
        /**
         * Keeps references to the lists it is given rather than copies.
         */
        public ContactAdapter(Context context,List<String> titles,List<String> values){
            this.context = context;
            this.titles = titles;
            this.values = values;
        };
        @Override
        public int getCount() {
            // The count comes from titles, so values needs an entry at every title index because
            // getView reads both.
            return titles.size();
        }

        @Override
        public Object getItem(int arg0) {
            return titles.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            ViewHolder2 vh ;
            // New rows inflate lyl_contact_item once and keep their holder in the tag; recycled
            // rows reuse that holder.
            if(arg1 == null){
                int pResId = context.getResources().getIdentifier("lyl_contact_item", "layout",
                        context.getPackageName());
                arg1 = LayoutInflater.from(context).inflate(pResId, arg2,false);
                vh = new ViewHolder2(arg1);
                arg1.setTag(vh);
            }else{
                vh = (ViewHolder2)arg1.getTag();
            }
            vh.titleView.setText(titles.get(arg0));
            vh.valueView.setText(values.get(arg0));
            return arg1;
        }

        class ViewHolder2{
            TextView titleView;
            TextView valueView;

            public ViewHolder2(View v){
                // The ids are looked up by name each time a holder is created for a newly inflated
                // row.
                titleView = (TextView)v.findViewById(context.getResources().getIdentifier("tv_contact_item","id",context.getPackageName()));
                valueView = (TextView)v.findViewById(context.getResources().getIdentifier("tv_contact_item2","id",context.getPackageName()));
            }
        }
    }

}
