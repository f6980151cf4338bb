/*
 * Lists the hit rows for one subject link. onCreateView reads the static linkId and subjectId,
 * which must hold values before the view is built: listSubjectHits(linkId) supplies the rows, and
 * getSubjectById(subjectId) supplies the Title shown above them. The rows go to a
 * ListSubjectHitsAdapter together with bookTitle and the fragment manager.
 */
package net.lornevia.tafseer;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.lornevia.tafseer.adapter.ListSubjectHitsAdapter;
import net.lornevia.tafseer.database.SQLiteRepository;

public class ListSubjectHitsFragment  extends ListFragment {
	SQLiteRepository  sqliteRepository;
	/**
	 * Static, so the subject and link can be chosen before this fragment is created; both are read
	 * only in onCreateView.
	 */
	public static Integer subjectId=null;
	public static Integer linkId=null;
    public  String bookTitle;
    
    public ListSubjectHitsFragment(){
		
	}
	
    @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	         Bundle savedInstanceState) {
	         View rootView = inflater.inflate(R.layout.fragment_list_subject_hits, container, false);

	         MainActivity.setCurrentPage(getClass().getName());
	         MainActivity.setMainTitle(getResources().getString(R.string.subjectsSearchHites),2,14);
	        
	         TextView subjectname = (TextView) rootView.findViewById(R.id.subjectname);
	         
	         sqliteRepository = new SQLiteRepository(getActivity().getApplicationContext());
	         ArrayList<HashMap<String, String>> tocList ;
	                  
	         tocList = sqliteRepository.listSubjectHits(linkId);
	         
	         HashMap<String, String>  subject =  sqliteRepository.getSubjectById(subjectId);
	         
	         subjectname.setText(subject.get("Title"));
	         
	         // Each hit row uses the toc_row layout and gets bookTitle as well.
	         ListSubjectHitsAdapter adapter = new ListSubjectHitsAdapter(getActivity(), R.layout.toc_row, tocList,getFragmentManager(),bookTitle);
	         setListAdapter(adapter);

		     return rootView;
	 }
}
