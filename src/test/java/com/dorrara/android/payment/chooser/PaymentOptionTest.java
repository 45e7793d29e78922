/*
 * Robolectric tests of PaymentOption, the chooser dialog of payment channels, with DorraraServer
 * behind it. One PaymentOption is kept per test, so the first chooser() fetches the channel list
 * and later taps use what it cached. Tapping a row opens either a product list or a Payment dialog
 * whose WebView loads a page on the stub server. browse plays the browser: it follows that page's
 * redirect and hands the return URL to the WebView's client, which closes the dialog and reports
 * complete, cancel or error to told.
 */
package com.dorrara.android.payment.chooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorrara.android.SdkTestCase;
import com.dorrara.stub.DorraraServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PaymentOptionTest extends SdkTestCase {

    private PaymentOption option;

    /** Shows the chooser (fetching the channels when none are cached). */
    private AlertDialog chooser() throws InterruptedException {
        if (option == null)
            option = new PaymentOption(activity, dorrara, "player1", listener("pay"));
        // Taken before showing, so the wait below ends on a new dialog rather than one left from
        // an earlier tap.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        option.showDialog();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps row i of the chooser: the dialog that opens. */
    private Dialog tap(int i) throws InterruptedException {
        shadowOf(chooser()).clickOnItem(i);
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> rows(AlertDialog dialog) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = dialog.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView row = (TextView) adapter.getView(i, null, dialog.getListView());
            // Index 0 of getCompoundDrawables is the left drawable; rows without one, like ios,
            // get no suffix.
            rows.add(row.getText() + (row.getCompoundDrawables()[0] != null ? " +icon" : ""));
        }
        return rows;
    }

    private static WebView webView(Dialog payment) {
        return (WebView) ((ViewGroup) payment.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Plays the browser: asks for the loaded page and hands where it leads to the client. */
    private static String browse(Dialog payment) throws Exception {
        WebView web = webView(payment);
        // follow turns off redirects and returns the Location header. The stub server sets it to
        // returnUrl plus payment_sig when paid, or plus error=unpaid otherwise.
        String to = DorraraServer.follow(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, to);
        return to;
    }

    @Test
    public void firstShowFetchesAndShowsOneChooserOfTheServersChannels() throws Exception {
        AlertDialog dialog = chooser();
        AtomicBoolean drained = new AtomicBoolean();
        new AsyncTask<Void, Void, Void>() { // runs after every request already queued
            protected Void doInBackground(Void... none) { return null; }
            protected void onPostExecute(Void none) { drained.set(true); }
        }.execute();
        waitFor(drained::get);
        // Once every queued request has finished, only the chooser has been shown: the fetch opens
        // no second dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("請選擇支付方法：", shadowOf(dialog).getTitle());
        assertEquals(List.of("Google Wallet +icon", "簡訊支付（台灣） +icon", "Paypal +icon", "Mycard點數儲值 +icon",
                "Gash+ 點數卡 +icon", "MOL 馬來西亞 +icon", "檢視未完成交易 +icon", "ios"), rows(dialog));
    }

    @Test
    public void productChannelsListDescriptionsAndSmsPaysOnItsPage() throws Exception {
        // Row 0 is Google Wallet, whose rows are the product descriptions from the server's
        // channel list.
        assertEquals(List.of("100 Gems for 0.99 USD", "550 Gems for 4.99 USD"), rows((AlertDialog) tap(0)));
        AlertDialog sms = (AlertDialog) tap(1);
        assertEquals(List.of("50 Gems for 30 TWD"), rows(sms));
        shadowOf(sms).clickOnItem(0);
        Dialog payment = ShadowDialog.getLatestDialog();
        assertEquals("/YOUR_APP_ID/sms/payment", Uri.parse(shadowOf(webView(payment)).getLastLoadedUrl()).getPath());
        // paid was never set in this test, so the page redirects with error=unpaid; the client
        // reports that error and closes the dialog.
        browse(payment);
        assertEquals(List.of("pay error unpaid"), told);
        assertFalse(payment.isShowing());
    }

    @Test
    public void webPaymentCompletesCancelsOrFails() throws Exception {
        Dialog payment = tap(2);
        WebView web = webView(payment);
        // A page that is not the return URL is left to the WebView (false) and does not end the
        // payment.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://pay.example/YOUR_APP_ID/paypal/step2"));
        DorraraServer.setPaid(true);
        // The sig is the server's HMAC of channel:itemId:snid, and the complete Bundle below must
        // carry it unchanged.
        String sig = Uri.parse(browse(payment)).getQueryParameter("payment_sig");
        assertFalse(payment.isShowing());
        tap(2).cancel();
        // Waits until both complete and cancel are in told before the third dialog opens.
        waitForTold(2);
        Dialog failing = tap(2);
        // A load error closes the dialog and reports its description as the error message.
        shadowOf(webView(failing)).getWebViewClient().onReceivedError(webView(failing), -2, "net::ERR_NAME_NOT_RESOLVED", "https://pay.example/");
        assertFalse(failing.isShowing());
        assertEquals(List.of("pay complete Bundle[{payment_sig=" + sig + ", callback_type=normal}]", "pay cancel",
                "pay error net::ERR_NAME_NOT_RESOLVED"), told);
    }
}
