/*
 * The two-pane payment dialog: channel buttons on the left, and on the right a product list that
 * showProductList fills from PaymentUI.getProducts. A channel tap shows that channel's products,
 * or pays through the channel's button when it has none; a product tap runs that product button's
 * callback. Size and placement are set once in the constructor, and dismiss keeps PaymentUI's show
 * flag in step with the window.
 */
package com.dorrara.android.payment.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * The payment dialog, built in code: the channel list on the left, the chosen channel's products
 * on the right. It fills showRect when one is given, else four fifths of the screen.
 */
public class PaymentUIDialog extends Dialog {

	// The product list always shows this many rows; missing products become placeholder rows.
	private static final int PRODUCT_ROWS = 4;

	private Activity mActivity;
	private PaymentUI mPaymentUI;
	private DorraraBase mDorrara;
	private String userIdentity;
	private boolean consumable;
	private String serv, customId;
	private DorraraBase.DialogListener listener;
	private ListView productView;
	private int rowWidth, rowHeight;

	public PaymentUIDialog(Activity act, Rect showRect, PaymentUI paymentUI, DorraraBase dorrara,
			final ArrayList<String> channelNames, String userIdentity, String itemId, boolean consumable,
			String serv, String customId, DorraraBase.DialogListener listener) {
		super(act, R.style.PaymentDialog);
		this.mActivity = act;
		this.mPaymentUI = paymentUI;
		this.mDorrara = dorrara;
		this.userIdentity = userIdentity;
		this.consumable = consumable;
		this.serv = serv;
		this.customId = customId;
		this.listener = listener;

		DisplayMetrics dm = act.getResources().getDisplayMetrics();
		// For example, a 1280x720 screen with no showRect gives a 1024x576 dialog.
		int width = showRect != null ? showRect.width() : dm.widthPixels * 4 / 5;
		int height = showRect != null ? showRect.height() : dm.heightPixels * 4 / 5;
		// Each product row takes two thirds of the width and a quarter of the height: 1024x576
		// gives rows 682 wide and 144 high, leaving 342 for the channels.
		rowWidth = width * 2 / 3;
		rowHeight = height / PRODUCT_ROWS;

		final ArrayList<PaymentUIChannelButton> channels = new ArrayList<PaymentUIChannelButton>();
		// Channel buttons follow channelNames, so a row position indexes both lists alike.
		for (String name : channelNames)
			channels.add(new PaymentUIChannelButton(act, dorrara, name, userIdentity, itemId, consumable, serv,
					customId, listener));
		ListView channelView = new ListView(act);
		channelView.setAdapter(new PaymentUIChannelAdapter(act, channels));
		// A channel with products shows them; any other pays through its button.
		channelView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// showProductList is tried first; only a channel with no products, or with
				// products that fail to parse, pays straight away.
				if (!showProductList(channelNames.get(position)))
					channels.get(position).callback();
			}
		});
		productView = new ListView(act);

		LinearLayout mainLayout = new LinearLayout(act);
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		mainLayout.setBackgroundResource(R.drawable.bg);
		// The channel pane gets the rest of the width and the product pane the row width, both at
		// full height.
		mainLayout.addView(channelView, new LinearLayout.LayoutParams(width - rowWidth, height));
		mainLayout.addView(productView, new LinearLayout.LayoutParams(rowWidth, height));
		setContentView(mainLayout);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = width;
		params.height = height;
		// With a showRect, the window is pinned by its top-left corner at the rect's origin;
		// without one, its gravity is left unchanged.
		if (showRect != null) {
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.x = showRect.left;
			params.y = showRect.top;
		}
		getWindow().setAttributes(params);
	}

	/**
	 * Shows the channel's products; false, with the list left as it was, when it has none.
	 */
	public boolean showProductList(String channelName) {
		ArrayList<Map<String, String>> products;
		try {
			products = mPaymentUI.getProducts(channelName);
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse failure counts as no products and leaves the list as it was.
			return false;
		}
		if (products.isEmpty())
			return false;
		final ArrayList<PaymentUIProductButton> buttons = new ArrayList<PaymentUIProductButton>();
		for (Map<String, String> product : products)
			buttons.add(new PaymentUIProductButton(mActivity, mDorrara, channelName, product, userIdentity,
					consumable, serv, customId, listener));
		// Pads the list to PRODUCT_ROWS so the rows fill the pane's height: two products give two
		// real rows and two placeholders. A channel with more products keeps all of them.
		while (buttons.size() < PRODUCT_ROWS) {
			PaymentUIProductButton placeholder = new PaymentUIProductButton(mActivity, mDorrara, channelName,
					new HashMap<String, String>(), userIdentity, consumable, serv, customId, listener);
			placeholder.setIsPlaceHolder(true);
			buttons.add(placeholder);
		}
		productView.setAdapter(new PaymentUIProductAdapter(mActivity, buttons, rowWidth, rowHeight));
		// The listener is replaced on every call, so taps index the buttons of the channel shown
		// last.
		productView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Placeholder rows also reach callback here.
				buttons.get(position).callback();
			}
		});
		return true;
	}

	public void setDismissOnTouchOutside(boolean dismiss) {
		setCanceledOnTouchOutside(dismiss);
	}

	/**
	 * Every close path also clears the show flag on PaymentUI, so its showDialog opens it again.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		// cancel and touch-outside both end in dismiss, so the flag clears on those paths too.
		mPaymentUI.setDialogShow(false);
	}
}
