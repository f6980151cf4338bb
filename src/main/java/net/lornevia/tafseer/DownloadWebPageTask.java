/*
 * Fetches a URL's body as text on a background thread. The parameter goes through URLs.server
 * before the connection opens. doInBackground returns null when no active network is reported or
 * the request throws. Otherwise it returns the body's lines joined without line breaks, with every
 * em dash turned into a hyphen. ListAyaTafaseerActivity's task extends this class and consumes the
 * result in its own onPostExecute.
 */
package net.lornevia.tafseer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint("NewApi")
public class DownloadWebPageTask extends AsyncTask<String, Void, String> {

	Context context;
	Activity activity;

	public DownloadWebPageTask(Context context) {

		this.context = context.getApplicationContext();
		// This constructor casts the context to Activity, so it only accepts an Activity, not any
		// Context.
		this.activity = (Activity) context;
	}

	public DownloadWebPageTask(Context context, Activity activity) {

		this.context = context.getApplicationContext();
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... params) {

		// readLine strips line endings, so lines are concatenated with nothing between them; an
		// empty body gives "".
		String jsonResult = "";

		if (!isNetworkConnected()) {

			return null;

		} else {

			activity.getFragmentManager();

			try {

				// Only params[0] is used; any further parameters are ignored.
				URL url = new URL(URLs.server(params[0]));
				HttpURLConnection httpcon = (HttpURLConnection) url
						.openConnection();

				InputStream stream = httpcon.getInputStream();
				httpcon.getResponseCode();

				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(stream));

				String line;
				// Read response until the end
				while ((line = bufferedReader.readLine()) != null) {

					jsonResult += line;
				}
				bufferedReader.close();
				httpcon.disconnect();

			} catch (MalformedURLException e) {

				e.printStackTrace();
				return null;

			} catch (IOException e) {

				// an error status or a connection that fails: no answer, as when offline
				e.printStackTrace();
				return null;
			}

			// Example: a body of "a — b" comes back as "a - b".
			return jsonResult.replace("\u2014", "-");
		}

	}

	private boolean isNetworkConnected() {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks only that some active network exists, not that the server can be reached.
		return cm.getActiveNetworkInfo() != null;
	}

}
