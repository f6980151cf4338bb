/*
 * Shows a tree of subjects and lets the user search them by word, within one book or across all
 * books. onCreateView sets the book scope from the page shown before, fills the list with
 * top-level subjects, and wires the option radios, which write Settings.ordered and
 * Settings.exactMatch, along with the search field, the search button and the clear icon. A search
 * trims the word into Settings.searchWord and runs ListSearchHitsTask, whose query replaces
 * searchHites off the main thread and whose onPostExecute puts a hits adapter on the list.
 * expandCollapse inserts or removes child rows in searchHites in place, and insertAfter, when set,
 * is the position the list scrolls to after a data change or the first layout.
 */
package net.lornevia.tafseer;

import android.app.Fragment;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import net.lornevia.tafseer.adapter.ListSubjectAdapter;
import net.lornevia.tafseer.adapter.ListSubjectItemsAdapter;
import net.lornevia.tafseer.database.SQLiteRepository;

public class ListSubjectFragment  extends Fragment {
	ImageView  matchedSearch,partialSearch,singleWordSearch,orderedWordSearch,notorderedsearch;
	SQLiteRepository  sqliteRepository;
	EditText searchWord;
	TextView noresults,booknamescope;
	/**
	 * Rows the list shows: first subject rows keyed by ID, level and collapsed, which
	 * expandCollapse edits in place, and after a search the hit rows returned by the task.
	 */
	ArrayList<HashMap<String, String>> searchHites;
	/**
	 * Hits adapter; when it is null the next onPostExecute builds a new one, and when it is set
	 * the hits are appended to it.
	 */
	ListSubjectAdapter adapter ; 
	Integer searchOrder=0;
    /**
     * Book the search is limited to; null means all books, and the scope text then shows the
     * allbooks string.
     */
    Integer bookId=null;
    Button searchButton;
    /**
     * List position to scroll to once the data changes or the list is first laid out; null skips
     * scrolling. It is static, so it can be set from outside this instance.
     */
    public static Integer insertAfter;
    public boolean forCollapse=false; 
    /**
     * Parent passed to listSubject with level 1 to get the top rows, both at start and when the
     * clear icon is tapped.
     */
    public Integer parentId=1;

    public ListSubjectFragment(){
		
	}
    
    public ListView lv;
    ListSubjectItemsAdapter subjectItemsAdapter;
	/**
	 * This fragment, kept so the clear listener can hand it to the adapter, since inside that
	 * listener this names the listener. It is set at the end of onCreateView, before any click can
	 * run.
	 */
	ListSubjectFragment listSubjectFragment; 
	
