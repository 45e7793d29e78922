/*
 * Shows one text row per PaymentUIChannelButton: each row is a LinearLayout wrapping a styled
 * TextView that shows the button's getName(). Rows are built once and recycled through a
 * ViewHolder stored as the view tag. dp2px converts the padding from dp to pixels.
 */
package com.dorrara.android.payment.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrara.android.R;

import java.util.ArrayList;

public class PaymentUIChannelAdapter extends BaseAdapter{
	
	private Activity activity;
	
	/**
	 * Stored as Object[] from toArray, so getView casts each element back to
	 * PaymentUIChannelButton.
	 */
	private Object[] buttons;
	
	private class ViewHolder {
		TextView tv;
	}
	
	public PaymentUIChannelAdapter(Activity activity, ArrayList<PaymentUIChannelButton> buttonList){
		this.activity = activity;
		// Snapshot of the list; later changes to buttonList are not shown.
		this.buttons = buttonList.toArray();
	}

	@Override
	public int getCount() {
		return buttons.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the button.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Reuse the recycled view when it carries a holder, otherwise build a new one.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			AbsListView.LayoutParams aLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			LinearLayout ll = new LinearLayout(this.activity);
			ll.setLayoutParams(aLayoutParams);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT
			);
			TextView tv = new TextView(this.activity);
			tv.setLayoutParams(layoutParams);
			tv.setTextColor(Color.parseColor("#cccccc"));
			tv.setTextSize(16);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setId(2);
			tv.setBackgroundResource(R.drawable.channelbtn);
			tv.setPadding(dp2px(12), dp2px(8), dp2px(8), dp2px(12));
			ll.addView(tv);
			convertView = ll;
			holder.tv = tv;
			convertView.setTag(holder);
		}
		PaymentUIChannelButton thisButton = (PaymentUIChannelButton) buttons[position];
		holder.tv.setText(thisButton.getName());
		return convertView;
	}
	
	/**
	 * Multiplies by screen density and truncates toward zero: at density 1.5, 12 dp gives 18 px
	 * and 8 dp gives 12 px; at 1.33, 8 dp gives 10 px.
	 */
	public int dp2px(int dp){
		float d = activity.getResources().getDisplayMetrics().density;
	    int px = (int) (dp * d);
	    return px;
	}

}
