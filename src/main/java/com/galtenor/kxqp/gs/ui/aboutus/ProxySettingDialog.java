/*
 * Dialog for viewing and hand-editing one proxy node configuration. proxyType chooses which stored
 * slot it edits, its title and which extra inputs appear. On setup it binds the inputs, wires the
 * buttons and loads the slot's saved ip, port, password and key. Confirm validates the inputs and
 * writes them as JSON under the slot's key in the "global_config" preferences, or removes the slot
 * when all four are blank. The remote button hands an id to the listener, and a later update call
 * fills the inputs with the fetched node without saving it until confirm.
 */
package com.galtenor.kxqp.gs.ui.aboutus;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.BaseLayoutDialog;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手动设置代理节点配置的弹窗
 */
public class ProxySettingDialog extends BaseLayoutDialog {
    /**
     * Its checked state is shown and edited only for proxy type 1; other types hide it whenever
     * fields are filled or cleared.
     */
    CheckBox kcpCheck;
    private TextView titleView;
    private EditText ipInput;
    private EditText portInput;
    private EditText pwdInput;
    private EditText keyInput;
    private EditText pluginOptionsInput;
    /**
     * Holds the plugin options input, which is visible only for proxy type 4 and hidden for every
     * other type.
     */
    private View pluginLayout;
    private EditText remoteIdInput;
    /**
     * The remote button does nothing while this is null.
     */
    private ProxySettingListener listener;
    private View confirmButton;
    private View cancelButton;
    private View remoteIpButton;
    private View clearButton;
    /**
     * Selects the slot: 1 fixed, 2 game login, 3 special, 4 game download, 5 special download, 6
     * special login, matching the preference keys used below. Any other value matches no slot, so
     * confirm saves nothing and no title is set.
     */
    private int proxyType;

    @Override
    protected void onContentReady(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.title_tv);
        ipInput = (EditText) rootView.findViewById(R.id.et_ip);
        keyInput = (EditText) rootView.findViewById(R.id.et_key);
        pwdInput = (EditText) rootView.findViewById(R.id.et_pwd);
        portInput = (EditText) rootView.findViewById(R.id.et_port);
        pluginLayout = rootView.findViewById(R.id.ll_plugin_options);

        pluginOptionsInput = (EditText) rootView.findViewById(R.id.et_plugin_options);
        // Null-checked because findViewById returns null when the layout lacks the view.
        if (proxyType == 4) {
            if (null != pluginLayout) {
                pluginLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != pluginLayout) {
                pluginLayout.setVisibility(View.GONE);
            }
        }

        remoteIdInput = (EditText) rootView.findViewById(R.id.et_remote_id);
        kcpCheck = (CheckBox) rootView.findViewById(R.id.ck_kcp);

