/*
 * Gets the device OAID through MdidSdkHelper and caches the last value under sp_key_current_oaid
 * in the "sp_config" preferences. initSdk hands a cached value to the callback at once and reruns
 * the SDK five seconds later on the io scheduler. With no cached value it runs the SDK straight
 * away. Before each SDK start, initCert looks for a certificate PEM in stored preferences, then an
 * asset file, then the server. onOaidSupplied stores a changed OAID and decides whether the
 * callback fires again.
 */
package com.example.oaidsdk.router.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.google.gson.annotations.SerializedName;
import com.zero.support.core.api.ApiInterceptors;
import com.zero.support.core.task.Response;

import io.github.prototypez.service.oaid.IOaidInitCallback;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import com.quick.sdk.passport.DeviceUserInterceptor;
import com.zero.support.core.api.ApiManager2;

import retrofit2.http.POST;

import com.galtenor.kxqp.util.LogUtil;

public class OAIDUtil {

    public static OAIDUtil instance = new OAIDUtil();

    public static String getCurrentOaid(Context context){
        return SharedPrefsHelper.get(context,"sp_config").getString("sp_key_current_oaid","");
    }

    /**
     * Becomes true only when an MdidSdkHelper.InitCert call succeeds. Until then, every initCert
     * call tries the certificate sources again.
     */
    public boolean certReady;

    public static void initCert(Context context) {
        if (!instance.certReady) {
            String oaidFileName = "oaid_file";
            SharedPreferences sp = context.getSharedPreferences(oaidFileName, Context.MODE_PRIVATE);
            String key = "key_cert_pem";
            String pem = sp.getString(key, "");
            // If InitCert rejects a stored PEM, the asset file is skipped and control falls
            // through to the server request below.
            if (!TextUtils.isEmpty(pem)) {
                instance.certReady = MdidSdkHelper.InitCert(context, pem);
            } else {
                String pemFile = context.getPackageName() + ".cert.pem";
                pem = instance.loadPemFromAssetFile(context, pemFile);
                if(!TextUtils.isEmpty(pem)){
                    instance.certReady = MdidSdkHelper.InitCert(context, pem);
                    if (instance.certReady) {
                        // The asset PEM is saved only after InitCert accepts it, so a rejected
                        // file is read again on the next call.
                        sp.edit().putString(key, pem).apply();
                    }
                }
            }
            LogUtil.d("OAIDHelper", "iniCert: " + instance.certReady + ", " + pem);
            if (!instance.certReady) {
                String certPemFromServer = instance.fetchCertPemFromServer();
                LogUtil.d("OAIDHelper", "certPemFromServer: " + certPemFromServer);
                // A server PEM is skipped when it is empty or the same as the PEM that just
                // failed. In either case certReady stays false.
                if (!TextUtils.equals(certPemFromServer, pem) && !TextUtils.isEmpty(certPemFromServer)) {
                    instance.certReady = MdidSdkHelper.InitCert(context, certPemFromServer);
                    if (instance.certReady) {
                        sp.edit().putString(key, certPemFromServer).apply();
                    }
                }
            }
            if (!instance.certReady) {
                LogUtil.w("OAIDHelper", "getDeviceIds: cert init failed");
            }
        }
    }

    public static int initSdk(Context context , IOaidInitCallback call){
        String oaid = getCurrentOaid(context);
        // An empty cached OAID means the SDK has not supplied one yet, so the callback waits for
        // the SDK result.
        boolean needInited = TextUtils.isEmpty(oaid);
        LogUtil.d("OAIDHelper","initSdk lastOaid : "+oaid);
        if(needInited){
            initSdkImpl(context,oaid,call);
        }else{
            LogUtil.d("OAIDHelper","initSdk OnOaidInited : "+oaid);
            // The cached value reaches the callback at once. The timer then reruns initSdkImpl
            // with that value as lastOaid, so the callback fires a second time only if the SDK
            // returns a different non-empty OAID.
            call.OnOaidInited(oaid);
            //延迟5秒后重新初始化一次
            Observable.timer(5, TimeUnit.SECONDS)
                    .take(1)
                    .observeOn(Schedulers.io())
                    .subscribe(aLong -> retryInitSdk(context, oaid, call, aLong));
        }
        // Returns 0 on both branches.
        return 0;
    }

