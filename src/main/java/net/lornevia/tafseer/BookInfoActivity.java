/*
 * Shows a book's details page: onCreate reads the int extra "BookID", loads that book's row from
 * the SQLite repository as a string map and copies author, name, dates, publisher, edition, year
 * and parts count into text views. The cover is read from the bundled "bookphoto/" assets by the
 * map's "Book_Photo" name. If opening or decoding throws, a DownloadImageTask fetches the cover
 * and fills the same view. Tapping the cover opens InfoImageActivity with that photo name, and the
 * close icon finishes the activity.
 */
package net.lornevia.tafseer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.HashMap;

import net.lornevia.tafseer.database.SQLiteRepository;

public class BookInfoActivity extends Activity {

	WebView webviewinfo;
	TextView aboutAuther;
	TextView aboutBook;
	HashMap<String, String> book;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records this class as the current page in MainActivity's shared static state before the
		// layout is built.
		MainActivity.setCurrentPage(getClass().getName());
		setContentView(R.layout.activity_book_info);
		SQLiteRepository sqliteRepository = new SQLiteRepository(this);
		Bundle parameters = getIntent().getExtras();
		// getInt returns 0 when the "BookID" key is absent, so a missing extra looks up book 0.
		Integer bookId = parameters.getInt("BookID");
		// The map is kept in a field because the cover's click listener reads "Book_Photo" from it
		// later.
		book = sqliteRepository.getBookInfo(bookId);

		TextView autherName = (TextView) findViewById(R.id.authername);
		// Map get returns null for a key the row lacks, and setText(null) leaves that view empty.
		autherName.setText(book.get("Auteur"));

		TextView bookName = (TextView) findViewById(R.id.bookname);
		bookName.setText(book.get("BookName"));

		TextView birthdate = (TextView) findViewById(R.id.birthdate);
		birthdate.setText(book.get("Auteur_Birth"));

		TextView deathdate = (TextView) findViewById(R.id.deathdate);
		deathdate.setText(book.get("Auteur_Death"));

		TextView publisher = (TextView) findViewById(R.id.publisher);
		publisher.setText(book.get("Publisher"));

		TextView publishnumer = (TextView) findViewById(R.id.publishnumer);
		publishnumer.setText(book.get("Publish_No"));

		TextView publishdate = (TextView) findViewById(R.id.publishdate);
		publishdate.setText(book.get("Year"));

		TextView partsnum = (TextView) findViewById(R.id.partsnum);
		partsnum.setText(book.get("Parts"));

		ImageView close = (ImageView) findViewById(R.id.close);

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageView bookPhoto = (ImageView) findViewById(R.id.bookphoto);

		bookPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						InfoImageActivity.class);
				intent.putExtra("Book_Photo",
						book.get("Book_Photo"));
				startActivity(intent);
			}
		});

		AssetManager assetManager = getAssets();

		try {
			// Any exception from opening or decoding the asset, including a missing file, goes to
			// the catch block below.
			InputStream is = assetManager.open("bookphoto/"
					+ book.get("Book_Photo"));
			// decodeStream returns null for data that is not an image, without throwing, so such
			// an asset leaves the view blank and no download starts.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			bookPhoto.setImageBitmap(bitmap);

		} catch (Exception e) {

			// Not bundled in the assets: download it instead
			DownloadImageTask task = new DownloadImageTask(
					getApplicationContext(), this, bookPhoto);
			// The task runs off the main thread and sets the bitmap on the same view when done; it
			// checks its cache for the URL's last path segment first.
			task.execute("http://photos.example/ft/umma/bookphoto/"
					+ book.get("Book_Photo"));
		}
	}

}
