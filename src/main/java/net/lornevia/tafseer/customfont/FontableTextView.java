package net.lornevia.tafseer.customfont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import net.lornevia.tafseer.Settings;

/**
 * A TextView that draws its text with the app's font, assets/fonts/ + Settings.font.
 */
public class FontableTextView extends TextView {

	public FontableTextView(Context context) {
		super(context);
		setFont(context);
	}

	public FontableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFont(context);
	}

	private void setFont(Context context) {
		setTypeface(appFont(context));
	}

	/** The app's font, for the other Fontable views too. */
	public static Typeface appFont(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/" + Settings.font);
	}
}