    public static void initSdkImpl(Context context , String lastOaid , IOaidInitCallback call){
        try {
            // The native library is loaded before initCert and InitSdk. Any Throwable from these
            // steps, such as a missing library, is only printed.
            System.loadLibrary("msaoaidsec");
            initCert(context);
            MdidSdkHelper.InitSdk(context, true, true, false, false,
                    idSupplier -> onOaidSupplied(lastOaid, context, call, idSupplier));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * aLong is the timer tick and is not used.
     */
    public static void retryInitSdk(Context context, String current, IOaidInitCallback call, Long aLong) throws Exception {
        initSdkImpl(context,current,call);
    }

    /**
     * SDK 回调得到 OAID 后保存新值并通知回调
     */
    public static void onOaidSupplied(String lastOaid, Context context, IOaidInitCallback call, IdSupplier idSupplier) {
        String oaid = idSupplier.getOAID();
        // With lastOaid "A", an SDK result "B" is stored and reported, while "A" does neither.
        // With lastOaid "" and result "", nothing is stored but the callback still gets "", so a
        // first-run caller always hears back.
        boolean update = !TextUtils.isEmpty(oaid) && !oaid.equals(lastOaid);
        if(update){
            SharedPrefsHelper.get(context,"sp_config").putString("sp_key_current_oaid",oaid);
        }
        if(update || TextUtils.isEmpty(lastOaid)){
            call.OnOaidInited(oaid);
        }
    }

    /**
     * Retrofit service that posts to config/oaidCert through DeviceUserInterceptor and returns the
     * PEM wrapped in Response<CertData>.
     */
    public interface OaidCertService {

        @ApiInterceptors({DeviceUserInterceptor.class})
        @POST("config/oaidCert")
        com.zero.support.core.observable.Observable<Response<CertData>> fetchCert();

    }

    public class CertData {
        @SerializedName("cert")
        String cert;

    }

    /**
     * 从服务器获取证书的pem文件字符串
     */
    public final String fetchCertPemFromServer() {
        // Any failure returns this empty value: an exception, a null or unsuccessful response, or
        // a missing cert. initCert treats it as no server PEM.
        String pem = "";
        try {
            Response<CertData> response = ApiManager2.create(OaidCertService.class).fetchCert().execute().get();
            LogUtil.d("OAIDHelper", "getCertPemFromServer response : " + response);
            if (response != null && response.isSuccess()) {
                CertData certData = response.getData();
                if (certData != null && !TextUtils.isEmpty(certData.cert)) {
                    pem = certData.cert;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pem;
    }

    /**
     * 指定的assets下读取文件获取证书pem的字符串
     */
    public String loadPemFromAssetFile(Context context, String source) {
        try {
            // Adds '\n' after every line read, so the text ends with a newline even when the file
            // does not. A missing asset raises IOException and yields "".
            InputStream in = context.getAssets().open(source);
            // 使用inputStream，构造一个BufferedReader对象
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in))) {
                // 新建一个字符串缓存，保存读到的字符串
                StringBuilder stringBuilder = new StringBuilder();
                // 新建一个临时变量，保存当前读到的行内容
                String line;

                // 如果没读到结尾，就回圈
                while ((line = bufferedReader.readLine()) != null) {
                    // 追加读到的字符串
                    stringBuilder.append(line).append('\n');
                }

                return stringBuilder.toString();
            }
        } catch (IOException e) {

            Log.e("OAIDHelper", "loadPemFromAssetFile failed");
            return "";
        }
    }
}
