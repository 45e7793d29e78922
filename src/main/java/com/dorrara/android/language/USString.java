/*
 * Maps English keys to the English text that is shown. Most values repeat their key, and some
 * reword it or switch to full-width punctuation. The table is filled once at class load, and
 * getValue returns the key for anything not listed.
 */
package com.dorrara.android.language;

import java.util.HashMap;
import java.util.Map;

public class USString {
    private static Map<String, String> map = new HashMap<String, String>();

    static {
        // An entry whose value equals its key gives the same result getValue would give for a
        // missing key. Only the reworded entries change what is shown.
        map.put("Caution", "Caution");
        map.put("Confirm", "Confirm");
        map.put("Cancel", "Cancel");
        map.put("Update", "Update");
        map.put("OK", "OK");
        map.put("Error", "Error");
        map.put("Are you sure to logout?", "Are you sure to logout?");
        map.put("All the data may be earse after logout!", "All the data may be earse after logout!");
        map.put("Network Problem! Please try again later!", "Network Problem! Please try again later!");
        // The key keeps its original spelling and the value rewords it, so callers must go on
        // passing "Check unfinish transaction".
        map.put("Check unfinish transaction", "Unfinished Transactions");
        map.put("MyCard PrePaid Card", "MyCard PrePaid Card");
        map.put("MyCard Billing", "MyCard Billing");
        map.put("MyCard Member", "MyCard Member");
        // The value ends in a full-width colon "：" while the key uses an ASCII colon.
        map.put("Pay via:", "Payment via：");
        map.put("no payment method is supported", "Sorry, no Payment method supported");
        map.put("item not found", "Sorry, item was not found");
        map.put("Please Wait...", "Please Wait...");
        map.put("Please select:", "Please Select：");
        map.put("select share method", "Please Select your Share Method");
        map.put("UserId:", "Player ID：");
        map.put("Customer Service", "Customer Service");
        map.put("We Chat", "WeChat");
        map.put("Weibo", "Weibo");
        map.put("Exit Game?", "Exit Game？");
        map.put("Gash Taiwan", "Gash POINTS");
        map.put("Gash Hong Kong", "Gash POINTS");
        map.put("MOL", "MOL");
        map.put("MOLV2", "MOL SA");
        map.put("Gash Points", "Gash+ POINTS");
        map.put("Facebook bind other user", "Facebook bind other user");
        map.put("Has already be bound with a facebook account.", "Has already be bound with a facebook account.");
        map.put("Google wallet need Google Play Store", "Google wallet need Google Play Store");

        map.put("My problems", "My problems");
        map.put("Server", "Server");
        map.put("Please send via email app. (help@support.example)", "Please send via email app. (help@support.example)");
        map.put("Crash Report", "Crash Report");
        map.put("Character name", "Character name");
        map.put("Internet Error", "Internet Error");
        map.put("Please check your internet status.", "Please check your internet status.");
    }

    /**
     * Returns the mapped text, or the key unchanged when it is absent.
     */
    public static String getValue(String key) {
        return (map.get(key) != null) ? map.get(key) : key;
    }
}
