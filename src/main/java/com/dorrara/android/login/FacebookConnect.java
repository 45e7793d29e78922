/*
 * Logs in with the Facebook SDK Session API as soon as it is constructed, then requests the user's
 * profile and passes it to the listener as a Bundle. fbLogin makes sure an active session exists,
 * then opens it for read with the listed permissions or reopens it. The host activity must forward
 * its activity results to handleActivityResult so the session can finish opening. fbLogout closes
 * the active session and clears it.
 */
package com.dorrara.android.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.dorrara.android.DorraraBase;
import com.dorrara.android.Util;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookConnect {

    private Activity context;
    private DorraraBase.DialogListener listener;
    private DorraraBase mDorrara;

    public FacebookConnect(Activity context, DorraraBase dorrara, DorraraBase.DialogListener listener) {
        this.context = context;
        this.listener = listener;
        this.mDorrara = dorrara;
        // Field initializers run before the constructor body, so statusCallback is already set
        // when login starts here.
        fbLogin();
    }

    private Session.StatusCallback statusCallback = new SessionStatusCallback();

    public void fbLogin() {

        Session session = Session.getActiveSession();

        // Registers a new session when none is active, so the getActiveSession just below returns
        // a session.
        if (session == null) {
            Log.i("SESSION", "NULL");
            Session newSession = (new Session.Builder(context)).build();
            Session.setActiveSession(newSession);
        }
        session = Session.getActiveSession();
        // A freshly built session, neither opened nor closed, is opened with read permissions. An
        // opened or closed one goes to openActiveSession with allowLoginUI false, which shows no
        // login screen.
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(context)
                    .setPermissions(Arrays.asList("public_profile", "email", "user_friends"))
                    .setCallback(statusCallback));
            Log.i("SESSION", "OPENFORREAD");
        } else {
            Session.openActiveSession(context, false, statusCallback);
            Log.i("SESSION", "OPENACTIVE");
        }


    }

    /**
     * Static, so it needs no instance. Clearing the active session makes the next fbLogin build a
     * new one.
     */
    public static void fbLogout() {
        if (Session.getActiveSession() != null) {
            Session.getActiveSession()
                    .closeAndClearTokenInformation();

            Session.setActiveSession(null);

        }

    }


    /**
     * Must be called from the host activity's onActivityResult so the active session receives the
     * login result.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("FacebookConnect", Integer.toString(requestCode));
        Log.e("FacebookConnect", "handleActivityResult called");
        Session.getActiveSession().onActivityResult(context, requestCode, resultCode, data);
    }


    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(final Session session, SessionState state, Exception exception) {
            Util.log("LOGIN", "session");
            // The callback can run for several state changes. Only an opened session triggers a
            // /me request, and every such call issues a new request. Other states and exceptions
            // reach no listener method.
            if (session.isOpened()) {
                Util.log("LOGIN", "sessionOpened");
                Request.newMeRequest(session, new Request.GraphUserCallback() {

                    @Override
                    public void onCompleted(GraphUser user, Response response) {
                        // When the request returns no user, the listener is not called.
                        if (user != null) {
                            Bundle values = new Bundle();
                            Util.log("USER", user.toString());
                            Util.log("LOGIN", user.getId());
                            values.putString("facebook_id", user.getId());
                            values.putString("name", user.getName());
                            // Email and gender are read as raw properties and stored as null when
                            // the profile lacks them.
                            values.putString("email", (String) user.getProperty("email"));
                            values.putString("gender", (String) user.getProperty("gender"));
                            values.putString("birthday", user.getBirthday());
                            values.putString("access_token", session.getAccessToken());
                            if (user.getLocation() != null)
                                values.putString("user_location", user.getLocation().getProperty("name").toString());

                            JSONObject jsonObject = null;
                            String s = null;
                            try {
                                // optString returns the hometown object as JSON text, or "" when
                                // it is absent. Parsing "" throws JSONException, so the hometown
                                // key is left out and the other values are still delivered.
                                s = user.getInnerJSONObject().optString("hometown");
                                jsonObject = new JSONObject(s);
                                String value = jsonObject.getString("name");
                                Log.i("JSONOBJECT", value);
                                values.putString("hometown", value);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            listener.onComplete(values);

                        }
                    }

                }).executeAsync();

            }
        }
    }
}
