/*
 * Checks the header and menu of MainActivity by clicks: which fragment each menu entry puts in
 * fragment_place, how the font and night settings reach the page HTML, how back walks the screens,
 * and what the home tabs load. shown() idles before it reads fragment_place. choose() opens the
 * menu and asserts that MenuFragment is shown before it taps an entry.
 */
package net.lornevia.tafseer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.ListFragment;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;

/** The menu, the reading settings, back navigation and the home page. */
public class MenuTest extends AppTest {

	static Fragment shown(MainActivity main) {
		idle();
		return main.getFragmentManager().findFragmentById(R.id.fragment_place);
	}

	static void choose(MainActivity main, int entry) {
		main.findViewById(R.id.menu_icon).performClick();
		assertTrue(shown(main) instanceof MenuFragment);
		main.findViewById(entry).performClick();
	}

	@Test
	public void eachMenuEntryOpensItsScreenAndHeaderIconsAnswerAfterIt() {
		MainActivity main = startApp();
		choose(main, R.id.menu_bookmarks);
		assertTrue(shown(main) instanceof ListBookMarksFragment);
		// Choosing an entry clears the static menuOpend flag.
		assertFalse(MainActivity.menuOpend);
		main.findViewById(R.id.back_icon).performClick();
		assertTrue(shown(main) instanceof FragmentOne);

		choose(main, R.id.menu_compare);
		assertTrue(shown(main) instanceof CompareTafseerFragment);
		main.findViewById(R.id.book_list).performClick();
		assertTrue(shown(main) instanceof ListBooksFragment);

		choose(main, R.id.menu_home);
		assertTrue(shown(main) instanceof FragmentOne);
		// On the home screen the search icon is visible again.
		assertEquals(View.VISIBLE, main.findViewById(R.id.search_icon).getVisibility());
		// a screen toggled in over an open menu closes it
		main.findViewById(R.id.menu_icon).performClick();
		main.selectFrag(new FragmentOne(), false, "");
		assertTrue(shown(main) instanceof FragmentOne);
	}

	@Test
	public void restoringDefaultsPutsTheFontSizeBack() {
		MainActivity main = startApp();
		main.findViewById(R.id.menu_icon).performClick();
		idle();
		main.findViewById(R.id.menu_fontlarger).performClick();
		main.findViewById(R.id.menu_fontlarger).performClick();
		// Two fontlarger taps take the size from 12 to 16, so each step adds 2. Defaults put 12
		// back in Settings and in the stored fontSize preference.
		assertEquals(16, Settings.getFontSize());
		main.findViewById(R.id.menu_default).performClick();
		assertEquals(12, Settings.getFontSize());
		assertEquals(12, Settings.myPreferences.getInt("fontSize", 0));
	}

	@Test
	public void largerFontAndNightReadingChangeThePageHtml() {
		MainActivity main = startApp();
		main.findViewById(R.id.menu_icon).performClick();
		idle();
		main.findViewById(R.id.menu_fontlarger).performClick();
		main.findViewById(R.id.menu_night).performClick();
		main.findViewById(R.id.menu_icon).performClick();
		main.findViewById(R.id.book_list).performClick();
		idle();
		// These clicks open book 0's TOC and its first entry, so the page built after the settings
		// change can be read.
		PageTest.click(((ListFragment) shown(main)).getListView(), 0, R.id.bookcell);
		PageTest.click(((ListFragment) shown(main)).getListView(), 0, R.id.toccell);
		String html = shadowOf(((PageFragment) shown(main)).content).getLastLoadDataWithBaseURL().data;
		// One fontlarger step from 12 gives 14px in the page style, and night reading adds white
		// text on a black background.
		assertTrue(html.contains("font-size: 14px"));
		assertTrue(html.contains("color: white"));
		assertTrue(html.contains("background-color: rgb(0, 0, 0)"));
	}

	@Test
	public void backWalksScreensInReverseAndStopsAtTheFirst() {
		MainActivity main = startApp();
		main.findViewById(R.id.book_list).performClick();
		shown(main);
		main.findViewById(R.id.menu_icon).performClick();
		// With the menu opened over the book list, back leaves MenuFragment shown. After another
		// tap on the menu icon, back reaches FragmentOne.
		main.onBackPressed();
		assertTrue(shown(main) instanceof MenuFragment);
		main.findViewById(R.id.menu_icon).performClick();
		main.onBackPressed();
		assertTrue(shown(main) instanceof FragmentOne);
		assertEquals(View.VISIBLE, main.findViewById(R.id.book_list).getVisibility());
		main.findViewById(R.id.back_icon).performClick();
		main.onBackPressed();
		assertTrue(shown(main) instanceof FragmentOne);
		// Back on the first screen keeps one back stack entry, so the app does not go below
		// FragmentOne.
		assertEquals(1, main.getFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void homeTabsSwapPagesAndLogoOpensInfo() {
		MainActivity main = startApp();
		// One started intent is taken off the queue first, so the intent read at the end is the
		// one the logo starts.
		shadowOf(main).getNextStartedActivity();
		WebView page = (WebView) main.findViewById(R.id.webviewinfo);
		main.findViewById(R.id.ummabook).performClick();
		assertEquals("file:///android_asset/Tafseer.html", shadowOf(page).getLastLoadedUrl());
		main.findViewById(R.id.lornevia).performClick();
		assertEquals("file:///android_asset/lornevia.html", shadowOf(page).getLastLoadedUrl());
		main.findViewById(R.id.logo).performClick();
		assertEquals(InfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
