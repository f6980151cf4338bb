/*
 * Drives the book list screen of MainActivity by clicks and checks its rows against
 * SQLiteRepository. Static helpers open the list, build a row with getView, join each row's BookID
 * in order, read a book's First_Prog state and follow started intents to a wanted activity.
 * Imports go through importBook, which can hold the AsyncTask download in a list, so a test can
 * look at the loading fragment or press back before running it. Failing downloads are made by
 * pointing tafseer.server at a local HttpServer that sends half a zip, or by going offline.
 */
package net.lornevia.tafseer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.lornevia.tafseer.database.SQLiteRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The library: the book list and its search, book info, import and removal, the table of contents. */
public class LibraryTest extends AppTest {

	/**
	 * Clicking the header's book_list icon swaps the screen. idle() runs before android.R.id.list
	 * is looked up, so the list fragment is already in place.
	 */
	static ListView books(MainActivity main) {
		main.findViewById(R.id.book_list).performClick();
		idle();
		return (ListView) main.findViewById(android.R.id.list);
	}

	static View row(ListView list, int i) {
		// A null convertView makes the adapter build a new row, so the checks see the row as of
		// this call rather than a reused view.
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Joins the BookID of each row in list order. With single-digit ids, "13" means book 1 then
	 * book 3.
	 */
	static String ids(ListView list) {
		String ids = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			ids += ((Map) list.getAdapter().getItem(i)).get("BookID");
		return ids;
	}

	static String state(MainActivity main, int bookId) {
		// First_Prog is "1" for an imported book and "0" otherwise, as the import and removal
		// tests assert.
		return new SQLiteRepository(main).getBookInfo(bookId).get("First_Prog");
	}

	static boolean hasCover(Activity activity) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.bookphoto)).getDrawable()).getBitmap() != null;
	}

	/**
	 * Started intents are popped until one names the wanted class, skipping any started earlier.
	 * That intent then builds and sets up the activity.
	 */
	static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		while (!intent.getComponent().getClassName().equals(type.getName()))
			intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps a row's import icon and answers yes; a held download waits until its Runnable runs. */
	static ArrayList<Runnable> importBook(MainActivity main, int i, boolean hold) {
		// With hold, the AsyncTask executor only records each Runnable, so the download has not
		// begun when importBook returns. The caller runs download.get(0) when it is ready.
		ArrayList<Runnable> download = new ArrayList<Runnable>();
		if (hold)
			ShadowPausedAsyncTask.overrideExecutor(download::add);
		row(books(main), i).findViewById(R.id.importinfoicon).performClick();
		// The positive button of the newest dialog confirms the import. The main looper is then
		// idled so the work the click posted runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return download;
	}

	@Test
	public void listShowsEveryBookWithNumberNameAuthorAndImportState() {
		MainActivity main = startApp();
		ListView list = books(main);
		assertEquals(main.getString(R.string.allbooks), ((TextView) main.findViewById(R.id.maintitle)).getText().toString());
		ArrayList<HashMap<String, String>> all = new SQLiteRepository(main).listAllBook(0);
		assertEquals(all.size(), list.getAdapter().getCount());
		for (int i = 0; i < all.size(); i++) {
			View row = row(list, i);
			// Row numbers start at 1, so row i shows i + 1.
			assertEquals("" + (i + 1), text(row, R.id.booknumber));
			assertEquals(all.get(i).get("BookName"), text(row, R.id.bookname));
			assertEquals(all.get(i).get("Auteur"), text(row, R.id.authername));
			// An imported book shows radio_selected and any other book shows radio.
			// getCreatedFromResId tells which drawable the icon was given.
			assertEquals(all.get(i).get("First_Prog").equals("1") ? R.drawable.radio_selected : R.drawable.radio,
					shadowOf(((ImageView) row.findViewById(R.id.importinfoicon)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void searchByNameAndByAuthorNarrowsInEachOrder() {
		MainActivity main = startApp();
		ListView list = books(main);
		// Each pair is the scope button to press and the row field where the match gets its
		// highlight.
		int[][] scopes = { { R.id.namescope, R.id.bookname }, { R.id.authorscope, R.id.authername } };
		String[] words = { "تفسير", "عبد" };
		for (int i = 0; i < 2; i++) {
			main.findViewById(scopes[i][0]).performClick();
			((EditText) main.findViewById(R.id.searchword)).setText(words[i]);
			for (int order : new int[] { R.id.idorder, R.id.nameorder, R.id.authororder }) {
				main.findViewById(order).performClick();
				// Both words match only books 1 and 3. Id and name order list 1 first, while
				// author order lists 3 first.
				assertEquals(order == R.id.authororder ? "31" : "13", ids(list));
			}
			Spanned hit = (Spanned) ((TextView) row(list, 0).findViewById(scopes[i][1])).getText();
			// The matched word in the first row carries exactly one background highlight span.
			assertEquals(1, hit.getSpans(0, hit.length(), BackgroundColorSpan.class).length);
		}
		((EditText) main.findViewById(R.id.searchword)).setText("");
		// An empty word brings back all three books, still in the author order of the last click:
		// 2, 3, 1.
		assertEquals("231", ids(list));
	}

	@Test
	public void infoShowsBundledAndDownloadedCoverFullSizeOnTap() {
		MainActivity main = startApp();
		ListView list = books(main);
		// Row 0's cover is bundled and shows at once. Row 2's cover is fetched, so idle() runs and
		// leaves images/3.png in the cache.
		row(list, 0).findViewById(R.id.bookinfo).performClick();
		BookInfoActivity info = started(main, BookInfoActivity.class);
		assertTrue(hasCover(info));
		info.findViewById(R.id.close).performClick();
		assertTrue(info.isFinishing());

		row(list, 2).findViewById(R.id.bookinfo).performClick();
		info = started(main, BookInfoActivity.class);
		idle();
		assertTrue(hasCover(info));
		assertTrue(new File(main.getCacheDir(), "images/3.png").exists());
		// a cover the service lacks leaves no file, which would stand for it from then on; as on a
		// device, its error body decodes to no image
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Robolectric.buildActivity(InfoImageActivity.class, new Intent(main, InfoImageActivity.class).putExtra("Book_Photo", "5.png")).setup();
		idle();
		assertFalse(new File(main.getCacheDir(), "images/5.png").exists());
		// Once offline, the full-size view still shows book 3's cover, so it can only come from
		// the images cache filled above.
		offline();
		info.findViewById(R.id.bookphoto).performClick();
		InfoImageActivity image = started(info, InfoImageActivity.class);
		idle();
		assertTrue(hasCover(image));
		image.findViewById(R.id.v1).performClick();
		assertTrue(image.isFinishing());
	}

	@Test
	public void importShowsProgressThenPagesOpenOfflineAndRemovalTakesThemAway() {
		MainActivity main = startApp();
		SQLiteRepository db = new SQLiteRepository(main);
		ArrayList<Runnable> download = importBook(main, 1, true);
		// While the held download has not run, a LoadingFragment fills loadingcontainer.
		assertTrue(main.getFragmentManager().findFragmentById(R.id.loadingcontainer) instanceof LoadingFragment);
		download.get(0).run();
		// Progress reaches the label through main-looper tasks. Tasks run one at a time until it
		// reads 100%, then idle() lets the fragment go and the toast show.
		while (!"100%".equals(LoadingFragment.downloadprecentage.getText().toString()))
			shadowOf(Looper.getMainLooper()).runOneTask();
		idle();
		assertNull(main.getFragmentManager().findFragmentById(R.id.loadingcontainer));
		assertEquals(main.getString(R.string.bookimported), ShadowToast.getTextOfLatestToast());
		// Going offline before reading page 203 shows that the page now comes from the imported
		// data.
		offline();
		assertNotNull(db.getPage(203));
		assertEquals("1", state(main, 2));
		main.onBackPressed();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_place) instanceof FragmentOne);

		ListView list = books(main);
		// The import icon of an imported book asks to remove it. Confirming deletes the book's
		// pages and sets First_Prog back to 0.
		row(list, 1).findViewById(R.id.importinfoicon).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(db.getPage(203));
		assertEquals("0", state(main, 2));
		// the removed book's row offers the import again
		row(list, 1).findViewById(R.id.importinfoicon).performClick();
		assertEquals(main.getString(R.string.importConfirmation), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void backDuringDownloadAsksNoKeepsItYesStopsIt() {
		MainActivity main = startApp();
		ArrayList<Runnable> download = importBook(main, 2, true);
		// confirmationMessage is the in-screen question that back raises while a download is under
		// way. No hides it, and yes cancels the download.
		View question = main.findViewById(R.id.confirmationMessage);
		main.onBackPressed();
		assertEquals(View.VISIBLE, question.getVisibility());
		main.findViewById(R.id.no).performClick();
		assertEquals(View.GONE, question.getVisibility());
		main.onBackPressed();
		main.findViewById(R.id.yes).performClick();
		idle();
		assertNull(main.getFragmentManager().findFragmentById(R.id.loadingcontainer));
		// The held download runs only after the cancel, and it must leave neither page 301 nor an
		// imported state.
		download.get(0).run();
		idle();
		assertNull(new SQLiteRepository(main).getPage(301));
		assertEquals("0", state(main, 3));
	}

	@Test
	public void importCutShortOrWithServiceStoppedFailsAndWithoutNetworkSaysNoInternetConnection() throws Exception {
		MainActivity main = startApp();
		// The real book zip is fetched from the stub service, so the cut server can send only its
		// first half.
		byte[] zip = new URL("http://127.0.0.1:" + stub.port() + "/TafseerApp/books/2.zip").openStream().readAllBytes();
		HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cut.createContext("/", exchange -> {
			// The declared length equals the half that is sent. The response is therefore complete
			// over HTTP, yet it carries a truncated zip.
			exchange.sendResponseHeaders(200, zip.length / 2);
			exchange.getResponseBody().write(zip, 0, zip.length / 2);
			exchange.close();
		});
		cut.start();
		System.setProperty("tafseer.server", "http://127.0.0.1:" + cut.getAddress().getPort());
		importBook(main, 1, false);
		idle();
		// Stopping the server comes after the failed import, and book 2 is still not imported.
		cut.stop(0);
		assertEquals("0", state(main, 2));
		// After offline(), the import fails without a toast and the loading fragment is gone. The
		// nointernetconnection toast comes only once the active network info is null.
		offline();
		importBook(main, 1, false);
		idle();
		assertNull(main.getFragmentManager().findFragmentById(R.id.loadingcontainer));
		assertEquals("0", state(main, 2));
		assertNull(ShadowToast.getTextOfLatestToast());
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		importBook(main, 1, false);
		assertEquals(main.getString(R.string.nointernetconnection), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Tapping a row's tocicon expands or collapses it, and the new row count is returned.
	 */
	static int tapIcon(ListView toc, int i) {
		row(toc, i).findViewById(R.id.tocicon).performClick();
		return toc.getAdapter().getCount();
	}

	@Test
	public void tocOpensTopEntriesAndExpandsAndCollapsesThreeLevels() {
		MainActivity main = startApp();
		row(books(main), 0).findViewById(R.id.bookcell).performClick();
		idle();
		ListView toc = (ListView) main.findViewById(android.R.id.list);
		// Two parts sit at the top. Opening part 0 adds one sura (3 rows), opening that sura adds
		// its three entries (6) at level 3, and collapsing part 0 removes all of them (2).
		assertEquals(2, toc.getAdapter().getCount());
		assertEquals(3, tapIcon(toc, 0));
		assertEquals(6, tapIcon(toc, 1));
		assertEquals("3", ((Map) toc.getAdapter().getItem(2)).get("level"));
		assertEquals(2, tapIcon(toc, 0));
	}
}
