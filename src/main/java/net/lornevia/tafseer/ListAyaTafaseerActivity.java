/*
 * Lists the commentaries for one verse, given by the int extras "aya" and "sura". onCreate starts
 * a ListAyaTafaserTask on the address from URLs.getAyaTafaseerURL. The task's onPostExecute parses
 * the JSON reply into nested lists and maps and hands them to the adapter. With no network, or on
 * any parse error, it builds the list from the local database instead. It saves MainActivity's
 * current page and restores it when the close icon is tapped.
 */
package net.lornevia.tafseer;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lornevia.tafseer.adapter.ListAyaTafaseerAdapter;
import net.lornevia.tafseer.database.SQLiteRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAyaTafaseerActivity extends ListActivity {

	Integer aya;
	Integer sura;
	ImageView close;
	SQLiteRepository sqliteRepository;
	String OLD_CURRENT_PAGE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OLD_CURRENT_PAGE = MainActivity.getCurrentPage();
		MainActivity.setCurrentPage(getClass().getName());
		setContentView(R.layout.activity_list_aya_tafaseer);
		// Both getInt calls return 0 for a missing key.
		aya = getIntent().getExtras().getInt("aya");
		sura = getIntent().getExtras().getInt("sura");
		sqliteRepository = new SQLiteRepository(this);
		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.setCurrentPage(OLD_CURRENT_PAGE);
				finish();
			}
		});

		ListAyaTafaserTask listAyaTafaserTask = new ListAyaTafaserTask(
				getApplicationContext(), this);
		// The URL builder takes aya then sura, while listBook below takes sura then aya.
		listAyaTafaserTask.execute(URLs.getAyaTafaseerURL(aya, sura));

	}

	/**
	 * A non-static inner class, so onPostExecute can call the enclosing activity's setListAdapter
	 * and read its sqliteRepository.
	 */
	public class ListAyaTafaserTask extends DownloadWebPageTask {

		Context context;
		Activity activity;

		public ListAyaTafaserTask(Context context, Activity activit) {
			super(context, activit);

			// These fields hide the superclass's fields of the same names; the superclass keeps
			// its own copies.
			this.context = context;
			this.activity = activit;
		}

		/**
		 * Duplicates the superclass check because that method is private and a subclass cannot
		 * call it.
		 */
		private boolean isNetworkConnected() {

			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm.getActiveNetworkInfo() != null;
		}

		@Override
		protected String doInBackground(String... params) {

			String jsonResult = "";

			// Offline this returns "" rather than the superclass's null; online, the super call
			// checks the network again.
			if (isNetworkConnected()) {
				jsonResult = super.doInBackground(params);
			}

			return jsonResult;
		}

		protected void onPostExecute(String result) {

			// The network is checked again here, so the answer may differ from the check in
			// doInBackground; a null or empty result with a network present still ends in the
			// catch.
			if (isNetworkConnected()) {

				try {
					// Expects an object with a "data" key. getString coerces the value, so "data"
					// may be a JSON array or a string holding one. No answer (null or "": offline
					// then, or the service unreachable) or a non-JSON one fails here, and the local
					// database answers instead.
					JSONObject jsonObject = new JSONObject(result);
					// Example: {"data":[{"k":1}]} gives a list holding one map with "k" mapped to
					// 1.
					List<Object> searchHites = toList(new JSONArray(
							jsonObject.getString("data")));

					ListAyaTafaseerAdapter adapter = new ListAyaTafaseerAdapter(
							context, R.layout.aya_tafaseer_row,
							(ArrayList) searchHites, activity);
					setListAdapter(adapter);
				} catch (Exception e) {
					e.printStackTrace();
					// Same database fallback as the offline branch, used when the reply cannot be
					// parsed.
					setListAdapter(new ListAyaTafaseerAdapter(context, R.layout.aya_tafaseer_row,
							sqliteRepository.listBook(sura, aya), activity));
				}

			} else {

				// Offline: fall back to the local database
				ListAyaTafaseerAdapter adapter = new ListAyaTafaseerAdapter(
						context, R.layout.aya_tafaseer_row,
						sqliteRepository.listBook(sura, aya), activity);
				setListAdapter(adapter);
			}
		}

		/**
		 * The comparison is by reference against the JSONObject.NULL sentinel; when it matches, an
		 * empty map is returned.
		 */
		public Map<String, Object> jsonToMap(JSONObject json)
				throws JSONException {

			Map<String, Object> retMap = new HashMap<String, Object>();

			if (json != JSONObject.NULL) {
				retMap = toMap(json);
			}
			return retMap;
		}

		/**
		 * Converts nested arrays and objects recursively; every other value, including
		 * JSONObject.NULL, is stored as get returned it.
		 */
		public Map<String, Object> toMap(JSONObject object) throws JSONException {

			Map<String, Object> map = new HashMap<String, Object>();

			Iterator<String> keysItr = object.keys();
			while (keysItr.hasNext()) {
				String key = keysItr.next();
				Object value = object.get(key);

				if (value instanceof JSONArray) {
					value = toList((JSONArray) value);
				}

				else if (value instanceof JSONObject) {
					value = toMap((JSONObject) value);
				}
				map.put(key, value);
			}
			return map;
		}

		public List<Object> toList(JSONArray array) throws JSONException {

			List<Object> list = new ArrayList<Object>();

			// Element order is kept, and an empty array gives an empty list.
			for (int i = 0; i < array.length(); i++) {
				Object value = array.get(i);

				if (value instanceof JSONArray) {
					value = toList((JSONArray) value);
				}

				else if (value instanceof JSONObject) {
					value = toMap((JSONObject) value);
				}
				list.add(value);
			}
			return list;
		}
	}
}
