/*
 * Shows a text excerpt stored for one book page with an editable comment, lets the user step
 * through every excerpt saved for that page, and saves, updates, deletes or shares them through
 * SQLiteRepository. onCreate reads the excerpt, page, book and mode from the intent extras, loads
 * the page's list into qotoofHM and wires each button. currentIndex picks the list entry on
 * display, and setupNextBack must run after each change to it or to the list so the arrows match.
 * MainActivity's current-page value is switched to this class on entry and put back on close,
 * cancel or a first save.
 */
package net.lornevia.tafseer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import net.lornevia.tafseer.database.SQLiteRepository;

public class QotoofActivity extends Activity {
	/**
	 * currentIndex is -1 while no saved entry is on display, which is the state in add-new mode
	 * until the first save.
	 */
	int pageId, bookId, currentIndex = -1;
	String qotoofText;
	TextView delete, save, cancel, noteText;
	ImageView socialnote, close, qotoofNext, qotoofBack;
	SQLiteRepository sqlRepository;
	List<HashMap<String, String>> qotoofHM;

	boolean addNew;

	EditText commenttext;
	/**
	 * MainActivity's current-page value from before this screen opened, restored when leaving.
	 */
	String OLD_CURRENT_PAGE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OLD_CURRENT_PAGE = MainActivity.getCurrentPage();
		MainActivity.setCurrentPage(this.getClass().getName());
	
		setContentView(R.layout.activity_qotoof);

		// Get the message from the intent
		Intent intent = getIntent();
		// The launching intent must carry extras; keys missing from them give null, 0 or false.
		qotoofText = intent.getExtras().getString("qotoofText");
		pageId = intent.getExtras().getInt("pageId");
		bookId = intent.getExtras().getInt("bookId");
		addNew = intent.getExtras().getBoolean("addNew");

	

		sqlRepository = new SQLiteRepository(this.getApplicationContext());
		cancel = (TextView) findViewById(R.id.cancel);
		save = (TextView) findViewById(R.id.save);
		delete = (TextView) findViewById(R.id.delete);
		close = (ImageView) findViewById(R.id.close);
		qotoofNext = (ImageView) findViewById(R.id.qotoofnext);
		qotoofBack = (ImageView) findViewById(R.id.qotoofback);
		noteText = (TextView) findViewById(R.id.notetext);
		commenttext = (EditText) findViewById(R.id.commenttext);

		if (qotoofText != null)
			noteText.setText(qotoofText.replace("\\n", "").replace("\\", ""));

		qotoofHM = sqlRepository.listQotoof(bookId, pageId);

		// In add-new mode the list is still loaded so a save can append to it, but no entry is
		// shown and setupNextBack first runs after a save.
		if (!addNew) {

			if (qotoofHM.size() > 0) {
				currentIndex = 0;
				loadQotoof(currentIndex);
			}

			setupNextBack();
	
		}

		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
		
				MainActivity.setCurrentPage(OLD_CURRENT_PAGE);
				finish();
				
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
	
