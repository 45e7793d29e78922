// Stand-in for the Facebook Android SDK 3 GraphUser: the signed-in user's profile.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

    public GraphUser(JSONObject json) {
        super(json);
    }

    public String getId() {
        return getInnerJSONObject().optString("id", null);
    }

    public String getName() {
        return getInnerJSONObject().optString("name", null);
    }

    public String getBirthday() {
        return getInnerJSONObject().optString("birthday", null);
    }

    // Null when the profile has no location.
    public GraphObject getLocation() {
        // A plain GraphObject; the Facebook SDK returns a GraphPlace.
        JSONObject location = getInnerJSONObject().optJSONObject("location");
        return location == null ? null : new GraphObject(location);
    }
}
