/*
 * Lets the user share a piece of text through one of the installed apps that accept an ACTION_SEND
 * intent of type text/html, listed in a centred dialog. onCreate reads the text from the "content"
 * extra, falls back to the static sContent, and then builds the dialog. The email intent and the
 * content field are shared between that setup and the item-click handler. Choosing an app strips
 * style and script spans, flattens the HTML to plain text, sends it straight to that app and
 * closes the activity; cancelling the dialog or tapping topview or buttomview also closes it.
 */
package net.lornevia.tafseer;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.lornevia.tafseer.database.SQLiteRepository;

public class SocialNetworkActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity.setCurrentPage( getClass().getName());
		setContentView(R.layout.activity_social_network);
		// The launching intent must carry an extras bundle; only a null "content" value inside it
		// falls back to sContent.
		content = getIntent().getExtras().getString("content");
		if(content == null)
			content = sContent;
		show_custom_chooser();
	}


	private void show_custom_chooser() {
		// custom dialog
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
		WMLP.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(WMLP);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Outside touches do not dismiss the dialog, but back still cancels it, and the cancel
		// listener then finishes the activity as well.
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.setContentView(R.layout.about_dialog);

		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				finish();
			}
		});
		View topview = dialog.findViewById(R.id.topview);
		// Tapping topview or buttomview cancels the dialog and finishes the activity.
		topview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				finish();
			}
		});
		View buttomview = dialog.findViewById(R.id.buttomview);
		buttomview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				finish();
			}
		});
		
		ListView lv = (ListView) dialog.findViewById(R.id.listView1);

		PackageManager pm = getPackageManager();
	

	    // Built once and reused: the package query uses it to find matching apps, and the click
	    // handler later adds the text, flags and target component to this same object.
	    email = new Intent(Intent.ACTION_SEND); 
	   email.putExtra(Intent.EXTRA_EMAIL, new String []{});
	    email.putExtra(Intent.EXTRA_SUBJECT, "كتاب الأمة - مكتبة التفسير");
	    email.setType("text/html");  
	  
	    List<ResolveInfo> launchables=pm.queryIntentActivities(email, 0);

		// Sorts the apps alphabetically by the label the PackageManager reports, so the list order
		// does not depend on install order.
		Collections.sort(launchables,
				new ResolveInfo.DisplayNameComparator(pm));
		adapter = new AppAdapter(pm, launchables);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {
				ResolveInfo launchable = adapter.getItem(pos);
				ActivityInfo activity = launchable.activityInfo;
				ComponentName name = new ComponentName(
						activity.applicationInfo.packageName, activity.name);
				  email.setType("text/html");  
				// Cuts the first style and script spans, from the opening tag up to where the
				// closing tag starts, so their CSS or code is not kept as text when Html.fromHtml
				// flattens the markup; String.replace removes every identical copy of that span.
				if(content.indexOf("<style>")>-1&& content.indexOf("</style>")>-1)
					content= content.replace(content.subSequence(content.indexOf("<style>"), content.indexOf("</style>")), "");
				if(content.indexOf("<script>")>-1&& content.indexOf("</script>")>-1)
					content= content.replace(content.subSequence(content.indexOf("<script>"), content.indexOf("</script>")), "");
				content = Html.fromHtml(content).toString();
			    email.putExtra(android.content.Intent.EXTRA_TEXT , content);
			    
				// setComponent aims the intent at the chosen app's activity directly, so no system
				// chooser appears; the flags start it in its own task.
				email.addCategory(Intent.CATEGORY_LAUNCHER);
				email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				email.setComponent(name);
				startActivity(email);
				dialog.cancel();
				finish();
			}
		});
		dialog.show();
		
		
	}

	AppAdapter adapter = null;
	 Intent email ;
	String content;
	/**
	 * Fallback read in onCreate when the intent's "content" extra is null, so a caller can set it
	 * before launching this activity.
	 */
	static String sContent;
	HashMap<String, String> noteHM;
	TextView save, cancel, delete;
	ImageView close;
	EditText noteText;
	SQLiteRepository sqlRepository;
	/**
	 * Shows each ResolveInfo from the query as one row_sharing row, with the app label and icon
	 * loaded through the PackageManager.
	 */
	class AppAdapter extends ArrayAdapter<ResolveInfo> {
		private PackageManager pm = null;

		AppAdapter(PackageManager pm, List<ResolveInfo> apps) {
			super(SocialNetworkActivity.this, R.layout.row_sharing, apps);
			this.pm = pm;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row the ListView passes in and inflates a new one only when none
			// is given.
			if (convertView == null) {
				convertView = newView(parent);
			}

			bindView(position, convertView);

			return (convertView);
		}

		private View newView(ViewGroup parent) {
			return (getLayoutInflater().inflate(R.layout.row_sharing,
					parent, false));
		}

		private void bindView(int position, View row) {

			TextView label = (TextView) row.findViewById(R.id.label);

			label.setText(getItem(position).loadLabel(pm));

			ImageView icon = (ImageView) row.findViewById(R.id.icon);

			icon.setImageDrawable(getItem(position).loadIcon(pm));

		}

	}
	@Override
	public void onBackPressed() {
		finish();
		
	}
}
