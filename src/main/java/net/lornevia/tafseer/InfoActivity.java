/*
 * Shows the bundled info.html page in a WebView and records itself as MainActivity's current page.
 * The close icon finishes the activity.
 */
package net.lornevia.tafseer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

public class InfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity.setCurrentPage(getClass().getName());
		setContentView(R.layout.activity_info);
		WebView webviewinfo = (WebView) findViewById(R.id.webviewinfo);
		webviewinfo.loadUrl("file:///android_asset/info.html");

		ImageView close = (ImageView) findViewById(R.id.close);

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}

}
