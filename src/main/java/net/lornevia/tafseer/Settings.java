/*
 * Holds the reader's display and search settings as static fields that the whole app shares. Each
 * persisting setter writes its key to myPreferences with apply() and then updates the field, so
 * myPreferences must be assigned before the first such call or it throws NullPointerException. The
 * colour getters return night-mode values while nightlyReading is true and leave the stored day
 * values untouched. restoreDefault resets the display values through those same setters, so the
 * reset is saved as well.
 */
package net.lornevia.tafseer;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class Settings {
	/**
	 * Must be assigned before any persisting setter below runs, since each one dereferences it to
	 * get an editor.
	 */
	public static SharedPreferences myPreferences;
	public static int searchIndex;
	public static String searchWord;
	public static String  font = "RB-Regular.ttf";
	public static boolean  searchMode = false; 
	public static boolean  searchSubjectMode = false; 
	public static ArrayList<HashMap<String, String>> searchHist = new ArrayList<HashMap<String,String>>();
	public static boolean allSearchScope = true;
	public static boolean exactMatch = true;
	public static int ordered = 0;

	/**
	 * These initial values hold until a setter runs; restoreDefault writes the same font and
	 * background values back.
	 */
	private static int fontSize = 12;
	private static String backgroundColor="#ffffff";
	private static String rgbbackgroundColor = "rgb(255, 255, 255)";
	private static boolean nightlyReading=false;
	private static boolean lastPage = false;
	protected static int searchCategory = 1;
	private static String fontColor = "black";
	private static String fontFamily = "Hacen";
	private static String fontFile = "Hacen Liner Print-out_0.ttf";
	/**
	 * Stays null until it is first read or set; getBackgroundColorInt fills it with the white
	 * frame drawable on first use.
	 */
	private static   Integer backgroundColorInt;
	
	
	public static boolean isLastPage() {
		return lastPage;
	}
	public static void setLastPage(boolean lastPage) {
		// The preference is written before the field changes; apply() saves asynchronously, so the
		// in-memory value is what later reads see at once.
		myPreferences.edit().putBoolean("lastPage", lastPage).apply();
		Settings.lastPage = lastPage;
	}
	public static String getFontFile() {
		return fontFile;
	}
	public static void setFontFile(String fontFile) {
		myPreferences.edit().putString("fontFile", fontFile).apply();
		Settings.fontFile = fontFile;
	}
	public static String getFontFamily() {
		return fontFamily;
	}
	public static void setFontFamily(String fontFamily) {
			myPreferences.edit().putString("fontFamily", fontFamily).apply();

		Settings.fontFamily = fontFamily;
	}
	public static String getFontColor() {
		// Night mode forces white text whatever fontColor holds, and fontColor is kept so it
		// returns when night mode is switched off.
		if(isNightlyReading())
			return "white";
			
		return fontColor;
	}
	public static void setFontColor(String fontColor) {
		Settings.fontColor = fontColor;
	}
	public static boolean isNightlyReading() {
		return nightlyReading;
	}
	public static void setNightlyReading(boolean nightlyReading) {
		myPreferences.edit().putBoolean("nightlyReading", nightlyReading).apply();
		Settings.nightlyReading = nightlyReading;
	}
	public static Integer getBackgroundColorInt() {
		// In night mode the black frame is returned without touching the cached field, so
		// switching night mode off brings back the earlier choice.
		if(isNightlyReading())
			return  R.drawable.frame_black;
		if(backgroundColorInt == null)
			backgroundColorInt = R.drawable.frame_white;
		return backgroundColorInt;
	}
	public static void setBackgroundColorInt(Integer backgroundColorInt) {
		// putInt unboxes the argument, so a null value throws NullPointerException before the
		// field is changed.
		myPreferences.edit().putInt("backgroundColorInt", backgroundColorInt).apply();

		Settings.backgroundColorInt = backgroundColorInt;
	}
 
	public static int getFontSize() {
		return fontSize;
	}
	public static void setFontSize( int fontSize) {
		myPreferences.edit().putInt("fontSize", fontSize).apply();

		Settings.fontSize = fontSize ;
	}
	public static String getBackgroundColor() {
		// Night mode gives black here and in getRgbbackgroundColor, so the hex and rgb() forms
		// stay consistent.
		if(isNightlyReading())
			return "#000000";
		return backgroundColor;
	}
	public static void setBackgroundColor(String backgroundColor) {
		myPreferences.edit().putString("backgroundColor", backgroundColor).apply();

		Settings.backgroundColor = backgroundColor;
	}
	public static String getRgbbackgroundColor() {
		if(isNightlyReading())
			return "rgb(0, 0, 0)";
		return rgbbackgroundColor;
	}
	public static void setRgbbackgroundColor(String rgbbackgroundColor) {
		myPreferences.edit().putString("rgbbackgroundColor", rgbbackgroundColor).apply();

		Settings.rgbbackgroundColor = rgbbackgroundColor;
	}
	public static void restoreDefault() {
		// Goes through the setters so each reset value is also saved; nightlyReading, lastPage,
		// fontColor and the search fields keep their current values.
		setBackgroundColor("#ffffff");
		setBackgroundColorInt(R.drawable.frame_white);
		setRgbbackgroundColor("rgb(255, 255, 255)");
		setFontFamily("Hacen");
		setFontFile("Hacen Liner Print-out_0.ttf");
		setFontSize(12);
		
	}
	

}
