/*
 * Shows a book's table of contents as a tree that opens in place. onCreateView loads the entries
 * under parentId for the static bookId and marks each one as level 1 and collapsed. expandCollapse
 * then inserts or removes child entries in tocList and notifies the adapter, which is given this
 * fragment. The page name is recorded first, which lets ListSubjectFragment, when opened from
 * here, take bookId as its search scope.
 */
package net.lornevia.tafseer;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

import net.lornevia.tafseer.adapter.ListTOCAdapter;
import net.lornevia.tafseer.database.SQLiteRepository;

public class ListTOCFragment  extends ListFragment {
	SQLiteRepository  sqliteRepository;
	Integer parentId;
    /**
     * Static, so ListSubjectFragment can read the book being browsed when the current page name
     * contains ListTOCFragment.
     */
    public static Integer bookId;
    ListTOCAdapter adapter;
    public  String bookTitle;
    ArrayList<HashMap<String, String>> tocList;
    public ListTOCFragment(){
		
	}
	
    @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	         Bundle savedInstanceState) {
	         View rootView = inflater.inflate(R.layout.fragment_list_toc, container, false);
	        
	         MainActivity.setCurrentPage(getClass().getName());
	         MainActivity.setMainTitle(bookTitle, 2,14);
	        
	         sqliteRepository = new SQLiteRepository(getActivity().getApplicationContext());
              
	         tocList = sqliteRepository.listTOC(bookId,parentId);
	        
	         // Each top row gets level 1 and collapsed 1, the keys that expandCollapse reads and
	         // compares.
	         for(int i=0;i< tocList.size();i++){
	        	 HashMap<String, String> toc=tocList.get(i);
	        	 toc.put("level","1");
	        	 toc.put("collapsed","1");
	         }
	         
	         adapter = new ListTOCAdapter(getActivity(), R.layout.toc_row, tocList,getFragmentManager(),bookTitle,this);
	         setListAdapter(adapter);

		     return rootView;
	 }


   /**
    * Expanding fetches the children of the row's ID, gives each one level+1 and collapsed 1 so it
    * can open in turn, inserts them after the row, and marks the row "0"; a row without children
    * stays collapsed. Collapsing removes the deeper rows that follow the row. Example: expanding a
    * level 2 row inserts its children as level 3.
    */
   public void  expandCollapse(int position){
     	
     	if (tocList.get(position).get("collapsed").equals("1")) {
     		 ArrayList<HashMap<String, String>>  newTocList = sqliteRepository
      				.listTOC(bookId, new Integer(tocList.get(position)
      						.get("ID")));
      	if(newTocList!=null && newTocList.size()>0){
      			int level = new Integer(tocList.get(position)
          				.get("level"));
         for(int i=0;i<newTocList.size();i++){
        	 newTocList.get(i).put("level", (level+1)+ "");
        	 newTocList.get(i).put("collapsed", "1");
         }
      		tocList.get(position).put("collapsed", "0");  
      	    tocList.addAll(position+1, newTocList);
         	}
     	}else{
           int i = position+1;
         // No increment, because remove shifts the next row into i. The consecutive rows of a
         // deeper level are removed: the children and the rows of any child that is expanded.
         while(i < tocList.size() && new Integer(tocList.get(i).get("level")) > new Integer(tocList.get(position).get("level"))){
        	 tocList.remove(i);
         }
         
         tocList.get(position).put("collapsed", "1");  
     	}
     	
         adapter.notifyDataSetChanged();
   }
}
