/*
 * Builds the "Pay via" dialog with one ListButton per channel name. Each button gets every product
 * list so it can run its channel's flow, and an ArrayAdapter draws the button's name and an icon
 * read from assets. A tap calls the matching button's callback; with no channels, the dialog shows
 * only a message. The constructor does all the work, and show only displays the result.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.language.MText;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * The payment chooser: one row per channel with its ListButton's name and icon (a file in
 * assets); a tap starts that channel's flow.
 */
public class PaymentChooserBuilder {

	private AlertDialog dialog;

	public PaymentChooserBuilder(final Activity act, DorraraBase mDorrara, ArrayList<String> channelNames,
			ArrayList<String> googleproducts, ArrayList<String> googleProductdesc, ArrayList<String> smsproducts,
			ArrayList<String> smsProductdesc, String userIdentity, String itemId, boolean consumable, String serv,
			String customId, DorraraBase.DialogListener listener) throws JSONException {
		final ArrayList<ListButton> buttons = new ArrayList<ListButton>();
		// Buttons keep the order of channelNames, which is the row order that which indexes.
		for (String name : channelNames)
			buttons.add(new ListButton(act, mDorrara, name, userIdentity, itemId, consumable, serv, customId,
					googleproducts, googleProductdesc, smsproducts, smsProductdesc, listener));

		AlertDialog.Builder builder = new AlertDialog.Builder(act).setTitle(MText.getText("Pay via:"));
		// With no channels a message takes the list's place, so the dialog is never blank.
		if (buttons.isEmpty()) {
			builder.setMessage(MText.getText("no payment method is supported"));
		} else {
			builder.setAdapter(new ArrayAdapter<ListButton>(act, android.R.layout.select_dialog_item, buttons) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// select_dialog_item is a single TextView, so the cast holds, and its default
					// text is replaced with the button's name.
					TextView row = (TextView) super.getView(position, convertView, parent);
					ListButton button = getItem(position);
					row.setText(button.getName());
					// The icon sits to the left of the text, and a null drawable leaves that side
					// empty.
					row.setCompoundDrawablesWithIntrinsicBounds(icon(act, button.getIcon()), null, null, null);
					return row;
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					buttons.get(which).callback();
				}
			});
		}
		dialog = builder.create();
	}

	public void show() {
		dialog.show();
	}

	private static Drawable icon(Activity act, String file) {
		// An empty file name means no icon, and an unreadable file is also treated as no icon
		// instead of failing the row.
		if (file.length() == 0)
			return null;
		try {
			return Drawable.createFromStream(act.getAssets().open(file), file);
		} catch (IOException e) {
			return null;
		}
	}
}
