/*
 * Base class for the SDK tests under Robolectric. DorraraServer is started once per class; before
 * each test its paid state is reset, any Facebook session is dropped, and a fresh Activity gets a
 * new Dorrara. told collects every listener callback as a string in call order, so tests can
 * assert exact sequences. waitFor is how tests keep pace with background work: between checks it
 * idles the main looper so posted callbacks run, and it fails the test after ten seconds.
 */
package com.dorrara.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.dorrara.android.login.FacebookConnect;
import com.dorrara.sdk.Dorrara;
import com.dorrara.stub.DorraraServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A game Activity with a started SDK, the server stand-in, and listeners that record what they are told. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    protected Activity activity;
    protected Dorrara dorrara;
    /**
     * Starts empty for every test because JUnit makes a new instance for each test method.
     */
    protected final List<String> told = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        DorraraServer.start();
    }

    @Before
    public void startSdk() {
        DorraraServer.setPaid(false);
        FacebookConnect.fbLogout();
        // setup() takes the Activity through create, start and resume, so dialogs can be shown on
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dorrara = new Dorrara(activity);
    }

    /** Runs the main looper until the condition holds; requests run on real threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Example: a condition that turns true after 40 ms is checked about eight times, each pass
        // running posted main-thread work and then sleeping 5 ms.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each idle, so a condition that never holds fails the
            // test rather than hanging it.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    protected void waitForTold(int count) throws InterruptedException {
        // At least count, not exactly, so extra callbacks cannot make the wait miss its target.
        waitFor(() -> told.size() >= count);
    }

    /** Records "name complete {values}", "name error type" or "name cancel". */
    protected DorraraBase.DialogListener listener(String name) {
        return new DorraraBase.DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                told.add(name + " complete " + values);
            }

            @Override
            public void onError(DorraraError error) {
                // Records the error by its getErrorType value, which the tests compare as text.
                told.add(name + " error " + error.getErrorType());
            }

            @Override
            public void onCancel() {
                told.add(name + " cancel");
            }
        };
    }
}
