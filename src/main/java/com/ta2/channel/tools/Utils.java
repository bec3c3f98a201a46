/*
 * Static helpers for the SDK's channel code. They cover MD5, SHA-256 and HMAC-SHA1 digests as
 * lowercase hex or Base64, date formatting, screen metrics and dp/px conversion, a Google Play
 * services check, queries on tasks and this package's activities, and fixed strings. The class has
 * no fields, so calls share no state and can come in any order. Each hashing or signing call
 * builds its own MessageDigest or Mac. The hashing, signing and package-query methods catch their
 * checked exceptions and fall back to an empty string, null or an empty list instead of throwing.
 */
package com.ta2.channel.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    public static boolean isEmail(String email){
        String pattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        if (TextUtils.isEmpty(pattern)){
            return false;
        }else {
            return email.matches(pattern);
        }
    }

    public static long getNowDate(){
        return System.currentTimeMillis();
    }

    public static String formatDate(long currentTimeMillis){
        // A new formatter is made on each call and uses the device's default time zone, so 0
        // prints as 1970-01-01 00:00:00 only when that zone is UTC.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(currentTimeMillis));
    }

    public static String stringMD5(String str) {
        if (TextUtils.isEmpty(str)){
            return "";
        }
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(str.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so the output is ff
                // rather than ffffffff. A lone digit gets a leading 0, so every byte gives two
                // characters and the digest becomes 32 lowercase hex characters.
                String hexString = Integer.toHexString(b & 0xff);
                if (hexString.length() == 1) {
                    hexString = '0' + hexString;
                }
                sb.append(hexString);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String fileMD5(File file){
        // A null file, a directory or a missing path returns an empty string before any stream is
        // opened.
        if (file == null || !file.isFile() || !file.exists()){
            return "";
        }
        String value = "";
        FileInputStream in = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int length;
            // The file is read in 8 KB chunks so it is never held whole in memory, and read
            // returns -1 at end of stream.
            while ((length = in.read(buffer)) != -1) {
                md5.update(buffer, 0, length);
            }
            byte[] md5Bytes = md5.digest();
            String hexValue = "";
            for (byte md5Byte : md5Bytes) {
                int val = md5Byte & 0xff;
                // A value below 16 prints as one hex digit, so 0x0a needs the added 0 to become
                // 0a.
                if (val < 16) {
                    hexValue += "0";
                }
                hexValue += Integer.toHexString(val);
            }
            value = hexValue.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // in stays null when opening failed, so only a stream that was actually opened gets
            // closed.
            if (in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    public static String stringRepeatMD5(String str, int num){
        if (TextUtils.isEmpty(str)){
            return "";
        }
        String repeatMd5 =  stringMD5(str);
        // For num of 1 or more, the hash is applied num + 1 times in all. With num = 2 that is the
        // first hash, one loop pass and the final hash, three rounds. A num of 1 or less still
        // gives two rounds.
        for (int i = 0; i < num - 1 ; i++) {
            repeatMd5 = stringMD5(repeatMd5);
        }
        return stringMD5(repeatMd5);
    }

    /**
     * Uses the same digest and hex encoding as the one-argument version, over str and other joined
     * as text. A null other is appended as the letters null, and an empty str returns empty
     * whatever other holds.
     */
    public static String stringMD5(String str, String other) {
        if (TextUtils.isEmpty(str)){
            return "";
        }
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest((str + other).getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                String hexString = Integer.toHexString(b & 0xff);
                if (hexString.length() == 1) {
                    hexString = '0' + hexString;
                }
                sb.append(hexString);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAppVersionCode(Context context){
        String code = "";
        try {
            // Reads versionName, the display string, from this app's own package info.
            code = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed lookup still returns the label, with nothing after it.
        return "版本号：" + code;
    }

    /**
     * 使用SHA-256计算原始数据的摘要
     *
     * @param plain
     *            原始数据
     * @return 摘要,Hex编码
     */

    public static String Encrypt(String plain){
        // plain must not be null, since this runs before the try and only NoSuchAlgorithmException
        // is caught.
        byte[] plainBytes = plain.getBytes();
        String encryptedHexStr = null;
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-256");
            crypt.update(plainBytes);
            // SHA-256 yields 32 bytes, so the hex string is 64 characters long.
            encryptedHexStr = bytes2Hex(crypt.digest());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        if (encryptedHexStr != null) {
            Log.e("Encrypt",encryptedHexStr);
        }else {
            Log.e("Encrypt","NULL");
        }
        return encryptedHexStr;
    }
    /**
     * 二进制字节数组转十六进制字符串
     *
     * @param bytes
     *            二进制字节数组
     * @return String 十六进制字符串
     */
    public static String bytes2Hex(byte[] bytes) {
        String des = "";
        String tmp;
        for (int i = 0; i < bytes.length; i++) {
            // Uses the same two-digit lowercase encoding as the MD5 helpers, and an empty array
            // gives an empty string.
            tmp = (Integer.toHexString(bytes[i] & 0xFF));
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }

    public static String stringToSign(String apiKey, String stringToSign)  {
        String toSign = "";
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // The key is the UTF-8 bytes of apiKey, tagged with the Mac's own algorithm name.
            mac.init(new SecretKeySpec(apiKey.getBytes("UTF-8"), mac.getAlgorithm()));
            // doFinal resets the Mac after each call, so this logged value and the returned one
            // are computed separately from the same key and message and are equal.
            Log.e("******HmacSHA1******", Base64.encodeToString(mac.doFinal(stringToSign.getBytes()), Base64.NO_WRAP));
            toSign = Base64.encodeToString(mac.doFinal(stringToSign.getBytes()), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            Log.e("HmacSHA1","Hash algorithm SHA-1 is not supported", e);
        } catch (UnsupportedEncodingException e) {
            Log.e("HmacSHA1","Encoding UTF-8 is not supported",e);
        } catch (InvalidKeyException e) {
            Log.e("HmacSHA1",  "Invalid key", e);
        }
        // Any caught failure returns the empty string. Otherwise the 20-byte HMAC-SHA1 becomes 28
        // Base64 characters with no line break, because of NO_WRAP.
        return toSign;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /*dp --> px*/
    public static int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest integer. For example,
        // 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * scale + 0.5f);
    }

    /*px -- > dp*/
    public static int Px2Dp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds the same way in reverse: 28 px at density 2.75 is about 10.18, and adding 0.5
        // then truncating gives 10.
        return (int) (px / scale + 0.5f);
    }

    public static void setAnim(Activity activity){
        // The fade_in and fade_out animations are looked up by name at run time. The call must
        // follow startActivity or finish directly for the transition to apply.
        activity.overridePendingTransition(IdentifyUtil.getResourceId(activity,"fade_in","anim"), IdentifyUtil.getResourceId(activity,"fade_out" ,"anim"));
    }

    public static boolean checkGoogleServer(Activity activity){
        // 检测是否有google play服务
        int ret = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        boolean isSuccess = false;

        // Only SUCCESS and SERVICE_VERSION_UPDATE_REQUIRED return true, so an outdated service
        // still counts as usable after the user is prompted.
        if (ret == ConnectionResult.SUCCESS) {
            Log.e("google service check", "google service status normal");
            isSuccess = true;
        } else if (ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED == ret) {
            Log.e("google server check","google service need update version");
            GoogleApiAvailability.getInstance().getErrorDialog(activity, ret, 1000).show();
            isSuccess = true;
        } else {
            if (ConnectionResult.SERVICE_MISSING == ret) {
                Log.e("google server check", "google service missing");
            } else if (ConnectionResult.SERVICE_DISABLED == ret) {
                Log.e("google server check","google  service disabled");
            } else {
                Log.e("google server check", "google  service unknown error:" + ret);
            }
            // getErrorDialog can return null for codes that have no dialog, hence the check before
            // show.
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, ret, 1000);
            if (errorDialog != null) {
                errorDialog.show();
            }

            isSuccess = false;
        }
        return isSuccess;
    }

    public static String getTopActivity(Activity activity) {
        try {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            // At most one task is requested, the frontmost. An empty list makes get(0) throw, and
            // the catch turns that into null.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
            if (runningTaskInfos != null) {
                Log.d("getTopActivity", runningTaskInfos.get(0).topActivity.getClassName());
                return runningTaskInfos.get(0).topActivity.getClassName();
            }
            else {
                Log.d("getTopActivity", "最顶层Activity为空");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("getTopActivity", "报错" + e.getMessage());
            return null;
        }
    }

    /**
     * 获取包中所有的Activity
     * @param context
     * @return
     */
    public static List<String> getActivityList(Activity context) {
        List<String> returnList = new ArrayList<String>();
        try {
            // GET_ACTIVITIES fills the activities array from this app's own package. A failed
            // lookup leaves the returned list empty.
            ActivityInfo[] activities = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo activityInfo : activities) {
                returnList.add(activityInfo.name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return returnList;
    }

    public static String RSAPublicKey(){
        return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDbgVDJRCxSQnE5ed/0zqxumD1YkCr5qZkHc+G6\n" +
                "    r3zyRuOxgxRiyTsDOoiDvSbyKhnJ5R0Zsnk2C+JFdGGFBN8V3EdeBGvYGIf+FAtsUmN0HkYgyUcS\n" +
                "pBUwbP+1OTKBtOpEWHtzuFBZh7jTFOefBqATUYuyqdrqJN5mrIpHHMmXFwIDAQAB\n";
    }

    public static String enterpriseClientId(){
        return "YOUR_ENTERPRISE_CLIENT_ID";
    }

    public static String personalClientId(){
        return "YOUR_PERSONAL_CLIENT_ID";
    }

    public static String productionClientId(){
        return "YOUR_PRODUCTION_CLIENT_ID";
    }

}
