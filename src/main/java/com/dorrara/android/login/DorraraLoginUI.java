/*
 * Wraps a login dialog for an Activity: the constructor stores the display options and builds one
 * DorraraLoginDialog from them. showLoginDialog shows it unless this object has been told, through
 * setDialogShow, that it is already showing.
 */
package com.dorrara.android.login;

import android.app.Activity;
import android.graphics.Rect;

import com.dorrara.android.DorraraBase;

public class DorraraLoginUI
{
	private Activity context;
	private DorraraBase mDorrara;
	
	public boolean showWithAnim;
	public boolean clickOutDismiss;
	public Rect showRect;
	public boolean loginSuccDismiss;
	private boolean isDialogShow;
	
	private DorraraBase.DialogListener loginListener;
	private DorraraBase.DialogListener logoutListener;
	private DorraraLoginDialog loginDialog;
	
	public DorraraLoginUI(Activity mainActivity, DorraraBase dorrara ,DorraraBase.DialogListener inlistener, DorraraBase.DialogListener outlistener) {
		this.context = mainActivity;
		this.mDorrara = dorrara;
		this.showWithAnim = true;
		this.clickOutDismiss = true;
		this.showRect = null;
		this.loginSuccDismiss = true;
		this.isDialogShow = false;
		
		this.loginListener = inlistener;
		this.logoutListener = outlistener;
		
		//default popup 
		this.loginDialog = new DorraraLoginDialog(this.context, this.mDorrara, this, this.loginListener, this.logoutListener, this.showRect, this.clickOutDismiss, this.loginSuccDismiss, this.showWithAnim);
	}
	
	public void showLoginDialog()
	{
		if(this.isDialogShow == false){
			loginDialog.show();
		}
	}
	
	public void setDialogShow(boolean showing){
		this.isDialogShow = showing;
	}
}
