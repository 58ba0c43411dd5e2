/*
 * Static checks that compare a downloaded file on disk with what a DownBean expects, branching on
 * its yalp_type. For types 4, 5, 6 and 7 the file checksum is recomputed with ChecksumUtil and
 * compared with DownBean.SHA through MessageDigest.isEqual. Type 3 is checked by hash in
 * isDeltaHashMatch and by file length against DownBean.size in the other methods. The class holds
 * no state and logs every step through LogUtil2 under the tag SHACheck.
 */
package com.galtenor.kxqp.gs.download.info;

import com.galtenor.kxqp.gs.download.util.ChecksumUtil;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.util.LogUtil2;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;

public class ShaChecker {
    /**
     * 检查delta文件的sha是否与downBean中的SHA一致
     *
     * @param filePath 待检查的文件路径
     * @param downBean 下载信息
     */
    public static boolean isDeltaHashMatch(String filePath, DownBean downBean) {
        // The result stays false for every yalp_type except 3, and also when the expected SHA is
        // null or empty, so a missing expectation never counts as a match.
        boolean check = false;
        LogUtil2.d("SHACheck", "checkShaDelta downBean :" + downBean + " filePath:" + filePath);

        if (downBean.yalp_type == 3) {
            LogUtil2.d("SHACheck", "checkShaDelta  TYPE = =" + downBean.yalp_type + " pkg:" + downBean.packageName);
            // The file is hashed here without first checking that it exists, and before the
            // expected SHA is checked, so the checksum is computed even when the result is then
            // forced to false.
            byte[] existingChecksum = ChecksumUtil.computeChecksum(new File(filePath));
            LogUtil2.d("SHACheck", "checkShaDelta existingChecksum:" + Arrays.toString(existingChecksum));
            if (downBean.SHA == null || downBean.SHA.length == 0) {
                check = false;
            } else {
                LogUtil2.d("SHACheck", "checkShaDelta  SHA:" + Arrays.toString(downBean.SHA));
                LogUtil2.d("SHACheck", "checkShaDelta existingChecksum:" + Arrays.toString(existingChecksum));
                check = MessageDigest.isEqual(downBean.SHA, existingChecksum);
            }
        }
        LogUtil2.d("SHACheck", "checkShaDelta downBean :" + downBean + " check:" + check);
        return check;
    }

    public static boolean isFileHashMatch(byte[] hash, String filePath) {
        boolean check = false;
        LogUtil2.d("SHACheck", "checkSHAhaPath hash :" + Arrays.toString(hash) + " filePath:" + filePath);
        // If the file is missing, the method returns false without hashing; a null checksum from
        // ChecksumUtil also leaves the result false.
        if (new File(filePath).exists()) {

            byte[] existingChecksum = ChecksumUtil.computeChecksum(new File(filePath));
            LogUtil2.d("SHACheck", "checkSHAhaPath existingChecksum:" + Arrays.toString(existingChecksum));

            if (existingChecksum != null) {
                LogUtil2.d("SHACheck", "checkSHAhaPath existingChecksum:" + Arrays.toString(existingChecksum));
                check = MessageDigest.isEqual(hash, existingChecksum);
            } else {
                LogUtil2.d("SHACheck", "checkSHAhaPath existingChecksum is null");
            }
        }
        LogUtil2.d("SHACheck", "checkSHAhaPath existingChecksum check:" + check + " filePath:" + filePath);

        return check;
    }

    public static byte[] computeFileHash(DownBean downBean) {
        // The method returns the newly computed checksum only when the file exists and yalp_type
        // is 4, 5, 6 or 7. In every other case, including type 3, it returns null.
        byte[] existingChecksum = null;
        LogUtil2.d("SHACheck", "getSHA downBean :" + downBean);

        if (new File(downBean.filePath).exists()) {

            if (downBean.yalp_type == 4 || downBean.yalp_type == 6
                    || downBean.yalp_type == 7
                    || downBean.yalp_type == 5) {
                LogUtil2.d("SHACheck", "getSHA  TYPE = =" + downBean.yalp_type + " pkg:" + downBean.packageName);
                existingChecksum = ChecksumUtil.computeChecksum(new File(downBean.filePath));
                LogUtil2.d("SHACheck", "getSHA existingChecksum:" + Arrays.toString(existingChecksum));
            }
            // For type 3 this branch only logs whether the file length equals downBean.size; it
            // does not change the value that is returned.
            if (downBean.yalp_type == 3) {
                if (new File(downBean.filePath).exists() &&
                        new File(downBean.filePath).length() == downBean.size) {

                    LogUtil2.d("SHACheck", "getSHA delta ok");
                } else {
                    LogUtil2.d("SHACheck", "getSHA delta error");
                }
            } else {
                LogUtil2.d("SHACheck", "getSHA non-delta");
            }
        } else {
            LogUtil2.d("SHACheck", "no getSHA exit");
        }
        return existingChecksum;
    }

    public static boolean isDownloadValid(DownBean downBean) {
        // For types 4 to 7 the result is true only with a non-empty expected SHA, a non-null
        // checksum and equal bytes. For type 3 only the length counts: size 1048576 passes for a
        // 1048576-byte file and fails at 1048575. Any other type, or a missing file, returns
        // false.
        boolean check = false;
        LogUtil2.d("SHACheck", "check downBean :" + downBean);

        if (new File(downBean.filePath).exists()) {
            if (downBean.yalp_type == 4 || downBean.yalp_type == 6
                    || downBean.yalp_type == 7
                    || downBean.yalp_type == 5) {
                LogUtil2.d("SHACheck", "check  TYPE = =" + downBean.yalp_type + " pkg:" + downBean.packageName);
                byte[] existingChecksum = ChecksumUtil.computeChecksum(new File(downBean.filePath));
                LogUtil2.d("SHACheck", "check existingChecksum:" + Arrays.toString(existingChecksum));
                if (downBean.SHA == null || downBean.SHA.length == 0 || existingChecksum == null) {
                    LogUtil2.d("SHACheck", "check delta downBean.SHA == null || downBean.SHA.length == 0 || existingChecksum == null downBean :"
                            + downBean + " check:false");
                    check = false;
                } else {
                    LogUtil2.d("SHACheck", "check  SHA:" + Arrays.toString(downBean.SHA));
                    LogUtil2.d("SHACheck", "check existingChecksum:" + Arrays.toString(existingChecksum));
                    check = MessageDigest.isEqual(downBean.SHA, existingChecksum);
                }
            }
            // This runs after the hash branch. The two branches test different types, so at most
            // one of them sets check.
            if (downBean.yalp_type == 3) {
                boolean check1 = false;
                if (new File(downBean.filePath).exists() &&
                        new File(downBean.filePath).length() == downBean.size) {

                    LogUtil2.d("SHACheck", "check delta downBean :" + downBean + " check:true");
                    check1 = true;
                } else {
                    LogUtil2.d("SHACheck", "check delta downBean :" + downBean + " check:false");
                    check1 = false;
                }
                check = check1;
            }
            LogUtil2.d("SHACheck", "check downBean :" + downBean + " check:" + check);
        } else {
            LogUtil2.d("SHACheck", "no exit check downBean :" + downBean + " check:" + check);
        }
        return check;
    }

}
