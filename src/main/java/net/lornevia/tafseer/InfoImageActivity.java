/*
 * Shows a book cover full screen, named by the "Book_Photo" string extra that BookInfoActivity
 * passes. The image comes from the "bookphoto/" assets. If that throws, a DownloadImageTask sets
 * the image on the view once it is done. Tapping either v1 or v2 finishes the activity.
 */
package net.lornevia.tafseer;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

public class InfoImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity.setCurrentPage(getClass().getName());
		setContentView(R.layout.activity_info_image);

		// A missing extra gives null, which string concatenation turns into the text "null" in
		// both the asset path and the URL.
		String book_Photo = getIntent().getExtras().getString("Book_Photo");

		View v1 = findViewById(R.id.v1);

		v1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		View v2 = findViewById(R.id.v2);

		v2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageView bookPhoto = (ImageView) findViewById(R.id.bookphoto);

		AssetManager assetManager = getAssets();

		// Uses the same assets-then-download order as BookInfoActivity. A downloaded cover is
		// later read back from DownloadImageTask's cache.
		try {

			InputStream is = assetManager.open("bookphoto/" + book_Photo);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			// decodeStream returns null for data that is not an image, without throwing, so such
			// an asset shows nothing and no download starts.
			bookPhoto.setImageBitmap(bitmap);

		} catch (Exception e) {

			// Not bundled in the assets: download it instead
			DownloadImageTask task = new DownloadImageTask(
					getApplicationContext(), this, bookPhoto);
			task.execute("http://photos.example/ft/umma/bookphoto/"
					+ book_Photo);

		}
	}
}
