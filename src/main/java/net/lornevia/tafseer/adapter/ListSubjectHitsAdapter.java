/*
 * Builds each row of a list of passages that discuss a subject, and opens the page holding a
 * passage when its row is tapped. Each row shows a heading of "BookName", with the localized sura
 * label and "SuraName" added when "SuraName" is present, and the passage text from "MyText". A tap
 * opens PageFragment at the item's "ParagraphID" and passes the book, the title and the subject's
 * "LinkID" through static fields. It also puts Settings into subject-search mode, then replaces
 * the fragment in R.id.fragment_place and adds it to the back stack.
 */
package net.lornevia.tafseer.adapter;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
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

public class ListSubjectHitsAdapter extends ArrayAdapter<ArrayList> {

	ArrayList<HashMap<String, String>> items;
	String bookName;
	HashMap<String,String> toc = null;
	/**
	 * Maps each cell straight to its item map, so the tap handler reads the data without a
	 * position lookup. A recycled cell is put again with its new item.
	 */
	HashMap<View, HashMap<String,String>> viewHashMap = new HashMap<View, HashMap<String,String>>();
	private Context context;
	FragmentManager fragmentManager;

	public ListSubjectHitsAdapter(Context context, int textViewResourceId,
			ArrayList items, FragmentManager fragmentManager, String bookName) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.context = context;
		this.fragmentManager = fragmentManager;
		this.bookName = bookName;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.subject_hits_row, null);
		}
		toc = items.get(position);
		TextView toctitle = (TextView) v.findViewById(R.id.toctitle);
		// When "SuraName" is missing, the heading is the book name alone.
		if (toc.get("SuraName") != null) {
			toctitle.setText(toc.get("BookName") + " - " + context.getResources().getString(R.string.sora) + " " + toc.get("SuraName"));
		} else {
			toctitle.setText(toc.get("BookName"));
		}
		TextView hittext = (TextView) v.findViewById(R.id.hittext);
		hittext.setText(toc.get("MyText"));

		final LinearLayout toccell = (LinearLayout) v.findViewById(R.id.toccell);
		viewHashMap.put(toccell, items.get(position));
		toccell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		 	    // These PageFragment fields are static, so they are shared by all instances.
		 	    // "ParagraphID", "BookID" and "LinkID" must be integer strings, or the click throws.
		 	    Fragment fragment = new PageFragment();
		 	    PageFragment.tocId = new Integer(viewHashMap.get(v).get("ParagraphID"));
		 	    PageFragment.tocTitle = viewHashMap.get(v).get("MyText");
		 	    PageFragment.bookTitle = viewHashMap.get(v).get("BookName");
		 	    PageFragment.bookId = new Integer(viewHashMap.get(v).get("BookID"));
		 	    PageFragment.subjectIdHL = new Integer(viewHashMap.get(v).get("LinkID"));
		 	    Settings.searchMode = false;
		 	    Settings.searchSubjectMode = true;
		 	    
		 	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		 	    fragmentTransaction.replace(R.id.fragment_place, fragment).addToBackStack("PageFragment");
		 	    fragmentTransaction.commit();
			}
		});

		return v;
	}
}
