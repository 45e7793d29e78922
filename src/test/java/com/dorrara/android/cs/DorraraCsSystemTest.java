/*
 * Checks the support-mail intent that DorraraCsSystem.sendEmail starts: always a chooser titled
 * with the support address that wraps the real mail intent. When the package manager resolves a
 * SENDTO mailto intent for that address, the inner intent is pinned to that app's package and
 * carries recipient, subject, and a body with the user id and the report text. With no such app
 * registered the inner intent has no package, so any sending app is offered.
 */
package com.dorrara.android.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dorrara.android.SdkTestCase;

import org.junit.Test;

public class DorraraCsSystemTest extends SdkTestCase {

    private Intent sentEmail() {
        DorraraCsSystem.sendEmail(activity, "10001", "lost my gems");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("請發送郵件至 help@support.example", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser's EXTRA_INTENT is the mail intent itself, returned for each test's own
        // checks.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void theEmailGoesToTheMailAppWithTheReportTexts() {
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        // Robolectric resolves only intents registered with it, so without this the mail-app
        // lookup finds nothing.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "help@support.example", null)), mailApp);
        Intent email = sentEmail();
        assertEquals("com.example.mail", email.getPackage());
        assertEquals("help@support.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("問題回報", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The template lines stay empty except for the user id, and the report text follows on its
        // own line.
        assertEquals("我的問題: \n角色名: \n服務器ID: \n你的用戶ID：10001\nlost my gems", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withNoMailAppEverySendAppIsOffered() {
        assertNull(sentEmail().getPackage());
    }
}
