/*
 * Checks the search screens reached from the header: Quran search and its list of tafseer books
 * for an aya, book search online with paged loading and offline with the match choices, and the
 * subject tree and subject search. defaultChoices resets the static Settings and PageFragment
 * fields the tests change, so each test starts from whole-word matching with no search mode on.
 * search() waits until the searching indicator is gone, while searchFromKeyboard() sends the IME
 * search action and only idles.
 */
package net.lornevia.tafseer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Search (Quran, tafseer books online and offline) and subject search, from their header icons. */
public class SearchTest extends AppTest {

	/**
	 * BOOK2 is book 2's name, used in the scope and row-title checks.
	 */
	static final String ALLAH = "الله", BOOK2 = "الواضح في معاني القرآن";

	@Before
	public void defaultChoices() {
		Settings.exactMatch = true;
		Settings.ordered = 0;
		Settings.searchMode = Settings.searchSubjectMode = false;
		PageFragment.subjectIdHL = null;
	}

	static void noNetwork(Activity activity) {
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Types word, presses search and returns the hit list once the search is done. */
	static ListView search(Activity a, String word, int listId) {
		((EditText) a.findViewById(R.id.searchword)).setText(word);
		click(a, R.id.search);
		View searching = a.findViewById(R.id.searching);
		// The searching view may not be in the layout, and then there is nothing to wait for.
		waitFor(() -> searching == null || searching.getVisibility() == View.GONE);
		return (ListView) a.findViewById(listId);
	}

	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	static Object screen(Activity a) {
		return a.getFragmentManager().findFragmentById(R.id.fragment_place);
	}

	static Activity ayaTafaseerOfThirdQuranHit(MainActivity main) {
		click(main, R.id.search_icon);
		click(main, R.id.quran);
		ListView list = search(main, ALLAH, android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		View hit = row(list, 2);
		// The third Quran hit is aya 2 of sura 112, and its text carries one highlight span.
		assertEquals("الإخلاص (112) " + main.getString(R.string.ayanumber) + "(2)",
				((TextView) hit.findViewById(R.id.ayasuratext)).getText().toString());
		Spanned text = (Spanned) ((TextView) hit.findViewById(R.id.hitsbrif)).getText();
		assertEquals(1, text.getSpans(0, text.length(), BackgroundColorSpan.class).length);
		hit.findViewById(R.id.searchhitscell).performClick();
		Intent intent;
		// Started intents are popped until the ListAyaTafaseerActivity one, skipping any started
		// earlier.
		do
			intent = shadowOf(main).getNextStartedActivity();
		while (!intent.getComponent().getClassName().endsWith("ListAyaTafaseerActivity"));
		Activity books = Robolectric.buildActivity(ListAyaTafaseerActivity.class, intent).setup().get();
		// The book list is filled later, so the test waits for its adapter.
		waitFor(() -> ((ListView) books.findViewById(android.R.id.list)).getAdapter() != null);
		return books;
	}

	@Test
	public void quranSearchOpensAyaTafaseerAndItsPage() {
		MainActivity main = startApp();
		Activity books = ayaTafaseerOfThirdQuranHit(main);
		ListView list = (ListView) books.findViewById(android.R.id.list);
		// Online, four books offer a tafseer of this aya. The second one opens book 2 at TOC 204
		// and closes the list activity.
		assertEquals(4, list.getAdapter().getCount());
		row(list, 1).findViewById(R.id.bookcell).performClick();
		idle();
		assertTrue(screen(main) instanceof PageFragment);
		assertEquals("2:204", PageFragment.bookId + ":" + PageFragment.tocId);
		assertTrue(books.isFinishing());
	}

	/** Types word and searches from the keyboard; the hit list once the search is done. */
	static ListView searchFromKeyboard(Activity a, String word, int listId) {
		EditText field = (EditText) a.findViewById(R.id.searchword);
		field.setText(word);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		return (ListView) a.findViewById(listId);
	}

	@Test
	public void quranSearchFromKeyboardListsOnlyTheNewHitsAlsoAtAnAyasStart() {
		MainActivity main = startApp();
		click(main, R.id.search_icon);
		click(main, R.id.quran);
		// A keyboard search gives three hits. After partialsearch the next search lists one hit,
		// replacing the earlier three, and it matches at the start of an aya.
		assertEquals(3, searchFromKeyboard(main, ALLAH, android.R.id.list).getCount());
		click(main, R.id.partialsearch);
		ListView list = searchFromKeyboard(main, "قل", android.R.id.list);
		assertEquals(1, list.getCount());
		Spanned text = (Spanned) ((TextView) row(list, 0).findViewById(R.id.hitsbrif)).getText();
		assertTrue(text.toString().contains("قل هو الله أحد"));
		assertEquals(1, text.getSpans(0, text.length(), BackgroundColorSpan.class).length);
	}

	@Test
	public void ayaTafaseerOfflineListsImportedBooks() {
		MainActivity main = startApp();
		noNetwork(main);
		ListView list = (ListView) ayaTafaseerOfThirdQuranHit(main).findViewById(android.R.id.list);
		// Offline, only the imported book 1 is listed, and it opens at TOC 105.
		assertEquals(1, list.getAdapter().getCount());
		row(list, 0).findViewById(R.id.bookcell).performClick();
		idle();
		assertEquals("1:105", PageFragment.bookId + ":" + PageFragment.tocId);
	}

	@Test
	public void bookSearchOnlineLoadsMoreOnScrollAndOpensHitInSearchMode() {
		MainActivity main = startApp();
		click(main, R.id.search_icon);
		ListView list = search(main, ALLAH, android.R.id.list);
		assertEquals(10, list.getCount());
		// Each selection of the last row loads the next page of ten hits, until 40 are listed.
		waitFor(() -> {
			list.setSelection(list.getCount() - 1);
			return list.getCount() == 40;
		});
		idle();
		assertEquals(4, (int) ((ListSearchHitsFragment) screen(main)).pageNumber); // none asked for after the empty page
		// Opening hit 12 turns on search mode and keeps the whole hit list, so the page can step
		// through it. The search screen then takes that hit's book as its scope.
		row(list, 12).findViewById(R.id.searchhitscell).performClick();
		idle();
		assertTrue(screen(main) instanceof PageFragment);
		assertEquals("2:201", PageFragment.bookId + ":" + PageFragment.tocId);
		assertTrue(Settings.searchMode);
		assertEquals(12, Settings.searchIndex);
		assertEquals(list.getCount(), Settings.searchHist.size());
		click(main, R.id.search_icon);
		assertEquals(BOOK2, ((TextView) main.findViewById(R.id.booknamescope)).getText().toString());
	}

	@Test
	public void bookSearchOfflineFollowsTheChoices() {
		MainActivity main = startApp();
		noNetwork(main);
		click(main, R.id.search_icon);
		// Offline, whole-word "رحمن" finds nothing and shows noresults, while partial matching
		// finds 5. For the two words, unordered matching finds 4 and ordered finds 5.
		assertNull(search(main, "رحمن", android.R.id.list).getAdapter());
		assertEquals(View.VISIBLE, main.findViewById(R.id.noresults).getVisibility());
		click(main, R.id.partialsearch);
		assertEquals(5, search(main, "رحمن", android.R.id.list).getCount());
		click(main, R.id.notorderedsearch);
		assertEquals(4, search(main, "الرحيم الرحمن", android.R.id.list).getCount());
		click(main, R.id.orderedWordSearch);
		assertEquals(5, search(main, "الرحيم الرحمن", android.R.id.list).getCount());
	}

	@Test
	public void bookSearchFromTocKeepsToItsBook() {
		MainActivity main = startApp();
		// The static bookId set before the TOC is shown makes the search screen scope to book 2.
		ListTOCFragment.bookId = 2;
		main.selectFrag(new ListTOCFragment(), true, "ListTOCFragment");
		idle();
		click(main, R.id.search_icon);
		assertEquals(BOOK2, ((TextView) main.findViewById(R.id.booknamescope)).getText().toString());
		// A search of only a space is refused with the enterSearchWord toast.
		search(main, " ", android.R.id.list);
		assertEquals(main.getString(R.string.enterSearchWord), ShadowToast.getTextOfLatestToast());
		ListView list = search(main, ALLAH, android.R.id.list);
		assertEquals(10, list.getCount());
		// Row titles begin with the book name, which shows the hits stay in book 2.
		assertTrue(((TextView) row(list, 7).findViewById(R.id.toctitle)).getText().toString().startsWith(BOOK2));
	}

	@Test
	public void subjectTreeExpandsCollapsesAndLeafOpensItsHits() {
		MainActivity main = startApp();
		click(main, R.id.subject_search_icon);
		ListView tree = (ListView) main.findViewById(R.id.list);
		assertEquals(3, tree.getCount());
		// Row 0 has two children: opening adds them (5 rows) and a second tap removes them (3).
		row(tree, 0).performClick();
		assertEquals(5, tree.getCount());
		row(tree, 0).performClick();
		assertEquals(3, tree.getCount());
		// collapsing a row takes the rows of its expanded child with it
		row(tree, 2).performClick();
		row(tree, 4).performClick();
		assertEquals(6, tree.getCount());
		row(tree, 2).performClick();
		assertEquals(3, tree.getCount());
		row(tree, 0).performClick();
		// With row 0 open, its child at row 1 is a leaf. It opens ListSubjectHitsFragment titled
		// with that subject.
		row(tree, 1).performClick();
		idle();
		assertTrue(screen(main) instanceof ListSubjectHitsFragment);
		assertEquals("توحيد الله", ((TextView) main.findViewById(R.id.subjectname)).getText().toString());
	}

	@Test
	public void subjectSearchListsMatchesAndHitOpensHighlightedPage() {
		MainActivity main = startApp();
		click(main, R.id.subject_search_icon);
		ListView matches = search(main, ALLAH, R.id.list);
		// Two subjects match the word, and the second lists three hits. The third hit is in book
		// 2's Fatiha sura and opens at TOC 201 with subject 60 to highlight, in subject search
		// mode.
		assertEquals(2, matches.getCount());
		row(matches, 1).performClick();
		idle();
		ListView hits = (ListView) main.findViewById(android.R.id.list);
		assertEquals(3, hits.getCount());
		View hit = row(hits, 2);
		assertEquals(BOOK2 + " - " + main.getString(R.string.sora) + " الفاتحة",
				((TextView) hit.findViewById(R.id.toctitle)).getText().toString());
		hit.findViewById(R.id.toccell).performClick();
		idle();
		assertTrue(screen(main) instanceof PageFragment);
		assertEquals("2:201:60", PageFragment.bookId + ":" + PageFragment.tocId + ":" + PageFragment.subjectIdHL);
		assertTrue(Settings.searchSubjectMode);
	}

	@Test
	public void clearingSubjectSearchBringsBackTheTreeAndKeyboardSearchesAnew() {
		MainActivity main = startApp();
		click(main, R.id.subject_search_icon);
		ListView list = search(main, ALLAH, R.id.list);
		click(main, R.id.clear);
		// Clearing puts the three-row tree back in the same ListView, and it still expands. Two
		// keyboard searches in a row each list two matches, so the second does not add to the
		// first.
		assertEquals(3, list.getCount());
		row(list, 0).performClick();
		assertEquals(5, list.getCount());
		assertEquals(2, searchFromKeyboard(main, ALLAH, R.id.list).getCount());
		assertEquals(2, searchFromKeyboard(main, ALLAH, R.id.list).getCount());
	}

	@Test
	public void subjectSearchFromTocKeepsToItsBook() {
		MainActivity main = startApp();
		ListTOCFragment.bookId = 3;
		main.selectFrag(new ListTOCFragment(), true, "ListTOCFragment");
		idle();
		// as the search icon leaves it on a book's screens
		Settings.allSearchScope = false;
		// ListSubjectFragment scopes to book 3, the TOC's static bookId. There a partial search
		// for "العباد" finds one match.
		main.selectFrag(new ListSubjectFragment(), true, "ListSubjectFragment");
		idle();
		assertEquals("لطائف التفسير", ((TextView) main.findViewById(R.id.booknamescope)).getText().toString());
		click(main, R.id.partialsearch);
		assertEquals(1, search(main, "العباد", R.id.list).getCount());
	}
}
