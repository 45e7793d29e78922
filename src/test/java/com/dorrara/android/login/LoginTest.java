/*
 * Runs the login dialog end to end through its visible buttons. texts walks the dialog's view tree
 * for shown TextViews, click taps the first view carrying a text, and facebookAnswers fakes the
 * Facebook login screen's result by handing it to Dorrara.handleActivityResult. The tests cover
 * guest login, Facebook login, binding a guest to a Facebook id and its two refusals, logout, and
 * the text size chosen for a wide dialog. Each flow is checked against both the dialog's labels
 * and the strings in told.
 */
package com.dorrara.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrara.android.SdkTestCase;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends SdkTestCase {

    private Dialog showLogin() {
        new DorraraLoginUI(activity, dorrara, listener("login"), listener("logout")).showLoginDialog();
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the dialog's shown views, in layout order. */
    private static List<String> texts(Dialog dialog) {
        List<String> out = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view is skipped along with its whole subtree, so texts lists only what
        // the user sees.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Buttons are TextViews, so their labels appear alongside the plain texts.
        if (view instanceof TextView)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** Taps the dialog's button that shows the text. */
    private void click(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first match is tapped; FIND_VIEWS_WITH_TEXT matches any view whose text contains the
        // string, ignoring case.
        found.get(0).performClick();
    }

    /** What Facebook's login screen hands back to the game's onActivityResult. */
    private void facebookAnswers(String facebookId) throws Exception {
        // Waits for one new entry past the count before the call, whatever the test recorded
        // earlier.
        int before = told.size();
        dorrara.handleActivityResult(Session.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "token-" + facebookId).putExtra("id", facebookId).putExtra("name", "Ann"));
        waitForTold(before + 1);
    }

    private String guestLogin() throws Exception {
        click(showLogin(), "Guest Login");
        waitForTold(told.size() + 1);
        return dorrara.getPlayerId();
    }

    @Test
    public void guestLoginGivesAPlayerAndClosesTheDialog() throws Exception {
        Dialog dialog = showLogin();
        assertEquals(List.of("Please login~", "Facebook Login", "Guest Login"), texts(dialog));
        click(dialog, "Guest Login");
        waitForTold(1);
        String playerId = dorrara.getPlayerId();
        // A guest's login bundle has an empty facebook_id.
        assertEquals("login complete Bundle[{player_id=" + playerId + ", facebook_id=}]", told.get(0));
        assertFalse(dialog.isShowing());
        assertTrue(dorrara.isGuest());
        // Reopening after login shows the logged-in layout, which for a guest adds Bind FB.
        assertEquals(List.of("Player ID:" + playerId, "Enter Game", "Bind FB", "Logout"), texts(showLogin()));
        click(ShadowDialog.getLatestDialog(), "Enter Game");
        // Enter Game reports a second login for the same player.
        waitForTold(2);
        assertEquals(playerId, dorrara.getPlayerId());
    }

    @Test
    public void facebookLoginGivesThePlayerOfThatFacebookId() throws Exception {
        click(showLogin(), "Facebook Login");
        facebookAnswers("fb-new");
        String playerId = dorrara.getPlayerId();
        assertEquals("login complete Bundle[{player_id=" + playerId + ", facebook_id=fb-new}]", told.get(0));
        assertFalse(dorrara.isGuest());
        Dialog dialog = showLogin();
        assertEquals(List.of("Player ID:" + playerId, "Enter Game", "Logout"), texts(dialog));
        // Logging out offers guest login again.
        click(dialog, "Logout");
        assertEquals(List.of("Please login~", "Facebook Login", "Guest Login"), texts(dialog));
        click(dialog, "Guest Login");
        // The three entries are the Facebook login, the logout, and this guest login.
        waitForTold(3);
        assertTrue(dorrara.isGuest());
    }

    @Test
    public void aRectOverTwiceAsWideAsHighSizesTheTextByItsHeight() {
        DorraraLoginUI ui = new DorraraLoginUI(activity, dorrara, listener("login"), listener("logout"));
        new DorraraLoginDialog(activity, dorrara, ui, listener("login"), listener("logout"), new Rect(0, 0, 900, 300),
                true, true, false).show();
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "Please login~",
                View.FIND_VIEWS_WITH_TEXT);
        // The rect is more than twice as wide as high, so the size comes from its height: 300 / 6
        // - 2 = 48.
        assertEquals(300 / 6 - 2, ((TextView) found.get(0)).getTextSize(), 0);
    }

    @Test
    public void bindingKeepsThePlayerAndRefusesASecondOwner() throws Exception {
        String playerId = guestLogin();
        click(showLogin(), "Bind FB");
        facebookAnswers("fb-bound");
        assertFalse(dorrara.isGuest());
        assertEquals(playerId, dorrara.getPlayerId());
        click(showLogin(), "Enter Game");
        // The three entries so far are the guest login, the bind result, and Enter Game's login.
        waitForTold(3);
        assertEquals("login complete Bundle[{player_id=" + playerId + ", facebook_id=fb-bound}]", told.get(2));

        // After logout, Facebook Login with that id is the same player.
        dorrara.logout(listener("logout"));
        click(showLogin(), "Facebook Login");
        facebookAnswers("fb-bound");
        assertEquals(playerId, dorrara.getPlayerId());

        // The same player can't take a second Facebook id.
        FacebookConnect.fbLogout();
        click(showLogin(), "Enter Game");
        facebookAnswers("fb-other");
        assertEquals("login error 此賬戶已經使用Facebook 綁定", told.get(told.size() - 1));

        // Another device's guest can't take the bound Facebook id.
        activity.getSharedPreferences("DORRARA_SESSION", Context.MODE_PRIVATE).edit().clear().commit();
        FacebookConnect.fbLogout();
        String otherPlayer = guestLogin();
        click(showLogin(), "Bind FB");
        facebookAnswers("fb-bound");
        assertEquals("login error 此Facebook 已經被使用，請更換賬戶重新綁定", told.get(told.size() - 1));
        // The refused bind leaves that guest's session and player unchanged.
        assertTrue(dorrara.isGuest());
        assertEquals(otherPlayer, dorrara.getPlayerId());
    }

    @Test
    public void logoutRelabelsTheDialogAndTellsTheGame() throws Exception {
        guestLogin();
        Dialog dialog = showLogin();
        click(dialog, "Logout");
        assertEquals("logout complete Bundle[{}]", told.get(1));
        assertFalse(dorrara.isSessionValid());
        // After logout the dialog lists Guest Login before Facebook Login, the reverse of a fresh
        // dialog's order.
        assertEquals(List.of("Please login~", "Guest Login", "Facebook Login"), texts(dialog));
    }
}
