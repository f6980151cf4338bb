/*
 * Shows a note's text, passed as the "data" string extra, in a scrollable text view. On entry it
 * saves MainActivity's current page and then sets its own class as current. Before finishing, it
 * restores the saved value. The cancel text, the close icon and the v0 and v1 views all run that
 * same restore-and-finish step.
 */
package net.lornevia.tafseer;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.lornevia.tafseer.customfont.FontableTextView;

public class HamishActivity extends Activity {

	TextView hamishText;
	TextView cancel;
	ImageView close;
	String data;
	String OLD_CURRENT_PAGE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OLD_CURRENT_PAGE = MainActivity.getCurrentPage();
		MainActivity.setCurrentPage(getClass().getName());
		setContentView(R.layout.activity_hamish);
		// getString returns null if "data" is missing, and the text view then shows nothing.
		data = getIntent().getExtras().getString("data");
		cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restoring before finish keeps MainActivity's current page pointing at the screen
				// underneath; any new exit path needs the same call.
				MainActivity.setCurrentPage(OLD_CURRENT_PAGE);
				finish();
			}
		});
		close = (ImageView) findViewById(R.id.close);
		View v1 = findViewById(R.id.v1);
		View v0 = findViewById(R.id.v0);
		v1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.setCurrentPage(OLD_CURRENT_PAGE);
				finish();
			}
		});
		v0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.setCurrentPage(OLD_CURRENT_PAGE);
				finish();
			}
		});
		// The cast requires notetext to be a FontableTextView in the layout, otherwise it throws
		// ClassCastException.
		hamishText = (FontableTextView) findViewById(R.id.notetext);
		hamishText.setText(data);
		// ScrollingMovementMethod lets the text view scroll long notes itself.
		hamishText.setMovementMethod(new ScrollingMovementMethod());
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.setCurrentPage(OLD_CURRENT_PAGE);
				finish();
			}
		});
	}

}
