/*
 * Builds each row of a list of book search hits and opens the page that holds a hit when its row
 * is tapped. If the item has "hittitle", the row shows that title and shades the part marked by
 * <HIT> and </HIT>. Otherwise it cuts short snippets around each search word from the HTML in
 * "TextData2" and shades the words in them. A second line shows "BookName" and "MyText". A tap
 * fills static PageFragment fields and the Settings search state, then swaps PageFragment into
 * R.id.fragment_place and adds it to the back stack.
 */
package net.lornevia.tafseer.adapter;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.lornevia.tafseer.PageFragment;
import net.lornevia.tafseer.R;
import net.lornevia.tafseer.Settings;

import org.jsoup.Jsoup;

public class ListSearchHitsAdapter extends ArrayAdapter<ArrayList> {

	ArrayList<HashMap<String, String>> items;
	HashMap<String,String> searchhit = null;
	/**
	 * Maps each cell to its current position, so the tap handler can find the item.
	 */
	HashMap<View, Integer> viewHashMap = new HashMap<View, Integer>();
	private Context context;
	FragmentManager fragmentManager;

	public ListSearchHitsAdapter(Context context, int textViewResourceId,
			ArrayList items, FragmentManager fragmentManager) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.context = context;
		this.fragmentManager = fragmentManager;
		
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.search_hits_row, null);
		}
		searchhit =  items.get(position);

		TextView hitsbrif = (TextView) v.findViewById(R.id.hitsbrif);
	
		String data, displayData = "";
		String rawdata;
		String[] searchWords;
		int range, i, start, end;
		
		if (Settings.ordered == 0) {
			searchWords = Settings.searchWord.split("@#$");
		} else {
			searchWords = Settings.searchWord.split(" ");
		}
		
		try {
					if(searchhit.get("hittitle") == null) {
						rawdata = html2text(searchhit.get("TextData2")) ;
					
					if (Settings.exactMatch == true) {
						rawdata += ' ';
					}
					
					for (i = 0; i < searchWords.length; i++) {
						// The 30 characters are shared among the words. With two words, range is
						// 15, so each snippet spans up to 15 characters on each side of its hit.
						range = 30 / searchWords.length;
						String sword = searchWords[i];
						
						if (Settings.exactMatch) {
							sword = ' ' + sword + ' ';
						}
						
						// The test is > 0, so a word at index 0 of the text adds no snippet.
						if (rawdata.indexOf(sword) > 0) {
							start = ((rawdata.indexOf(sword) - range) > 0) ? rawdata
									.indexOf(sword) - range : 0;
							end = ((rawdata.indexOf(sword) + range) > rawdata.length()) ? rawdata
									.length() : rawdata.indexOf(sword) + range;

							// A hit at index 50 with range 30 takes characters 20 to 80. If that
							// window holds no space, indexOf returns -1, substring throws, and the
							// catch below shows no snippet.
							data = rawdata.substring(start, end);

							// Cut the snippet down to whole words
							data = data.substring(data.indexOf(" "), data.lastIndexOf(" "));

							displayData += ".. " + data + " ..";
						}
					}

					SpannableString str = new SpannableString(displayData.replaceAll("<HIT>", "").replaceAll("</HIT>", ""));

					for (i = 0; i < searchWords.length; i++) {
						String sword = searchWords[i];
						
						if (Settings.exactMatch) {
							sword = ' ' + sword + ' ';
						}
						
						// displayData starts with ".. " whenever it holds a snippet, so any hit
						// lies past index 0 and passes this test. Only the first occurrence of
						// each word is shaded.
						if (displayData.indexOf(sword) > 0) {
							str.setSpan(new BackgroundColorSpan(0xffff9575), displayData
									.indexOf(sword), displayData
									.indexOf(sword)
									+ sword.length(), 0);
						}
					}

					hitsbrif.setText(str);
					
					} 
					else {
						String displayText = searchhit.get("hittitle");
						SpannableString str = new SpannableString(displayText.replaceAll("<HIT>", "").replaceAll("</HIT>", ""));
						if(displayText.indexOf("<HIT>") != -1) {
							// The end subtracts the 5 characters of "<HIT>", which is removed from
							// the shown string. For "ab<HIT>cd</HIT>", start is 2 and end is 9 - 5
							// = 4, which shades "cd" in "abcd". This works only for a single tag
							// pair.
							str.setSpan(new BackgroundColorSpan(0xffff9575), displayText.indexOf("<HIT>") , displayText.indexOf("</HIT>") - 5, 0);
						}

						hitsbrif.setText(str);						
			
					}

		} catch (Exception e) {
			// A snippet that cannot be built shows none, rather than a recycled row's old one
			hitsbrif.setText("");
		}
		
		
		TextView toctitle = (TextView) v.findViewById(R.id.toctitle);
		// A missing "MyText", or the literal string "null", shows as empty. A missing "BookName"
		// still leaves the " - " separator.
		toctitle.setText(((searchhit.get("BookName") != null)? searchhit.get("BookName") : "") + " - " + ((searchhit.get("MyText") != null && !(searchhit.get("MyText").toString()).equals("null"))? searchhit.get("MyText"): ""));

		LinearLayout searchhitscell = (LinearLayout) v.findViewById(R.id.searchhitscell);
		viewHashMap.put(searchhitscell, position);
		searchhitscell.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			 
				Fragment fragment = new PageFragment();
				// Clearing subjectIdHL stops a value left by an earlier subject-hit tap from being
				// carried into this page.
				PageFragment.subjectIdHL = null;
				PageFragment.bookTitle = items.get(viewHashMap.get(v)).get("BookName");
				PageFragment.tocId = new Integer(items.get(viewHashMap.get(v)).get("IDFrom"));
				PageFragment.tocTitle = items.get(viewHashMap.get(v)).get("MyText");
				PageFragment.bookId = new Integer(items.get(viewHashMap.get(v)).get("BookID"));
				Settings.searchMode = true;
				Settings.searchSubjectMode = false;
				Settings.searchIndex = viewHashMap.get(v);
				// Stores the whole hit list, not a copy, together with the tapped position in
				// static Settings fields.
				Settings.searchHist = items; 
				
		 	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		 	    fragmentTransaction.replace(R.id.fragment_place, fragment).addToBackStack("PageFragment");
		 	    fragmentTransaction.commit(); 
			}
		});
		
		return v;
}	
	
	  public static String html2text(String html) {
		    return Jsoup.parse(html).text();
		  }
	
}
