/*
 * Fills one shared rows list, shown through a two-line SimpleAdapter, and picks where the rows
 * come from using the public flags, which must be set before the view is created. For new books, a
 * download task later appends the service's entries to rows and notifies the adapter. Otherwise
 * rows are filled at once from listAllBook(0), filtered by First_Prog.
 */
package net.lornevia.tafseer;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import net.lornevia.tafseer.database.SQLiteRepository;
import net.lornevia.tafseer.transferobject.Book;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists, by its flags, the library's imported books, its books not imported, or the books on the
 * service's list that the library lacks; each with its title and author.
 */
public class ListNewBooksFragment extends ListFragment {

	/**
	 * viewnewbooks is checked first, then viewimportedbooks; with both false, the screen shows the
	 * books whose First_Prog is "0".
	 */
	public boolean viewimportedbooks, viewnotimportedbooks, viewnewbooks;
	ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	SQLiteRepository sqliteRepository;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list_toc, container, false);
		MainActivity.setCurrentPage(getClass().getName());
		// 10 = 2+8 in the bits that ListBooksFragment spells out: back and menu.
		MainActivity.setMainTitle(getResources().getString(viewnewbooks ? R.string.newbooks
				: viewimportedbooks ? R.string.importedbooks : R.string.notimportedbooks), 1, 10);
		sqliteRepository = new SQLiteRepository(getActivity().getApplicationContext());
		// The adapter is set before rows is filled, so the download path only has to call
		// notifyDataSetChanged; "BookName" goes to text1 and "Auteur" to text2.
		setListAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
				new String[] { "BookName", "Auteur" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		if (viewnewbooks)
			new ListNewBooksTask().execute(URLs.listBooksURL);
		else
			for (HashMap<String, String> book : sqliteRepository.listAllBook(0))
				if (book.get("First_Prog").equals(viewimportedbooks ? "1" : "0"))
					rows.add(book);
		return rootView;
	}

	/** Reads the service's book list into Books and keeps those the library lacks. */
	class ListNewBooksTask extends DownloadWebPageTask {

		ListNewBooksTask() {
			// The task is bound to the activity the fragment has at construction time.
			super(getActivity());
		}

		@Override
		protected void onPostExecute(String response) {
			// A null response or a detached fragment ends the task here, leaving rows empty and
			// the adapter untouched.
			if (response == null || getActivity() == null)
				return;
			ArrayList<String> libraryIds = new ArrayList<String>();
			for (HashMap<String, String> book : sqliteRepository.listAllBookId())
				libraryIds.add(book.get("BookID"));
			try {
				// "data" holds the array as a JSON string, so it is parsed a second time.
				JSONArray books = new JSONArray(new JSONObject(response).getString("data"));
				for (int i = 0; i < books.length(); i++) {
					JSONObject json = books.getJSONObject(i);
					if (libraryIds.contains(json.getString("bookId")))
						continue;
					Book book = new Book();
					book.setTitle(json.getString("title"));
					book.setAuthorName(json.getString("authorName"));
					HashMap<String, String> row = new HashMap<String, String>();
					row.put("BookName", book.getTitle());
					row.put("Auteur", book.getAuthorName());
					rows.add(row);
				}
			} catch (JSONException e) {
				// On malformed JSON the rows added before the failing entry stay, and they are
				// still shown because the notify call comes after the catch.
				e.printStackTrace();
			}
			((SimpleAdapter) getListAdapter()).notifyDataSetChanged();
		}
	}
}
