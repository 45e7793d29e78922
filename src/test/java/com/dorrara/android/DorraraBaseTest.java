package com.dorrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.dorrara.android.language.MText;

import org.junit.Test;

public class DorraraBaseTest extends SdkTestCase {

    @Test
    public void startTakesKeysSandboxFlagTextsAndGoogleKey() {
        assertEquals("YOUR_APP_ID", dorrara.getAppId());
        assertEquals("YOUR_SECRET_KEY", dorrara.getSecretKey());
        assertEquals(activity, dorrara.getActivity());
        assertFalse(DorraraBase.paymentSandBox);
        assertEquals("請選擇支付方法：", MText.getText("Pay via:"));
        assertEquals("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjPyton8mcbgxnI+oMnte", dorrara.getBase64PublicKey().substring(0, 64));
        assertFalse(dorrara.isSessionValid());
    }
}
