package net.lornevia.tafseer;

import android.app.ListFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import net.lornevia.tafseer.adapter.ListBooksAdapter;
import net.lornevia.tafseer.database.SQLiteRepository;

/**
 * The library's book list. The search field's words filter it by book name or by author (the
 * scope radios); the order radios sort it by ID, name or author. Each change lists it again.
 */
public class ListBooksFragment extends ListFragment {
	SQLiteRepository sqliteRepository;
	EditText searchWord;
	RadioButton authorScope, nameOrder, authorOrder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list_books, container, false);
		MainActivity.setCurrentPage(getClass().getName());
		// 14 = 2+4+8: back, search and menu shown
		MainActivity.setMainTitle(getResources().getString(R.string.allbooks), 1, 14);
		sqliteRepository = new SQLiteRepository(getActivity().getApplicationContext());
		searchWord = (EditText) rootView.findViewById(R.id.searchword);
		authorScope = (RadioButton) rootView.findViewById(R.id.authorscope);
		nameOrder = (RadioButton) rootView.findViewById(R.id.nameorder);
		authorOrder = (RadioButton) rootView.findViewById(R.id.authororder);
		searchWord.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				listBooks();
			}
		});
		RadioGroup.OnCheckedChangeListener relist = new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				listBooks();
			}
		};
		((RadioGroup) rootView.findViewById(R.id.scope)).setOnCheckedChangeListener(relist);
		((RadioGroup) rootView.findViewById(R.id.order)).setOnCheckedChangeListener(relist);
		listBooks();
		return rootView;
	}

	/**
	 * Scope 0 searches the name, 1 the author; order 0 is by ID, 1 by name, 2 by author. The
	 * adapter highlights the word in the searched field only, and only when there is a word.
	 */
	void listBooks() {
		String word = searchWord.getText().toString().trim();
		Integer scope = authorScope.isChecked() ? 1 : 0;
		Integer order = nameOrder.isChecked() ? 1 : authorOrder.isChecked() ? 2 : 0;
		// listBook tells "no word" by comparing with the literal "" by reference.
		setListAdapter(new ListBooksAdapter(getActivity(), R.layout.book_row,
				sqliteRepository.listBook(scope, order, word.length() == 0 ? "" : word),
				word.length() == 0 ? null : word, scope, getFragmentManager()));
	}
}
