package net.lornevia.tafseer.customfont;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button that draws its text with the app's font, assets/fonts/ + Settings.font.
 */
public class FontableButton extends Button {

	public FontableButton(Context context) {
		super(context);
		setFont(context);
	}

	public FontableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFont(context);
	}

	private void setFont(Context context) {
		setTypeface(FontableTextView.appFont(context));
	}
}
