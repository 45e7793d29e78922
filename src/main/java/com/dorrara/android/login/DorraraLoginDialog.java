/*
 * Shows a dialog built in code with a status line and login, guest, enter-game and logout buttons.
 * Which buttons appear depends on whether the DorraraBase session is valid and whether it is a
 * guest session. Login clicks call mDorrara.login with the inner listener, which can be wrapped to
 * close the dialog on success. Logout results go to the outer listener after the views are
 * relabelled. The window is either centered at full width or placed at a given rect with margins
 * and font size scaled from it. dismiss reports the closed state back to mLoginUI.
 */
package com.dorrara.android.login;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.DorraraError;
import com.dorrara.android.R;
import com.dorrara.android.Util;
import com.dorrara.android.language.MText;

public class DorraraLoginDialog extends Dialog {

    /**
     * Receives only logout results.
     */
    private DorraraBase.DialogListener outlistener;
    /**
     * Passed to every mDorrara.login call. It is either the caller's listener or a wrapper around
     * it.
     */
    private DorraraBase.DialogListener inlistener;
    private DorraraBase mDorrara;
    private boolean clickOutDismiss;
    private boolean loginSuccDismiss;
    private boolean showWithAnim;
    /**
     * When null, the dialog is centered. Otherwise its pixel position and size are copied into the
     * window attributes at the end of onCreate.
     */
    private Rect rect;

    private Context mContext;
    private DorraraLoginUI mLoginUI;
    private TextView textView;
    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;

