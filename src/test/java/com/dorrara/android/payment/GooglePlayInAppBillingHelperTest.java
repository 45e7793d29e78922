/*
 * Robolectric tests of GooglePlayInAppBillingHelper's purchase flow. Each test checks the single
 * message that the flow leaves in told through listener("pay"). Tests that call PlayStore.install
 * reach the purchase screen, and the one that skips it sees setup fail. Results come back in one
 * of two ways: through dorrara.handleActivityResult under the purchase request code, as an
 * Activity would receive them, or straight into the helper's mIabPurchaseFinishedListener.
 */
package com.dorrara.android.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dorrara.android.SdkTestCase;
import com.dorrara.android.payment.chooser.ListButton;
import com.dorrara.android.payment.util.IabResult;
import com.dorrara.android.payment.util.Purchase;
import com.dorrara.stub.DorraraServer;
import com.dorrara.stub.PlayStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class GooglePlayInAppBillingHelperTest extends SdkTestCase {

    /**
     * Purchase data for gems100, the product that startFlow buys; both result paths use it.
     */
    private static final String JSON = "{\"productId\":\"gems100\",\"purchaseToken\":\"tok1\"}";

    /** Pre-post, setup, and the purchase screen launched with request code 10001. */
    private void waitForLaunch() throws Exception {
        waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        // Later results are handed back under this same request code.
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
    }

    private GooglePlayInAppBillingHelper startFlow() {
        GooglePlayInAppBillingHelper helper = new GooglePlayInAppBillingHelper(dorrara, "player1", "s1", "c1", listener("pay"));
        helper.startFlow("gems100", "s1", "c1", null);
        return helper;
    }

    @Test
    public void chooserPurchaseCancelledOnThePlayScreenReachesOnError() throws Exception {
        PlayStore.install(RuntimeEnvironment.getApplication());
        new ListButton(activity, dorrara, "googlewallet", "player1", "", true, "s1", "c1",
                new ArrayList<>(List.of("gems100")), new ArrayList<>(List.of("100 gems")), null, null, listener("pay")).callback();
        // Picks gems100, the only product given to the ListButton.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForLaunch();
        dorrara.handleActivityResult(10001, Activity.RESULT_CANCELED, new Intent());
        assertEquals(List.of("pay error User canceled."), told);
    }

    @Test
    public void noBillingServiceFailsTheSetup() throws Exception {
        // PlayStore.install is not called here, so setup finds no billing service.
        startFlow();
        waitForTold(1);
        assertEquals(List.of("pay error Billing service unavailable on device."), told);
    }

    @Test
    public void verifiedPurchaseIsConsumedAndRecorded() throws Exception {
        PlayStore.install(RuntimeEnvironment.getApplication());
        // Makes DorraraServer's record action answer 200 with an HMAC rather than 402 "unpaid".
        DorraraServer.setPaid(true);
        GooglePlayInAppBillingHelper helper = startFlow();
        waitForLaunch();
        helper.mIabPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "ok"), new Purchase(JSON, "sig"));
        waitForTold(1);
        // The lookaheads accept both Bundle entries in any order. 43 characters is a 32-byte
        // HMAC-SHA256 in unpadded URL-safe base64 (32 × 4 / 3 rounds up to 43), which is the form
        // DorraraServer's hmac writes.
        assertTrue(told.get(0), told.get(0).matches("pay complete Bundle\\[\\{(?=.*payment_sig=[\\w-]{43}[,}])(?=.*callback_type=normal).*"));
    }

    @Test
    public void purchaseNotSignedWithTheKeyIsRefused() throws Exception {
        PlayStore.install(RuntimeEnvironment.getApplication());
        DorraraServer.setPaid(true);
        startFlow();
        waitForLaunch();
        // A signature not made with the app's key, so verification refuses the purchase even
        // though the server is set to paid.
        dorrara.handleActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", JSON).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        // Waits, then runs what was posted to the main looper, so the error has reached told
        // before it is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("pay error Signature verification failed for sku gems100"), told);
    }
}
