// Stand-in for the Facebook Android SDK 3 GraphObject: a Graph API object read from its JSON.
package com.facebook.model;

import org.json.JSONObject;

/**
 * A class here; Facebook's GraphObject is an interface.
 */
public class GraphObject {

    private final JSONObject json;

    GraphObject(JSONObject json) {
        this.json = json;
    }

    // Null when the property is absent.
    public Object getProperty(String name) {
        return json.opt(name);
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + json;
    }
}
