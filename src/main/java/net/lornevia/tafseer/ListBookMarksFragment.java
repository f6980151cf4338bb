/*
 * Lists saved bookmarks. onCreateView sets MainActivity's current page and title and reads every
 * bookmark row from the SQLite repository as string maps. It converts each row into a BookMark
 * with its book id, book name, page id and text. The bookmarks go to a ListBookMarksAdapter, which
 * also receives the fragment manager. The root view is inflated from the table-of-contents layout.
 */
package net.lornevia.tafseer;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

import net.lornevia.tafseer.adapter.ListBookMarksAdapter;
import net.lornevia.tafseer.database.SQLiteRepository;
import net.lornevia.tafseer.transferobject.BookMark;

public class ListBookMarksFragment extends ListFragment {

	public Integer bookId;
	public String bookTitle;
	SQLiteRepository sqliteRepository;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_list_toc, container, false);
		// Update the parent activity's title.
		 MainActivity.setCurrentPage(getClass().getName());
		MainActivity.setMainTitle(
				getResources().getString(R.string.bookmarks), 1,
				10);
		// getActivity() is non-null here because onCreateView runs while the fragment is attached.
		sqliteRepository = new SQLiteRepository(getActivity()
				.getApplicationContext());
		ArrayList<HashMap<String, String>> bookmarksList = sqliteRepository
				.listBookMarks();
		ArrayList<BookMark> bookmarksListParam = new ArrayList<BookMark>();
		for (int i = 0; i < bookmarksList.size(); i++) {
			// new Integer(String) parses the text and throws NumberFormatException when "BookID"
			// or "PageId" is null or not a number, which aborts building the whole list.
			bookmarksListParam
					.add(new BookMark(new Integer(bookmarksList.get(i).get(
							"BookID")), bookmarksList.get(i).get("BookName"),
							new Integer(bookmarksList.get(i).get("PageId")),
							bookmarksList.get(i).get("MyText")));
		}
		ListBookMarksAdapter adapter = new ListBookMarksAdapter(getActivity(),
				R.layout.bookmark_row, bookmarksListParam, getFragmentManager());
		setListAdapter(adapter);
		return rootView;

	}

}
