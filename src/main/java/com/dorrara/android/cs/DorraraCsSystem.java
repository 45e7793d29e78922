/*
 * Builds a support email draft whose body holds translated, blank-valued labels plus the player ID
 * and any extra text, then opens a chooser. The chooser offers only apps that answer a mailto
 * address. createEmailOnlyChooserIntent does that by copying the send intent once for each such
 * app.
 */
package com.dorrara.android.cs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.dorrara.android.language.MText;

import java.util.List;
import java.util.Stack;

public class DorraraCsSystem {
	public static String csEmail = "help@support.example";
	public static void sendEmail(Context c, String playerid, String otherString)
	{	
		Intent sendIntent = new Intent(Intent.ACTION_SEND);  
		sendIntent.setType("*/*");  
		sendIntent.putExtra(Intent.EXTRA_STREAM, "");
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@support.example"});
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,MText.getText("Crash Report"));//主題  
		// Each label is followed by a colon and newline with nothing after it, for the user to
		// fill in. Null playerid or otherString become empty text. Example: playerid "42" and
		// otherString null give a body ending in the translated UserId label, then "42", then
		// "\n".
		sendIntent.putExtra(Intent.EXTRA_TEXT, MText.getText("My problems")+": \n"+MText.getText("Character name")+": \n"+MText.getText("Server")+": \n"+MText.getText("UserId:")+((playerid==null)?"":playerid)+"\n"+((otherString==null)?"":otherString));  
		c.startActivity(createEmailOnlyChooserIntent(c,sendIntent,MText.getText("Please send via email app. (help@support.example)")));  
	}
	
	
	public static Intent createEmailOnlyChooserIntent(Context context, Intent source,
            CharSequence chooserTitle) {
		// The Stack serves as a plain list: remove(0) takes the first element added, not the top.
		Stack<Intent> intents = new Stack<Intent>();
		Intent i = new Intent(Intent.ACTION_SENDTO,
		Uri.fromParts("mailto", "help@support.example", null));
		List<ResolveInfo> activities = context.getPackageManager()
		.queryIntentActivities(i, 0);
		
		for(ResolveInfo ri : activities) {
			// Each copy of the ACTION_SEND intent is pinned to one mail-capable package, so the
			// chooser offers only those packages and not every send handler.
			Intent target = new Intent(source);
			target.setPackage(ri.activityInfo.packageName);
			intents.add(target);
		}
		
		if(!intents.isEmpty()) {
			// The first copy becomes the chooser's main target and the rest go in as initial
			// intents. Example: three mail apps give one target and two initial intents.
			Intent chooserIntent = Intent.createChooser(intents.remove(0), chooserTitle);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
			intents.toArray(new Parcelable[intents.size()]));
			return chooserIntent;
		} else {
			// When no app answers mailto, the chooser wraps the original intent and lists every
			// ACTION_SEND handler.
			return Intent.createChooser(source, chooserTitle);
		}
	}
}
