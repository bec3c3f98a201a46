/*
 * Defines string codes for tracked SDK and store events and maps codes to outgoing event names
 * through a shared static map. The map starts empty, and initAppFlyerEvent fills it. getAppsFlyer
 * looks up a code and returns an empty string when no entry exists, so initAppFlyerEvent must run
 * before any lookups.
 */
package com.ta2.channel;

import java.util.HashMap;
import java.util.Map;

public class StoreEventEnum {

    /**
     * Each constant is a public static String that is not final, so any caller can reassign it.
     * Lookups go through the literal keys in initAppFlyerEvent, not through these fields.
     */
    public static String CANCEL_PRIVATE_POLICY = "20013";
    public static String CHOOSE_PRIVATE_POLICY = "20014";

    /**
     * Forgot-password codes run in order from 20015 to 20019, with each step followed by its
     * success code.
     */
    public static String PRESS_FORGET_PASSWORD = "20015";
    public static String FORGET_PASSWORD_SEND_SMS = "20016";
    public static String FORGET_PASSWORD_SEND_SMS_SUCCESS = "20017";
    public static String FORGET_PASSWORD_CONFIRM_SEND = "20018";
    public static String FORGET_PASSWORD_CONFIRM_SEND_SUCCESS = "20019";

    /**
     * Registration codes 20020 to 20026 cover the phone flow and the name flow. Each confirm step
     * has its own success code.
     */
    public static String PRESS_REGISTER = "20020";
    public static String REGISTER_SEND_SMS = "20021";
    public static String REGISTER_SEND_SMS_SUCCESS = "20022";
    public static String REGISTER_PHONE_CONFIRM = "20023";
    public static String REGISTER_PHONE_CONFIRM_SUCCESS = "20024";
    public static String REGISTER_NAME_CONFIRM = "20025";
    public static String REGISTER_NAME_CONFIRM_SUCCESS = "20026";

    /**
     * Codes for binding a phone are 20027 to 20031. A cancel code, 20031, follows the send and
     * confirm pairs.
     */
    public static String BIND_PHONE_SEND_SMS = "20027";
    public static String BIND_PHONE_SEND_SMS_SUCCESS = "20028";
    public static String BIND_PHONE_CONFIRM = "20029";
    public static String BIND_PHONE_CONFIRM_SUCCESS = "20030";
    public static String BIND_PHONE_CANCEL = "20031";

    /**
     * Login codes come in start/success pairs from 20005 to 20012, so each success code is its
     * start code plus one.
     */
    public static String GOOLGE_LOGIN_START = "20005";
    public static String GOOLGE_LOGIN_SUCCESS = "20006";
    public static String FACEBOOK_LOGIN_START = "20007";
    public static String FACEBOOK_LOGIN_SUCCESS = "20008";
    public static String GUEST_LOGIN_START = "20009";
    public static String GUEST_LOGIN_SUCCESS = "20010";
    public static String USER_LOGIN_START = "20011";
    public static String USER_LOGIN_SUCCESS = "20012";

    /**
     * Only 20002 and 20058 from this group have map entries. For example, getAppsFlyer("20001")
     * returns an empty string. No constant or entry uses 20003.
     */
    public static String STORE_NODE_PURCHASE = "20000";
    public static String STORE_NODE_INITSDK = "20001";
    public static String STORE_NODE_REGISTRATION = "20002";
    public static String STORE_NODE_LEVEL = "20004";
    public static String STORE_NODE_OPENSDK = "20058";

    /**
     * This field is empty until initAppFlyerEvent runs. It is a plain HashMap, and the code adds
     * no synchronization around it.
     */
    public static Map<String, String> mAppFlyerEvent = new HashMap<>();

