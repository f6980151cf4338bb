package net.lornevia.tafseer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Loads a bitmap from a URL into an ImageView. It caches the image in the app's cache folder
 * (images/) by the last path segment, so later requests for that name skip the network.
 */
class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	ImageView imageView;
	private Exception exception;
	Context context;
	Activity activity;

	public DownloadImageTask(Context context, Activity activity,
			ImageView imageView) {

		super();
		this.imageView = imageView;
		this.activity = activity;
		// Only the application context is kept here. The activity is still held for runOnUiThread.
		this.context = context.getApplicationContext();
	}

	protected Bitmap doInBackground(String... parameters) {

		Bitmap bitmap = null;

		try {

			activity.getFragmentManager();

			// The cache key is the text after the last '/', e.g. ".../bookphoto/12.jpg" gives
			// "12.jpg". Different URLs with the same last segment share one cache file.
			String[] pathSegments = parameters[0].split("/");
			String photoName = pathSegments[pathSegments.length - 1];

			// use the cached copy if it was downloaded before
			File file = new File(context.getCacheDir(), "images/" + photoName);
			// An existing file is always used as is; there is no expiry or refresh.
			if (file.exists() == true) {

				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				return bitmap;

			} else {

				URL imageURL = new URL(URLs.server(parameters[0]));
				HttpGet httpRequest = new HttpGet(imageURL.toURI());
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httpRequest);
				HttpEntity entity = response.getEntity();
				BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(
						entity);
				InputStream inputStream = bufferedHttpEntity.getContent();
				bitmap = BitmapFactory.decodeStream(inputStream);
				// A decoded image is saved before returning, so the next request for this name is
				// served from the cache; a body that is no image leaves no file, so it is asked again.
				if (bitmap != null)
					saveBitmapToLocation(bitmap, photoName);
				return bitmap;

			}

		} catch (Exception ex) {

			ex.printStackTrace();
		}

		// Any failure returns null, and onPostExecute then sets that null bitmap on the view.
		return bitmap;
	}

	/**
	 * Writes PNG, which is lossless, so the quality value is ignored. Errors are printed and
	 * swallowed, and the stream is always closed in finally.
	 */
	private void saveBitmapToLocation(Bitmap bitmapPixels, String photoname) {
		FileOutputStream out = null;
		try {
			File dir = new File(context.getCacheDir(), "images/");
			dir.mkdirs();
			File mydir = new File(dir, photoname);
			out = new FileOutputStream(mydir);
			bitmapPixels.compress(Bitmap.CompressFormat.PNG, 100, out);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null imageView skips all UI work. This already runs on the UI thread, so runOnUiThread
	 * executes the Runnable immediately.
	 */
	protected void onPostExecute(final Bitmap bitmap) {
		if (imageView == null) {
			return;
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					imageView.setImageBitmap(bitmap);
					imageView.invalidate();
					imageView.setVisibility(View.VISIBLE);
				}
			});
		}
	}
}
