/*
 * Builds each row of a list of Quran search hits and opens the commentary screen for a row's aya
 * when it is tapped. Each row shows a heading with the sura name, the sura number and the aya
 * number, then the aya text with each search word shaded. getView reads the query and the match
 * mode from static Settings fields, so these must be set before the list is drawn. Each item map
 * supplies "SuraName", "Sura", "Aya" and "TXT2"; "TXT2" holds HTML, which html2text turns into
 * plain text.
 */
package net.lornevia.tafseer.adapter;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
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

import net.lornevia.tafseer.ListAyaTafaseerActivity;
import net.lornevia.tafseer.R;
import net.lornevia.tafseer.Settings;

import org.jsoup.Jsoup;

public class ListQuranSearchHitsAdapter extends ArrayAdapter<ArrayList> {

	ArrayList<HashMap<String, String>> items;
	HashMap<String,String> searchhit = null;
	/**
	 * Maps each row's clickable cell to the position it last showed. A recycled cell is put again
	 * with its new position, so a click always reads the item now shown in that cell.
	 */
	HashMap<View, Integer> viewHashMap = new HashMap<View, Integer>();
	private Context context;
	FragmentManager fragmentManager;

	public ListQuranSearchHitsAdapter(Context context, int textViewResourceId,
			ArrayList items, FragmentManager fragmentManager) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.context = context;
		this.fragmentManager = fragmentManager;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.search_quran_hits_row, null);
		}
		// searchhit is shared by all rows and holds only the item of the row drawn last.
		searchhit =  items.get(position);
		TextView suratname = (TextView) v.findViewById(R.id.ayasuratext);
		suratname.setText(searchhit.get("SuraName") +" (" +searchhit.get("Sura")  +  ") " + 
				context.getResources().getString(R.string.ayanumber) + "(" +searchhit.get("Aya")+ ")" );
		
		TextView hitsbrif = (TextView) v.findViewById(R.id.hitsbrif);
		
		String rawdata = html2text(searchhit.get("TXT2")) ;
		if (Settings.exactMatch) {
			// In exact mode the trailing space lets a space-wrapped word also match at the end of
			// the text: "... word" becomes "... word ", which contains " word ".
			rawdata += ' ';
		}
		String data, displayData = "";

		String[] searchWords ;
		
		// With ordered set to 0 the query is split on the "@#$" pattern; any other value searches
		// each space-separated word on its own.
		if (Settings.ordered == 0) {
			searchWords = Settings.searchWord.split("@#$");
		} else {
			searchWords = Settings.searchWord.split(" ");
		}

		int range, start, end;

		for (int i = 0; i < searchWords.length; i++) {
			range = 100 / searchWords.length;
			String sword = searchWords[i];
			String sword1 = "";
			
			// In exact mode sword must have a space on both sides. sword1 keeps only the trailing
			// space, so it can test for a word at the very start of the text, where no space comes
			// before it.
			if (Settings.exactMatch) {
				sword1 = sword + ' ';
				sword = ' ' + sword + ' ';
			} 
			
			// An exact hit at index 0 is left to the startsWith branch below, as the space-wrapped
			// word cannot start the text. Each matching word appends the whole aya again, so two
			// matching words give the text twice.
			if (rawdata.indexOf(sword) >= 0) {
				start = ((rawdata.indexOf(sword) - range) > 0) ? rawdata
						.indexOf(sword) - range : 0;
				end = ((rawdata.indexOf(sword) + range) > rawdata.length()) ? rawdata
						.length() : rawdata.indexOf(sword) + range;

				// The whole aya text is shown, not only the part around the hit
				data = rawdata;
				displayData += ".. " + data + " ..";
			} else if (Settings.exactMatch) {
				if (rawdata.startsWith(sword1)) {
					start = 0;
					end = rawdata.length();

					data = rawdata.substring(start, end);
					displayData += data + " ..";					
				}
			}
		}

		// The spans below take their offsets from displayData, so they land on the text that is
		// shown.
		SpannableString str = new SpannableString(displayData);
		
		for (int i = 0; i < searchWords.length; i++) {
			String sword = searchWords[i];
			String sword1 = "";	
			
			if (Settings.exactMatch) {
				sword1 = sword + ' ';
				sword = ' ' + sword + ' ';
			} 
			
			// Each search word gets one span, over its first occurrence in displayData.
			if (rawdata.indexOf(sword) >= 0 && displayData.indexOf(sword) != -1) {
				str.setSpan(new BackgroundColorSpan(0xffff9575), displayData.indexOf(sword), displayData.indexOf(sword) + sword.length(), 0);
			} else if (Settings.exactMatch) {
				if(rawdata.startsWith(sword1)) {
					str.setSpan(new BackgroundColorSpan(0xffff9575), displayData.indexOf(sword1), displayData.indexOf(sword1) + sword1.length(), 0);
				}
			}
		}
		hitsbrif.setText(str);
		
		LinearLayout searchhitscell = (LinearLayout) v.findViewById(R.id.searchhitscell);
		viewHashMap.put(searchhitscell, position);
		searchhitscell.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent(context,ListAyaTafaseerActivity.class);
				// The position comes from the tapped cell through viewHashMap, not from the
				// captured position. "Sura" and "Aya" must be integer strings, or the click throws
				// NumberFormatException.
				intent.putExtra("sura", new Integer(items.get(viewHashMap.get(v)).get("Sura")));
				intent.putExtra("aya", new Integer(items.get(viewHashMap.get(v)).get("Aya")));
		        context.startActivity(intent);
			}
		});
		
		return v;
}	
	
	  /**
	   * Jsoup parses the HTML and returns its visible text with tags removed and entities decoded,
	   * so every index in getView refers to plain text.
	   */
	  public static String html2text(String html) {
		    return Jsoup.parse(html).text();
		  }
}
