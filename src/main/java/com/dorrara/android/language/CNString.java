/*
 * Maps English keys to simplified Chinese display text in a static table filled once when the
 * class loads.
 */
package com.dorrara.android.language;

import java.util.HashMap;
import java.util.Map;

public class CNString {
    private static Map<String, String> map = new HashMap<String, String>();

    static {
        map.put("hello", "Hello Cn");
        map.put("world", "World Cn");
        map.put("Weibo", "新浪微博");
        map.put("We Chat", "微信");
        map.put("Update", "更新");
        map.put("This Application Want To Update You Google Play Services App", "您需要更新 Google Play Services");
        map.put("My problems", "我的问题");
        map.put("Server", "服务器ID");
        map.put("Please send via email app. (help@support.example)", "请发送邮件至 help@support.example");
        map.put("Crash Report", "问题回报");
        map.put("Character name", "角色名");
        map.put("Internet Error", "网络出错");
        map.put("Please check your internet status.", "请检查您的网络状况");
    }

    /**
     * Unknown keys come back unchanged, so a missing entry shows English rather than null.
     * Example: "Update" returns its mapped text, and "Logout" returns "Logout".
     */
    public static String getValue(String key) {
        return (map.get(key) != null) ? map.get(key) : key;
    }
}
