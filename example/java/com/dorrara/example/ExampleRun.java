/*
 * Drives one scripted session of GameActivity under Robolectric and prints every screen and tap.
 * The session runs a guest login, then binds a Facebook account by feeding a login result back,
 * then pays on a web page from the chooser, then cancels a Google Play purchase from the payment
 * dialog. show, tap and find read and press views in a dialog's decor tree. waitFor polls a
 * condition while draining the main looper, because the SDK answers through AsyncTask callbacks
 * posted there. Each step waits for the state the previous one leaves, so the steps must run in
 * this order.
 */
package com.dorrara.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrara.stub.DorraraServer;
import com.dorrara.stub.PlayStore;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs GameActivity under Robolectric with the stand-ins (Dorrara's server, Google Play, Facebook)
 * and prints what the game shows ("screen:") and what the SDK tells it ("game:"). This class is
 * the player: it taps, and it answers for Facebook's, Google Play's and the payment page's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void play() throws Exception {
        DorraraServer.start();
        PlayStore.install(RuntimeEnvironment.getApplication());
        // setup() runs onCreate, which builds the SDK and shows the login dialog, so the first tap
        // can read that dialog straight away.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        tap(show("login dialog", ShadowDialog.getLatestDialog()), "Guest Login");
        // The guest login answers on the main looper, and the session only becomes valid once the
        // reply's player id is stored.
        waitFor(() -> game.dorrara.isSessionValid());

        // showLogin builds a fresh dialog for the now-valid session, because the first one was
        // laid out before the guest login.
        game.showLogin();
        tap(show("login dialog", ShadowDialog.getLatestDialog()), "Bind FB");
        // Bind FB starts the Facebook login for a result, and that request is taken back here so
        // the player's answer can be delivered against its intent.
        ShadowActivity.IntentForResult facebook = shadowOf(game).getNextStartedActivityForResult();
        System.out.println("screen: Facebook login, the player signs in");
        // receiveResult reaches GameActivity.onActivityResult, which passes it to
        // DorraraBase.handleActivityResult and from there to the Facebook login.
        shadowOf(game).receiveResult(facebook.intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "token-1").putExtra("id", "fb-100").putExtra("name", "Ann")
                        .putExtra("hometown", "Tainan"));
        // isGuest turns false only once the bind reply stores a non-empty facebook_id.
        waitFor(() -> !game.dorrara.isGuest());

        game.openPaymentChooser();
        // The chooser appears only after the channel list has loaded, so the run waits for it
        // instead of reading it at once.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        show("payment chooser", chooser);
        System.out.println("player taps Paypal");
        // clickOnItem(2) presses the third row, which this run expects to be the web channel
        // printed above.
        shadowOf(chooser).clickOnItem(2);
        payOnPage();

        game.openPaymentDialog();
        // Waits until PaymentUI reports its dialog as shown, which needs the channel list first.
        waitFor(() -> game.paymentUI.isShow());
        Dialog paymentDialog = show("payment dialog", ShadowDialog.getLatestDialog());
        // PaymentUIDialog adds the channel list before the product list, so the second ListView
        // found in the tree is the product list.
        ListView products = find(paymentDialog.getWindow().getDecorView(), ListView.class).get(1);
        System.out.println("player taps 100Gems");
        // performItemClick runs the list's item listener as a tap would, with row 0 and id 0.
        products.performItemClick(products.getChildAt(0), 0, 0);
        // The purchase starts Google Play through an IntentSender, and the request code recorded
        // there is what onActivityResult must carry back.
        waitFor(() -> shadowOf(game).getLastIntentSenderRequest() != null);
        System.out.println("screen: Google Play purchase, the player cancels");
        // Calling onActivityResult directly routes the cancel through DorraraBase to the billing
        // helper kept there.
        game.onActivityResult(shadowOf(game).getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, new Intent());
        game.paymentUI.hideDialog();
        System.out.println("screen: payment dialog closed: " + !paymentDialog.isShowing());
    }

    /** The player on the payment page; the server stand-in answers unpaid. */
    private static void payOnPage() throws Exception {
        // The payment page is the WebView in the newest dialog, the one that Payment built.
        WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class).get(0);
        String url = shadowOf(page).getLastLoadedUrl();
        // Only the part before the query is printed, because the query carries the signed request.
        System.out.println("screen: payment page " + url.substring(0, url.indexOf('?')));
        // The server is asked where the page would lead, and that address is handed to the page's
        // client as if the page had navigated there, which ends the payment.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, DorraraServer.follow(url));
    }

    private static Dialog show(String what, Dialog dialog) {
        // Idling first lets pending layout and posted work finish, so the texts read here are
        // current.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        // Only shown, non-empty texts are kept, so hidden views and empty labels stay out of the
        // printout.
        for (TextView view : find(dialog.getWindow().getDecorView(), TextView.class))
            if (view.isShown() && view.getText().length() > 0)
                texts.add(view.getText().toString());
        System.out.println("screen: " + what + " " + texts);
        return dialog;
    }

    private static void tap(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // This matches views whose text contains the label, ignoring case, and found.get(0) throws
        // when nothing matches, which fails the run.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        System.out.println("player taps " + text);
        found.get(0).performClick();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view))
            found.add((T) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        return found;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms for up to 10 s and runs the main looper each round, so AsyncTask
        // results and posted callbacks can reach the game. The condition is checked first, so a
        // condition that already holds returns without idling.
        for (long deadline = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("the game waited in vain");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