    public DorraraLoginDialog(Context context, DorraraBase dorrara, DorraraLoginUI mloginui,
                               final DorraraBase.DialogListener dinlistener, DorraraBase.DialogListener doutlistener, Rect showRect,
                               boolean clickOutDismissValue, boolean loginSuccDismissValue, boolean showWithAnimValue) {

        super(context, R.style.LoginDialog);
        mContext = context;
        clickOutDismiss = clickOutDismissValue;
        loginSuccDismiss = loginSuccDismissValue;
        showWithAnim = showWithAnimValue;
        mLoginUI = mloginui;
        mDorrara = dorrara;
        rect = showRect;
        // The wrapper dismisses the dialog before forwarding onComplete, so the dialog is closed
        // when the caller reacts. Errors and cancels are forwarded and the dialog stays open.
        if (loginSuccDismiss) {
            inlistener = new DorraraBase.DialogListener() {
                @Override
                public void onComplete(Bundle values) {

                    DorraraLoginDialog.this.dismiss();
                    dinlistener.onComplete(values);
                }

                @Override
                public void onError(DorraraError error) {
                    dinlistener.onError(error);
                }

                @Override
                public void onCancel() {
                    dinlistener.onCancel();
                }

            };
        } else
            inlistener = dinlistener;
        outlistener = doutlistener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before content is added, so this has to come before
        // addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();

        // Defaults for the case with no rect: 10 px margins and 16 dip text.
        int heightmargin = 10;
        int widthmargin = 10;

        int fontSize = Util.dip2px(mContext, 16f);

        if (rect == null) {
            window.setGravity(Gravity.CENTER);
        } else {
            // Example, rect 400x300: heightmargin = 100*0.1 = 10, widthmargin = 20, fontSize = 50
            // / (300/200) - 2 = 50/1 - 2 = 48 px. A rect over twice as wide as high divides by 1.
            // This replaces the dip-based default.
            heightmargin = (int) (rect.height() / 3 * 0.1);
            widthmargin = (int) (rect.width() * 0.05);
            // The divisions are integer divisions. Example for a tall rect of 300x600:
            // heightmargin = 200*0.1 = 20, divisor = 600/150 = 4, fontSize = 100/4 - 2 = 23 px.
            fontSize = (rect.height() / 6) / Math.max(1, rect.height() / (rect.width() / 2)) - 2;

        }

        if (showWithAnim)
            window.setWindowAnimations(R.style.myStyle);
        // With clickOutDismiss, the dialog is modal and an outside touch cancels it. Otherwise
        // FLAG_NOT_TOUCH_MODAL lets outside touches reach the windows behind. Neither branch dims
        // what is behind.
        if (clickOutDismiss) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            setCanceledOnTouchOutside(true);
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        LinearLayout mainLayout = new LinearLayout(mContext);
        mainLayout.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                )
        );

        mainLayout.setOrientation(LinearLayout.VERTICAL);

        // One params object, with weight 1 and the computed margins, is shared by the text view
        // and all three buttons. They split space equally, and changing it changes all of them.
        LinearLayout.LayoutParams loginUIlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1f
        );
        loginUIlp.setMargins(widthmargin,
                heightmargin,
                widthmargin,
                heightmargin);

        textView = new TextView(mContext);
        firstButton = new Button(mContext);
        secondButton = new Button(mContext);
        thirdButton = new Button(mContext);

        // The horizontal button row also has weight 1, so it takes an equal share of the vertical
        // layout.
        LinearLayout buttoncontainer = new LinearLayout(mContext);

        buttoncontainer.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1f
                )
        );

        buttoncontainer.setOrientation(LinearLayout.HORIZONTAL);

        textView.setLayoutParams(loginUIlp);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);

        firstButton.setBackgroundResource(R.drawable.com_facebook_button_blue);
        firstButton.setLayoutParams(loginUIlp);
        firstButton.setTextColor(Color.WHITE);
        firstButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        secondButton.setBackgroundResource(R.drawable.dorrara_guest_button);
        secondButton.setLayoutParams(loginUIlp);
        secondButton.setTextColor(Color.WHITE);
        secondButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        thirdButton.setBackgroundResource(R.drawable.dorrara_logout);
        thirdButton.setLayoutParams(loginUIlp);
        thirdButton.setText("Logout");
        thirdButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        thirdButton.setTextColor(Color.RED);

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 3: bind Facebook to the current session, 1: Facebook login
                if (mDorrara.isSessionValid())
                    mDorrara.login(3, inlistener);
                else
                    mDorrara.login(1, inlistener);
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2: guest login
                mDorrara.login(2, inlistener);
            }
        });

        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After logout the views are relabelled in place. Only a Facebook user's layout
                // lacks the guest button, which then joins the button row.
                mDorrara.logout(new DorraraBase.DialogListener() {
                    @Override
                    public void onComplete(Bundle values) {
                        textView.setText(MText.getText("Please login~"));
                        firstButton.setText("Facebook Login");
                        secondButton.setText("Guest Login");
                        secondButton.setVisibility(View.VISIBLE);
                        // Adding a view that already has a parent throws IllegalStateException.
                        // After logout the guest button stays where it is in the guest layout and
                        // joins the row in the other layouts.
                        if (secondButton.getParent() == null)
                            buttoncontainer.addView(secondButton);
                        thirdButton.setVisibility(View.GONE);
                        // The outer listener is told only after the views show the logged-out
                        // state.
                        outlistener.onComplete(values);
                    }

                    @Override
                    public void onError(DorraraError error) {
                        outlistener.onError(error);
                    }

                    @Override
                    public void onCancel() {
                        outlistener.onCancel();
                    }
                });
            }
        });


        // Guest layout: status, "Enter Game", then a row with "Bind FB" and Logout. Facebook-user
        // layout: status, "Enter Game", then a row with Logout. Logged-out layout: status,
        // "Facebook Login", then a row with "Guest Login". thirdButton is not added there, so no
        // logout is offered.
        if (mDorrara.isSessionValid()) {
            textView.setText("Player ID:" + mDorrara.getPlayerId());
            if (mDorrara.isGuest()) {
                firstButton.setText("Bind FB");
                // This "Enter Game" keeps secondButton's click handler, so it runs guest login 2.
                secondButton.setText("Enter Game");

                buttoncontainer.addView(firstButton);
                buttoncontainer.addView(thirdButton);

                mainLayout.addView(textView);
                mainLayout.addView(secondButton);
                mainLayout.addView(buttoncontainer);
            } else {
                // This "Enter Game" keeps firstButton's handler. The session is valid here, so it
                // calls login 3.
                firstButton.setText("Enter Game");

                buttoncontainer.addView(thirdButton);

                mainLayout.addView(textView);
                mainLayout.addView(firstButton);
                mainLayout.addView(buttoncontainer);
            }
        } else {
            textView.setText(MText.getText("Please login~"));
            firstButton.setText("Facebook Login");
            secondButton.setText("Guest Login");

            buttoncontainer.addView(secondButton);

            mainLayout.addView(textView);
            mainLayout.addView(firstButton);
            mainLayout.addView(buttoncontainer);
        }


        LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );

        // The window layout is set only after the content is added, in the block below.
        addContentView(mainLayout, mParam);

        // With no rect, the window spans the full width with wrapped height, centered by the
        // gravity set earlier.
        if (rect == null)
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        else {

            WindowManager.LayoutParams params = getWindow().getAttributes();
            // LEFT|TOP gravity makes x and y absolute offsets from the top-left corner, so the
            // window lands exactly on the rect.
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.x = rect.left;//设置显示的起始坐标
            params.height = rect.height();
            params.width = rect.width();
            params.y = rect.top;
            window.setAttributes(params);

        }

    }


    @Override
    public void dismiss() {

        // The close is reported to mLoginUI after the real dismiss. This includes the dismiss done
        // by the success wrapper.
        super.dismiss();
        mLoginUI.setDialogShow(false);
        Log.i("logindialog", "payment dialog dismiss!!!!");
    }


}
