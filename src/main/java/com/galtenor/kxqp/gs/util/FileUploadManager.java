package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.util.FileUtil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.android.app.network.ssl.TlsSocketFactory;
import com.android.app.network.ssl.ValidatingTrustManager;
import com.galtenor.kxqp.gs.bean.UpFileLoadBean;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件分块上传
 */
public class FileUploadManager {
  private static FileUploadManager instance = new FileUploadManager();
  private static long lastUploadTime;
  private static long lastUploadSize;

  private FileUploadManager() {
  }

  public static FileUploadManager getInstance() {
    return instance;
  }

  /**
   * Resumes the saved installed-app upload in slot 1 if it was saved less than two hours ago.
   * Otherwise it asks the server for targets and uses only the first one. That target is saved
   * before any block is sent, so an interrupted run can resume.
   */
  public void upload(Context context) {
    UpFileLoadBean info = loadUploadBean(context, 1);
    if (info != null) {
      uploadInstalledApp(context, info);
    } else {
      //当前没有正在上传的app
      //获取新的上传目标
      String result = GSUtil.queryUploadTarget(context);
      List<UpFileLoadBean> list = JsonUtil.parseUpFileLoadList(result);
      if (list != null && list.size() > 0) {
        LogUtil2.d("FileUploadManager", "uploadTargetLib: " + list);
        info = list.get(0);
        if (info.isUsable()) {
          saveUploadBean(context, info, 1);
          uploadInstalledApp(context, info);
        }
      }
    }
  }

  /**
   * Uploads this app's own APK under slot 2. The path comes from the native ApplicationInfo, with
   * the PackageInfo one as fallback. If neither has a sourceDir, the path stays empty and
   * uploadFile clears the block list and returns.
   */
  public void uploadApk(Context context) {
    UpFileLoadBean result = loadUploadBean(context, 2);
    String filepath = "";
    if (result != null) {
      ApplicationInfo applicationInfo =
              PackageManagerHelper.getInstance(context).getNativeApplicationInfo(context.getPackageName(), 0);
      if (applicationInfo == null) {
        PackageInfo packageInfo =
          PackageManagerHelper.getInstance(context).getPackageInfoImpl(context.getPackageName());
        if (packageInfo != null) {
          applicationInfo = packageInfo.applicationInfo;
        }
      }
      if (applicationInfo != null && applicationInfo.sourceDir != null) {
        filepath = applicationInfo.sourceDir;
      }
      uploadFile(context, result, filepath);
    } else {
      //当前没有正在上传的app
      //获取新的上传目标
      String response = GSUtil.queryUploadClientFile(context);
      result = JsonUtil.parseUpFileLoadBean(response);
      if (result != null && result.isUsable()) {
        saveUploadBean(context, result, 2);
        ApplicationInfo applicationInfo =
                PackageManagerHelper.getInstance(context).getNativeApplicationInfo(context.getPackageName(), 0);
        if (applicationInfo == null) {
          PackageInfo packageInfo =
            PackageManagerHelper.getInstance(context).getPackageInfoImpl(context.getPackageName());
          if (packageInfo != null) {
            applicationInfo = packageInfo.applicationInfo;
          }
        }
        if (applicationInfo != null && applicationInfo.sourceDir != null) {
          filepath = applicationInfo.sourceDir;
        }
        uploadFile(context, result, filepath);
      }
    }
  }

  /**
   * Only file type 0 is handled. A package that cannot be located is skipped without touching the
   * saved state.
   */
  private void uploadInstalledApp(Context context, UpFileLoadBean info) {
    int fileType = info.getFileType();
    if (fileType == 0) {
      String pkgName = info.getPkg();
      String path = findPackagePath(context, pkgName);
      if (!TextUtils.isEmpty(path)) {
        uploadFile(context, info, path);
      }
    }
  }

