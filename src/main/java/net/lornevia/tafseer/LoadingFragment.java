/*
 * Shows a loading overlay with a circular progress bar, a percentage text and a yes/no
 * confirmation panel. The progress bar and the text are static, so code outside this class can
 * update them, and they start at 0 and "0%". showConfirmation opens the panel; yes pops the
 * "loadingFragment" back stack entry and clears continueProgress, while no only hides the panel.
 */
package net.lornevia.tafseer;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import net.lornevia.tafseer.customfont.FontableButton;
import net.lornevia.tafseer.customfont.FontableTextView;

public class LoadingFragment extends Fragment {
	/**
	 * Starts true; in this class only the yes button sets it to false.
	 */
	public static boolean continueProgress=true;
	/**
	 * Static handles to the views from the most recent onCreateView, so each new view replaces
	 * them.
	 */
	static public ProgressBar mProgress;
	public static FontableTextView downloadprecentage;
	FontableButton yes,no;
	LinearLayout confirmationMessage;
	View rootView;
	
	 @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
     	rootView = inflater.inflate(
     			R.layout.fragment_loading, container, false);
     	
     	confirmationMessage =(LinearLayout) rootView.findViewById(R.id.confirmationMessage);
	        mProgress = (ProgressBar) rootView.findViewById(R.id.circularProgressbar);
		       mProgress.setProgress(0);
		           downloadprecentage = (FontableTextView) rootView.findViewById(R.id.downloadprecentage);
              downloadprecentage.setText("0%");
              yes = (FontableButton) rootView.findViewById(R.id.yes);
              no = (FontableButton) rootView.findViewById(R.id.no);
              yes.setOnClickListener(new View.OnClickListener() {
		 			
		 			@Override
		 			public void onClick(View arg0) {
		 			FragmentManager fragmentManager = getFragmentManager();
	                   	    		// This removes the instance held in
	                   	    		// MainActivity.loadingFragment with its back stack entry, and
	                   	    		// then clears continueProgress so the progress work can stop.
	                   	    		fragmentManager.popBackStack("loadingFragment",
	                   	    				FragmentManager.POP_BACK_STACK_INCLUSIVE);
	                   	    continueProgress=false;  		
		 			}
		 		}); 
              no.setOnClickListener(new View.OnClickListener() {
		 			
		 			@Override
		 			public void onClick(View arg0) {
		 				confirmationMessage.setVisibility(View.GONE);
		 			}
		 		});
                       
    RelativeLayout loadding=(RelativeLayout)rootView.findViewById(R.id.loadding);
           loadding.setOnClickListener(new View.OnClickListener() {
		 			
		 			@Override
		 			public void onClick(View arg0) {
		 		
		 			}
		 		});
          // swallow touches so views underneath the loading overlay stay inactive
          loadding.setOnTouchListener(new View.OnTouchListener() {
  				
  				@Override
  				public boolean onTouch(View v, MotionEvent event) {
  					 return true;
  				}
  			});
         
     	return rootView;  
     }
	 
	 /**
	  * Must run after onCreateView, because confirmationMessage is assigned there.
	  */
	 public void showConfirmation(){
		 confirmationMessage.setVisibility(View.VISIBLE);
	 }
	
	
}
