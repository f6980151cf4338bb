package net.lornevia.tafseer.customfont;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A EditText that draws its text with the app's font, assets/fonts/ + Settings.font.
 */
public class FontableEditText extends EditText {

	public FontableEditText(Context context) {
		super(context);
		setFont(context);
	}

	public FontableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFont(context);
	}

	private void setFont(Context context) {
		setTypeface(FontableTextView.appFont(context));
	}
}
