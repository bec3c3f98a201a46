/*
 * Builds the server URLs the SDK calls, choosing a host from a static locale and a port and path
 * per service: 9602 for init and order creation, 9601 for login, 9603 for reporting. The locale is
 * shared by all callers and defaults to Locale.ENGLISH, so setLocale must run before URLs are
 * built for another region.
 */
package com.ta2.sdk;

import android.app.Activity;

import java.util.Locale;

/**
 * 服务器地址请求配置
 */
public class TUrl {

    private static Locale locale = Locale.ENGLISH;

    private static String baseUrl = "https://pay.example";

    private static String baseUrl_en = "https://en.example";
    private static String baseUrl_ty2 = "https://tw2.example";
    private static String baseUrl_korea = "https://203.0.113.1";
    private static String baseUrl_tw1 = "https://tw1.example";

    public static void setLocale(Locale locale) {
        TUrl.locale = locale;
    }

    static String initUrl() {
        // Locales are compared with ==, so only the constant objects Locale.ENGLISH, Locale.KOREA
        // and Locale.TAIWAN pick their hosts; any other locale, including Locale.CHINA, uses
        // baseUrl.
        if (locale == Locale.ENGLISH) {
            return baseUrl_en + ":9602/index/init";
        } else if (locale == Locale.KOREA) {
            return baseUrl_korea + ":9602/index/init";
        } else if (locale == Locale.TAIWAN) {
            return baseUrl_ty2 + ":9602/index/init";
        } else {
            return baseUrl + ":9602/index/init";
        }
    }

    static String checkLoginUrl(Activity activity) {
        String bundleId = TPluginSupport.getBundleId(activity);
        if (locale == Locale.ENGLISH) {
            return baseUrl_en + ":9601/login";
        } else if (locale == Locale.KOREA) {
            return baseUrl_korea + ":9601/login";
        } else if (locale == Locale.TAIWAN) {
            // Under Locale.TAIWAN, login and order creation send one specific bundle id to the tw1
            // host and every other app to the tw2 host; init and reporting use tw2 for all apps.
            if ("com.yuqez.tpehkw.qmojsd.zcngd".equals(bundleId)) {
                return baseUrl_tw1 + ":9601/login";
            } else {
                return baseUrl_ty2 + ":9601/login";
            }
        } else {
            return baseUrl + ":9601/login";
        }
    }

    static String createOrderUrl(Activity activity) {
        String bundleId = TPluginSupport.getBundleId(activity);
        if (locale == Locale.ENGLISH) {
            return baseUrl_en + ":9602/NewOrder/create";
        } else if (locale == Locale.KOREA) {
            return baseUrl_korea + ":9602/NewOrder/create";
        } else if (locale == Locale.TAIWAN) {
            if ("com.yuqez.tpehkw.qmojsd.zcngd".equals(bundleId)) {
                return baseUrl_tw1 + ":9602/NewOrder/create";
            } else {
                return baseUrl_ty2 + ":9602/NewOrder/create";
            }
        } else {
            return baseUrl + ":9602/NewOrder/create";
        }
    }

    static String reportUrl() {
        if (locale == Locale.ENGLISH) {
            return baseUrl_en + ":9603/game/report/report";
        } else if (locale == Locale.KOREA) {
            return baseUrl_korea + ":9603/game/report/report";
        } else if (locale == Locale.TAIWAN) {
            return baseUrl_ty2 + ":9603/game/report/report";
        } else {
            return baseUrl + ":9603/game/report/report";
        }
    }

}
