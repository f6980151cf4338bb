/*
 * Binds a list of string-keyed row maps to aya_tafaseer_row views, showing a 1-based row number
 * and the row's BookName value. Each row's clickable cell is recorded in viewHashMap against its
 * row map. The click handler can then look up IDFrom, MyText, BookName and BookID for whichever
 * cell was clicked, pass them to showHit on a new ListSearchHitsFragment, and finish the host
 * activity.
 */
package net.lornevia.tafseer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.lornevia.tafseer.ListSearchHitsFragment;
import net.lornevia.tafseer.R;
import net.lornevia.tafseer.database.SQLiteRepository;

public class ListAyaTafaseerAdapter extends ArrayAdapter<ArrayList>{
	
    private Context context;
    Activity activity;
    ArrayList<HashMap<String, String>> items;
    /**
     * Overwritten on every getView call, so it holds only the row most recently bound.
     */
    HashMap<String, String> book = null;
    String searchWord; 	
	SQLiteRepository sqliteRepository;
	/**
	 * Recycled row views reuse the same cell, so each put replaces that cell's earlier entry and
	 * the map keeps the row the cell last displayed.
	 */
	HashMap<View,HashMap<String, String>> viewHashMap = new HashMap<View,HashMap<String, String>>();
	Integer searchScope;
	FragmentManager fragmentManager;
	View selectedView = null;

	public ListAyaTafaseerAdapter(Context context, int textViewResourceId, ArrayList objects, Activity activity) {
		super(context, textViewResourceId, objects);
		items = objects;
		this.context = context;
		this.activity = activity;
		sqliteRepository = new SQLiteRepository(context);
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().
            					getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            v = vi.inflate(R.layout.aya_tafaseer_row, null);
       }

       book = items.get(position);
       TextView bookNumber = (TextView)v.findViewById(R.id.booknumber);
       // Positions are zero-based, so position 0 shows "1".
       bookNumber.setText(new StringBuilder().append(position+1).toString());
       
       TextView bookName = (TextView)v.findViewById(R.id.bookname);
       bookName.setText(book.get("BookName"));
       LinearLayout bookcell = (LinearLayout)v.findViewById(R.id.bookcell);
       // the clicked cell looks up its row data here
       viewHashMap.put( bookcell, items.get(position) );
       bookcell.setOnClickListener(new View.OnClickListener()
   	   {
   		    @Override
   			public void onClick(View v) {
   			  ListSearchHitsFragment listSearchHitsFragment = new ListSearchHitsFragment();
   			  // new Integer parses the stored decimal strings; a non-numeric IDFrom or BookID
   			  // throws NumberFormatException before showHit runs.
   			  listSearchHitsFragment.showHit(new Integer(viewHashMap.get(v).get("IDFrom")), 
   					  				 viewHashMap.get(v).get("MyText"), 
   					  				 viewHashMap.get(v).get("BookName"),
   					  				 new Integer(viewHashMap.get(v).get("BookID")));
   			  // The activity is finished only after showHit has been called.
   			  activity.finish();
   			}
   		});

		return v;
	}
	
	
}
