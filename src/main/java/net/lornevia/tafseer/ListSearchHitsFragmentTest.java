/*
 * Inflates the page layout and, when its view is created, starts a DownloadPageTask that requests
 * the book list from the web service. The task keeps the application context and does nothing with
 * the response.
 */
package net.lornevia.tafseer;

import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class ListSearchHitsFragmentTest extends  ListFragment {
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_page, container, false);
		DownloadPageTask downloadPageTask = new DownloadPageTask(getActivity());
		downloadPageTask.execute("http://tafseer-api.example/ft/tafseer/TafseerRestController.php?view=listBooks");
		return rootView;
	}
	
	/**
	 * Download task whose result is discarded: onPostExecute is empty, so it only fetches.
	 */
	public class DownloadPageTask extends DownloadWebPageTask {
		Context context;
		WebView content;
		public DownloadPageTask(Context context) {
			super(context);
			this.context = context.getApplicationContext();
			this.content = content;
		}
		 
		 @Override
		 protected void onPostExecute(String response) {
		 }
	}
}
