/*
 * Asks for runtime permissions through a permission dialog and handles the answers.
 * requireBasicPermission rebuilds a list of three permission beans, of which only storage is
 * forced, and refreshes their grant flags. It then shows a cached dialog whose confirm requests
 * the ungranted permissions under code 111. onRequestPermissionsResult sends code 111 answers to
 * actionFirstPermissionCallBack, which records grant and rationale in the shared beans while the
 * dialog is showing. It then classifies the forced beans with checkPermissionResult and dismisses
 * the dialog, refreshes it, or opens the settings page. A full forced grant sets mPermissionBeans
 * to null until the next requireBasicPermission.
 */
package com.galtenor.kxqp.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.galtenor.kxqp.gs.bean.PermissionBean;
import com.galtenor.kxqp.gs.dialog.BasicPermissionDialog;
import com.galtenor.kxqp.gs.dialog.PermissionDialog;
import com.galtenor.kxqp.gs.helper.PermissionSettings;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.PermissionUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class PermissionManager {
    private static final String TAG = "PermissionManager";

    /**
     * Result of checkPermissionResult when every forced permission is granted.
     */
    public static final int ALL_FORCE_ALLOW = 1;

    /**
     * A forced permission was denied and the system would still show a rationale for it.
     */
    public static final int DENY_FORCE_AGAIN = 2;

    /**
     * A forced permission was denied and shouldShowRequestPermissionRationale returned false for
     * it.
     */
    public static final int DENY_FORCE_NEVER = 3 ;

    /**
     * Created on the first call that needs it and reused afterwards; whether it is the basic or
     * plain kind is fixed by that first call.
     */
    private PermissionDialog mFirstPermissionDialog;
    /**
     * Shared between the dialog flow and the permission callback; set to null after all forced
     * permissions are granted.
     */
    private List<PermissionBean> mPermissionBeans = new ArrayList<>();

    /**
     * Returns true only when a forced permission, here only storage, is missing on API 23 or later
     * with target 23 or later; a missing location or phone permission alone gives false. Example:
     * storage granted, location denied, isAlwaysShow false gives false and shows nothing; with
     * isAlwaysShow true, the basic dialog, when used, is still shown.
     */
    public boolean requireBasicPermission(final Context context, boolean isAlwaysShow) {

        PermissionBean external_storage_permission = new PermissionBean();
        external_storage_permission.key = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        external_storage_permission.name = ResourceUtil2.getString(context, "permission_external_storage_name");
        external_storage_permission.content = ResourceUtil2.getString(context,"permission_external_storage_content_on");
        external_storage_permission.force = true;

        // Recreated here after a full grant has nulled it; clear drops the beans from an earlier
        // call.
        if (mPermissionBeans == null) {
            mPermissionBeans = new ArrayList<>();
        }
        mPermissionBeans.clear();
        mPermissionBeans.add(external_storage_permission);

        PermissionBean location_permission = new PermissionBean();
        location_permission.key = Manifest.permission.ACCESS_FINE_LOCATION;
        location_permission.name = ResourceUtil2.getString(context, "permission_location_name");
        location_permission.content = ResourceUtil2.getString(context,"permission_location_content");
        mPermissionBeans.add(location_permission);

        PermissionBean phoneState_permission = new PermissionBean();
        phoneState_permission.key = Manifest.permission.READ_PHONE_STATE;
        phoneState_permission.name = ResourceUtil2.getString(context, "permission_phone_state_name");
        phoneState_permission.content = ResourceUtil2.getString(context,"permission_phone_state_content");
        mPermissionBeans.add(phoneState_permission);

        final boolean needRequest = checkPermissionsStatus(context,mPermissionBeans);

        if (needRequest || isAlwaysShow) {
            if (GSUtil.useBasicPermissionDialog(context)) {
                if(mFirstPermissionDialog == null) {
                    mFirstPermissionDialog = new BasicPermissionDialog(context, mPermissionBeans, new PermissionDialog.OnConfirmListener() {

                        @Override
                        public void onConfirm(List<PermissionBean> permissionList) {
                            // needRequest is the value from the call that created the dialog,
                            // since the dialog is reused; when nothing forced was missing,
                            // confirming just closes it.
                            if(!needRequest){
                                dismissDialog();
                            }else{
                                // Requests need an Activity; with any other Context, confirming
                                // does nothing.
                                if (context instanceof Activity) {
                                    checkPermissions((Activity) context,permissionList);
                                }
                            }
                        }
                    });
                }
            }else if (needRequest && mFirstPermissionDialog == null) {
                // The plain dialog is built only when a forced permission is missing, so
                // isAlwaysShow alone with no dialog yet shows nothing.
                mFirstPermissionDialog = new PermissionDialog(context, mPermissionBeans, new PermissionDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(List<PermissionBean> permissionList) {
                        if (context instanceof Activity) {
                            checkPermissions((Activity) context,permissionList);
                        }
                    }
                });
            }
            // Skips show when no dialog exists or it is already on screen.
            boolean bool = mFirstPermissionDialog != null && !mFirstPermissionDialog.isShowing();
            if(bool) {
                mFirstPermissionDialog.show();
            }
        }
        return needRequest;
    }

    public void requireRecordPermission(final Activity activity, int requestCode) {
        // Runtime requests apply only when both the device and the app target API 23 or later;
        // otherwise nothing is requested.
        if (Build.VERSION.SDK_INT >= 23 && activity.getApplicationInfo().targetSdkVersion >= 23) {
            final List<String> requires = new ArrayList<>();
            requires.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            requires.add(Manifest.permission.RECORD_AUDIO);
            // Removing through the iterator drops granted entries without a
            // ConcurrentModificationException.
            ListIterator<String> ite = requires.listIterator();
            while (ite.hasNext()) {
                if (PermissionUtil.hasPermission(activity, ite.next())) {
                    ite.remove();
                }
            }
            // Requests only when at least one permission is still missing; the answer comes back
            // under the caller's requestCode.
            if (!ListUtil.isEmpty(requires)) {
                activity.requestPermissions(requires.toArray(new String[requires.size()]), requestCode);
            }
        }
    }

    /**
     * Requests every bean whose grant flag is false, using code 111 so onRequestPermissionsResult
     * routes the answer to actionFirstPermissionCallBack.
     */
    private void checkPermissions(Activity activity, List<PermissionBean> permissionBeanList) {
        if (Build.VERSION.SDK_INT >= 23 && activity.getApplicationInfo().targetSdkVersion >= 23) {
            List<String> permission_not_grant_list = new ArrayList<>();
            for (PermissionBean permissionBean1 : permissionBeanList) {
                if (!permissionBean1.grant) {
                    permission_not_grant_list.add(permissionBean1.key);
                }
            }
            if (permission_not_grant_list.size() > 0) {
                activity.requestPermissions(permission_not_grant_list.toArray(new String[permission_not_grant_list.size()]), 111);
            }
        }
    }

    /**
     * Refreshes each bean's grant flag from the system, which the dialog and checkPermissions then
     * rely on, and reports whether a forced bean is still ungranted; below API 23 it changes
     * nothing and returns false.
     */
    private boolean checkPermissionsStatus(Context context, List<PermissionBean> permissionBeanList) {
        boolean needRequest = false;
        LogUtil.d(TAG, "checkPermissionsStatus enter");
        if (Build.VERSION.SDK_INT >= 23 && context.getApplicationInfo().targetSdkVersion >= 23) {
            Log.d(TAG, "checkPermissionsStatus permissionBeanList :" + permissionBeanList);
            if (permissionBeanList != null && permissionBeanList.size() > 0) {
                for (PermissionBean permissionBean : permissionBeanList) {
                    permissionBean.grant = PermissionUtil.hasPermission(context, permissionBean.key);
                    LogUtil.d(TAG, "checkPermissionsStatus  permissionBean :" + permissionBean);
                }
            }
            List<PermissionBean> permission_not_force_grant_list = new ArrayList<>();
            for (PermissionBean permissionBean : permissionBeanList) {
                if (!permissionBean.grant && permissionBean.force) {
                    LogUtil.d(TAG, "checkPermissionsStatus no permissionBean :" + permissionBean);
                    permission_not_force_grant_list.add(permissionBean);
                }
            }
            LogUtil.d(TAG, "checkPermissionsStatus permission_not_force_grant_list :" + permission_not_force_grant_list);
            if (permission_not_force_grant_list.size() > 0) return true;
        }
        return needRequest;
    }

    public void dismissBasicPermissionDialog(){
        if(mFirstPermissionDialog!= null && mFirstPermissionDialog.isShowing()){
            mFirstPermissionDialog.dismiss();
        }
    }

    /**
     * Code 100 calls PermissionSettings.onAllGranted only when every returned result is granted;
     * an empty result array, as from a cancelled request, does nothing. Code 111 goes to the
     * dialog flow, and other codes are ignored.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                try {
                    if (grantResults.length > 0) {
                        List<String> grants = new ArrayList<>();
                        for (int i = 0; i < grantResults.length; i++) {
                            int grantResult = grantResults[i];
                            String permission = permissions[i];
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                grants.add(permission);
                            }
                        }
                        if (grants.isEmpty()) {
                            PermissionSettings.onAllGranted(activity);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 111:
                actionFirstPermissionCallBack(activity,requestCode,permissions,grantResults);
                break;
        }

    }

    /**
     * Example: storage denied with rationale true makes checkPermissionResult return
     * DENY_FORCE_AGAIN, so the dialog is refreshed to show the denial; with rationale false it
     * returns DENY_FORCE_NEVER, and the app settings page opens as well.
     */
    private void actionFirstPermissionCallBack(Activity activity,int requestCode,String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];
            // Read after the answer arrives, so false on a denied permission is the case that
            // checkPermissionResult files as never.
            final boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            LogUtil.d(TAG, "onRequestPermissionsResult: permission:" + permission + " grantResult:" + grantResult + " rationale:" + rationale);
            // Beans are updated only while the dialog is showing; otherwise the classification
            // below uses the flags last set by checkPermissionsStatus.
            if (mPermissionBeans != null && mFirstPermissionDialog != null && mFirstPermissionDialog.isShowing()) {
                for (PermissionBean permissionBean : mPermissionBeans) {
                    if (permissionBean.key.equals(permission)) {
                        permissionBean.grant = grantResult == PackageManager.PERMISSION_GRANTED;
                        permissionBean.rationale = rationale;
                    }
                    LogUtil.d(TAG, "onRequestPermissionsResult permissionBean: permissionBean");
                }
            }
        }

        // checkPermissionResult is evaluated again for each branch test; it only reads the beans,
        // so every call gives the same answer.
        if (checkPermissionResult() == ALL_FORCE_ALLOW) {
            if (mPermissionBeans != null && mPermissionBeans.size() > 0) {
                if (mFirstPermissionDialog != null && mFirstPermissionDialog.isShowing()) {
                    mFirstPermissionDialog.dismiss();
                    // Nulling the list ends the flow; checkPermissionResult then returns -1 until
                    // requireBasicPermission rebuilds the list.
                    mPermissionBeans = null;
                } else {
                    mPermissionBeans = null;
                }
            }
        } else if (checkPermissionResult() == DENY_FORCE_AGAIN) {
            notifyDialog();
        } else if (checkPermissionResult() == DENY_FORCE_NEVER) {
            LogUtil.d(TAG, "actionFirstPermissionCallBack/DENY_FORCE_NEVER");
            notifyDialog();
            try {
                // Opens this app's system details page so the user can grant the permission there;
                // if starting it throws, a toast is shown instead.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            } catch (Exception ex) {
                LogUtil.e(TAG, "actionFirstPermissionCallBack/startActivity Settings/ex:" + ex);
                ToastUtil.show(activity, ResourceUtil2.getString(activity, "to_permission_fail"));
            }
        } else {
            // Reached when checkPermissionResult returns -1, which happens only when
            // mPermissionBeans is null.
            notifyDialog();
            if (mFirstPermissionDialog != null && mFirstPermissionDialog.isShowing()) {
                mFirstPermissionDialog.dismiss();
            }
        }
    }

    /**
     * Pushes the current bean flags into the dialog only while it is showing and its adapter
     * exists.
     */
    public void notifyDialog() {
        if (mFirstPermissionDialog != null && mFirstPermissionDialog.isShowing()) {
            if (mFirstPermissionDialog.permissionAdapter != null) {
                if (mPermissionBeans != null) {
                    mFirstPermissionDialog.updatePermissions(mPermissionBeans);
                }
            }
        }
    }

    public void dismissDialog() {
        if (mFirstPermissionDialog != null && mFirstPermissionDialog.isShowing()) {
            mFirstPermissionDialog.dismiss();
        }
    }

    /**
     * Only forced beans count, and non-forced ones are ignored. Every forced bean lands in exactly
     * one of the allow, again or never lists, so a non-null list always yields one of the three
     * constants. A list with no forced beans gives ALL_FORCE_ALLOW, since both sizes are 0.
     * Returns -1 only when mPermissionBeans is null.
     */
    private int checkPermissionResult() {
        if (mPermissionBeans != null) {
            List<PermissionBean> permission_allow_list = new ArrayList<>();
            List<PermissionBean> permission_again_list = new ArrayList<>();
            List<PermissionBean> permission_never_list = new ArrayList<>();
            List<PermissionBean> permission_force_list = new ArrayList<>();
            for (PermissionBean permissionBean : mPermissionBeans) {
                if (permissionBean.force) {
                    permission_force_list.add(permissionBean);
                    if (permissionBean.grant) {
                        LogUtil.d(TAG, "checkPermissionResult: allow permission:" + permissionBean);
                        permission_allow_list.add(permissionBean);
                    } else {
                        if (!permissionBean.grant && permissionBean.rationale) {
                            LogUtil.d(TAG, "checkPermissionResult: again permission:" + permissionBean);
                            permission_again_list.add(permissionBean);
                        } else {
                            if (!permissionBean.grant && !permissionBean.rationale) {
                                LogUtil.d(TAG, "checkPermissionResult: never permission:" + permissionBean);
                                permission_never_list.add(permissionBean);
                            }
                        }
                    }
                }
            }
            // Again outranks never: one forced bean that can still be asked makes the result
            // DENY_FORCE_AGAIN, even if another forced bean is in the never list.
            if (permission_force_list.size() == permission_allow_list.size() && permission_again_list.size() == 0 && permission_never_list.size() == 0) {
                LogUtil.d(TAG, "checkPermissionResult: ALL_FORCE_ALLOW");
                return ALL_FORCE_ALLOW;
            } else if (permission_again_list.size() > 0) {
                LogUtil.d(TAG, "checkPermissionResult: DENY_FORCE_AGAIN");
                return DENY_FORCE_AGAIN;
            } else if (permission_never_list.size() > 0 && permission_again_list.size() == 0) {
                LogUtil.d(TAG, "checkPermissionResult: DENY_FORCE_NEVER");
                return DENY_FORCE_NEVER;
            }
        }
        return -1;
    }

}
