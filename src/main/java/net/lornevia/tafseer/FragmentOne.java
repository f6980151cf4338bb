/*
 * Builds an about screen with two tab-like labels over one WebView. Tapping a label swaps the
 * border drawables and text colours between the two labels, and loads that label's bundled HTML
 * page into the WebView. The selected label gets the "border" style with black text, and the other
 * gets "border3" with white text. The logo opens InfoActivity. The WebView starts on the lornevia
 * page, but both labels keep their layout styling until one is tapped.
 */
package net.lornevia.tafseer;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class FragmentOne extends Fragment {

	WebView webviewinfo;
	TextView lornevia;
	TextView ummabook;
	ImageView logo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MainActivity.setCurrentPage(getClass().getName());
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View fragmentOneView = inflater.inflate(R.layout.fragment_one,
				container, false);
		
		 lornevia = (TextView)
		 fragmentOneView.findViewById(R.id.lornevia);
		 ummabook = (TextView)
		 fragmentOneView.findViewById(R.id.ummabook);
		webviewinfo = (WebView) fragmentOneView.findViewById(R.id.webviewinfo);
		logo = (ImageView) fragmentOneView.findViewById(R.id.logo);

		logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				Intent intent = new Intent(getActivity(),InfoActivity.class);
				startActivity(intent);
			}
		});

		lornevia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both listeners set the same four properties with their values swapped; a change
				// to one tab's styling must be mirrored in the other listener so exactly one label
				// looks selected.
				lornevia.setBackgroundResource(R.drawable.border);
				lornevia.setTextColor(Color.parseColor("#000000"));
				ummabook.setBackgroundResource(R.drawable.border3);
				ummabook.setTextColor(Color.parseColor("#ffffff"));
				webviewinfo.loadUrl("file:///android_asset/lornevia.html");
			}
		});
		
		
		ummabook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				lornevia.setBackgroundResource(R.drawable.border3);
				lornevia.setTextColor(Color.parseColor("#ffffff"));
				ummabook.setBackgroundResource(R.drawable.border);
				ummabook.setTextColor(Color.parseColor("#000000"));
				// Asset paths are case-sensitive, so this name must match the file in assets
				// exactly.
				webviewinfo.loadUrl("file:///android_asset/Tafseer.html");
			}
		});

		// Starts on the same page the lornevia tab loads, so keep the two in step.
		webviewinfo.loadUrl("file:///android_asset/lornevia.html");
		return fragmentOneView;
	}

}
