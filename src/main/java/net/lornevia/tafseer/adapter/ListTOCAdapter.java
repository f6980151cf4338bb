/*
 * Binds each table-of-contents row to its text and an icon chosen by level, and handles two kinds
 * of tap: the icon asks the owning ListTOCFragment to expand or collapse entries that are not
 * leaves, while a tap on the cell opens a PageFragment for that entry. viewHashMap links each row
 * cell to the item it currently shows, so listeners can read IDFrom, MyText, BookID and IsLeaf.
 * Opening a page sets static fields on PageFragment and Settings before replacing fragment_place
 * with a back-stack entry.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.lornevia.tafseer.ListTOCFragment;
import net.lornevia.tafseer.PageFragment;
import net.lornevia.tafseer.R;
import net.lornevia.tafseer.Settings;

@SuppressWarnings("rawtypes")
public class ListTOCAdapter extends ArrayAdapter<ArrayList> {
    ArrayList<HashMap<String, String>> items;
	String bookName;
    HashMap<String, String> toc=null;
    private Context context;	
    FragmentManager fragmentManager;
    ListTOCFragment listTOCFragment;
    // Row cell view -> data item of that row, used by the click listeners
    HashMap<View,HashMap<String, String>> viewHashMap=new HashMap<View,HashMap<String, String>>();
	
	public ListTOCAdapter(Context context, int resource, ArrayList items,FragmentManager fragmentManager,String bookName, ListTOCFragment listTOCFragment) {
        super  (context, resource, items);
        this.items = items;
        this.context=context;
        this.fragmentManager = fragmentManager;
        this.bookName = bookName;
        this.listTOCFragment = listTOCFragment;
    }
	
	@SuppressWarnings("unchecked")
	@SuppressLint("NewApi")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
         if (v == null) {
             LayoutInflater vi;
             vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             v = vi.inflate(R.layout.toc_row,null);
         }
         toc = items.get(position);
         TextView tocTitle = (TextView)v.findViewById(R.id.toctitle);
         
         tocTitle.setText(toc.get("MyText"));
         // The right padding below grows by 50 per level, so level 3 gives 150.
         ImageView tocicon = (ImageView)v.findViewById(R.id.tocicon);
         
         // Indent the icon according to the entry's nesting level
         tocicon.setPadding(10, 20, 50*(new Integer(toc.get("level"))), 20);
         
         // Levels 0 and 1 get fixed icons; levels 2 and 3 show level3 for leaves (IsLeaf "1") and
         // level2 otherwise. Any other level sets no icon, so a recycled row keeps its previous
         // one.
         if(toc.get("level").equals("0")){
             tocicon.setImageResource(R.drawable.level1);
         }
         if(toc.get("level").equals("1")){
             tocicon.setImageResource(R.drawable.level2);
         }
         if(toc.get("level").equals("2")||toc.get("level").equals("3")){
        	 if(toc.get("IsLeaf").equals("1")){
        		 tocicon.setImageResource(R.drawable.level3);
        	 }else{
        		 tocicon.setImageResource(R.drawable.level2);
        	 }
         }
         tocicon.setOnClickListener(new View.OnClickListener(){

           	@Override
           	public void onClick(View v) {
           		// Only entries that are not leaves toggle; tapping a leaf's icon does nothing.
           		if(viewHashMap.get(v.getParent()).get("IsLeaf").equals("0")){
	             		listTOCFragment.expandCollapse(position);
	             	}
           	}
         });
        


             LinearLayout toccell = (LinearLayout)v.findViewById(R.id.toccell);
             viewHashMap.put(toccell, items.get(position));
             // Fires for leaves and other entries alike, so the cell always opens a page.
             toccell.setOnClickListener(new View.OnClickListener(){

              	@Override
              	public void onClick(View v) {
         
              			android.app.Fragment newFragment = new PageFragment();
              			// Cleared so that no subject ID set by an earlier navigation carries into
              			// this page; tocId comes from IDFrom and bookId from BookID.
              			PageFragment.subjectIdHL = null;
              			PageFragment.tocId = new Integer(viewHashMap.get(v).get("IDFrom"));
              			PageFragment.tocTitle = viewHashMap.get(v).get("MyText");
              			PageFragment.bookTitle = bookName;
              			PageFragment.bookId = new Integer(viewHashMap.get(v).get("BookID"));
              			// Both mode flags are turned off.
              			Settings.searchMode = false ;
              			Settings.searchSubjectMode = false ;
              			FragmentTransaction transaction = fragmentManager.beginTransaction();
              			// The back-stack entry lets Back return to the contents list.
              			transaction.replace(R.id.fragment_place, newFragment).addToBackStack("PageFragment");
              			transaction.commit();
              	}
             });

           
         return v;
    }
}