    @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	         Bundle savedInstanceState) {
	         View rootView = inflater.inflate(R.layout.fragment_list_subject, container, false);
	       
	         MainActivity.setMainTitle(getResources().getString(R.string.subjectsearchinbooks),2,14);
	         // The page shown before this one sets the scope below, so it is read first.
	         String mpage=MainActivity.getCurrentPage();
	         MainActivity.setCurrentPage(getClass().getName());
	         
	         sqliteRepository = new SQLiteRepository(getActivity().getApplicationContext());
	         searchWord = ((EditText) rootView.findViewById(R.id.searchword));
	         noresults = (TextView) rootView.findViewById(R.id.noresults);
	         booknamescope = (TextView) rootView.findViewById(R.id.booknamescope);
	         HashMap<String, String> book;
	         // With allSearchScope set, bookId stays null and the search covers all books.
	         // Otherwise only a previous page or table of contents supplies a book, and any other
	         // page also leaves it null.
	         if(Settings.allSearchScope==false){
	         if( mpage.contains("PageFragment")){
	        	 bookId= PageFragment.bookId;
	         }else if( mpage.contains("ListTOCFragment") ){
	        	 bookId=ListTOCFragment.bookId;
	        	}
	         }
	         if(bookId==null){
		            booknamescope.setText(R.string.allbooks);
	         }else{
		        book =  sqliteRepository.getBookInfo(bookId);
		    	booknamescope.setText(book.get("Title"));
	         }
	       
             searchHites=sqliteRepository.listSubject(parentId,1);

	         lv = (ListView) rootView.findViewById(R.id.list);
	         // The adapter gets this fragment as well as the rows; expandCollapse below notifies
	         // it after editing searchHites.
	         subjectItemsAdapter=new ListSubjectItemsAdapter(getActivity(),R.layout.subject_item_row ,searchHites,getFragmentManager(),"hee",this);
	         lv.setAdapter(subjectItemsAdapter);	        
	         
	         // An empty list detaches the adapter and shows the noresults text in its place.
	         if(searchHites.size()==0){
	  			lv.setAdapter(null);
	  			noresults.setVisibility(View.VISIBLE);
	  		}else{
	  			noresults.setVisibility(View.GONE);
	  		} 
	         
        	 // Each notifyDataSetChanged, including the ones at the end of this method and in
        	 // expandCollapse, scrolls the list to insertAfter when it is set.
        	 subjectItemsAdapter.registerDataSetObserver(new DataSetObserver() {
        		@Override
        		public void onChanged(){
                         if(insertAfter!=null){
                           lv.smoothScrollToPosition(insertAfter);
                         }
        		}
        	 });
        
	         
	         //singleWordSearch
	         singleWordSearch = (ImageView) rootView.findViewById(R.id.singleWordSearch);
	         // The three word-order radios work as one group: each click selects its own image,
	         // clears the other two, and stores 0, 1 or 2 in Settings.ordered for
	         // singleWordSearch, orderedWordSearch or notorderedsearch.
	         singleWordSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					orderedWordSearch.setImageResource(R.drawable.radio);
					notorderedsearch.setImageResource(R.drawable.radio);
					singleWordSearch.setImageResource(R.drawable.radio_selected);
					Settings.ordered=0;
				}

			});
	         //orderedWordSearch
	         orderedWordSearch = (ImageView) rootView.findViewById(R.id.orderedWordSearch);
	         orderedWordSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					orderedWordSearch.setImageResource(R.drawable.radio_selected);
					notorderedsearch.setImageResource(R.drawable.radio);
					singleWordSearch.setImageResource(R.drawable.radio);	
					Settings.ordered=1;
				}

			});
	       //notorderedsearch
	         notorderedsearch = (ImageView) rootView.findViewById(R.id.notorderedsearch);
	         notorderedsearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					orderedWordSearch.setImageResource(R.drawable.radio);
					singleWordSearch.setImageResource(R.drawable.radio);	
					notorderedsearch.setImageResource(R.drawable.radio_selected);
					Settings.ordered=2;
				}

			});
	         //partialSearch
	         partialSearch = (ImageView) rootView.findViewById(R.id.partialsearch);
	         // partialSearch and matchedSearch form a pair that sets Settings.exactMatch to false
	         // or true.
	         partialSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					partialSearch.setImageResource(R.drawable.radio_selected);
					matchedSearch.setImageResource(R.drawable.radio);
					Settings.exactMatch=false;
				}

			});
	       //matchedSearch
	         matchedSearch = (ImageView) rootView.findViewById(R.id.matchedSearch);
	         matchedSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					partialSearch.setImageResource(R.drawable.radio);
					matchedSearch.setImageResource(R.drawable.radio_selected);					
					Settings.exactMatch=true;
				}

			});
	       
	         searchWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	    	// A key's release is no second search: one press, one search.
	        	    	if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
	        	    		return false;
	        	 	   Integer bookId=null;
	        	        boolean handled = false;
	            		 // Leading and trailing whitespace is stripped, so "  word " searches
	            		 // "word". Unlike the button, this path does not reject an empty word, so
	            		 // the task runs with it.
	            		 Settings.searchWord = (searchWord.getText().toString()
	            			    .replaceAll("^\\s+", "")).replaceAll("\\s+$", "");
	          	        String mpage=MainActivity.getCurrentPage();
	                    if( mpage.contains("PageFragment")){
	               	 bookId= PageFragment.bookId;
	                    }else if( mpage.contains("ListTOCFragment")){
	               	  bookId=ListTOCFragment.bookId;
	                   }
	                    // The search task reads Settings.searchWord, exactMatch and ordered, so
	                    // they must be set before this call. As with the search button, its hits
	                    // make a new list.
	                    adapter=null;
	                    new ListSearchHitsTask(getActivity()).execute("");
	                   // Only the IME search action hides the keyboard and marks the event
	                   // handled; other actions still search but return false.
	                   if (actionId == EditorInfo.IME_ACTION_SEARCH ) {
	              	 InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
	              			Context.INPUT_METHOD_SERVICE);
	              	             imm.hideSoftInputFromWindow(searchWord.getWindowToken(), 0);        	            
	        	            handled = true;
	        	        }
	        	        return handled;
	        	    }
	        	});  
	         searchButton = (Button) rootView.findViewById(R.id.search);
	       	  searchButton.setOnClickListener(new View.OnClickListener() {
	     				@Override
	     				public void onClick(View v) {
                              // adapter is cleared first, so onPostExecute builds a fresh hits
                              // list instead of appending to the old one.
                              adapter=null;
	     					Settings.searchWord = (searchWord.getText().toString()
	     						    .replaceAll("^\\s+", "")).replaceAll("\\s+$", "");
		     				     // An empty or all-space word shows a toast and returns before any
		     				     // query runs.
		     				     if(Settings.searchWord.equals("")){
		     				    		Toast toast = Toast.makeText(getActivity().getApplicationContext(),getResources().getString(R.string.enterSearchWord), Toast.LENGTH_SHORT);
		     				    		toast.show();
		     				    		return;
		     				    	}
		     				     
		     				     	String mpage=MainActivity.getCurrentPage();
		     				     	   // The scope is read again at each search; with
		     				     	   // allSearchScope set, bookId keeps the value it already
		     				     	   // holds.
		     				     	   if( Settings.allSearchScope==false){
		     				    	   if( mpage.contains("PageFragment")){
		     				        	 bookId= PageFragment.bookId;
		     				         }else if( mpage.contains("ListTOCFragment")){
		     				        	 bookId=ListTOCFragment.bookId;
		     				         }
		     				     	   }
		     				     	  new ListSearchHitsTask(getActivity()).execute("");
		     					    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					    				Context.INPUT_METHOD_SERVICE);
					    	 imm.hideSoftInputFromWindow(searchWord.getWindowToken(), 0);
	     				  		
	     				}
	     			});  
          //clear
	       	 ImageView clear = (ImageView) rootView.findViewById(R.id.clear);
	       	  clear.setOnClickListener(new View.OnClickListener() {
	      				@Override
	      				public void onClick(View v) {
	      				  // Clearing returns to the top-level subject tree: the word is emptied
	      				  // and the rows and adapter are rebuilt as in onCreateView, which
	      				  // replaces any hits adapter on the list.
	      				  searchWord.setText("");
	      				searchHites= sqliteRepository.listSubject(parentId,1);
	      				subjectItemsAdapter=new ListSubjectItemsAdapter(getActivity(),R.layout.subject_item_row ,searchHites,getFragmentManager(),"hee",listSubjectFragment);
	 		         lv.setAdapter(subjectItemsAdapter);	  
	 		         if(searchHites.size()==0){
	 		  			lv.setAdapter(null);
	 		  			noresults.setVisibility(View.VISIBLE);
	 		  		}else{
	 		  			noresults.setVisibility(View.GONE);
	 		  		} 
	      				}
	      			}); 
	         
	         
	       lv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			       @Override
				   public void onLayoutChange(View v, int left, int top, int right, int bottom, 
                int oldLeft, int oldTop, int oldRight, int oldBottom) {			            	
                   // The listener removes itself, so the scroll to insertAfter, with scroll
                   // friction raised to 100 times the default, happens only after the first
                   // layout.
                   lv.removeOnLayoutChangeListener(this);
                    if(insertAfter!=null){
                  	  lv.setFriction(ViewConfiguration.getScrollFriction() * 100);
                      lv.smoothScrollToPosition(insertAfter);
                    }
			       }
	        });
		         

	       // Fires the observer above once, so a set insertAfter is scrolled to.
	       subjectItemsAdapter.notifyDataSetChanged();
           listSubjectFragment=this;
		     return rootView;
	 }


 /**
  * Toggles the subject row at position. A collapsed row ("1") fetches its children with
  * listSubject(ID, level+1), inserts them right after itself and becomes "0"; a row with no
  * children stays collapsed. An expanded row drops the deeper rows that follow it. Example: for
  * rows A(1), B(2), C(3), D(1), collapsing A at 0 removes B and C and stops at D.
  */
 public void expandCollapse(int position){
    if (searchHites.get(position).get("collapsed").equals("1")) {
   	 int level = new Integer(searchHites.get(position).get("level"));
    	ArrayList<HashMap<String, String>>  newSubjectList = sqliteRepository
     				.listSubject(new Integer(searchHites.get(position).get("ID")), level+1);
     	if(newSubjectList!=null && newSubjectList.size()>0){
     		searchHites.get(position).put("collapsed", "0");  
     	searchHites.addAll(position+1, newSubjectList);
        	}
    }else{
        int i = position+1;
        // i is not advanced, because each remove shifts the next row into i. The consecutive rows of
        // a deeper level are removed: the children and the rows of any child that is expanded.
        while(i < searchHites.size() && new Integer(searchHites.get(i).get("level")) > new Integer(searchHites.get(position).get("level"))){
       	searchHites.remove(i);
        }
        
        searchHites.get(position).put("collapsed", "1");  
    }          
 	
    // Redraws the list and, through the observer, scrolls to insertAfter when it is set.
    subjectItemsAdapter.notifyDataSetChanged();
}

	
	/**
	 * Runs the word search with Settings.searchWord, exactMatch and ordered, and with this
	 * fragment's bookId field.
	 */
	public class ListSearchHitsTask extends AsyncTask<String,Void,String> {
		 Context context ;
		
		 public ListSearchHitsTask(Context context){
			 this.context=context;
		 }
		 
		@Override
        protected String doInBackground(String... urls) { 
			String s = "";
            // Replaces the subject rows, so expandCollapse now indexes into the hit list. Only the
            // query runs here; the list is filled on the main thread in onPostExecute.
            searchHites = sqliteRepository.listSubjectSeachHits(Settings.searchWord,Settings.exactMatch,Settings.ordered,bookId); 
            s = s.replace("—","-");
             return s;
        }
		
			@Override
	        protected void onPostExecute(String s) {
            // Both search paths leave adapter null, so a new hits adapter with the search_hits_row
            // layout is made; when an adapter is already set, the hits are appended to it.
            if(adapter==null){
	        	 adapter = new ListSubjectAdapter(getActivity(), R.layout.search_hits_row, searchHites,getFragmentManager());
	             lv.setAdapter(adapter);
	             // With no hits, the adapter is detached and noresults is shown.
	             if(searchHites.size()==0){
		  			lv.setAdapter(null);
		  			noresults.setVisibility(View.VISIBLE);
		  		}else{
		  			noresults.setVisibility(View.GONE);
		  		}           
            }
            else{
            	adapter.addAll(searchHites);
            }
			}
	}
	
	
}
