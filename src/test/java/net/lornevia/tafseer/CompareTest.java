/*
 * Robolectric tests that drive the compare screen through MainActivity's views after a fresh
 * startApp. click() clicks and then idles; spinner() and page() read a spinner and the last HTML a
 * pane's WebView received. select() waits for a pane to show a given text after a spinner change.
 * displayed() follows a display icon to PageFragment and reads its static bookId and tocId.
 */
package net.lornevia.tafseer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** Comparing two books' tafseer of one aya, opened from the menu. */
public class CompareTest extends AppTest {

	MainActivity main;

	@Before
	public void firstAya() {
		// These are statics, so they survive from one test to the next in the same JVM; each test
		// starts at the first aya of the first sura, with tashkeel shown.
		CompareTafseerFragment.soraIndex = 0;
		CompareTafseerFragment.ayaIndex = 0;
		CompareTafseerFragment.tashkeelFlag1 = CompareTafseerFragment.tashkeelFlag2 = true;
	}

	void openCompare() {
		click(R.id.menu_icon);
		click(R.id.menu_compare);
		// Opening counts as done once the first comparator has entries and the first pane has
		// rendered HTML with a paragraph.
		waitFor(() -> spinner(R.id.comparator1).getCount() > 0 && page(R.id.content1).contains("<p>"));
	}

	void click(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	Spinner spinner(int id) {
		return (Spinner) main.findViewById(id);
	}

	/** The HTML last loaded into a pane ("" before any). */
	String page(int id) {
		ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) main.findViewById(id)).getLastLoadDataWithBaseURL();
		// ShadowWebView returns null until a first load, which is read here as "".
		return data == null ? "" : data.data;
	}

	void select(int spinnerId, int position, int paneId, String text) {
		spinner(spinnerId).setSelection(position);
		waitFor(() -> page(paneId).contains(text));
	}

	/** The page a display icon opened: its book and paragraph. */
	String displayed(int iconId) {
		click(iconId);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_place) instanceof PageFragment);
		// Formatted as "book:paragraph", for example "2:201".
		return PageFragment.bookId + ":" + PageFragment.tocId;
	}

	@Test
	public void compareShowsTwoBooksOfTheAyaFromDatabaseAndService() {
		main = startApp();
		openCompare();
		// There are 114 suras, and the first one has 7 ayas.
		assertEquals(114, spinner(R.id.soraSpinner).getCount());
		assertEquals(7, spinner(R.id.ayaSpinner).getCount());
		assertEquals("بِسْمِ اللَّهِ الرَّحْمَٰنِ الرَّحِيمِ", ((TextView) main.findViewById(R.id.ayaText)).getText().toString());
		assertEquals(4, spinner(R.id.comparator2).getCount());
		assertTrue(page(R.id.content1).contains("قِرَاءَتِي"));
		// Picks the second book in the second pane, then toggles tashkeel off and on: the same
		// word appears without its marks and then with them again.
		select(R.id.comparator2, 1, R.id.content2, "لِلِاسْتِعَانَةِ");
		click(R.id.comptash2);
		assertTrue(page(R.id.content2).contains("للاستعانة"));
		click(R.id.comptash2);
		assertTrue(page(R.id.content2).contains("لِلِاسْتِعَانَةِ"));

		click(R.id.compsrch1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.searchPageArea).getVisibility());
		((EditText) main.findViewById(R.id.searchword)).setText("الله");
		click(R.id.searchsearch);
		click(R.id.findnext);
		click(R.id.findprevious);
		click(R.id.closesearch);
		// The close button is expected to leave the find bar INVISIBLE.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.searchPageArea).getVisibility());
		assertEquals("2:201", displayed(R.id.compdisp2));
	}

	@Test
	public void viewTafseerReloadsBothPanesForAnotherAya() {
		main = startApp();
		openCompare();
		select(R.id.comparator1, 2, R.id.content1, "لَطَائِفِ");
		// Position 111 is sura 112, which has 4 ayas; ayaSpinner position 1 is its second aya.
		spinner(R.id.soraSpinner).setSelection(111);
		idle();
		assertEquals(4, spinner(R.id.ayaSpinner).getCount());
		spinner(R.id.ayaSpinner).setSelection(1);
		idle();
		assertEquals("اللَّهُ الصَّمَدُ", ((TextView) main.findViewById(R.id.ayaText)).getText().toString());
		click(R.id.viewTafseer);
		waitFor(() -> page(R.id.content1).contains("الصَّمَدُ") && page(R.id.content2).contains("الصَّمَدُ"));
		assertEquals("3:304", displayed(R.id.compdisp1));
	}

	@Test
	public void viewTafseerWithNoBookForTheAyaLeavesThePanes() {
		main = startApp();
		// a sura that no book of the library explains, kept from an earlier visit
		CompareTafseerFragment.soraIndex = 1;
		click(R.id.menu_icon);
		click(R.id.menu_compare);
		assertEquals(0, spinner(R.id.comparator1).getCount());
		click(R.id.viewTafseer);
		// With no book for the aya, the pane keeps its loading message.
		assertTrue(page(R.id.content1).contains("جاري التحميل"));
	}

	@Test
	public void compareWithServiceStoppedOrOfflineListsImportedBooksFromDatabase() {
		main = startApp();
		// Going offline only after startApp means the start itself still used the stub; the
		// compare list then holds only the one book in the database.
		offline();
		openCompare();
		assertEquals(1, spinner(R.id.comparator1).getCount());
		click(R.id.back_icon);
		// With no active network either, the list still comes from the database.
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		openCompare();
		assertEquals(1, spinner(R.id.comparator1).getCount());
		assertTrue(page(R.id.content2).contains("قِرَاءَتِي"));
		assertEquals("1:101", displayed(R.id.compdisp1));
	}
}
