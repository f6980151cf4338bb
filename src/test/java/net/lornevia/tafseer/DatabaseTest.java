/*
 * Exercises SQLiteRepository directly against the database that startApp() leaves in place, with
 * no screens involved. Each test opens its own repository on the Robolectric application. The
 * first test restarts the app to show that a bookmark survives a second start. The others check
 * the row counts and values the screens rely on, a note's full round trip, that a batch with a
 * failing statement leaves no row behind, and that a book database file that was not unpacked
 * cannot be opened.
 */
package net.lornevia.tafseer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.SQLException;

import java.util.HashMap;
import java.util.List;

import net.lornevia.tafseer.database.SQLiteRepository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The app's database, built by DatabaseHelper from assets/tafseer.sql, read through SQLiteRepository. */
public class DatabaseTest extends AppTest {

	@Test
	public void firstStartBuildsDatabaseAndSecondStartKeepsBookmark() {
		startApp();
		SQLiteRepository repository = new SQLiteRepository(RuntimeEnvironment.getApplication());
		assertEquals(3, repository.listAllBook(0).size());
		repository.addBookMark(1, 102);
		// The second startApp() must not rebuild the database, or the bookmark added above would
		// be gone. A fresh repository is opened after it, so the read sees the database as the
		// second start left it.
		startApp();
		repository = new SQLiteRepository(RuntimeEnvironment.getApplication());
		assertNotNull(repository.getBookMark(1, 102));
		// listBookMarks hands back every column as a string, so the page id is compared as "102".
		assertEquals("102", repository.listBookMarks().get(0).get("PageId"));
	}

	@Test
	public void screenQueriesReturnSampleRows() {
		startApp();
		SQLiteRepository repository = new SQLiteRepository(RuntimeEnvironment.getApplication());
		assertEquals("البيان الميسر في تفسير قصار السور", repository.listBook(0, 1, "الميسر").get(0).get("BookName"));
		List<HashMap<String, String>> parts = repository.listTOC(1, null);
		assertEquals(2, parts.size());
		// This walks three TOC levels. A null parent gives the two top parts, the first child of
		// part 0 is a sura, and that sura has three entries.
		String sura = repository.listTOC(1, Integer.valueOf(parts.get(0).get("ID"))).get(0).get("ID");
		assertEquals(3, repository.listTOC(1, Integer.valueOf(sura)).size());
		assertTrue(repository.getPage(101).get("TextData").startsWith("<page>"));
		assertEquals("102", repository.getPage(1, 1, 2).get("ParagraphID"));
		assertEquals("قل هو الله أحد", repository.getTocById(105).get("MyText"));
		assertTrue(repository.listSeachHits("الله", false, 0, null, 10, 0).size() > 1);
		assertTrue(repository.listQuranSeachHits("الله", true, 0, 10, 0).size() > 1);
		assertEquals(3, repository.listSubject(1, 1).size());
		assertEquals(2, repository.listSubjectSeachHits("الله", false, 0, null).size());
		assertTrue(repository.listSubjectHits(50).size() > 1);
		assertTrue(repository.listBook(112, 1).size() >= 1);
		assertEquals(7, repository.getSoraAyatCount(1));
		String id = repository.saveQotoof(1, 101, "بسم الله", "تعليق");
		assertEquals("تعليق", repository.getQotoof(Integer.valueOf(id)).get("Comment"));
		assertEquals(1, repository.listQotoof().size());
	}

	@Test
	public void notesAreSavedReadUpdatedListedAndDeleted() {
		startApp();
		SQLiteRepository repository = new SQLiteRepository(RuntimeEnvironment.getApplication());
		repository.saveNote(1, 104, "ملاحظة");
		assertEquals("ملاحظة", repository.getNote(1, 104).get("MyText"));
		repository.updateNote(1, 104, "ملاحظة أخرى");
		assertEquals("ملاحظة أخرى", repository.listNotes().get(0).get("MyText"));
		repository.deleteNote(1, 104);
		assertNull(repository.getNote(1, 104));
	}

	@Test
	public void batchWithAFailingStatementChangesNothingAndFails() {
		startApp();
		SQLiteRepository repository = new SQLiteRepository(RuntimeEnvironment.getApplication());
		try {
			// Statements in the batch are split on ####. The first insert is valid and the second
			// names no real table, so the null check below shows the valid insert did not stay.
			repository.executeSQL("insert into BookMarks(BookId,PageId) values(1,101);####;insert into NoSuchTable values(1)");
			fail();
		} catch (SQLException expected) {
		}
		assertNull(repository.getBookMark(1, 101));
	}

	/**
	 * Opening a book file that startApp() did not unpack ends in an Error rather than an
	 * SQLException.
	 */
	@Test(expected = Error.class)
	public void bookDatabaseThatIsNotUnpackedCannotBeOpened() {
		startApp();
		new SQLiteRepository(RuntimeEnvironment.getApplication(), "2.sqlite");
	}
}
