// Stand-in for the Facebook Android SDK 3 Session: login goes through the Activity's result
// (REQUEST_CODE), which hands in the token and profile as Intent string extras.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Session {

    public static final int REQUEST_CODE = 0xface;

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private StatusCallback callback;
    private String accessToken;
    // Profile JSON from the login result; Request reads it.
    JSONObject profile;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {
        /**
         * The context is ignored here, whereas the Facebook SDK's builder uses it to read the app
         * id from the manifest.
         */
        public Builder(Context context) {
        }

        public Session build() {
            return new Session();
        }
    }

    public static class OpenRequest {
        private final Activity activity;
        private List<String> permissions = Collections.emptyList();
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    // No token is cached here, so only an already opened active session is reused.
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        // allowLoginUI and the callback go unused when no session is open: null comes back. With
        // allowLoginUI true, the Facebook SDK opens the new session for reading and returns it.
        if (activeSession != null && activeSession.isOpened()) {
            if (callback != null) {
                callback.call(activeSession, SessionState.OPENED, null);
            }
            return activeSession;
        }
        activeSession = new Session();
        return null;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    // Starts the login activity; the session opens in onActivityResult.
    public void openForRead(OpenRequest request) {
        state = SessionState.OPENING;
        callback = request.callback;
        Intent intent = new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<>(request.permissions));
        request.activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra("access_token");
        Exception exception = null;
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(token)) {
            accessToken = token;
            profile = profileOf(data);
            state = SessionState.OPENED;
        } else {
            state = SessionState.CLOSED_LOGIN_FAILED;
            exception = new Exception("Facebook login cancelled or failed");
        }
        if (callback != null) {
            callback.call(this, state, exception);
        }
        return true;
    }

    /**
     * No callback is told of the close here, whereas the Facebook SDK reports the CLOSED state to
     * the session's callbacks.
     */
    public void closeAndClearTokenInformation() {
        accessToken = null;
        profile = null;
        state = SessionState.CLOSED;
    }

    // Absent extras stay out of the JSON; location and hometown become {"name": value}.
    private static JSONObject profileOf(Intent data) {
        try {
            JSONObject json = new JSONObject();
            for (String key : new String[] {"id", "name", "email", "gender", "birthday"}) {
                json.putOpt(key, data.getStringExtra(key));
            }
            for (String key : new String[] {"location", "hometown"}) {
                String name = data.getStringExtra(key);
                if (name != null) {
                    json.put(key, new JSONObject().put("name", name));
                }
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