        clearButton = rootView.findViewById(R.id.btn_clear);
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        confirmButton = rootView.findViewById(R.id.btn_confirm);
        remoteIpButton = rootView.findViewById(R.id.btn_remote_ip);
        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Each type saves under its own key, the same mapping loadSavedConfig reads. The
                // dialog closes afterwards even when saveConfig rejected the input.
                if (proxyType == 1) {
                    saveConfig("sp_key_hide_setting_fixed_proxy_node_config");
                } else if (proxyType == 2) {
                    saveConfig("sp_key_hide_setting_game_login_proxy_node_config");
                } else if (proxyType == 3) {
                    saveConfig("sp_key_hide_setting_special_proxy_node_config");
                } else if (proxyType == 6) {
                    saveConfig("sp_key_hide_setting_special_login_proxy_node_config");
                } else if (proxyType == 5) {
                    saveConfig("sp_key_hide_setting_special_download_proxy_node_config");
                } else if (proxyType == 4) {
                    saveConfig("sp_key_hide_setting_game_download_proxy_node_config");
                }
                dismiss();
            }
        });

        remoteIpButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (listener != null) {
                    // An empty id sends nothing. A non-numeric id such as "12a" makes parseInt
                    // throw, which is caught and only logged.
                    String ipId = remoteIdInput.getText().toString();
                    if (TextUtils.isEmpty(ipId)) {
                        return;
                    }
                    try {
                        // The type travels with the id so the answer can come back to this slot,
                        // as AboutPresenter does with showServerIp.
                        listener.onRemoteIpRequested(Integer.parseInt(ipId), proxyType);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil2.d("TestHandleSetProxyDialog", "btnRemote onclick fail ipId:" + ipId);
                    }
                }
            }
        });

        // Clear only blanks the inputs; the stored slot changes only if confirm is then pressed
        // with all four fields empty.
        if (null != clearButton) {
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    clearFields();
                }
            });
        }

        // The title follows the same type mapping; an unknown type leaves the layout's default
        // text.
        if (proxyType == 1) {
            titleView.setText(context.getString(R.string.proxy_game_setting));
        } else if (proxyType == 2) {
            titleView.setText(context.getString(R.string.proxy_login_game_setting));
        } else if (proxyType == 3) {
            titleView.setText(context.getString(R.string.proxy_special_setting));
        } else if (proxyType == 6) {
            titleView.setText(context.getString(R.string.proxy_special_login_setting));
        } else if (proxyType == 5) {
            titleView.setText(context.getString(R.string.proxy_special_download_setting));
        } else if (proxyType == 4) {
            titleView.setText(context.getString(R.string.proxy_download_game_setting));
        }
        // Runs last because it writes into the inputs bound above.
        loadSavedConfig();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_setting_proxy_node;
    }

    /**
     * A slot missing any of ip, port, password or key is treated as empty: the inputs are cleared
     * and a refresh hint is shown.
     */
    private void loadSavedConfig() {
        ReginBean reginBean = null;
        if (proxyType == 1) {
            reginBean = AboutActivity.loadProxyConfig(context, "sp_key_hide_setting_fixed_proxy_node_config");
        } else if (proxyType == 2) {
            reginBean = AboutActivity.loadProxyConfig(context, "sp_key_hide_setting_game_login_proxy_node_config");
        } else if (proxyType == 3) {
            reginBean = AboutActivity.loadProxyConfig(context, "sp_key_hide_setting_special_proxy_node_config");
        } else if (proxyType == 6) {
            reginBean = AboutActivity.loadProxyConfig(context, "sp_key_hide_setting_special_login_proxy_node_config");
        } else if (proxyType == 5) {
            reginBean = AboutActivity.loadProxyConfig(context, "sp_key_hide_setting_special_download_proxy_node_config");
        } else if (proxyType == 4) {
            reginBean = AboutActivity.loadProxyConfig(context, "sp_key_hide_setting_game_download_proxy_node_config");
        }

        if (reginBean == null || TextUtils.isEmpty(reginBean.ip) || TextUtils.isEmpty(reginBean.port) || TextUtils.isEmpty(reginBean.pwd) || TextUtils.isEmpty(reginBean.key)) {
            clearFields();
            ToastUtil.showToast(context, "info is empty,please refresh!");
            return;
        }

        fillFields(reginBean);
    }

    private void fillFields(ReginBean reginBean) {
        LogUtil2.d("TestHandleSetProxyDialog", "setEtInfo reginBean:" + reginBean);
        // Rejects an incomplete node with a toast and leaves the inputs as they were.
        if (reginBean == null || TextUtils.isEmpty(reginBean.ip) || TextUtils.isEmpty(reginBean.port)
                || TextUtils.isEmpty(reginBean.pwd) || TextUtils.isEmpty(reginBean.key)) {
            ToastUtil.showToast(context, "current select  info is error,please refresh!");
            return;
        }

        ipInput.setText(reginBean.ip);
        pwdInput.setText(reginBean.pwd);
        portInput.setText(reginBean.port);
        keyInput.setText(reginBean.key);
        // KCP state is shown only for type 1; other types just hide the checkbox without changing
        // whether it is checked.
        if(proxyType == 1) {
            if (reginBean.isSupportKcp() ) {
                kcpCheck.setChecked(true);
            } else {
                kcpCheck.setChecked(false);
            }
        } else {
            kcpCheck.setVisibility(View.GONE);
        }

        // Only type 4 carries plugin options.
        if (proxyType == 4) {
            pluginOptionsInput.setText(reginBean.pluginOptions);
        }
    }

    private void clearFields() {
        ipInput.setText("");
        pwdInput.setText("");
        portInput.setText("");
        keyInput.setText("");
        if(proxyType == 1) {
            kcpCheck.setChecked(false);
        } else {
            kcpCheck.setVisibility(View.GONE);
        }

        if (proxyType == 4) {
            pluginOptionsInput.setText("");
        }
    }

    private void saveConfig(String key) {
        // Values are trimmed, so input made only of spaces counts as empty.
        String ip = ipInput.getText().toString().trim();
        String port = portInput.getText().toString().trim();
        String proxyKey = keyInput.getText().toString().trim();
        String pwd = pwdInput.getText().toString().trim();
        // Read from the checkbox even for types where it is hidden, and stored as a string.
        String supportKcp = (kcpCheck.isChecked() ? ReginBean.KCP_SUPPORT
                : ReginBean.KCP_SUPPORT_DEFAULT) + "";
        // Saving needs all four of ip, key, password and port. A partly filled form only shows the
        // input-check message and keeps the stored slot.
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(proxyKey) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(port)) {
            // 如果全部都为空，认为是用户清除IP数据，则删除该配置，并提醒操作成功
            if (TextUtils.isEmpty(ip) && TextUtils.isEmpty(proxyKey) && TextUtils.isEmpty(pwd) && TextUtils.isEmpty(port)) {
                // Removes the slot only when it currently holds an ip and port; blanking an
                // already empty slot just shows the input-check message.
                ReginBean reginBean = AboutActivity.loadProxyConfig(context, key);
                if (reginBean != null && !TextUtils.isEmpty(reginBean.ip) && !TextUtils.isEmpty(reginBean.port)) {
                    SharedPrefsHelper sharedPreferences = SharedPrefsHelper.open(context, "global_config");
                    sharedPreferences.remove(key);
                    Toast.makeText(context, context.getResources().getString(R.string.cleared), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.hide_setting_fixed_proxy_node_input_check_msg), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.hide_setting_fixed_proxy_node_input_check_msg), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Writes the whole node as one JSON string, replacing any earlier value under the key.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ip", ip);
                jsonObject.put("port", port);
                jsonObject.put("key", proxyKey);
                jsonObject.put("pwd", pwd);
                jsonObject.put("supportKcp", supportKcp);
                if (proxyType == 4) {
                    // Plugin options are saved only for type 4 and may be empty.
                    jsonObject.put("pluginOptions", pluginOptionsInput.getText().toString().trim());
                }
                SharedPrefsHelper sharedPreferences = SharedPrefsHelper.open(context, "global_config");
                sharedPreferences.putString(key, jsonObject.toString());
                Toast.makeText(context, context.getResources().getString(R.string.hide_setting_fixed_proxy_node_input_success), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                // A JSON failure skips both the save and the success toast.
                e.printStackTrace();
            }
        }
    }

    /**
     * 接收到服务器IP数据后，更新数据。
     */
    public void update(ReginBean reginBean) {
        // Fetched nodes need all four fields, just like saved ones.
        if (reginBean == null || TextUtils.isEmpty(reginBean.ip) || TextUtils.isEmpty(reginBean.port) || TextUtils.isEmpty(reginBean.pwd) || TextUtils.isEmpty(reginBean.key)) {
            ToastUtil.showToast(context, "info is empty,please refresh!");
            return;
        }

        // A node with KCP enabled is refused for any type but 1, since only type 1 offers the KCP
        // setting.
        if (proxyType != 1 && reginBean.isSupportKcp()) {
            ToastUtil.showToast(context, "current proxy category no support kcp set!");
            return;
        }
        // Only fills the inputs; the node is stored when confirm is pressed.
        fillFields(reginBean);
    }

    protected ProxySettingDialog() {
        super(null);
    }

    public interface ProxySettingListener {
        void onRemoteIpRequested(int ipId, int proxyType);
    }
}
