/*
 * Binds BookMark objects to bookmark_row views showing the bookmark text and book name, with two
 * actions per row. The remove icon asks for confirmation, then deletes the bookmark in
 * SQLiteRepository by book and page id, drops it from items and rebinds the list. Tapping the row
 * cell sets PageFragment's static fields from the bookmark and swaps a new PageFragment into
 * fragment_place. Both actions find the row index through viewHashMap, which maps each row cell to
 * the position it last showed. refreshData appends further bookmarks to the same list.
 */
package net.lornevia.tafseer.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.lornevia.tafseer.PageFragment;
import net.lornevia.tafseer.R;
import net.lornevia.tafseer.Settings;
import net.lornevia.tafseer.database.SQLiteRepository;
import net.lornevia.tafseer.transferobject.BookMark;

public class ListBookMarksAdapter extends ArrayAdapter<ArrayList>{ 
  
	private Context context;
	ArrayList<BookMark> items;
	FragmentManager fragmentManager;
	BookMark bookmark = null;
	/**
	 * Keyed by the bookmarkcell view; values are the position last bound, refreshed whenever a
	 * recycled cell is rebound.
	 */
	HashMap<View, Integer> viewHashMap = new HashMap<View, Integer>();

	public ListBookMarksAdapter(
			Context context, int textViewResourceId, ArrayList objects, FragmentManager fragmentManager) {
		super(context, textViewResourceId, objects);
		items = objects;
        this.context = context; 
        this.fragmentManager = fragmentManager;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().
            					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.bookmark_row, null);
       }

        LinearLayout bookmarkcell = (LinearLayout)v.findViewById(R.id.bookmarkcell);
        // With at most one bookmark in the list, the cell gets the borderless background.
        if (items.size() <= 1)bookmarkcell.setBackgroundResource(R.drawable.transparentnoborder);
        
        bookmark = items.get(position);
    
       TextView bookmarkTitle = (TextView)v.findViewById(R.id.bookmarktitle);
       bookmarkTitle.setText(bookmark.getText());
       
       TextView bookTitle = (TextView)v.findViewById(R.id.bootitle);
       bookTitle.setText(bookmark.getBookName());
       
       ImageView bookmarkremove = (ImageView)v.findViewById(R.id.bookmarkremove);
       bookmarkremove.setTag(position);       
       bookmarkremove.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(final View removeView)
	    	{
	        	AlertDialog.Builder alert = new AlertDialog.Builder(context); 	    	
	    			alert.setTitle( context.getResources().getString(R.string.confirm) );  	    		
	    			alert.setMessage( context.getResources()
	    							.getString(R.string.confirmdeleteBookMark) );	    	
	    			alert.setPositiveButton( context.getResources()
	    					.getString(R.string.confirmdeleteNoteyes), new DialogInterface.OnClickListener() {  	  
	    		  public void onClick(DialogInterface dialog, int whichButton) {
		    		 SQLiteRepository sqliteRepository = new SQLiteRepository(context);
		    		 // the remove button's parent is the row cell registered in viewHashMap
		    		 int index = viewHashMap.get(removeView .getParent());
		    		 // The database row is deleted before the list entry, while index still points
		    		 // at the right bookmark.
		    		 sqliteRepository.removeBookMark(items.get(index).getBookId(), items.get(index).getPageId());
		    		 // index is a primitive int, so List.remove(int) removes by position rather
		    		 // than by object.
		    		 items.remove(index);
		    			  // Rebinding the visible rows also rewrites viewHashMap, so positions
		    			  // after the removed row shift down by one.
		    			  notifyDataSetChanged();
                  };}
         	);

         	alert.setNegativeButton( context.getResources().getString(R.string.confirmdeleteNoteno),
     				new DialogInterface.OnClickListener() {  	  
    		  	// The negative button only closes the dialog, leaving the database and the list
    		  	// unchanged.
    		  	public void onClick(DialogInterface dialog, int whichButton) {}	  	 
    	});  	  
         	alert.show();
	    	}});     

       // The same bookmarkcell view as above, now used as the click target and the viewHashMap
       // key.
       LinearLayout clickableCell = (LinearLayout)v.findViewById(R.id.bookmarkcell);
       
       viewHashMap.put( clickableCell, (position) );
       clickableCell.setOnClickListener(new View.OnClickListener()
   	   {
   			@Override
   			public void onClick(final View v) {
   				// Marks the tapped cell as selected before navigating.
   				v.setBackgroundResource(R.drawable.transparenttopborderselected);
   				
   		        // Both search flags are cleared so the page opens outside search mode.
   		        Settings.searchMode = false;
   	    		Settings.searchSubjectMode = false;
   	    		
   	    		final Fragment fragment = new PageFragment();
   	    		// PageFragment takes its page from these static fields, so they must be set before
   	    		// the transaction commits.
   	    		PageFragment.subjectIdHL = null;
   	    		// Example: a cell bound at position 2 reads items.get(2) for all four values.
   	    		PageFragment.tocId = items.get(viewHashMap.get(v).intValue()).getPageId();
   	    		PageFragment.tocTitle = items.get(viewHashMap.get(v).intValue()).getText();
   	    		PageFragment.bookId = items.get(viewHashMap.get(v).intValue()).getBookId();
   	    		PageFragment.bookTitle = items.get(viewHashMap.get(v).intValue()).getBookName();
		
   	             FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
   	             // Adding to the back stack lets the back button return to this list.
   	             fragmentTransaction.replace(R.id.fragment_place, fragment).addToBackStack("PageFragment");
   	             fragmentTransaction.commit();
   			}
   		});
		return v;
	}
	
	/**
	 * Appends without clearing, so passing the same bookmarks twice shows them twice.
	 */
	protected void refreshData(ArrayList<BookMark> result) {
		items.addAll(result);
		notifyDataSetChanged();	
	}

}
