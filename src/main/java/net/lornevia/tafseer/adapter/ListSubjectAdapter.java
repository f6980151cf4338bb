/*
 * Builds each row of a subject tree and shades the search words in each subject's "Title". Tapping
 * a row whose "ChildsIDs" is "0" opens ListSubjectHitsFragment for that subject's "LinkID" and
 * "ID". Any other value opens ListSubjectFragment with this subject as its parent, one level
 * further down the tree. An icon, shown only when "HitsCount" is not "0", always opens the hits
 * list. Each path sets fields on the target and the Settings flags before it replaces the fragment
 * in R.id.fragment_place and adds it to the back stack.
 */
package net.lornevia.tafseer.adapter;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.lornevia.tafseer.ListSubjectFragment;
import net.lornevia.tafseer.ListSubjectHitsFragment;
import net.lornevia.tafseer.R;
import net.lornevia.tafseer.Settings;

import org.jsoup.Jsoup;

public class ListSubjectAdapter extends ArrayAdapter<ArrayList> {

	ArrayList<HashMap<String, String>> items;
	HashMap<String,String> searchhit = null;
	HashMap<View, Integer> viewHashMap = new HashMap<View, Integer>();
	private Context context;
	FragmentManager fragmentManager;

	public ListSubjectAdapter(Context context, int textViewResourceId,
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
			v = vi.inflate(R.layout.subject_row, null);
		}
		searchhit =  items.get(position);

		TextView hitsbrif = (TextView) v.findViewById(R.id.hitsbrif);
		
		String rawdata = html2text(searchhit.get("Title")) ;
		if (Settings.exactMatch) {
			rawdata += ' ';
		}

		String[] searchWords;
		
		if (Settings.ordered == 0) {
			searchWords = Settings.searchWord.split("@#$");
		} else {
			searchWords = Settings.searchWord.split(" ");
		}
		
		int range;

		for (int i = 0; i < searchWords.length; i++) {
			range = 30 / searchWords.length;
			String sword = searchWords[i];
			if (Settings.exactMatch) {
				sword = ' ' + sword + ' ';
			}
			
			if (rawdata.indexOf(sword) > 0) {
			}
		}

		// Trimming removes the trailing space added for exact mode, so a word at the end of the
		// title has no space after it. The next loop handles that case.
		rawdata = rawdata.trim();
		SpannableString str = new SpannableString(rawdata);

		for (int i = 0; i < searchWords.length; i++) {
			String sword = searchWords[i];
			// In exact mode a word at the very start or end of the trimmed title is matched bare,
			// since a space lies on one side only. Elsewhere the word must be space-wrapped. With
			// title "a b c" and word "c", endsWith holds, so "c" is found at index 4.
			if (Settings.exactMatch) {
				if (!rawdata.endsWith(sword) && !rawdata.startsWith(sword)) {
					sword = ' ' + sword + ' ';
				}
			}
			// Each word gets one span, over its first occurrence in the title.
			if (rawdata.indexOf(sword) >= 0) {
				str.setSpan(new BackgroundColorSpan(0xffff9575), rawdata
						.indexOf(sword), rawdata
						.indexOf(sword)
						+ sword.length(), 0);
			}
		}
		hitsbrif.setText(str);
		
		LinearLayout searchhitscell = (LinearLayout) v.findViewById(R.id.searchhitscell);
		// Only the cell is put in viewHashMap. The icon handler looks up the position through the
		// icon's parent, so the icon must be a direct child of searchhitscell.
		viewHashMap.put(searchhitscell, position);
		searchhitscell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (items.get(viewHashMap.get(v)).get("ChildsIDs").equals("0")) {
					Fragment fragment = new ListSubjectHitsFragment();		
					ListSubjectHitsFragment.linkId = new Integer(items.get(viewHashMap.get(v)).get("LinkID"));
					ListSubjectHitsFragment.subjectId = new Integer(items.get(viewHashMap.get(v)).get("ID"));
					Settings.searchMode = false;
					Settings.searchSubjectMode = true;

					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.fragment_place, fragment).addToBackStack("ListSubjectHitsFragment");
					fragmentTransaction.commit();
				} else {
					ListSubjectFragment fragment = new ListSubjectFragment();
					// parentId is set on the new fragment instance, whereas
					// ListSubjectHitsFragment takes its ids through static fields.
					fragment.parentId = new Integer(items.get(viewHashMap.get(v)).get("ID"));
					// searchSubjectMode is left as it was on this path.
					Settings.searchMode = false;

					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.fragment_place, fragment).addToBackStack("ListSubjectFragmentX");
					fragmentTransaction.commit();
				}
			}
		});
		
		ImageView subjecthits = (ImageView) searchhitscell.findViewById(R.id.subjecthits);
		subjecthits.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				Fragment fragment = new ListSubjectHitsFragment();		
				// v is the icon, so its parent cell is the key used to find the item's position.
				ListSubjectHitsFragment.linkId = new Integer(items.get(viewHashMap.get(v.getParent())).get("LinkID"));
				ListSubjectHitsFragment.subjectId = new Integer(items.get(viewHashMap.get(v.getParent())).get("ID"));
				Settings.searchMode = false;
				Settings.searchSubjectMode = true;

				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.fragment_place, fragment).addToBackStack("ListSubjectHitsFragment");
				fragmentTransaction.commit();
				
			}}
		);
		// This lookup uses the row view v. It finds an entry only when searchhitscell is the row's
		// root view, because only cells are put in viewHashMap.
		if (!items.get(viewHashMap.get(v)).get("HitsCount").equals("0")) {
			subjecthits.setVisibility(View.VISIBLE);
		} else {
			subjecthits.setVisibility(View.GONE);
		}

		// The drag and hover listeners return false, so those events count as not handled.
		searchhitscell.setOnDragListener(new View.OnDragListener() {

		    @Override
		    public boolean onDrag(View v, DragEvent event) {
                return false;
		    }
		});
		searchhitscell.setOnHoverListener(new View.OnHoverListener() {
			
			@Override
			public boolean onHover(View v, MotionEvent event) {
				return false;
			}
		});
		
		return v;
}	
	
	  public static String html2text(String html) {
		    return Jsoup.parse(html).text();
		  }
	
}