    /**
     * Puts one entry per code from 20002 and 20005 through 20058. A repeat call only overwrites
     * the same keys with the same values.
     */
    public static void initAppFlyerEvent() {
        // This entry maps to a snake_case event name. Every other entry maps to a descriptive text
        // label.
        mAppFlyerEvent.put("20002", "af_complete_registration");
        mAppFlyerEvent.put("20005", "SDK点击google登录");
        mAppFlyerEvent.put("20006", "SDKgoogle登录成功");
        mAppFlyerEvent.put("20007", "SDK点击facebook登录");
        mAppFlyerEvent.put("20008", "SDK FaceBook登录成功");
        mAppFlyerEvent.put("20009", "SDK点击游客登录");
        mAppFlyerEvent.put("20010", "SDK游客登录成功");
        mAppFlyerEvent.put("20011", "SDK点击登录按钮");
        mAppFlyerEvent.put("20012", "SDK登录按钮成功");
        mAppFlyerEvent.put("20013", "SDK取消隐私政策");
        mAppFlyerEvent.put("20014", "SDK点击隐私政策");
        mAppFlyerEvent.put("20015", "SDK点击忘记密码");
        mAppFlyerEvent.put("20016", "SDK忘记密码发送消息");
        mAppFlyerEvent.put("20017", "SDK忘记密码发送消息成功");
        mAppFlyerEvent.put("20018", "SDK忘记密码点击确认");
        mAppFlyerEvent.put("20019", "SDK忘记密码确认成功");
        mAppFlyerEvent.put("20020", "SDK点击注册按钮");
        mAppFlyerEvent.put("20021", "SDK手机注册点击发送信息");
        mAppFlyerEvent.put("20022", "SDK在手机注册账号界面点击发送消息按钮并成功");
        mAppFlyerEvent.put("20023", "SDK在手机注册账号界面点击注册按钮");
        mAppFlyerEvent.put("20024", "SDK在手机注册账号界面点击注册账号并成功");
        mAppFlyerEvent.put("20025", "SDK在账号注册界面点击注册按钮");
        mAppFlyerEvent.put("20026", "SDK在账号注册界面点击注册按钮并成功");
        mAppFlyerEvent.put("20027", "SDK在绑定手机界面点击发送消息按钮");
        mAppFlyerEvent.put("20028", "SDK在绑定手机界面点击发送消息按钮并成功");
        mAppFlyerEvent.put("20029", "SDK在绑定手机界面点击确定按钮");
        mAppFlyerEvent.put("20030", "SDK在绑定手机界面点击确定按钮并成功");
        mAppFlyerEvent.put("20031", "SDK在绑定手机界面点击取消绑定按钮");
        // Codes 20032 through 20057 have map entries but no constants in this class.
        mAppFlyerEvent.put("20032", "SDK在游戏登录界面点击账号按钮");
        mAppFlyerEvent.put("20033", "在游戏登录界面点击公告按钮");
        mAppFlyerEvent.put("20034", "在游戏登录界面点击区服按钮");
        mAppFlyerEvent.put("20035", "在游戏登录界面点击开始按钮");
        mAppFlyerEvent.put("20036", "进入创角界面");
        mAppFlyerEvent.put("20037", "在创角界面点击战士职业按钮");
        mAppFlyerEvent.put("20038", "在创角界面点击法师职业按钮");
        mAppFlyerEvent.put("20039", "在创角界面点击圣骑士职业按钮");
        mAppFlyerEvent.put("20040", "在创角界面点击开始按钮");
        mAppFlyerEvent.put("20041", "进入游戏");
        mAppFlyerEvent.put("20042", "拉取全局地址");
        mAppFlyerEvent.put("20043", "检查热更新");
        mAppFlyerEvent.put("20044", "热更新失败");
        mAppFlyerEvent.put("20045", "开始热更新");
        mAppFlyerEvent.put("20046", "热更新重启");
        mAppFlyerEvent.put("20047", "加载资源");
        mAppFlyerEvent.put("20048", "SDK登录");
        mAppFlyerEvent.put("20049", "获取历史服务器");
        mAppFlyerEvent.put("20050", "获取服务器列表");
        mAppFlyerEvent.put("20051", "尝试进入游戏");
        mAppFlyerEvent.put("20052", "进入游戏");
        mAppFlyerEvent.put("20053", "进入创角界面");
        mAppFlyerEvent.put("20054", "请求创角");
        mAppFlyerEvent.put("20055", "创角成功");
        mAppFlyerEvent.put("20056", "进入挂机界面");
        mAppFlyerEvent.put("20057", "老玩家登录");
        // 20058 is the same code as STORE_NODE_OPENSDK.
        mAppFlyerEvent.put("20058", "SDK登录");
    }

    /**
     * For example, "20012" returns its mapped label. An unknown code such as "20000" returns an
     * empty string, and so does a null event.
     */
    public static String getAppsFlyer(String event) {
        return StoreEventEnum.mAppFlyerEvent.containsKey(event) ? StoreEventEnum.mAppFlyerEvent.get(event) : "";
    }
}
