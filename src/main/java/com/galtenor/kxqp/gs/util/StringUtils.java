/*
 * Collects static string helpers: emptiness checks, number, price and percent formatting, masking,
 * URL host replacement, regex counting, hex digests, chunked debug logging and empty TextWatcher
 * bases. Many public methods are synonyms for one implementation, such as format for format2, mask
 * and hideContent for maskString, fill for getContent, replaceHost for getBackupUrl, formatContent
 * for rebuildContent, extractPrefix for removeNumSuffix and formatSign for digestHex. The only
 * state is installingPackage, written by setInstallingPackage.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Only null or zero length counts as empty; a string of spaces is not.
     */
    public static boolean isEmpty(String input) {
        if (input == null || input.equals("")) {
            return true;
        }
        return false;
    }

    public static boolean isNotEmpty(String input) {
        return !isEmpty(input);
    }

    public static boolean matchesPattern(String input) {
        if (isEmpty(input)) {
            return false;
        }
        Pattern p = Pattern.compile("");
        Matcher m = p.matcher(input);
        return m.matches();
    }


    /**
     * 计算大小
     */
    public static String formatFileSize(Context context, long size) {
        return FileSizeUtil.formatSizeInEnglish(context, size);
    }

    /**
     * 获取百分比
     */
    public static String formatPercent(long part, long whole) {
        // Multiplies before dividing and truncates: part 37 of whole 200 gives 3700 / 200 = 18,
        // shown as "18%". whole must be non-zero, or the division throws ArithmeticException.
        int percent = (int) (part * 100 / whole);
        return percent + "%";
    }

    /**
     * 是否为数字
     */
    public static boolean isDigits(String str) {
        // "[0-9]*" also matches the empty string, so "" gives true; a null argument throws.
        String regular = "[0-9]*";
        return Pattern.compile(regular).matcher(str).matches();
    }

    /**
     * 将输入的字符转换为[1, 4]之间的数字
     *
     * @param ch 用于转换桶ID的字符
     * @return 转换后的桶ID
     */
    public static int charToBucket(Character ch) {
        final int bucketNum = 4;
        // '7' gives 7 % 4 + 1 = 4 and '8' gives 0 + 1 = 1; letters take numeric values from 10, so
        // 'a' gives 10 % 4 + 1 = 3.
        int num = Character.getNumericValue(ch);
        return (num % bucketNum) + 1;
    }

    /**
     * 去掉字符串中的空格
     */
    public static String removeSpaces(String string){
        if(!TextUtils.isEmpty(string)){
            // Removes only the space character; tabs and newlines stay, and null or "" gives "".
            return string.replace(" ", "");
        }
        return "";
    }

    @SuppressWarnings(value = {"all"})
    public static String getBackupUrl(String downUrl, String backupHost) {
        // Returns null when either argument is empty or downUrl is not a valid URL.
        if (TextUtils.isEmpty(downUrl) || TextUtils.isEmpty(backupHost)) {
            return null;
        }
        String newUrl = null;
        try {
            URL url = new URL(downUrl);
            String host = url.getHost();
            LogUtil2.d("StringUtils", "getBackUpUrl host: " + host + " downUrl: " + downUrl);
            if (downUrl.startsWith("https://")) {
                newUrl = downUrl.replace("https://" + host, backupHost);
            } else {
                newUrl = downUrl.replace("http://" + host, backupHost);
            }
            LogUtil2.d("StringUtils", "getBackUpUrl newUrl: " + newUrl);

            LogUtil2.d("StringUtils", "getBackUpUrl host2: " + backupHost + " host: " + host + " newUrl: " + newUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return newUrl;
    }

    public static String format2(String template, Object[] params) {
        // Returns "" for an empty template or null params; mismatched format specifiers still make
        // String.format throw.
        return TextUtils.isEmpty(template) || params == null ? "" : String.format(template, params);
    }

    public static String rebuildContent(String content, String splitChar) {
        if (isEmpty(content) || isEmpty(splitChar)) {
            return "";
        }
        // split takes a regex, so characters such as "|" must be escaped. "a;b;c" with ";" gives
        // "a\nb\nc\n", each part followed by a newline; content made only of separators splits to
        // nothing, and splitChar itself is returned.
        String[] split = content.split(splitChar);
        if (split.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String str : split) {
                sb.append(str);
                sb.append("\n");
                Log.d("StringUtils", "rebuildContent line: " + str + " splitChar: " + splitChar);
            }
            return sb.toString();
        }
        return splitChar;
    }

    //reverseType, 0：替换前半部分，1：替换后半部分，2：替换中间部分
    public static String maskString(String data, String replaceString, int reverseType) {
        // For "13812345678" (length 11): type 0 gives "***345678", type 1 gives "13812***", and
        // type 2 keeps the first quarter (length/4 truncates 2.75 to 2) and the second half,
        // giving "13***345678". Any other type returns "".
        String maskString = TextUtils.isEmpty(replaceString) ? "***" : replaceString;
        if (TextUtils.isEmpty(data)) {
            return maskString;
        }

        int length = data.length();
        StringBuilder stringBuilder = new StringBuilder();
        switch (reverseType) {
            case 0:
                stringBuilder.append(maskString);
                stringBuilder.append(data.substring((int) (length / 2f), length));
                break;
            case 1:
                stringBuilder.append(data.substring(0, (int) (length / 2f)));
                stringBuilder.append(maskString);
                break;
            case 2:
                stringBuilder.append(data.substring(0, (int) (length / 4f)));
                stringBuilder.append(maskString);
                stringBuilder.append(data.substring((int) (length / 2f), length));
                break;
        }

        return stringBuilder.toString();
    }

    /** The letters of a city id before its numeric suffix: "us_2" gives "us". */
    public static String extractPrefix(String cityId) {
        return removeNumSuffix(cityId);
    }

    public static String removeNumSuffix(String packageName) {
        // The string must start with two or more lowercase letters, optionally followed by groups
        // of underscores and digits up to the end. "us_2_3" gives "us"; "Us_2" and "abc1" do not
        // match and come back unchanged.
        String regex = "(^\\p{Lower}{2,})(_+\\d+)*$";
        if (!TextUtils.isEmpty(packageName)) {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(packageName);
            if (matcher.find()) {
                packageName = matcher.group(1);
            }
        }
        return packageName;
    }

    public static double round(double number, int scale) {
        // new BigDecimal(double) keeps the exact binary value, so 2.675, stored slightly below
        // itself, rounds to 2.67 at scale 2.
        return new BigDecimal(number).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 减法
     */
    public static String subtractDecimal(String v1, String v2) {
        String result = "0.00";
        try {
            BigDecimal b1 = new BigDecimal(v1);
            BigDecimal b2 = new BigDecimal(v2);
            // "10.5" minus "3.125" is 7.375, which rounds half up to "7.38"; a null or unparsable
            // argument leaves the "0.00" default.
            result = b1.subtract(b2).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将时间戳转换为时间
     */
    public static String formatDate(long l) {
        Date dat = new Date(l);
        // Formats epoch milliseconds in the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(dat.getTime());
    }

    public static String xorChars(String str) {
        char[] source = str.toCharArray();
        for (int i = 0; i < source.length; i++) {
            // Running xorChars on its own output returns the original string; a null argument
            // throws.
            source[i] = (char) (source[i] ^ 16);
        }
        return String.valueOf(source);
    }


    @SuppressWarnings({"all"})
    public static int countMatches(String content,String regex){
        // Returns 0 when either argument is null, empty or only whitespace; otherwise counts
        // non-overlapping matches, so "aaaa" with "aa" gives 2.
        if(TextUtils.isEmpty(content) || TextUtils.isEmpty(regex) ||
                TextUtils.isEmpty(content.trim()) || TextUtils.isEmpty(regex.trim())){
            return 0;
        }
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        int number = 0;
        while(matcher.find()){
            number++;
        }
        return number;
    }

    /** The signature as the server takes it: its digest in hex, as digestHex gives. */
    public static String formatSign(String sign) {
        return digestHex(sign);
    }

    public static String digestHex(String src) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }

        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] utf8Bytes = src.getBytes("UTF-8");
            md.update(utf8Bytes, 0, utf8Bytes.length);
            byte[] digest = md.digest();
            BigInteger bi = new BigInteger(1, digest);
            // BigInteger drops leading zero digits, so the hex text can be shorter than two
            // characters per digest byte. Empty input and a caught failure both give "".
            return bi.toString(16);
        } catch (NoSuchAlgorithmException ignored) {
            ignored.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }
    public static void logLong(String tag,String msg) {
        if (!LogUtil2.isDebug) {
            return;
        }
        // Runs only when LogUtil2.isDebug is set. The message goes out in 2000-character pieces,
        // so 4500 characters log as 0–2000, 2000–4000 and 4000–4500. The loop stops after 1000
        // pieces, so at most 2,000,000 characters are logged; a null message throws.
        int logSize=2000;
        int length = msg.length();
        int start = 0, end = logSize;
        for (int j = 0; j < 1000; ++j) {
            if (length <= end) {
                Log.e(tag, msg.substring(start, length));
                break;
            }
            Log.e(tag, msg.substring(start, end));
            start = end;
            end = end + logSize;
        }
    }

    /**
     * 去掉小数点后面的0
     */
    public static String trimZeros(String str){
        try {
            // Serves only as validation: a non-number throws, is caught, and the input comes back
            // as given.
            Double.valueOf(str);
            // A dot at index 0, as in ".50", fails this test, so such input is not trimmed.
            if (str.indexOf(".") > 0) {
                // Strips every trailing zero, since the match is anchored at the end: "1.500"
                // becomes "1.5".
                str = str.replaceAll("0+?$", "");
                str = str.replaceAll("", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Abstract because afterTextChanged is left for subclasses to implement.
     */
    public abstract static class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    /**
     * volatile, so a value set on one thread is seen by later reads on others without locking.
     */
    private static volatile String installingPackage;

    /**
     * Remembers the package being installed from the store page.
     */
    public static void setInstallingPackage(String pkg) {
        installingPackage = pkg;
    }

    public static String format(String template, Object[] params) {
        return format2(template, params);
    }

    public static String mask(String data, String replaceString, int reverseType) {
        return maskString(data, replaceString, reverseType);
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * A price text without trailing zeros, e.g. "12.50" gives "12.5" and "3.00" gives "3".
     */
    public static String formatPrice(String price) {
        // Strings without a dot are returned unchanged, which keeps the zeros of "1200". Otherwise
        // trailing zeros go first and then a dot left at the end, so "0.0" gives "0".
        if (isEmpty(price) || !price.contains(".")) {
            return price;
        }
        String trimmed = price.replaceAll("0+$", "");
        return trimmed.endsWith(".") ? trimmed.substring(0, trimmed.length() - 1) : trimmed;
    }

    /**
     * A TextWatcher whose callbacks do nothing; callers override the ones they need.
     */
    public static class TextWatcherAdapter implements android.text.TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(android.text.Editable s) {
        }
    }

    public static String trimZero(String str) {
        return trimZeros(str);
    }

    public static String hideContent(String data, String replaceString, int reverseType) {
        return maskString(data, replaceString, reverseType);
    }

    /**
     * The template filled with the args in order ("%s" style); the template itself when it has no
     * args.
     */
    public static String getContent(String template, Object[] args) {
        // "%s of %s" with [1, 3] gives "1 of 3". Unlike format2, null or empty args return the
        // template rather than "", and a formatting error falls back to the raw template.
        if (template == null) {
            return "";
        }
        if (args == null || args.length == 0) {
            return template;
        }
        try {
            return String.format(template, args);
        } catch (Exception e) {
            return template;
        }
    }

    public static String fill(String template, Object[] args) {
        return getContent(template, args);
    }

    /**
     * The share taken off the original price, as "0.25" for 25%; "0.00" when there is no discount
     * or a price does not parse.
     */
    public static String discount(String originPrice, String price) {
        // An origin price of "80" and a price of "60" give 20 / 80 = 0.25, so "0.25". An origin of
        // 0 or less, or a price at or above the origin, gives "0.00". toPlainString keeps the
        // result out of exponent notation.
        try {
            double origin = Double.parseDouble(originPrice);
            double now = Double.parseDouble(price);
            if (origin <= 0 || now >= origin) {
                return "0.00";
            }
            return new BigDecimal((origin - now) / origin).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            return "0.00";
        }
    }

    /** The url with its scheme and host replaced by host (see getBackupUrl). */
    public static String replaceHost(String url, String host) {
        return getBackupUrl(url, host);
    }

    public static String formatContent(String content, String splitChar) {
        return rebuildContent(content, splitChar);
    }
}
