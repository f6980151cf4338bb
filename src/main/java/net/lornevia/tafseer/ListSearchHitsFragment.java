/*
 * Runs a text search over either the Quran or the tafseer books and shows the hits as a list, with
 * the search options kept in static Settings fields shared with the rest of the app. onCreateView
 * wires radio-style image toggles that write those settings, and the search button, the keyboard
 * action and the end-of-list scroll each start a ListSearchHitsTask for one page. The task fetches
 * book hits from the web service when a network is active, or reads them from the local SQLite
 * repository otherwise, while Quran hits come from SQLite. The first page of a search creates the
 * adapter and later pages are appended to it, so a new search clears adapter, qAdapter and
 * pageNumber first.
 */
package net.lornevia.tafseer;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lornevia.tafseer.adapter.ListQuranSearchHitsAdapter;
import net.lornevia.tafseer.adapter.ListSearchHitsAdapter;
import net.lornevia.tafseer.database.SQLiteRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListSearchHitsFragment extends ListFragment {
	
	/**
	 * Book-hit adapter; null means the next page is the first of a new search and builds a fresh
	 * list, otherwise its rows are appended.
	 */
	ListSearchHitsAdapter adapter;
	/**
	 * Same role as adapter, for Quran hits.
	 */
	ListQuranSearchHitsAdapter qAdapter;
	/**
	 * Activity saved at the end of onCreateView; static so that showHit can reach the fragment
	 * manager through it.
	 */
	static Context context=null;
	SQLiteRepository sqliteRepository;
	TextView noresults;
	TextView searching;
	TextView booknamescope;
	ImageView quran;
	ImageView tafseerbooks;
	ImageView singleWordSearch;
	ImageView orderedWordSearch;
	ImageView notorderedsearch;
	ImageView matchedSearch;
	ImageView partialSearch;
	Button searchButton;
	EditText searchWord;
	/**
	 * Book that book searches are limited to; null searches all books.
	 */
	Integer bookId = null;
	/**
	 * Rows asked for per page, and the page size the scroll listener compares the list length
	 * against.
	 */
	Integer countParePage = 10;
	/**
	 * Zero-based page index sent with each search; reset to 0 for a new search and raised by the
	 * scroll listener.
	 */
	Integer pageNumber = 0;

	public ListSearchHitsFragment()	{
		super();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_list_search_hits, container, false);
		sqliteRepository = new SQLiteRepository(getActivity().getApplicationContext());
				
		searchWord = (EditText) rootView.findViewById(R.id.searchword);
		noresults = (TextView) rootView.findViewById(R.id.noresults);
		searching = (TextView) rootView.findViewById(R.id.searching);
		booknamescope = (TextView) rootView.findViewById(R.id.booknamescope);
		quran = (ImageView) rootView.findViewById(R.id.quran);
		tafseerbooks = (ImageView) rootView.findViewById(R.id.tafseerbooks);
		
		// Unless the all-books scope is set, the scope is the book of the screen the search was
		// opened from, found by the current page's name; any other screen leaves bookId null.
		String mpage = MainActivity.getCurrentPage();
		if (! Settings.allSearchScope) {
			if (mpage.contains("PageFragment"))
				bookId = PageFragment.bookId;
			else if (mpage.contains("ListTOCFragment"))
				bookId = ListTOCFragment.bookId;
		}
		
		// Category 0 is the Quran and 1 the tafseer books; the label shows the Quran, the scoped
		// book's name, or all books.
		if (Settings.searchCategory == 0) {
			booknamescope.setText(R.string.quran);
			quran.setImageResource(R.drawable.radio_selected);
			tafseerbooks.setImageResource(R.drawable.radio);
		}
		else {
			quran.setImageResource(R.drawable.radio);
			tafseerbooks.setImageResource(R.drawable.radio_selected);
			if (bookId == null)
				booknamescope.setText(R.string.allbooks);
			else {
				HashMap<String, String> book = sqliteRepository.getBookInfo(bookId);
				booknamescope.setText(book.get("BookName"));
			}
		}
		quran.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Switching category empties the list, so hits of one category are not left under
				// the other.
				setListAdapter(null);
				tafseerbooks.setImageResource(R.drawable.radio);
				quran.setImageResource(R.drawable.radio_selected);
				Settings.searchCategory = 0;
				booknamescope.setText(R.string.quran);
			}
		});
		
		tafseerbooks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setListAdapter(null);
				quran.setImageResource(R.drawable.radio);
				tafseerbooks.setImageResource(R.drawable.radio_selected);
				Settings.searchCategory = 1;
				// Choosing the books category widens the scope to all books, dropping any book
				// taken from the calling screen.
				Settings.allSearchScope = true;
				bookId = null;
				if (bookId == null)
					booknamescope.setText(R.string.allbooks);
				else {
					HashMap<String, String> book = sqliteRepository.getBookInfo(bookId);
					booknamescope.setText(book.get("BookName"));
				}
			}
		});
		
		singleWordSearch = (ImageView) rootView.findViewById(R.id.singleWordSearch);
		// The three word-order toggles act as one radio group: each click selects its own image,
		// clears the other two and sets Settings.ordered to 0, 1 or 2. The listeners use views
		// found further down, which works because clicks only arrive after onCreateView has
		// returned.
		singleWordSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderedWordSearch.setImageResource(R.drawable.radio);
				notorderedsearch.setImageResource(R.drawable.radio);
				singleWordSearch.setImageResource(R.drawable.radio_selected);
				Settings.ordered = 0;
			}
		});
		
		orderedWordSearch = (ImageView) rootView.findViewById(R.id.orderedWordSearch);
		MainActivity.setMainTitle(getResources().getString(R.string.searchtitle), 1, 10);
		orderedWordSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderedWordSearch.setImageResource(R.drawable.radio_selected);
				notorderedsearch.setImageResource(R.drawable.radio);
				singleWordSearch.setImageResource(R.drawable.radio);
				Settings.ordered = 1;
			}
		});
		
		notorderedsearch = (ImageView) rootView.findViewById(R.id.notorderedsearch);
		notorderedsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderedWordSearch.setImageResource(R.drawable.radio);
				singleWordSearch.setImageResource(R.drawable.radio);
				notorderedsearch.setImageResource(R.drawable.radio_selected);
				Settings.ordered = 2;
			}
		});
		
		// Partial and exact matching form a second, two-way group that sets Settings.exactMatch.
		partialSearch = (ImageView) rootView.findViewById(R.id.partialsearch);
		partialSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				partialSearch.setImageResource(R.drawable.radio_selected);
				matchedSearch.setImageResource(R.drawable.radio);
				Settings.exactMatch = false;
			}
		});
		
		matchedSearch = (ImageView) rootView.findViewById(R.id.matchedSearch);
		matchedSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				partialSearch.setImageResource(R.drawable.radio);
				matchedSearch.setImageResource(R.drawable.radio_selected);
				Settings.exactMatch = true;
			}
		});
		
		searchWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A key's release is no second search: one press, one search.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
					return false;
				// Leading and then trailing whitespace is stripped, so "  mercy of  " is searched
				// as "mercy of".
				Settings.searchWord = searchWord.getText().toString().replaceAll("^\\s+", "");
				Settings.searchWord = Settings.searchWord.replaceAll("\\s+$", "");
				boolean handled = false;
				String mpage = MainActivity.getCurrentPage();
				// This local bookId serves only this first page and follows the calling screen;
				// later pages loaded on scroll use the bookId field.
				Integer bookId = null;
				if (mpage.contains("PageFragment"))
					bookId = PageFragment.bookId;
				else if (mpage.contains("ListTOCFragment"))
					bookId = ListTOCFragment.bookId;
				
				// Runs on every editor action, not just IME_ACTION_SEARCH. As with the search
				// button, a new search starts a fresh list at the first page.
				adapter = null;
				qAdapter = null;
				pageNumber = 0;
				setListAdapter(null);
				ListSearchHitsTask listSearchHitsTask = new ListSearchHitsTask(getActivity());
		    	listSearchHitsTask.execute(URLs.getSearchURL(Settings.searchWord, Settings.exactMatch, Settings.ordered, bookId, countParePage, pageNumber));
		    	searching.setVisibility(View.VISIBLE);
				
		        // The keyboard is hidden and the action reported as handled only for the search
		        // key; other actions still search but return false.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(searchWord.getWindowToken(), 0);
		            handled = true;
		        }
		        return handled;
			}
		});
		
		
		searchButton = (Button) rootView.findViewById(R.id.search);
		searchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The category toggles are detached while the search runs; the task's
				// onPostExecute attaches them again.
				quran.setOnClickListener(null);
				tafseerbooks.setOnClickListener(null);
				adapter = null;
				qAdapter = null;
				pageNumber = 0;
				setListAdapter(null);
				
				Settings.searchWord = searchWord.getText().toString().replaceAll("^\\s+", "");
				Settings.searchWord = Settings.searchWord.replaceAll("\\s+$", "");
				// An empty or whitespace-only entry shows a prompt and starts no task.
				if (Settings.searchWord.equals("")) {
					Toast.makeText(getActivity().getApplicationContext(),
							getResources().getString(R.string.enterSearchWord), Toast.LENGTH_SHORT)
							.show();
				} else {
					String mpage = MainActivity.getCurrentPage();
					// The scope is resolved again at search time, as in onCreateView, so it tracks
					// the current screen unless the all-books scope is set.
					if (! Settings.allSearchScope) {
						if (mpage.contains("PageFragment"))
							bookId = PageFragment.bookId;
						else if (mpage.contains("ListTOCFragment"))
							bookId = ListTOCFragment.bookId;
					}
	
					ListSearchHitsTask listSearchHitsTask = new ListSearchHitsTask(getActivity());
			    	listSearchHitsTask.execute(URLs.getSearchURL(Settings.searchWord, Settings.exactMatch, Settings.ordered, bookId, countParePage, pageNumber));
			    	searching.setVisibility(View.VISIBLE);
			    	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			    	imm.hideSoftInputFromWindow(searchWord.getWindowToken(), 0);
				}
			}
			
		});
		
		ImageView clear = (ImageView) rootView.findViewById(R.id.clear);
		clear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing empties the entry and the list but leaves the adapters and page number,
				// which the next search resets.
				searchWord.setText("");
				setListAdapter(null);
			}
		});
		
		context = getActivity();
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list view exists only after onCreateView, so the scroll listener is attached here.
		getListView().setOnScrollListener(
			    new AbsListView.OnScrollListener() {

			        public void onScrollStateChanged(AbsListView view, int scrollState) {}

			        public void onScroll(AbsListView view,
			                             int firstVisibleItem, int visibleItemCount,
			                             int totalItemCount) {

			        	// Load the next page of book results once the end of the list is reached, and
			        	// only when every page asked for so far came full (none in flight, none short)
			        	if (totalItemCount == (pageNumber + 1) * countParePage && (firstVisibleItem + visibleItemCount) == totalItemCount && Settings.searchCategory == 1) {
			        		// With 10 rows a page: once page 0 returns 10 rows and the 10th row
			        		// shows, pageNumber becomes 1 and page 1 is fetched; until it arrives
			        		// the total stays 10 while (1+1)*10 is 20, so no second request goes
			        		// out. A short page of 7 rows ends paging. Quran hits are never paged
			        		// here.
			        		pageNumber++;
			        		
			        		Activity activity = getActivity();
			        		ListSearchHitsTask listSearchHitsTask = new ListSearchHitsTask(activity);
					    	listSearchHitsTask.execute(URLs.getSearchURL(Settings.searchWord, Settings.exactMatch, Settings.ordered, bookId, countParePage, pageNumber));
	        				searching.setVisibility(View.VISIBLE);
			        	}
			        }
			    });
	}
	
	/**
	 * Opens a hit by setting PageFragment's static fields before replacing the current fragment
	 * with a new PageFragment; the transaction goes on the back stack, so Back returns to this
	 * list. It needs context to have been set by onCreateView, and it clears Settings.searchMode.
	 */
	public void showHit(int tocId, String tocTitle, String bookTitle, int bookId) {
		Fragment fragment = new PageFragment();
		PageFragment.tocId = tocId;
		PageFragment.tocTitle = tocTitle;
		PageFragment.bookTitle = bookTitle;
		PageFragment.bookId = bookId;
		Settings.searchMode = false;
		FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_place, fragment).addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Loads one page of hits for the current Settings and feeds it into the outer fragment's list,
	 * using that fragment's fields directly.
	 */
	public class ListSearchHitsTask extends DownloadWebPageTask {
		
		Context context;
		public ListSearchHitsTask(Context context) {
			super(context);
			this.context = context;
		}
		
		/**
		 * Any active network counts as connected; reaching the service is not tested.
		 */
		private boolean isNetworkConnected() {
		    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    return cm.getActiveNetworkInfo() != null;
		}
		
		@Override
		protected String doInBackground(String... urls) {
			// Offline, or in the Quran category, nothing is downloaded and an empty string is
			// returned; onPostExecute then takes a local SQLite branch instead.
			String response = "";
			if (isNetworkConnected() && Settings.searchCategory == 1)
				response = super.doInBackground(urls);
			return response;
		}
		
		@Override
		protected void onPostExecute(String response) {
			
			// The category toggles removed by the search button are installed again here, with the
			// same behaviour as in onCreateView.
			quran.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setListAdapter(null);
					tafseerbooks.setImageResource(R.drawable.radio);
					quran.setImageResource(R.drawable.radio_selected);
					Settings.searchCategory = 0;
					booknamescope.setText(R.string.quran);
				}
			});
			
			tafseerbooks.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setListAdapter(null);
					quran.setImageResource(R.drawable.radio);
					tafseerbooks.setImageResource(R.drawable.radio_selected);
					Settings.searchCategory = 1;
					Settings.allSearchScope = true;
					bookId = null;
					if (bookId == null)
						booknamescope.setText(R.string.allbooks);
					else {
						HashMap<String, String> book = sqliteRepository.getBookInfo(bookId);
						booknamescope.setText(book.get("BookName"));
					}
				}
			});

			// The branch is chosen again from the current network state and category: remote JSON
			// for books when connected, local book search when offline, and the local Quran search
			// otherwise.
			if (isNetworkConnected() && Settings.searchCategory == 1) {
				if (response != null) {
					try {
						// The reply is an object whose "data" field holds an array of hits; each
						// hit object becomes a map through toList and toMap. A malformed reply
						// only prints the stack trace and leaves the list as it was.
						JSONObject jsonObject = new JSONObject(response);
						List<Object> searchHites = toList(new JSONArray(jsonObject.getString("data")));
						if (adapter == null) {
							adapter = new ListSearchHitsAdapter(getActivity(), R.layout.search_hits_row, (ArrayList) searchHites, getFragmentManager());
							setListAdapter(adapter);
							// On the first page an empty result removes the adapter from the list
							// and shows the no-results text.
							if (pageNumber == 0 && searchHites.size() == 0) {
								setListAdapter(null);
								noresults.setVisibility(View.VISIBLE);
							} else noresults.setVisibility(View.GONE);
							
						} else adapter.addAll((ArrayList) searchHites);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (Settings.searchCategory == 1) {
				
				// Offline book search sends the same page size and page number to SQLite.
				ArrayList<HashMap<String, String>> searchHites =
						sqliteRepository.listSeachHits(Settings.searchWord, Settings.exactMatch, Settings.ordered, bookId, countParePage, pageNumber);
				if (adapter == null) {
					adapter = new ListSearchHitsAdapter(getActivity(), R.layout.search_hits_row, searchHites, getFragmentManager());
					setListAdapter(adapter);
					if (pageNumber == 0 && searchHites.size() == 0) {
						setListAdapter(null);
						noresults.setVisibility(View.VISIBLE);
					} else noresults.setVisibility(View.GONE);
				} else adapter.addAll(searchHites);
				
			} else {
				
				// The Quran search takes no book id.
				ArrayList<HashMap<String, String>> searchHites =
						sqliteRepository.listQuranSeachHits(Settings.searchWord, Settings.exactMatch, Settings.ordered, countParePage, pageNumber);
				if (qAdapter == null) {
					qAdapter = new ListQuranSearchHitsAdapter(getActivity(), R.layout.search_quran_hits_row, searchHites, getFragmentManager());
					setListAdapter(qAdapter);
					if (pageNumber == 0 && searchHites.size() == 0) {
						setListAdapter(null);
						noresults.setVisibility(View.VISIBLE);
					} else noresults.setVisibility(View.GONE);
				} else qAdapter.addAll(searchHites);
			}
			
			// The searching indicator is hidden on every path, including a failed parse.
			searching.setVisibility(View.GONE);
		}
		
		/**
		 * Returns an empty map for JSONObject.NULL, otherwise the converted object.
		 */
		public Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
		    Map<String, Object> retMap = new HashMap<>();

		    if(json != JSONObject.NULL) {
		        retMap = toMap(json);
		    }
		    return retMap;
		}
		
		/**
		 * Recursively turns a JSONObject into a HashMap, with nested objects as maps and nested
		 * arrays as lists; other values such as strings, numbers and JSONObject.NULL are stored as
		 * they are.
		 */
		public Map<String, Object> toMap(JSONObject object) throws JSONException {
		    Map<String, Object> map = new HashMap<>();

		    Iterator<String> keysItr = object.keys();
		    while(keysItr.hasNext()) {
		        String key = keysItr.next();
		        Object o = object.get(key);

		        if(o instanceof JSONArray) {
		            o = toList((JSONArray) o);
		        }

		        else if(o instanceof JSONObject) {
		            o = toMap((JSONObject) o);
		        }

		        map.put(key, o);
		    }
		    return map;
		}

		/**
		 * Array counterpart of toMap, keeping element order.
		 */
		public List<Object> toList(JSONArray array) throws JSONException {
		    List<Object> list = new ArrayList<>();
		    for(int i = 0; i < array.length(); i++) {
		        Object o = array.get(i);
		        if(o instanceof JSONArray) {
		            o = toList((JSONArray) o);
		        }

		        else if(o instanceof JSONObject) {
		            o = toMap((JSONObject) o);
		        }
		        list.add(o);
		    }
		    return list;
		}
	}
}
