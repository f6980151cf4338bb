/*
 * Runs a single-activity book reader whose screens are fragments swapped into one container, under
 * a title bar of icons that each screen shows or hides through a bit mask. onCreate loads display
 * settings from shared preferences into Settings, then opens either the last page read or the main
 * page. It also wires the icon click handlers and starts a background check for books on the
 * server that are missing locally. Fragments reach the title view, the icons, the menu flag and
 * the current page name through static fields, so setMainTitle and setCurrentPage work only after
 * onCreate has found the views and set Settings.myPreferences.
 */
package net.lornevia.tafseer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import net.lornevia.tafseer.database.SQLiteRepository;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends Activity {

	/**
	 * Holds a class name; when it contains "PageFragment", the book, table-of-contents entry and
	 * title are saved with it so onCreate can reopen that page.
	 */
	private static String CURRENT_PAGE;

	static Fragment  menuFragment;
	/**
	 * True while MenuFragment is added over the current screen; the back handlers and most icons
	 * do nothing while it is set.
	 */
	static boolean menuOpend = false;
	static ImageView book_list, back_icon, menu_icon, search_icon,newbook_icon,page_search_icon,subject_search_icon;
	static TextView mainTitle;
	static boolean isNewExist=false;
	ArrayList<HashMap<String, String>> mybookList = null;
	SQLiteRepository sqliteRepository;
	
	/**
	 * Saves the name under "CURRENT_PAGE" and, for page screens, PageFragment's static bookId,
	 * tocId and bookTitle, which onCreate reads back. Needs Settings.myPreferences set first.
	 */
	public  static void setCurrentPage(String currentPage) {
		CURRENT_PAGE = currentPage;
		Settings.myPreferences.edit().putString("CURRENT_PAGE", CURRENT_PAGE).apply();
		if(CURRENT_PAGE.contains("PageFragment")){
			Settings.myPreferences.edit().putInt("BOOK_ID", PageFragment.bookId).apply();
			Settings.myPreferences.edit().putInt("TOC_ID", PageFragment.tocId).apply();
			Settings.myPreferences.edit().putString("BOOK_TITLE", PageFragment.bookTitle).apply();
		}
	}
	public static String getCurrentPage() {
		return CURRENT_PAGE;
	}

	public static Fragment loadingFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Starts as this activity's class name, so the search icon's contains checks have a
		// non-null value before any fragment sets it.
		CURRENT_PAGE = this.getClass().getName();
		super.onCreate(savedInstanceState);
		new SQLiteRepository(this);
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must be assigned before the Settings reads below and before any call to setCurrentPage.
		Settings.myPreferences = getSharedPreferences("MyPreference", MODE_PRIVATE);
		boolean firstTeme = Settings.myPreferences.getBoolean("firstTime", true);
		if(firstTeme){

			// The flag is cleared before InfoActivity starts, so that screen appears on the first
			// launch only.
			Settings.myPreferences.edit().putBoolean("firstTime", false).apply();
			Intent intent = new Intent(this, InfoActivity.class);
			startActivity(intent);
		}
		// Each default applies when its key is absent, e.g. font size 12 on a white frame.
		Settings.setFontSize(Settings.myPreferences.getInt("fontSize", 12));
		Settings.setBackgroundColor(Settings.myPreferences.getString("backgroundColor", "#ffffff"));
		Settings.setRgbbackgroundColor(Settings.myPreferences.getString("rgbbackgroundColor", "rgb(255, 255, 255)"));
		Settings.setBackgroundColorInt(Settings.myPreferences.getInt("backgroundColorInt", R.drawable.frame_white));
		Settings.setNightlyReading(Settings.myPreferences.getBoolean("nightlyReading", false));
		Settings.setLastPage(Settings.myPreferences.getBoolean("lastPage", false));
		
		Settings.setFontFamily(Settings.myPreferences.getString("fontFamily", "Hacen"));
		Settings.setFontFile(Settings.myPreferences.getString("fontFile", "Hacen Liner Print-out_0.ttf"));
		
		
		loadingFragment =  new LoadingFragment();
		  
		Context context = this.getApplication().getApplicationContext();
		SharedPreferences prefs = context
				.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
		String currentPage = prefs.getString("CURRENT_PAGE", null);
		// Reopens the saved page only when the last-page setting is on; PageFragment's statics are
		// filled from the saved values, or 0 and "" if missing, before the fragment is committed.
		if(Settings.isLastPage() && currentPage != null && currentPage.contains("PageFragment")){
			Fragment fr = new PageFragment();
			PageFragment.subjectIdHL = null;
			PageFragment.bookId = Settings.myPreferences.getInt("BOOK_ID", 0);
			PageFragment.tocId = Settings.myPreferences.getInt("TOC_ID", 0);
			PageFragment.bookTitle = Settings.myPreferences.getString("BOOK_TITLE", "");
			selectFrag(fr,true,"PageFragment");
		}
		else{
			Fragment fr=new FragmentOne();
			selectFrag(fr,true,"MainPage");
		}
		
		mainTitle = (TextView) findViewById(R.id.maintitle);
		newbook_icon = (ImageView) findViewById(R.id.newbook_icon);
		
		// Opens the book list with only the new-books view selected.
		newbook_icon.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				ListNewBooksFragment fr=new ListNewBooksFragment();
				 fr.viewimportedbooks=false;
				 fr.viewnotimportedbooks=false;
				 fr.viewnewbooks=true;
				selectFrag(fr,true,"ListNewBooksFragment");
			}
					
				
		});
		
		
		back_icon = (ImageView) findViewById(R.id.back_icon);
		
		back_icon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (menuOpend) return;
				
				// Pops only while more than one entry remains, so the first screen is never
				// removed by this icon.
				if(getFragmentManager().getBackStackEntryCount() > 1)
					getFragmentManager().popBackStackImmediate();
				
				if(getFragmentManager().getBackStackEntryCount() > 0
						&& getFragmentManager().getBackStackEntryAt(
								getFragmentManager().getBackStackEntryCount() - 1)
								.getName().equals("MainPage")){
						// 93 = 64+16+8+4+1 shows book list, search, menu and subject search, and
						// hides back and page search.
						setMainTitle("",1,93);	
						}
			}
		});

		book_list = (ImageView) findViewById(R.id.book_list);
		book_list.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuOpend) return;
				Fragment fr=new ListBooksFragment();
				selectFrag(fr,true,"ListBooksFragment");
				
			}
		});
		
		menu_icon = (ImageView) findViewById(R.id.menu_icon);
		menu_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening adds the menu on top without a back stack entry; closing removes that
				// same instance, held in the static menuFragment.
				if (!menuOpend) {
					menuFragment = new  MenuFragment();
					FragmentManager fragMgr = getFragmentManager();
					FragmentTransaction ft = fragMgr.beginTransaction();
					ft.add(R.id.fragment_place, menuFragment);
					ft.commit();
					menuOpend = true;}
				else {
					FragmentManager fragMgr = getFragmentManager();
					FragmentTransaction ft = fragMgr.beginTransaction();
					ft.remove(menuFragment).commit();
					menuOpend = false;
					
				}
			}
		});
		
		page_search_icon = (ImageView) findViewById(R.id.page_search_icon);
		
		subject_search_icon = (ImageView) findViewById(R.id.subject_search_icon);
		subject_search_icon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				
				// Subject search always covers all books; getClass() here is the anonymous
				// listener's class, whose name contains neither "PageFragment" nor
				// "ListTOCFragment".
				Settings.allSearchScope = true;
				MainActivity.setCurrentPage(getClass().getName());
				FragmentManager fragMgr = getFragmentManager();
				FragmentTransaction ft = fragMgr.beginTransaction();
				Fragment fr=new ListSubjectFragment();
				ft.replace(R.id.fragment_place, fr)
				.addToBackStack("ListSubjectFragment")
				.commit();
				
			}
		});
		
		
		
		search_icon = (ImageView) findViewById(R.id.search_icon);
		search_icon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (menuOpend){return;}
			
			
					// On the table of contents or a page, search covers the current book only;
					// elsewhere it covers all books.
					if(CURRENT_PAGE.contains("ListTOCFragment")|| CURRENT_PAGE.contains("PageFragment")){
						Settings.allSearchScope = false;}
					else {
						Settings.allSearchScope = true;
					}
				
				Fragment fr=new ListSearchHitsFragment();
				Settings.searchCategory = 1;
				selectFrag(fr,true,"ListSearchHitsFragment");
				
			}
		});
		
		setMainTitle("",1,93);
		// Started after the views are found, since onPostExecute changes newbook_icon.
		new CheckNewBooksTask(this).execute(URLs.listBooksURL);
		}
	
	/**
	 * With bNew the fragment replaces the screen and is pushed under backName. Otherwise a closed
	 * menu state adds fr on top and marks the menu open, and an open one removes menuFragment, not
	 * fr.
	 */
	public void selectFrag(Fragment fr, boolean bNew, String backName){
		FragmentManager fragMgr = getFragmentManager();
		FragmentTransaction ft = fragMgr.beginTransaction();
		if(bNew){
			 // The open menu closes in a transaction of its own, so that popping this entry
			 // doesn't bring it back.
			 if(menuOpend){
				 fragMgr.beginTransaction().remove(menuFragment).commit();
				 menuOpend=false;
			 }
				ft.replace(R.id.fragment_place, fr);
				ft.addToBackStack(backName);
				ft.commit();
		}
		else if (!menuOpend) {
			ft.add(R.id.fragment_place, fr);
			// An empty backName adds the fragment without a back stack entry.
			if(!backName.equals(""))ft.addToBackStack(backName);
			ft.commit();
			menuOpend=true;
		}
		else
		{
			ft.remove(menuFragment);
			ft.commit();
		    menuOpend=false;
			}
		}
	// icons is a bit mask: 1 book list, 2 back, 4 search, 8 menu, 32 page search, 64 subject search
	public static void setMainTitle(String title,int lines, int icons){
		
		mainTitle.setText(title);
		mainTitle.setMaxLines(lines);
		mainTitle.setLines(lines);
		if(lines == 1)
			mainTitle.setSingleLine(true);
		else mainTitle.setSingleLine(false);
		if((icons & 1) > 0) book_list.setVisibility(View.VISIBLE);
		else book_list.setVisibility(View.GONE);
		if((icons & 2) > 0) back_icon.setVisibility(View.VISIBLE);
		else back_icon.setVisibility(View.GONE);
		if((icons & 4) > 0) search_icon.setVisibility(View.VISIBLE);
		else search_icon.setVisibility(View.GONE);
		if((icons & 8) > 0) menu_icon.setVisibility(View.VISIBLE);
		else menu_icon.setVisibility(View.GONE);
		
		if((icons & 32) > 0) page_search_icon.setVisibility(View.VISIBLE);
		else page_search_icon.setVisibility(View.GONE);
		
		if((icons & 64) > 0) subject_search_icon.setVisibility(View.VISIBLE);
		else subject_search_icon.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {

		if (menuOpend) return;
		
		// When the top entry is named "loadingFragment", the loading screen is asked to confirm
		// instead of popping; the null check covers entries pushed without a name.
		if(getFragmentManager().getBackStackEntryAt(
				getFragmentManager().getBackStackEntryCount() - 1).getName() != null
				&&getFragmentManager().getBackStackEntryAt(
						getFragmentManager().getBackStackEntryCount() - 1)
						.getName().equals("loadingFragment")){
			((LoadingFragment)loadingFragment).showConfirmation();

		}
		else
		{
			// With one entry left nothing is popped, so back keeps the first screen.
			if(getFragmentManager().getBackStackEntryCount() > 1)
				getFragmentManager().popBackStackImmediate();
			
			if(getFragmentManager().getBackStackEntryCount() > 0
					&& getFragmentManager().getBackStackEntryAt(
							getFragmentManager().getBackStackEntryCount() - 1)
							.getName().equals("MainPage"))
				setMainTitle("",1,93);
		}
	}
	
	/**
	 * urls[0] is the URL. The result is the whole response body, or "" when the request fails.
	 */
	public class CheckNewBooksTask extends AsyncTask<String, Void, String> {

		/**
		 * Used in onPostExecute to open the local book repository.
		 */
		Context context;
		public CheckNewBooksTask(Context context){
			this.context = context;
		}

		@Override
		protected String doInBackground(String... urls) {
			String result = "";
			
			DefaultHttpClient httpclient = new DefaultHttpClient();
			try {
				
				// URLs.server turns the given path into the full request address.
				URI url = new URI(URLs.server(urls[0]));
				HttpPost req = new HttpPost(url);
				try {
					
					HttpResponse rp = httpclient.execute(req);

					InputStream content = rp.getEntity().getContent();
					BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
					String s = "";
					// Lines are joined without separators, so "{\"a\"" and ":1}" give "{\"a\":1}",
					// which still parses as JSON.
					while ((s = buffer.readLine()) != null) {

						result += s;
					}

				} 
				catch (Exception e) {
					// A failed request leaves result as whatever was read so far, often "".
					e.printStackTrace();
				}

			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			// Reached after both success and caught failures, so the connection manager is shut
			// down either way.
			httpclient.getConnectionManager().shutdown();
			
			// Em dashes become plain hyphens before parsing.
			return result.replace("\u2014", "-");
		}
		@Override
		protected void onPostExecute(String result) {
			// doInBackground never returns null; an empty or broken body fails in the JSONObject
			// constructor and leaves the icon as it was.
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					// The "data" field holds a JSON array as a string, so it is parsed a second
					// time.
					JSONArray bookarray = new JSONArray((String) obj.get("data"));
				sqliteRepository = new SQLiteRepository(context);
				mybookList = sqliteRepository.listAllBookId();
				// True when some server bookId matches no local BookID.
				boolean newBooksExist=false;
				// Compares each server "bookId" string with every local "BookID"; server ids 1,2,3
				// against local 1,2 leave 3 unmatched and show the icon.
				for(int i=0;i<bookarray.length();i++){
					boolean found=false;
					for(int j=0;j<mybookList.size();j++){
						
						if(mybookList.get(j).get("BookID").equals(((JSONObject) bookarray.get(i)).getString("bookId"))){
						found=true;
						break;
						}
						
					}
					if(!found) newBooksExist=true;
				}
				// Kept in a static so that other code can read the result after this task has
				// finished.
				isNewExist=newBooksExist;
                if(isNewExist)
                	newbook_icon.setVisibility(View.VISIBLE);
                else
                	newbook_icon.setVisibility(View.GONE);
				}
				catch (JSONException e) {
					e.printStackTrace();
					
				}
					}
		

	}


	
}
}
