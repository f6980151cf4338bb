/*
 * Builds the menu's view and wires each entry in onCreateView. The three navigation entries go
 * through open(), which hands a screen and a back-stack name to MainActivity.selectFrag. The font
 * buttons and the check boxes write straight to the Settings statics. The fontSize label is the
 * one view the handlers refresh, after each change to the size.
 */
package net.lornevia.tafseer;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * The menu MainActivity's menu_icon shows over the content: the home page, the bookmarks,
 * comparing tafseer, and the reading settings, which go through Settings' setters.
 */
public class MenuFragment extends Fragment {

	/**
	 * Kept as a field so that every size handler, and the default button, can reshow the current
	 * value.
	 */
	TextView fontSize;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_menu, container, false);
		fontSize = (TextView) rootView.findViewById(R.id.menu_fontsize);
		// Concatenating with "" passes a String, so setText shows the number and does not take it
		// as a resource id.
		fontSize.setText("" + Settings.getFontSize());

		// Each screen is created once per menu view, so repeated clicks on an entry hand
		// selectFrag the same instance.
		open(rootView, R.id.menu_home, new FragmentOne(), "MainPage");
		open(rootView, R.id.menu_bookmarks, new ListBookMarksFragment(), "ListBookMarksFragment");
		open(rootView, R.id.menu_compare, new CompareTafseerFragment(), "CompareTafseerFragment");

		rootView.findViewById(R.id.menu_fontsmaller).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label is read back from Settings after the set, so it shows whatever value
				// Settings kept; each click steps by 2.
				Settings.setFontSize(Settings.getFontSize() - 2);
				fontSize.setText("" + Settings.getFontSize());
			}
		});
		rootView.findViewById(R.id.menu_fontlarger).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Settings.setFontSize(Settings.getFontSize() + 2);
				fontSize.setText("" + Settings.getFontSize());
			}
		});
		// Declared final so that the click listener can read its state.
		final CheckBox night = (CheckBox) rootView.findViewById(R.id.menu_night);
		night.setChecked(Settings.isNightlyReading());
		night.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box has already toggled when onClick runs, so isChecked gives the new state.
				Settings.setNightlyReading(night.isChecked());
			}
		});
		final CheckBox lastPage = (CheckBox) rootView.findViewById(R.id.menu_lastpage);
		lastPage.setChecked(Settings.isLastPage());
		lastPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Settings.setLastPage(lastPage.isChecked());
			}
		});
		rootView.findViewById(R.id.menu_default).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Settings.restoreDefault();
				fontSize.setText("" + Settings.getFontSize());
			}
		});
		return rootView;
	}

	/** The entry opens its screen in place of the content and closes the menu. */
	private void open(View rootView, int entryId, final Fragment screen, final String backName) {
		rootView.findViewById(entryId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).selectFrag(screen, true, backName);
				// Only the home entry resets the main title, here to an empty text.
				if (screen instanceof FragmentOne)
					MainActivity.setMainTitle("", 1, 93);
			}
		});
	}
}
