/*
 * Three tests built on AppTest's helpers: the new-book icon, once visible and clicked, lists a
 * single book with the expected name; after offline() the icon stays GONE; and
 * ListNewBooksFragment shows one imported and two not-imported books.
 */
package net.lornevia.tafseer;

import static org.junit.Assert.assertEquals;

import android.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;

import java.util.HashMap;

import org.junit.Test;

/** The new-books check against the stand-in service, and the list of the service's new books. */
public class ServiceTest extends AppTest {

	@Test
	public void newBookIconListsTheServicesBookTheLibraryLacks() {
		MainActivity main = startApp();
		waitFor(() -> main.findViewById(R.id.newbook_icon).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.newbook_icon).performClick();
		idle();
		// The list is read from whatever ListFragment fills fragment_place after the click, so any
		// other fragment type there makes the cast fail.
		ListAdapter books = ((ListFragment) main.getFragmentManager().findFragmentById(R.id.fragment_place)).getListAdapter();
		assertEquals(1, books.getCount());
		assertEquals("زاد المتدبر", ((HashMap<?, ?>) books.getItem(0)).get("BookName"));
	}

	@Test
	public void withServiceStoppedAppStartsAndIconStaysHidden() {
		offline();
		MainActivity main = startApp();
		idle();
		assertEquals(View.GONE, main.findViewById(R.id.newbook_icon).getVisibility());
	}

	@Test
	public void libraryBooksAreListedByImportState() {
		MainActivity main = startApp();
		assertEquals(1, listed(main, true).getCount());
		assertEquals(2, listed(main, false).getCount());
	}

	/**
	 * The two flags are set to opposite values before selectFrag, and the adapter is read from
	 * this same instance after idle(), not looked up by id.
	 */
	private static ListAdapter listed(MainActivity main, boolean imported) {
		ListNewBooksFragment fragment = new ListNewBooksFragment();
		fragment.viewimportedbooks = imported;
		fragment.viewnotimportedbooks = !imported;
		main.selectFrag(fragment, true, "ListNewBooksFragment");
		idle();
		return fragment.getListAdapter();
	}
}
