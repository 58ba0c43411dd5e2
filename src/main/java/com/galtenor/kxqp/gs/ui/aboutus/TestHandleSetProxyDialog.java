/*
 * Dialog for viewing and editing one of four proxy node configurations (ip, port, key, password
 * and a KCP flag), chosen by dialogType 1 to 4, each mapped to its own key in the "global_config"
 * preference store. initView binds the widgets, sets the title and calls initData, which loads the
 * saved node through AboutActivity.loadProxyConfig and either fills the fields or blanks them.
 * Confirm writes the fields back as a JSON string under the same key. The remote button passes a
 * numeric id and the type to a RemoteIpCallBack, and update lets a caller push a node into the
 * fields.
 */
package com.galtenor.kxqp.gs.ui.aboutus;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.CommonDialog;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TestHandleSetProxyDialog extends CommonDialog {


    /**
     * Per the callback's doc: 1 startup, 2 login, 3 special, 4 download; any other value leaves
     * the title unset, loads nothing and makes confirm save nothing.
     */
    private int dialogType;

    private TextView titleTv;
    private EditText etIp;
    private EditText etPwd;
    private EditText etPort;
    private EditText etKey;
    private EditText etRemoteId;
    private View btnCancel;
    private View btnConfirm;
    private View btnRemote;
    /**
     * Only shown and filled for type 1; for other types it is hidden once data is loaded or
     * cleared, but setProxy still reads its checked state.
     */
    CheckBox ckKcp;

    //设置代理远程获取代理IP监听
    private RemoteIpCallBack mRemoteIpCallBack;

    protected TestHandleSetProxyDialog(Context context, int dialogType) {
        super(context);
        this.dialogType = dialogType;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_setting_proxy_node;
    }

    @Override
    protected void initView(View view) {
        titleTv = view.findViewById(R.id.title_tv);
        etIp = view.findViewById(R.id.et_ip);
        etKey = view.findViewById(R.id.et_key);
        etPwd = view.findViewById(R.id.et_pwd);
        etPort = view.findViewById(R.id.et_port);
        etRemoteId = view.findViewById(R.id.et_remote_id);
        ckKcp = view.findViewById(R.id.ck_kcp);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnConfirm = view.findViewById(R.id.btn_confirm);
        btnRemote = view.findViewById(R.id.btn_remote_ip);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type picks the preference key; dismiss runs after every attempt, so input
                // rejected by setProxy is lost once its toast is shown.
                if (dialogType == 1) {
                    setProxy("sp_key_hide_setting_fixed_proxy_node_config");
                } else if (dialogType == 2) {
                    setProxy("sp_key_hide_setting_game_login_proxy_node_config");
                } else if (dialogType == 3) {
                    setProxy("sp_key_hide_setting_special_proxy_node_config");
                } else if (dialogType == 4) {
                    setProxy("sp_key_hide_setting_game_download_proxy_node_config");
                }
                dismiss();
            }
        });

        btnRemote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRemoteIpCallBack != null) {
                    String ipId = etRemoteId.getText().toString();
                    if (!TextUtils.isEmpty(ipId)) {
                        // parseInt throws on non-numeric or out-of-range text such as "12a"; the
                        // catch logs the id and the click does nothing else.
                        try {
                            mRemoteIpCallBack.getRemoteIp(Integer.parseInt(ipId), dialogType);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.d("TestHandleSetProxyDialog", "btnRemote onclick fail ipId:" + ipId);
                        }
                    }
                }
            }
        });


        if (dialogType == 1) {
            titleTv.setText(mContext.getString(R.string.proxy_game_setting));
        } else if (dialogType == 2) {
            titleTv.setText(mContext.getString(R.string.proxy_login_game_setting));
        } else if (dialogType == 3) {
            titleTv.setText(mContext.getString(R.string.proxy_special_setting));
        } else if (dialogType == 4) {
            titleTv.setText(mContext.getString(R.string.proxy_download_game_setting));
        }

        // Must run after the widgets are bound above, since initData writes into them.
        initData();
    }


    private void initData() {
        ReginBean reginBean = null;

        if (dialogType == 1) {
            reginBean = AboutActivity.loadProxyConfig(mContext, "sp_key_hide_setting_fixed_proxy_node_config");
        } else if (dialogType == 2) {
            reginBean = AboutActivity.loadProxyConfig(mContext, "sp_key_hide_setting_game_login_proxy_node_config");
        } else if (dialogType == 3) {
            reginBean = AboutActivity.loadProxyConfig(mContext, "sp_key_hide_setting_special_proxy_node_config");
        } else if (dialogType == 4) {
            reginBean = AboutActivity.loadProxyConfig(mContext, "sp_key_hide_setting_game_download_proxy_node_config");
        }

        // All four text values must be non-empty; a partial config counts as missing, so the
        // fields are blanked rather than half-filled.
        if (reginBean == null || TextUtils.isEmpty(reginBean.ip) || TextUtils.isEmpty(reginBean.port)
                || TextUtils.isEmpty(reginBean.pwd) || TextUtils.isEmpty(reginBean.key)) {
            clearEt();
            ToastUtil.showToast(mContext, "info is empty,please refresh!");
            return;
        }

        setEtInfo(reginBean);
    }

    private void setEtInfo(ReginBean reginBean) {
        LogUtil.d("TestHandleSetProxyDialog", "setEtInfo reginBean:" + reginBean);
        if (reginBean != null && !TextUtils.isEmpty(reginBean.ip) && !TextUtils.isEmpty(reginBean.port)
                && !TextUtils.isEmpty(reginBean.pwd) && !TextUtils.isEmpty(reginBean.key)) {
            etIp.setText(reginBean.ip);
            etPwd.setText(reginBean.pwd);
            etPort.setText(reginBean.port);
            etKey.setText(reginBean.key);

            // A saved node flagged for KCP checks the box; any other node unchecks it.
            if (dialogType == 1) { //只有游戏启动代理设置,才设置kcp
                if (reginBean.isSupportKcp()) {
                    ckKcp.setChecked(true);
                } else {
                    ckKcp.setChecked(false);
                }
            } else {
                ckKcp.setVisibility(View.GONE);
            }

        } else {
            ToastUtil.showToast(mContext, "current select  info is error,please refresh!");
        }

    }

    private void clearEt() {
        etIp.setText("");
        etPwd.setText("");
        etPort.setText("");
        etKey.setText("");
        if (dialogType == 1) { //只有游戏启动代理设置,才设置kcp
            ckKcp.setChecked(false);
        } else {
            ckKcp.setVisibility(View.GONE);
        }
    }


    private void setProxy(String spKey) {

        String strIp = etIp.getText().toString().trim();
        String strPort = etPort.getText().toString().trim();
        String strKey = etKey.getText().toString().trim();
        String strPwd = etPwd.getText().toString().trim();
        // Stored as the string form of the ReginBean constant so it sits alongside the other
        // string fields in the JSON.
        String strKcp = "";
        if (ckKcp.isChecked()) {
            strKcp = "" + ReginBean.KCP_SUPPORT; //支持kcp
        } else {
            strKcp = "" + ReginBean.KCP_SUPPORT_DEFAULT; //不支持kcp
        }

        // Values were trimmed above, so whitespace-only input counts as empty and is rejected with
        // a toast without saving.
        if (TextUtils.isEmpty(strIp) || TextUtils.isEmpty(strKey) || TextUtils.isEmpty(strPwd)
                || TextUtils.isEmpty(strPort)) {
            Toast.makeText(mContext, mContext.getResources().getString(
                    R.string.hide_setting_fixed_proxy_node_input_check_msg), Toast.LENGTH_SHORT).show();

        } else {
            JSONObject proxy = new JSONObject();
            try {
                proxy.put("ip", strIp);
                proxy.put("port", strPort);
                proxy.put("key", strKey);
                proxy.put("pwd", strPwd);
                proxy.put("supportKcp", strKcp);

                // Replaces any earlier config under spKey with an object like
                // {"ip":…,"port":…,"key":…,"pwd":…,"supportKcp":…}; it uses the same key that
                // initData passes to AboutActivity.loadProxyConfig.
                SharedPrefsHelper.getInstance(mContext, "global_config").putString(spKey, proxy.toString());
                Toast.makeText(mContext, mContext.getResources().getString(
                        R.string.hide_setting_fixed_proxy_node_input_success), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 获取代理节点
     */
    public interface RemoteIpCallBack {
        /**
         * @param type 1: 启动游戏代理 2: 登陆游戏代理 3:特殊节点代理 4:下载游戏代理
         */
        void getRemoteIp(int proxyId, int type);
    }

    /**
     * Runs the same completeness check as initData but leaves the current fields untouched when it
     * fails, and rejects a KCP-flagged node for any type other than 1 before filling the fields.
     */
    public void update(ReginBean reginBean) {
        if (reginBean == null || TextUtils.isEmpty(reginBean.ip) || TextUtils.isEmpty(reginBean.port)
                || TextUtils.isEmpty(reginBean.pwd) || TextUtils.isEmpty(reginBean.key)) {
            ToastUtil.showToast(mContext, "info is empty,please refresh!");
            return;
        }

        if (dialogType != 1 && reginBean.isSupportKcp()) {
            ToastUtil.showToast(mContext, "current proxy category no support kcp set!");
            return;
        }
        setEtInfo(reginBean);
    }
}
