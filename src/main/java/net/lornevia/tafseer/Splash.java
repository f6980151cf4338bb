/*
 * Shows a progress spinner while a background task prepares the app database through
 * DatabaseHelper.createDataBase, then opens MainActivity. doInBackground runs off the UI thread.
 * onPostExecute runs on it, hides the progress views and, after one second, starts MainActivity
 * and finishes the splash so back does not return to it.
 */
package net.lornevia.tafseer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;

import net.lornevia.tafseer.database.DatabaseHelper;

public class Splash extends Activity {
	ProgressBar spinner;
	TextView pbText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		spinner = (ProgressBar) findViewById(R.id.progressBar1);
		pbText = (TextView) findViewById(R.id.progressBarText);

		// prepare the database in the background
		PrepareDatabaseTask task = new PrepareDatabaseTask();
		task.execute(new String[] { "" });	}
	private class PrepareDatabaseTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			DatabaseHelper myDbHelper = new DatabaseHelper(
					getApplicationContext());
			try {
				myDbHelper.createDataBase();
			} catch (IOException ioe) {

				// An IOException becomes an Error, which stops the app instead of letting it go on
				// without a database.
				throw new Error("Unable to create database");

			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				spinner.setVisibility(View.GONE);
				pbText.setVisibility(View.GONE);
				// Created inside onPostExecute, which runs on the UI thread, so the delayed
				// Runnable runs there too and can start the activity.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(Splash.this, MainActivity.class);
						startActivity(i);
						Splash.this.finish();
					}
				}, 1000);

			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

	}
}