				MainActivity.setCurrentPage(OLD_CURRENT_PAGE);
				finish();
			}
		});

		socialnote = (ImageView) findViewById(R.id.socialnote);
		socialnote.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(
						QotoofActivity.this.getApplicationContext(),
						SocialNetworkActivity.class);
				i.putExtra("content", noteText.getText().toString());
				// The text reaches the sharing screen both as an intent extra and through
				// SocialNetworkActivity's static field.
				SocialNetworkActivity.sContent = noteText.getText().toString();
				QotoofActivity.this.startActivity(i);

		
			}
		});

		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Nothing is deleted while no saved entry is on display, as when adding a new one.
				if (qotoofHM == null || qotoofHM.size() <= 0 || currentIndex < 0)
					return;

				new AlertDialog.Builder(QotoofActivity.this)
						.setTitle(getResources().getString(R.string.confirm))
						.setMessage(
								getResources().getString(
										R.string.confirmdeleteNote))
						.setPositiveButton(
								getResources().getString(
										R.string.confirmdeleteNoteyes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										Toast.makeText(
												getApplicationContext(),
												getResources().getString(
														R.string.deleteNote), 3)
												.show();

										noteText.setText("");
										commenttext.setText("");
										// the entry on display; moving to the next one below changes currentIndex
										int deleted = currentIndex;
										// When a later entry exists, the next arrow loads it and
										// raises currentIndex; with three entries and index 0
										// shown, entry 1 is loaded, entry 0 is removed, and the
										// decrement below leaves currentIndex at 0, which is now
										// that same entry.
										if (currentIndex != qotoofHM.size() - 1)
											qotoofNext.performClick();
										else if (currentIndex <= 0)
										qotoofBack.performClick();
		
										// The row ID is read using the saved index before the
										// entry is removed from the list.
										sqlRepository.deleteQotoof(new Integer(
												qotoofHM.get(deleted).get(
														"ID")));
										qotoofHM.remove(deleted);
									

										currentIndex--;

										setupNextBack();
									}
								})
						.setNegativeButton(
								getResources().getString(
										R.string.confirmdeleteNoteno),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			}
		});

		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (noteText.getText().toString().equals(""))
					return;

				if (addNew) {

					// An add only stores something when the page text from the intent is
					// non-empty; otherwise the screen stays in add mode.
					if (qotoofText != null && !qotoofText.equals("")) {
						String ret = sqlRepository.saveQotoof(bookId,
								pageId, qotoofText, commenttext.getText()
										.toString());

						Toast.makeText(
								getApplicationContext(),
								getResources().getString(R.string.addQutoof), 3)
								.show();

						// saveQotoof's return is parsed as the new row's integer ID, and the row
						// read back from the database is appended so the arrows can reach it.
						qotoofHM.add(sqlRepository.getQotoof(new Integer(ret)));
						currentIndex = qotoofHM.size() - 1;

						MainActivity.setCurrentPage(OLD_CURRENT_PAGE);
						// From here on Save updates this entry's comment instead of inserting
						// another row.
						addNew = false;
					}
				} else {

					sqlRepository.updateQotoof(new Integer(qotoofHM.get(
							currentIndex).get("ID")), commenttext.getText()
							.toString());
					// the listed entry too, so browsing back to it shows the new comment
					qotoofHM.get(currentIndex).put("Comment", commenttext.getText().toString());
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.updateQutoof), 3)
							.show();
				}
				setupNextBack();
			}
		});

	}

	/**
	 * Shows entry i's text, cleaned as in onCreate, and its comment, keeps the raw text in
	 * qotoofText, then refreshes the arrows; i must be a valid index into qotoofHM.
	 */
	protected void loadQotoof(int i) {

		noteText.setText(qotoofHM.get(i).get("QotoofText")
				.replace("\\n", "").replace("\\", ""));
		commenttext.setText(qotoofHM.get(i).get("Comment"));
		qotoofText = qotoofHM.get(i).get("QotoofText");
		setupNextBack();

	}

	protected void setupNextBack() {
		// Back is greyed and unwired at the first entry or when nothing is shown (-1).
		if (currentIndex <= 0) {

			qotoofBack.setImageResource(R.drawable.backnotes_s);

			qotoofBack.setOnClickListener(null);
		} else {

			qotoofBack.setImageResource(R.drawable.backnotes_n);
			qotoofBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					loadQotoof(--currentIndex);
				}
			});

		}
		// With an empty list and currentIndex -1, size minus one is also -1, so next is disabled
		// as well.
		if (currentIndex == qotoofHM.size() - 1) {

			qotoofNext.setImageResource(R.drawable.nextnotes_s);
			qotoofNext.setOnClickListener(null);
		} else {

			qotoofNext.setImageResource(R.drawable.nextnotes_n);
			qotoofNext.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Pre-increment so the stored index moves before the entry at the new position
					// loads.
					loadQotoof(++currentIndex);
				}
			});

		}
	}

}
