/*
 * Drives PageFragment, the reading page, through each way into it, and checks the HTML it loads
 * into its WebView, the static tocId and bookId it keeps, and the activities it starts. The main
 * field holds the activity of the running test. list() and page() read whatever fragment sits in
 * fragment_place, so they only make sense after the navigation that puts it there. loaded() calls
 * the WebView client's end-of-page step by hand, and script() reaches the Android JavaScript
 * interface the page calls, so footnotes and excerpts are triggered directly.
 */
package net.lornevia.tafseer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lornevia.tafseer.database.SQLiteRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The reading page: opened from a TOC, a search hit, a subject hit, the bookmarks or a restart. */
public class PageTest extends AppTest {

	/**
	 * Set by each test from startApp(); every instance helper reads the activity through it.
	 */
	MainActivity main;

	/** From the book list: a book's TOC, then a row of it. */
	PageFragment openToc(int bookRow, int row) {
		tap(main, R.id.book_list);
		idle();
		// click() idles after each tap, so each list() call sees the fragment that the previous
		// click opened.
		click(list(), bookRow, R.id.bookcell);
		click(list(), row, R.id.toccell);
		return page();
	}

	static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static void click(ListView list, int row, int cellId) {
		// The cell of a newly built row is clicked, then idle() lets the screen change that
		// follows settle.
		list.getAdapter().getView(row, null, list).findViewById(cellId).performClick();
		idle();
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	ListView list() {
		return ((ListFragment) main.getFragmentManager().findFragmentById(R.id.fragment_place)).getListView();
	}

	PageFragment page() {
		return (PageFragment) main.getFragmentManager().findFragmentById(R.id.fragment_place);
	}

	String html() {
		return shadowOf(page().content).getLastLoadDataWithBaseURL().data;
	}

	/** What the WebView does once the page has loaded. */
	String loaded() {
		// Calling onPageFinished by hand runs the client's end-of-load step. highlighted holds
		// what that step marked.
		shadowOf(page().content).getWebViewClient().onPageFinished(page().content, null);
		return page().highlighted;
	}

	ListView bookmarks() {
		tap(main, R.id.menu_icon);
		idle();
		tap(main, R.id.menu_bookmarks);
		idle();
		return list();
	}

	@Test
	public void pageFromTocShowsTextTitleAndSettings() {
		main = startApp();
		openToc(0, 0);
		// The HTML is loaded with the assets folder as base URL, so the fonts/ path in its style
		// resolves there.
		assertEquals("file:///android_asset/", shadowOf(page().content).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(html().contains("سُورَةُ الْفَاتِحَةِ"));
		assertTrue(html().contains("font-size: " + Settings.getFontSize() + "px"));
		assertTrue(html().contains("url('fonts/" + Settings.getFontFile() + "')"));
		// The header title joins the book name and the TOC entry with " - ".
		assertEquals("البيان الميسر في تفسير قصار السور - البسملة", MainActivity.mainTitle.getText().toString());
		// pagetashkeel reloads the page, and the same heading then appears without diacritics.
		tap(main, R.id.pagetashkeel);
		assertTrue(html().contains("سورة الفاتحة : البسملة"));
		tap(main, R.id.page_search_icon);
		assertTrue(main.findViewById(R.id.searchPageArea).isShown());
	}

	@Test
	public void arrowsMoveBetweenPagesAndStopAtBookEnds() {
		main = startApp();
		openToc(0, 0);
		// Previous on the first page keeps tocId at 101. Six nexts stop at 106 instead of 107, the
		// last page of book 1.
		tap(main, R.id.pageprevious);
		assertEquals(101, (int) PageFragment.tocId);
		for (int i = 0; i < 6; i++)
			tap(main, R.id.pagenext);
		assertEquals(106, (int) PageFragment.tocId);
		assertTrue(html().contains("لَمْ يَلِدْ وَلَمْ يُولَدْ"));
		tap(main, R.id.pageprevious);
		assertTrue(html().contains("قُلْ هُوَ اللَّهُ أَحَدٌ"));
	}

	@Test
	public void pageOfBookNotImportedComesFromService() {
		main = startApp();
		openToc(1, 0);
		// Book 2 is not imported, so its text arrives later from the stub service and the test
		// waits for it.
		assertEquals(201, (int) PageFragment.tocId);
		waitFor(() -> html().contains("الْبَسْمَلَةُ وَالْحَمْدُ"));
	}

	@Test
	public void pageOfBookNotImportedOfflineShowsNoConnection() {
		main = startApp();
		offline();
		openToc(1, 0);
		waitFor(() -> main.getString(R.string.nointernetconnection).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void bookmarkSetAndUnsetShowsInBookmarksList() {
		main = startApp();
		openToc(0, 0);
		// Bookmarks are set on 101 and 102, and removing the first leaves one. Opening it shows
		// the on icon, and tapping the icon unsets it, which empties the list.
		tap(main, R.id.pagebookmark);
		tap(main, R.id.pagenext);
		tap(main, R.id.pagebookmark);
		ListView list = bookmarks();
		assertEquals(2, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.bookmarkremove).performClick();
		confirm();
		assertEquals(1, list.getAdapter().getCount());
		click(list, 0, R.id.bookmarkcell);
		ImageView icon = (ImageView) main.findViewById(R.id.pagebookmark);
		assertEquals(R.drawable.ic_bookmark_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
		icon.performClick();
		assertEquals(R.drawable.ic_bookmark_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(0, bookmarks().getAdapter().getCount());
	}

	PageFragment.PageScript script() {
		return (PageFragment.PageScript) shadowOf(page().content).getJavascriptInterface("Android");
	}

	@Test
	public void footnoteOpensHamishWithItsText() {
		main = startApp();
		openToc(0, 0);
		// the footnote link calls Android.showHamish(its data-note)
		Matcher note = Pattern.compile("data-note=\"([^\"]*)\"").matcher(html());
		assertTrue(note.find());
		script().showHamish(note.group(1));
		// showHamish starts HamishActivity, and that intent is built into the activity to read the
		// note text.
		Activity hamish = Robolectric.buildActivity(HamishActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertTrue(((TextView) hamish.findViewById(R.id.notetext)).getText().toString().contains("أَعْرَفُ الْمَعَارِفِ"));
	}

	Activity qotoof() {
		return Robolectric.buildActivity(QotoofActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void excerptsSavedBrowsedEditedDeletedAndShared() {
		main = startApp();
		openToc(0, 0);
		for (String text : new String[] { "الحمد لله", "رب العالمين" }) {
			// Each addQotoof opens QotoofActivity for a new excerpt. Saving it with a comment
			// stores it, so two excerpts exist after the loop.
			script().addQotoof(text);
			Activity add = qotoof();
			((EditText) add.findViewById(R.id.commenttext)).setText("عن " + text);
			tap(add, R.id.save);
		}
		// while a new excerpt is being added, no saved one is on display to delete
		script().addQotoof("مالك يوم الدين");
		tap(qotoof(), R.id.delete);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The page's qotoof icon browses saved excerpts from the first. Next moves to the second,
		// whose comment is edited and saved, and back returns to the first, which delete then
		// removes after confirming.
		tap(main, R.id.pageqotoof);
		Activity saved = qotoof();
		assertEquals("الحمد لله", ((TextView) saved.findViewById(R.id.notetext)).getText().toString());
		tap(saved, R.id.qotoofnext);
		((EditText) saved.findViewById(R.id.commenttext)).setText("تعليق جديد");
		tap(saved, R.id.save);
		tap(saved, R.id.qotoofback);
		tap(saved, R.id.delete);
		confirm();
		// After the deletion the screen shows the remaining excerpt, carrying the edited comment.
		assertEquals("تعليق جديد", ((EditText) saved.findViewById(R.id.commenttext)).getText().toString());
		List<HashMap<String, String>> left = new SQLiteRepository(main).listQotoof(1, 101);
		assertEquals(1, left.size());
		assertEquals("تعليق جديد", left.get(0).get("Comment"));

		// A fake mail app is registered for text/html ACTION_SEND, so the share dialog has one
		// entry to pick.
		ResolveInfo mail = new ResolveInfo();
		mail.nonLocalizedLabel = "mail";
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = mail.activityInfo.name = "com.example.mail";
		mail.activityInfo.applicationInfo = main.getApplicationInfo();
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/html"), mail);
		tap(saved, R.id.socialnote);
		Activity share = Robolectric.buildActivity(SocialNetworkActivity.class, shadowOf(saved).getNextStartedActivity()).setup().get();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		// What is shared is the excerpt's text, not its comment.
		assertEquals("رب العالمين", shadowOf(share).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Searches the open search screen for the whole word "الله"; its list of hits. */
	ListView search(int listId) {
		// singleWordSearch and matchedSearch pick whole-word matching before the word is typed.
		tap(main, R.id.singleWordSearch);
		tap(main, R.id.matchedSearch);
		((EditText) main.findViewById(R.id.searchword)).setText("الله");
		tap(main, R.id.search);
		idle();
		ListView hits = (ListView) main.findViewById(listId);
		// Hits can arrive later, so the test waits until more than one is listed.
		waitFor(() -> hits.getCount() > 1);
		return hits;
	}

	@Test
	public void searchHitHighlightsWordsAndStepsThroughHits() {
		main = startApp();
		tap(main, R.id.search_icon);
		idle();
		click(search(android.R.id.list), 3, R.id.searchhitscell);
		assertEquals("الله", loaded());
		tap(main, R.id.pagenext);
		// From hit 3, next moves to hit 4 and opens the page that hit names in IDFrom,
		// highlighting the word again.
		assertEquals(4, Settings.searchIndex);
		assertEquals(Settings.searchHist.get(4).get("IDFrom"), "" + PageFragment.tocId);
		assertEquals("الله", loaded());
	}

	@Test
	public void subjectHitHighlightsItsText() {
		main = startApp();
		tap(main, R.id.subject_search_icon);
		idle();
		click(search(R.id.list), 0, R.id.searchhitscell);
		click(list(), 0, R.id.toccell);
		// The text highlighted for the subject appears in the page HTML.
		assertTrue(html().contains(loaded()));
	}

	@Test
	public void lastPageSettingReopensPageOnRestart() {
		main = startApp();
		tap(main, R.id.menu_icon);
		idle();
		// menu_lastpage turns on reopening the last page read, which is then moved on to 102.
		tap(main, R.id.menu_lastpage);
		assertTrue(Settings.isLastPage());
		tap(main, R.id.menu_icon);
		openToc(0, 0);
		tap(main, R.id.pagenext);
		// a new process starts without the page's static fields
		PageFragment.tocId = PageFragment.bookId = null;
		main = startApp();
		// The restart brings back 102 even though the static tocId was cleared just before.
		assertEquals(102, (int) PageFragment.tocId);
		assertTrue(html().contains("الْحَمْدُ لِلَّهِ رَبِّ الْعَالَمِينَ"));
	}
}
