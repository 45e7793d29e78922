/*
 * Checks what starting the SDK sets up and how a failed server round trip is reported. The first
 * test reads the state that SdkTestCase's Dorrara leaves behind: app id, secret key, activity,
 * sandbox flag off, MText's table, the public key and no valid session. The second builds a
 * DorraraBase for the app id NO_SUCH_APP, expects login to report the network error text with no
 * session, and expects the payment chooser to show only that text as a toast.
 */
package com.dorrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dorrara.android.language.MText;
import com.dorrara.android.payment.chooser.PaymentOption;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DorraraBaseTest extends SdkTestCase {

    @Test
    public void startTakesKeysSandboxFlagTextsAndGoogleKey() {
        assertEquals("YOUR_APP_ID", dorrara.getAppId());
        assertEquals("YOUR_SECRET_KEY", dorrara.getSecretKey());
        assertEquals(activity, dorrara.getActivity());
        assertFalse(DorraraBase.paymentSandBox);
        assertEquals("請選擇支付方法：", MText.getText("Pay via:"));
        // Only the first 64 characters of the key are compared.
        assertEquals("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjPyton8mcbgxnI+oMnte", dorrara.getBase64PublicKey().substring(0, 64));
        assertFalse(dorrara.isSessionValid());
    }

    @Test
    public void noAnswerFromTheServerTellsOfTheNetworkProblem() throws Exception {
        DorraraBase unknownApp = new DorraraBase(activity, "NO_SUCH_APP", "key", "secret", "public", true, Locale.TAIWAN);
        unknownApp.login(2, listener("login"));
        waitForTold(1);
        assertEquals(List.of("login error 網絡連接出錯，請稍後再試"), told);
        assertFalse(unknownApp.isSessionValid());

        new PaymentOption(activity, unknownApp, "player1", listener("pay")).showDialog();
        // The toast comes after a background request, so the main looper is run until it appears.
        waitFor(() -> "網絡連接出錯，請稍後再試".equals(ShadowToast.getTextOfLatestToast()));
        // No AlertDialog means the chooser stopped before offering any payment options.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