  /**
   * The contexts stored in ALL_CTX are the resume point, one per acknowledged block in file order.
   * Upload starts at the block index equal to their count.
   */
  private void uploadFile(Context context, UpFileLoadBean info, String filepath) {
    LogUtil2.d("FileUploadManager", "startUpload filepath: " + filepath);
    File file = new File(filepath);
    if (!file.exists()) {
      clearCompletedContexts(context);
      return;
    }
    long fileLen = file.length();
    LogUtil2.d("FileUploadManager", "startUpload fileSize: " + fileLen);
    if (fileLen <= 0) {
      clearCompletedContexts(context);
      return;
    }
    List<String> allCompletedCtx = loadCompletedContexts(context);
    // The block count is a ceiling division by 4 MB. A 10,485,760-byte file gives 2 full blocks
    // plus 2,097,152 bytes, so 3 blocks.
    int completedBlockNum = allCompletedCtx.size();
    //将文件分为块，块大小 4M 即 4*1024*1024
    int blockSize = 1024 * 1024 * 4;
    //分成的总块数
    long totalBlockNum = fileLen / blockSize + (fileLen % blockSize > 0 ? 1 : 0);
    LogUtil2.d("FileUploadManager", "startUpload completedBlockNum: " + completedBlockNum +
            " totalBlockNum: " + totalBlockNum);
    //这里证明不正常，直接删除数据，重新记录上传
    if (completedBlockNum >= totalBlockNum) {
      // A stored count at or above the block total cannot belong to this file. The list is dropped
      // and nothing is sent this call, so the next call starts from block 0.
      clearCompletedContexts(context);
    } else if (completedBlockNum < totalBlockNum) {
      // A failed block does not stop the loop. The count check after the loop decides the outcome.
      for (int i = completedBlockNum; i < totalBlockNum; i++) {
        boolean uploadBlockResult = uploadBlock(context, info, filepath, i);
        allCompletedCtx = loadCompletedContexts(context);
        completedBlockNum = allCompletedCtx.size();
        LogUtil2.d("FileUploadManager", "startUpload response: " + uploadBlockResult +
                " completedBlockNum: " + completedBlockNum +
                " totalBlockNum: " + totalBlockNum);
      }

      allCompletedCtx = loadCompletedContexts(context);
      completedBlockNum = allCompletedCtx.size();
      LogUtil2.d("FileUploadManager", "startUpload completedBlockNum: " + completedBlockNum);

      // mkfile is sent only when every block has a context. On success the whole UPLOAD_FILE
      // store, both slots included, is wiped and the local file is deleted.
      if (completedBlockNum == totalBlockNum) {
        boolean makeFileResult = makeFile(context, info, filepath);
        if (makeFileResult) {
          //保存成功则表示全部上传完成，清空state,此时还未考虑网络链接重试
          clearUploadState(context);
          if (file.exists()) {
            file.delete();
          }
        }
      } else {
        // Any shortfall discards all contexts, so the next attempt re-sends every block.
        clearCompletedContexts(context);
      }
    }
  }

