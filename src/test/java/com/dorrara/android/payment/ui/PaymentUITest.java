/*
 * Robolectric tests of PaymentUI, whose PaymentUIDialog holds two ListViews: the channels and the
 * selected channel's products. show walks the dialog's window to find both, and rows reads each
 * row's non-empty TextViews. The first test checks the lists fetched from DorraraServer, how the
 * product adapter handles recycled rows, a Google Play purchase launch and a web channel page, and
 * then that hide and show make a new dialog. The second test seeds the cached channel JSON, so no
 * fetch is needed.
 */
package com.dorrara.android.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrara.android.SdkTestCase;
import com.dorrara.android.payment.Payment;
import com.dorrara.stub.PlayStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PaymentUITest extends SdkTestCase {

    private static void find(View view, List<ListView> out) {
        // Depth-first in child order, so the channel list lands in out before the product list.
        if (view instanceof ListView)
            out.add((ListView) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                find(((ViewGroup) view).getChildAt(i), out);
    }

    /** Shows the dialog (fetching when nothing is cached): its channel and product lists. */
    private ListView[] show(PaymentUI ui) throws InterruptedException {
        ui.showDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PaymentUIDialog);
        List<ListView> lists = new ArrayList<>();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), lists);
        // The two-slot array is filled in place; if fewer than two lists are found, the missing
        // entries are null.
        return lists.toArray(new ListView[2]);
    }

    /** Each row's texts, joined by "/". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            for (int j = 0; j < row.getChildCount(); j++)
                if (((TextView) row.getChildAt(j)).length() > 0)
                    texts.add(((TextView) row.getChildAt(j)).getText().toString());
            rows.add(String.join("/", texts));
        }
        return rows;
    }

    /** The path of the page that the latest dialog, a Payment, loads. */
    private static String paymentPage() {
        Payment payment = (Payment) ShadowDialog.getLatestDialog();
        WebView web = (WebView) ((ViewGroup) payment.findViewById(android.R.id.content)).getChildAt(0);
        return Uri.parse(shadowOf(web).getLastLoadedUrl()).getPath();
    }

    @Test
    public void firstShowFetchesThenGoogleProductsAndWebChannelsPay() throws Exception {
        PaymentUI ui = new PaymentUI(activity, dorrara, "player1", listener("pay"), null);
        ListView[] lists = show(ui);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(List.of("Google Wallet", "簡訊支付（台灣）", "Paypal", "Mycard點數儲值", "Gash+ 點數卡", "MOL 馬來西亞",
                "檢視未完成交易"), rows(lists[0]));
        // Rows 2 and 3 are placeholders with no text.
        assertEquals(List.of("100Gems/100 Gems for 0.99 USD", "550Gems/550 Gems for 4.99 USD", "", ""), rows(lists[1]));
        // On scrolling the list hands back a row of the other kind: it is built anew.
        View placeholder = lists[1].getAdapter().getView(2, null, lists[1]);
        View real = lists[1].getAdapter().getView(0, placeholder, lists[1]);
        assertEquals("100Gems", ((TextView) ((ViewGroup) real).getChildAt(0)).getText().toString());
        // The other way round also builds anew: a product row handed in for a placeholder position
        // gives a view with no children.
        assertEquals(0, ((ViewGroup) lists[1].getAdapter().getView(3, real, lists[1])).getChildCount());

        // Installed only now: the lists above came from the server alone, and the product click
        // below needs the billing service to reach the purchase screen.
        PlayStore.install(RuntimeEnvironment.getApplication());
        shadowOf(lists[1]).performItemClick(0);
        waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest purchase = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(10001, purchase.requestCode);
        // The sku extra is the one BillingServiceStandIn.getBuyIntent puts on the purchase
        // screen's Intent, so it names the clicked product.
        assertEquals("gems100", shadowOf(((RoboIntentSender) purchase.intentSender).getPendingIntent())
                .getSavedIntent().getStringExtra("sku"));

        // Row 2 of the channel list is Paypal, a web channel that opens a Payment dialog.
        shadowOf(lists[0]).performItemClick(2);
        assertEquals("/YOUR_APP_ID/paypal/payment", paymentPage());
        ui.hideDialog();
        assertFalse(dialog.isShowing());
        ui.showDialog();
        // After hideDialog, showDialog builds a fresh PaymentUIDialog rather than showing the
        // hidden one again.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PaymentUIDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void productChannelWithNoProductsOpensAnEmptyList() throws Exception {
        // Seeds the cache that show reads, so nothing is fetched. commit writes synchronously, so
        // the value is in place before PaymentUI is built.
        activity.getSharedPreferences("ITEM_PAYMENTUI_METHOD", Context.MODE_PRIVATE).edit().putString("PAYMENT_JSON",
                "{\"channels\":[{\"name\":\"googlewallet\",\"items\":[]},{\"name\":\"sms\",\"items\":[]}]}").commit();
        ListView[] lists = show(new PaymentUI(activity, dorrara, "player1", listener("pay"), null));
        for (int channel = 0; channel < 2; channel++) {
            shadowOf(lists[0]).performItemClick(channel);
            AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(chooser.isShowing());
            // A product channel with an empty items array still opens its chooser, just with no
            // rows.
            assertEquals(0, chooser.getListView().getCount());
            chooser.dismiss();
        }
    }
}
