/*
 * A minimal host Activity for the SDK. onCreate makes the Dorrara session object, starts the
 * install-tracking partners and shows the login dialog. Package-private methods let a driver open
 * the login, chooser and payment dialogs later. Every SDK answer lands in a listener from tell
 * that only prints it, and onActivityResult must pass results on to dorrara so that Facebook
 * logins and Google Play purchases can finish.
 */
package com.dorrara.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.DorraraError;
import com.dorrara.android.login.DorraraLoginUI;
import com.dorrara.android.payment.chooser.PaymentOption;
import com.dorrara.android.payment.ui.PaymentUI;
import com.dorrara.sdk.Dorrara;
import com.dorrara.sdk.DorraraAgent;

/**
 * A game's Activity, using the SDK as a game does: it starts Dorrara, registers the install-tracking
 * partners, shows the login dialog, opens the payment screens and hands its activity results on.
 */
public class GameActivity extends Activity {

    /**
     * Both fields are package-private so that ExampleRun can read the session and the dialog's
     * state.
     */
    Dorrara dorrara;
    PaymentUI paymentUI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dorrara = new Dorrara(this);
        DorraraAgent.register(this);
        showLogin();
    }

    /** The dialog is laid out by the session when it is built, so each showing builds a new one. */
    void showLogin() {
        new DorraraLoginUI(this, dorrara, tell("login"), tell("logout")).showLoginDialog();
    }

    void openPaymentChooser() {
        new PaymentOption(this, dorrara, dorrara.getPlayerId(), tell("payment")).showDialog();
    }

    void openPaymentDialog() {
        // Kept in a field, replacing any earlier one, so that its isShow and hideDialog can be
        // reached afterwards.
        paymentUI = new PaymentUI(this, dorrara, dorrara.getPlayerId(), tell("payment"), null);
        paymentUI.showDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this hand-off, the Google Play purchase and the Facebook login would never see
        // their results.
        dorrara.handleActivityResult(requestCode, resultCode, data);
    }

    /** The game only prints what the SDK tells it. */
    private DorraraBase.DialogListener tell(final String what) {
        // The what argument tags the printout, for example login or payment, so one listener type
        // serves every flow.
        return new DorraraBase.DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                System.out.println("game: " + what + " complete " + values);
            }

            @Override
            public void onError(DorraraError error) {
                System.out.println("game: " + what + " error " + error.getErrorType());
            }

            @Override
            public void onCancel() {
                System.out.println("game: " + what + " cancelled");
            }
        };
    }
}
