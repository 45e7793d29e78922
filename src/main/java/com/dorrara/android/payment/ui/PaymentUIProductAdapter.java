/*
 * Draws each PaymentUIProductButton as a row of fixed height: a product label and a price cell
 * side by side, above a description line. Placeholder buttons get an empty transparent row
 * instead. Every size comes from the buttonWidth and buttonHeight given at construction, so the
 * text cells and font sizes scale with them. The text views are ScrollingTextView instances, whose
 * marquee keeps moving without the row holding focus. Rows are recycled through a ViewHolder whose
 * productv is null for placeholder rows, and getView uses that to tell the two kinds apart.
 */
package com.dorrara.android.payment.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrara.android.R;

import java.util.ArrayList;

public class PaymentUIProductAdapter extends BaseAdapter{
	
	private Activity activity;
	
	private Object[] buttons;
	
	/**
	 * Sizes in pixels; the first buttonHeight of each row is left padding, so the text cells share
	 * the remaining buttonWidth - buttonHeight.
	 */
	private int buttonWidth, buttonHeight;
	
	// Single-line text view that keeps its marquee running by always reporting focus
	private class ScrollingTextView extends TextView{
	
		public ScrollingTextView(Context context) {
			super(context);
			// A limit of -1 makes the marquee repeat without end.
			setMarqueeRepeatLimit(-1);
			setEllipsize(TextUtils.TruncateAt.MARQUEE);
			setSingleLine();
		}
		
		public ScrollingTextView(Context context, AttributeSet attrs){
			super(context, attrs);
			setMarqueeRepeatLimit(-1);
			setEllipsize(TextUtils.TruncateAt.MARQUEE);
			setSingleLine();
		}
		
		public ScrollingTextView(Context context, AttributeSet attrs, int defStyle){
			super(context, attrs, defStyle);
			setMarqueeRepeatLimit(-1);
			setEllipsize(TextUtils.TruncateAt.MARQUEE);
			setSingleLine();
		}

		@Override
		protected void onFocusChanged(boolean focused, int direction,
				Rect previouslyFocusedRect) {
			// Only focus gains are passed on, so a loss never reaches TextView and does not stop
			// the marquee; onWindowFocusChanged below does the same for window focus.
			if(focused){
				super.onFocusChanged(focused, direction, previouslyFocusedRect);
			}
		}

		@Override
		public void onWindowFocusChanged(boolean focused) {
			if(focused){
				super.onWindowFocusChanged(focused);
			}
		}

		@ViewDebug.ExportedProperty(category = "focus")
		@Override
		public boolean isFocused() {
			return true;
		}
		
	}
	
	private class ViewHolder {
		TextView productv, descriptionv, pricev;
	}
	
	public PaymentUIProductAdapter(Activity activity, ArrayList<PaymentUIProductButton> buttonList, int width, int height){
		this.activity = activity;
		this.buttons = buttonList.toArray();
		this.buttonWidth = width;
		this.buttonHeight = height;
	}

	@Override
	public int getCount() {
		return buttons.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PaymentUIProductButton thisButton = (PaymentUIProductButton) buttons[position];
		ViewHolder holder;
		// Reuse the recycled view when it carries a holder of the same kind (placeholder or real),
		// otherwise build a new one.
		if (convertView != null && convertView.getTag() instanceof ViewHolder
				&& (((ViewHolder) convertView.getTag()).productv == null) == thisButton.isPlaceholder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			AbsListView.LayoutParams aLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, buttonHeight);
			RelativeLayout ll = new RelativeLayout(this.activity);
			ll.setGravity(Gravity.CENTER);
			ll.setLayoutParams(aLayoutParams);
			ll.setPadding(buttonHeight, 0, 0, 0);
			// Placeholder rows get no child views, so the holder's fields stay null.
			if(thisButton.isPlaceholder)
				ll.setBackgroundColor(Color.TRANSPARENT);
			else {
				ll.setBackgroundResource(R.drawable.product);
			
				//first textview: product
				ll.setId(1);
				// Example with width 400 and height 100 px: the product and price cells are 150 x
				// 50, the description below them is 300 x 50, product and description text is 23
				// px, and price text is 48 px.
				RelativeLayout.LayoutParams productlayoutParams = new RelativeLayout.LayoutParams (
						(buttonWidth - buttonHeight)/2, 
						buttonHeight/2
				);
				productlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, ll.getId());
				productlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, ll.getId());
				productlayoutParams.setMargins(dp2px(2), dp2px(3), dp2px(2), dp2px(3));
				final ScrollingTextView productv = new ScrollingTextView(this.activity);
				productv.setTextColor(Color.parseColor("#ffffff"));
				productv.setGravity(Gravity.CENTER);
				productv.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonHeight/4-2);
				productv.setBackgroundResource(R.drawable.effect);
				// Ids must differ because the price and description rules place their views
				// relative to productv by its id.
				productv.setId(3);

				//second textview: price
				RelativeLayout.LayoutParams pricelayoutParams = new RelativeLayout.LayoutParams (
						(buttonWidth - buttonHeight)/2, 
						buttonHeight/2
				);
				pricelayoutParams.addRule (
						RelativeLayout.RIGHT_OF, productv.getId()
				);
				final ScrollingTextView pricev = new ScrollingTextView(this.activity);
				pricev.setTextColor(Color.parseColor("#00ff00"));
				pricev.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonHeight/2-2);
				pricev.setGravity(Gravity.CENTER);
				pricev.setId(2);

				//third textview: description
				RelativeLayout.LayoutParams deslayoutParams = new RelativeLayout.LayoutParams (
						buttonWidth - buttonHeight, 
						buttonHeight/2
				);
				deslayoutParams.addRule(RelativeLayout.BELOW, productv.getId());
				deslayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, ll.getId());
				final ScrollingTextView descriptionv = new ScrollingTextView(this.activity);
				descriptionv.setTextColor(Color.parseColor("#ff0000"));
				descriptionv.setGravity(Gravity.CENTER);
				descriptionv.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonHeight/4-2);
				descriptionv.setId(4);

				ll.addView(productv, productlayoutParams);
				ll.addView(pricev, pricelayoutParams);
				ll.addView(descriptionv, deslayoutParams);
				holder.productv = productv;
				holder.descriptionv = descriptionv;
				holder.pricev = pricev;
			}
			convertView = ll;
			convertView.setTag(holder);
		}
		// Placeholder rows have no text views, so only real rows get product and description text.
		if(!thisButton.isPlaceholder){
			holder.productv.setText(thisButton.getProductString());
			holder.descriptionv.setText(thisButton.getProductDescription());
		}
		return convertView;
	}
	
	/**
	 * Same density conversion as in the channel adapter, truncated toward zero.
	 */
	public int dp2px(int dp){
		float d = activity.getResources().getDisplayMetrics().density;
	    int px = (int) (dp * d);
	    return px;
	}

}
