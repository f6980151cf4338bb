/*
 * Binds each subject row to a title, an icon padded by level and a hits icon, and sends taps
 * either back to the owning ListSubjectFragment to expand or collapse a row or on to a
 * ListSubjectHitsFragment. getView records in viewHashMap which data item each row cell currently
 * shows, and the click listeners read the row's fields from that map. Opening hits sets static
 * fields on ListSubjectHitsFragment and Settings, then replaces the fragment in fragment_place and
 * adds a back-stack entry.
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

import net.lornevia.tafseer.ListSubjectFragment;
import net.lornevia.tafseer.ListSubjectHitsFragment;
import net.lornevia.tafseer.R;
import net.lornevia.tafseer.Settings;

@SuppressWarnings("rawtypes")
public class ListSubjectItemsAdapter extends ArrayAdapter<ArrayList> {
    /**
     * Same list handed to the superclass; getView's position indexes into it, and each element is
     * a string map read by keys such as Title, level, expanded, ChildsIDs, LinkID, ID and
     * HitsCount.
     */
    ArrayList<HashMap<String, String>> items;
	String bookName;
    /**
     * Overwritten on every getView call, so it holds the item of the row bound last, not the item
     * of a row tapped later.
     */
    HashMap<String, String> toc=null;
    private Context context;	
    FragmentManager fragmentManager;
    ListSubjectFragment listSubjectFragment;
    // Row cell view -> data item of that row, used by the click listeners
    HashMap<View,HashMap<String, String>> viewHashMap=new HashMap<View,HashMap<String, String>>();
	
	public ListSubjectItemsAdapter(Context context, int resource, ArrayList items,FragmentManager fragmentManager,String bookName, ListSubjectFragment listSubjectFragment) {
        super  (context, resource, items);
        this.items = items;
        this.context=context;
        this.fragmentManager = fragmentManager;
        this.bookName = bookName;
        this.listSubjectFragment = listSubjectFragment;
    }
	
	@SuppressLint("NewApi")
	@SuppressWarnings("unchecked")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
         // A new row is inflated only when there is no recycled view; a reused view keeps its old
         // listeners and visibility, so each one is set again below.
         if (v == null) {
             LayoutInflater vi;
             vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             v = vi.inflate(R.layout.subject_item_row,null);
         }
         toc = items.get(position);
         TextView tocTitle = (TextView)v.findViewById(R.id.toctitle);
         
         tocTitle.setText(toc.get("Title"));
         
       
       
           ImageView tocicon = (ImageView)v.findViewById(R.id.tocicon);
           
           tocicon.setImageResource(R.drawable.level2);
           // Indent the icon according to the subject's nesting level
           tocicon.setPadding(10, 20, 40*(new Integer(toc.get("level"))), 20);
           
           LinearLayout toccell = (LinearLayout)v.findViewById(R.id.toccell);
           // A recycled cell is stored again under the same key, so its entry is replaced by the
           // item now bound.
           viewHashMap.put(toccell, items.get(position));
           
           
           // A row whose expanded value is "1" always toggles on tap, so tapping an open row
           // collapses it; otherwise the outcome depends on ChildsIDs.
           if(toc.get("expanded")!=null && toc.get("expanded").equals("1")){
               toccell.setOnClickListener(new View.OnClickListener(){

                 	@Override
                 	public void onClick(View v) {
                 		listSubjectFragment.expandCollapse(position);
                 	}
               });
           }
           else {
	           toccell.setOnClickListener(new View.OnClickListener(){
	
	             	@Override
	             	public void onClick(View v) {
	             		// Any ChildsIDs value other than "0" expands the row; "0" opens its hits
	             		// instead.
	             		if(!viewHashMap.get(v).get("ChildsIDs").equals("0")){
	             			listSubjectFragment.expandCollapse(position);
	             		}
	             		else{
	             			android.app.Fragment newFragment = new ListSubjectHitsFragment();
	             			// The IDs reach ListSubjectHitsFragment through its static fields
	             			// before the commit; a non-numeric string makes new Integer throw
	             			// NumberFormatException.
	             			ListSubjectHitsFragment.linkId = new Integer(viewHashMap.get(v).get("LinkID"));
	            			ListSubjectHitsFragment.subjectId = new Integer(viewHashMap.get(v).get("ID"));
	            			Settings.searchMode = false ;
	            			Settings.searchSubjectMode = true ;
	            			FragmentTransaction transaction = fragmentManager.beginTransaction();
	            			// Adding to the back stack lets Back return to this list.
	            			transaction.replace(R.id.fragment_place, newFragment).addToBackStack("ListSubjectHitsFragment");
	            			transaction.commit();
	            
	             		}
	             	}
	            });
           }
           ImageView subjecthits = (ImageView)toccell.findViewById(R.id.subjecthits);
           subjecthits.setOnClickListener(new View.OnClickListener(){

            	@Override
            	public void onClick(View v) {
         			android.app.Fragment newFragment = new ListSubjectHitsFragment();
         			// The item is looked up by the icon's parent, so data is found only when the
         			// icon sits directly inside the registered cell.
         			ListSubjectHitsFragment.linkId = new Integer(viewHashMap.get(v.getParent()).get("LinkID"));
        			ListSubjectHitsFragment.subjectId = new Integer(viewHashMap.get(v.getParent()).get("ID"));
        			Settings.searchMode = false ;
        			Settings.searchSubjectMode = true ;
        			FragmentTransaction transaction = fragmentManager.beginTransaction();
        			transaction.replace(R.id.fragment_place, newFragment).addToBackStack("ListSubjectHitsFragment");
        			transaction.commit();
            	}
           });
           
           // Both branches set visibility because a recycled row may still be GONE from an earlier
           // row with no hits.
           if(viewHashMap.get(v).get("HitsCount").equals("0")){
        	   subjecthits.setVisibility(View.GONE);
           }
           else{
        	   subjecthits.setVisibility(View.VISIBLE);
           }
         return v;
    }
   
}