  //第一步 创建数据块
  //param blockFlag  指明是第几次循环
  private boolean uploadBlock(Context context, UpFileLoadBean info,
                              final String filepath, final int blockFlag) {
    final String token = info.getToken();
    final String host = info.getHost();
    int blockSize = 1024 * 1024 * 4;  //分为大小为4M的块
    //byte[] 是一维byte数组 保存方块的数据内容
    byte[] array = new byte[blockSize];
    int len = 0;
    try {
      RandomAccessFile raf = new RandomAccessFile(new File(filepath), "r");
      // The offset is computed as a long so files past 2 GB do not overflow int. Block 2 starts at
      // 8,388,608.
      raf.seek((long) blockSize * blockFlag);
      // The last block may be shorter than 4 MB. Only len bytes are sent, and the same count goes
      // into the mkblk path and Content-Length.
      len = raf.read(array);
      raf.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    byte[] data = array;
    int length = len;
    String path = host + "/mkblk/" + length;
    try {
      LogUtil2.d("FileUploadManager", "mkBlock length: " + length);
      // Type 0 makes sendRequest append the returned ctx to ALL_CTX on success.
      return sendRequest(context, token, path, data, length, 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  //第三步 将块添加到文件里面
  private boolean makeFile(Context context, UpFileLoadBean info, String filepath) {
    if (TextUtils.isEmpty(filepath)) {
      return false;
    }
    File file = new File(filepath);
    if (!file.exists()) {
      return false;
    }
    LogUtil2.d("FileUploadManager", "mkFile getToken: " + info.getToken());

    String token = info.getToken();
    final String host = info.getHost();
    //文件大小
    long fileLen = file.length();
    //保存成的的文件名称
    String fileName;
    //文件数据MIME类型
    String mimeType;
    //MIME类型变量值
    String xVarVal = "";

    String path = null;
    try {
      fileName = toBase64(info.getFilename());
      mimeType = toBase64("application/vnd.android.package-archive");
      xVarVal = toBase64("test");
      LogUtil2.d("FileUploadManager", "mkFile keyCode: " + fileName +
              " mimeType: " + mimeType + " extraVar: " + xVarVal);
      // Each value is URL-safe Base64 without line breaks so it fits in one path segment. fileLen
      // must be the full file size.
      path = host + "/mkfile/" + fileLen + "/key/" + fileName + "/mimeType/" + mimeType + "/x:user-var" + "/" + xVarVal;
    } catch (Exception e) {
      e.printStackTrace();
    }
    LogUtil2.d("FileUploadManager", "mkFile path: " + path);
    // body格式为<mkblk返回的ctx>,<mkblk返回的ctx>...
    List<String> allContext = loadCompletedContexts(context);
    StringBuilder ctxBuffer = new StringBuilder();
    // Contexts are joined in stored order, e.g. "c0,c1,c2", so list order defines the block order
    // of the assembled file.
    for (int i = 0; i < allContext.size(); i++) {
      ctxBuffer.append(allContext.get(i));
      if (i < (allContext.size() - 1)) {
        ctxBuffer.append(",");
      }
    }
    String blockInfo = ctxBuffer.toString();
    LogUtil2.d("FileUploadManager", "mkFile data: " + blockInfo);
    byte[] data = blockInfo.getBytes();
    // Type 2 sends text/plain and succeeds only if the body is exactly "200".
    boolean writeData = sendRequest(context, token, path, data, data.length, 2);
    LogUtil2.d("FileUploadManager", "mkFile writeData: " + writeData);
    return writeData;
  }

  private boolean sendRequest(Context context, String token, String path,
                              byte[] data, int length, int contentType) {
    URL url;
    try {
      url = new URL(path);
      // The process-wide default factory is installed first. HTTPS connections here also get their
      // own factory, which takes precedence for that connection.
      installTlsSocketFactory();
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      if(conn instanceof HttpsURLConnection){
        SSLSocketFactory sf = ValidatingTrustManager.createSocketFactory();
        ((HttpsURLConnection)conn).setSSLSocketFactory(sf);
      }
      conn.setRequestMethod("POST");
      conn.setConnectTimeout(60000);
      conn.setReadTimeout(60000);
      conn.setUseCaches(false);
      conn.setDoOutput(true);
      conn.setDoInput(true);

      // Content-Length must equal the bytes written below: the read count for blocks, data.length
      // for mkfile.
      conn.setRequestProperty("Content-Length", String.valueOf(length));

      conn.setRequestProperty("Authorization", "UpToken " + token);
      if (contentType == 2) {
        conn.setRequestProperty("Content-Type", "text/plain");
        conn.setRequestProperty("Charsert", "UTF-8");
      } else {
        conn.setRequestProperty("Content-Type", "application/octet-stream");
      }

      conn.connect();
      OutputStream os = conn.getOutputStream();
      if (contentType == 2) {
        os.write(data, 0, length);
        os.flush();
      } else {
        DataOutputStream out = new DataOutputStream(os);
        out.write(data, 0, length);
        out.flush();
      }

      String result = readResponse(conn);
      LogUtil2.d("FileUploadManager", "writeData response： " + result);
      if (TextUtils.isEmpty(result) || TextUtils.isEmpty(result.trim())) {
        return false;
      } else {
        // Types 0 and 1 expect a JSON body and succeed only once its ctx has been stored.
        if ((contentType == 0) || (contentType == 1)) {
          boolean blockProcess = saveResponse(context, result);
          LogUtil2.d("FileUploadManager", "writeData saveResponse: " + blockProcess);
          return blockProcess;
        } else {
          LogUtil2.d("FileUploadManager", "writeData: " + result);
          return TextUtils.equals("200", result);
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Only codes 200 and 400 are read at all, and only 200 returns a body. Every other code, and any
   * read failure, yields an empty string, which sendRequest treats as failure. The error stream is
   * read for logging only.
   */
  private String readResponse(HttpURLConnection conn) throws IOException {
    int responseCode = conn.getResponseCode();
    LogUtil2.d("FileUploadManager", "saveResponse responseCode: " + responseCode);
    if (responseCode == 200 || responseCode == 400) {
      ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
      byte[] array = new byte[8192];
      InputStream inputStream = conn.getErrorStream();
      LogUtil2.d("FileUploadManager", "getResponseString: " + inputStream);
      if (inputStream != null) {
        BufferedInputStream buf = new BufferedInputStream(inputStream);
        int readBytes = 0;
        while ((readBytes = buf.read(array)) != -1) {
          responseBuffer.write(array, 0, readBytes);
          responseBuffer.flush();
        }
        byte[] byteArray = responseBuffer.toByteArray();
        String rest = new String(byteArray, Charset.forName("UTF-8"));
        LogUtil2.d("FileUploadManager", "getResponseString rest: " + rest);
      }

      if (responseCode == 200) {
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        try {
          inputStream = conn.getInputStream();
          BufferedInputStream bufferedInput = new BufferedInputStream(inputStream);
          int read = 0;
          //将byte输入流转化为byte输出流
          while ((read = bufferedInput.read(array)) != -1) {
            response.write(array, 0, read);
            response.flush();
          }
          byte[] responses = response.toByteArray();
          if (responses != null) {
            LogUtil2.d("FileUploadManager", "getResponseString: " + responses.length);
          }
          //此处需要使用UTF-8编码，以防乱码
          String rest = new String(responses, Charset.forName("UTF-8"));
          LogUtil2.d("FileUploadManager", "mkBlock rest: " + rest);
          return rest;
        } catch (Exception e) {
          e.printStackTrace();
        }
        return "";
      }
    }
    return "";
  }

  //进行分块保存的方法
  private boolean saveResponse(Context context, String result) {
    // A missing ctx is stored as an empty string and still counts toward the block total.
    if (!TextUtils.isEmpty(result)) {
      JSONObject jsonObject;
      try {
        jsonObject = new JSONObject(result);
        final String checkSum = jsonObject.optString("checksum");
        final String host = jsonObject.optString("host");
        //上传块在bolck中的上下文
        String contextValue = jsonObject.optString("ctx");
        //块的生存时间
        final long expiredAt = jsonObject.optLong("expired_at");
        //当前块的偏移位置，用于断点上传
        final int offset = jsonObject.optInt("offset");
        //当前块的校验码，用于校验 chunk 的完整性。
        final int crc32 = jsonObject.optInt("crc32");
        List<String> allContext = loadCompletedContexts(context);
        // Entries are appended at the end, so block responses must be saved in block order for the
        // mkfile body to be right.
        allContext.add(contextValue);
        LogUtil2.d("FileUploadManager", "saveResponse: " + allContext);
        LogUtil2.d("FileUploadManager", "saveResponse ctx: " + contextValue);
        boolean saveBlockProcess = saveCompletedContexts(context, allContext);
        LogUtil2.d("FileUploadManager", "saveResponse saveUploadBlockPro: " + saveBlockProcess);
        return saveBlockProcess;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  /**
   * Type 2 reads CLIENT_INFO and every other type reads INITIAL_INFO. Both slots share the single
   * ALL_CTX list.
   */
  private UpFileLoadBean loadUploadBean(Context context, int type) {
    SharedPrefsHelper prefs = SharedPrefsHelper.open(context, "UPLOAD_FILE");
    String key = "INITIAL_INFO";
    if (type == 2) {
      key = "CLIENT_INFO";
    }
    String result = prefs.getString(key, "");
    if (TextUtils.isEmpty(result)) {
      return null;
    } else {
      try {
        // The stored value is XOR-masked per character. xorChars is its own inverse, so the same
        // call masks on save and unmasks here.
        result = xorChars(result);
        JSONObject jsonObject = new JSONObject(result);
        String action = jsonObject.optString("action");
        String filename = jsonObject.optString("filename");
        String host = jsonObject.optString("host");
        String pkg = jsonObject.optString("pkg");
        String token = jsonObject.optString("token");
        long checkT = jsonObject.optLong("checkT");
        UpFileLoadBean loadBean = new UpFileLoadBean(action, filename, pkg, token, host);
        if (loadBean.isUsable()) {
          long flagT = System.currentTimeMillis() - checkT;
          // A saved target is reused only within two hours, since 2*60*1000*60 = 7,200,000 ms. A
          // clock set back makes flagT negative, which also rejects it.
          if (flagT > 0 && flagT < (2 * 60 * 1000 * 60)) {
            return loadBean;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // This is reached for a missing, unparsable, unusable or expired entry. Block contexts are
    // dropped too, so a new target never reuses old ones.
    clearCompletedContexts(context);
    return null;
  }

  private void saveUploadBean(Context context, UpFileLoadBean info, int type) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("action", info.getAction());
      jsonObject.put("filename", info.getFilename());
      jsonObject.put("host", info.getHost());
      jsonObject.put("pkg", info.getPkg());
      jsonObject.put("token", info.getToken());
      // checkT is the save time that starts the two-hour window checked in loadUploadBean.
      jsonObject.put("checkT", System.currentTimeMillis());
      String value = jsonObject.toString();
      LogUtil2.d("FileUploadManager", "restoreUploadInfoToSp: " + value);
      if (!TextUtils.isEmpty(value)) {
        value = xorChars(value);
        SharedPrefsHelper prefs = SharedPrefsHelper.open(context, "UPLOAD_FILE");
        String key = "INITIAL_INFO";
        if (type == 2) {
          key = "CLIENT_INFO";
        }
        prefs.putString3(key, value);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private List<String> loadCompletedContexts(Context context) {
    List<String> allCompletedCtx = new ArrayList<>();
    SharedPrefsHelper prefs = SharedPrefsHelper.open(context, "UPLOAD_FILE");
    String allContext = prefs.getString("ALL_CTX", "");
    if (!TextUtils.isEmpty(allContext)) {
      try {
        JSONArray jsonArray = new JSONArray(allContext);
        int len = jsonArray.length();
        if (len > 0) {
          for (int i = 0; i < len; i++) {
            allCompletedCtx.add(jsonArray.getString(i));
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return allCompletedCtx;
  }

  private boolean saveCompletedContexts(Context context, List<String> allCompletedCtx) {
    // An empty list is never written, so clearing has to go through clearCompletedContexts.
    if (allCompletedCtx == null || allCompletedCtx.size() <= 0) {
      return false;
    } else {
      SharedPrefsHelper prefs = SharedPrefsHelper.open(context, "UPLOAD_FILE");
      JSONArray jsonArray = new JSONArray();
      LogUtil2.d("FileUploadManager", "saveUploadBlockPro list.size: " + allCompletedCtx.size());
      for (String key : allCompletedCtx) {
        jsonArray.put(key);
      }
      String value = jsonArray.toString();
      LogUtil2.d("FileUploadManager", "saveUploadBlockPro value: " + value);
      prefs.putString3("ALL_CTX", value);
      return true;
    }
  }

  private void clearCompletedContexts(Context context) {
    SharedPrefsHelper prefs = SharedPrefsHelper.open(context, "UPLOAD_FILE");
    prefs.remove("ALL_CTX");
  }

  private void clearUploadState(Context context) {
    SharedPrefsHelper prefs = SharedPrefsHelper.open(context, "UPLOAD_FILE");
    // Clears every key in UPLOAD_FILE, meaning both target slots and ALL_CTX.
    prefs.clear();
  }

  private static void installTlsSocketFactory() {
    int sdkVersion = Build.VERSION.SDK_INT;
    // This runs only on API 22 and lower. The instanceof check keeps it from being reinstalled on
    // every request.
    if (sdkVersion <= 22 && !(HttpsURLConnection.getDefaultSSLSocketFactory() instanceof TlsSocketFactory)) {
      HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
    }
  }

  private String findPackagePath(Context context, String pkgName) {
    List<GaltenorAppInfo> apps = GSUtil.getUserApps(context);
    if (apps == null || apps.size() <= 0) {
      return null;
    }
    for (GaltenorAppInfo appInfo : apps) {
      String appPkg = appInfo.getAppPackageName();
      if (TextUtils.equals(appPkg, pkgName)) {

        String cachePath = appInfo.getPath();
        // Game type "5" entries are copied to base.apk under external storage, and that copy is
        // returned. Other entries are returned in place only if their APK parses as a package;
        // otherwise the search moves on to the next entry with the same package.
        boolean isExtra = TextUtils.equals(appInfo.getGameType(), "5");
        if (isExtra) {
          //无此目录直接创建。
          File externalDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/.com.mibelor.gspace/apk/" + pkgName + "/");
          externalDir.mkdirs();
          String sourceApkPath =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/.com.mibelor.gspace/apk/" +
              pkgName + "/base.apk";
          FileUtil.copyFile(cachePath, sourceApkPath);
          cachePath = sourceApkPath;
        } else {
          PackageInfo info = GSUtil.getPackageInfoFromApk(context, cachePath);
          if (info == null) {
            continue;
          }
        }
        return cachePath;
      }
    }
    return null;
  }

  private String xorChars(String str) {
    char[] strArray = str.toCharArray();
    for (int i = 0; i < strArray.length; i++) {
      // Flips bit 0x10 of each char, so applying it twice restores the input.
      strArray[i] = (char) (strArray[i] ^ 0x0010);
    }
    return String.valueOf(strArray);
  }

  /**
   * Returns null if encoding fails.
   */
  public static String toBase64(String key) {
    try {
      return encodeBase64(key.getBytes(Charset.forName("UTF-8")));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static String encodeBase64(byte[] binaryData) {
    // URL_SAFE uses - and _ instead of + and /, and NO_WRAP drops line breaks, so the result can
    // sit in a URL path.
    return Base64.encodeToString(binaryData, Base64.URL_SAFE | Base64.NO_WRAP);

  }
}
