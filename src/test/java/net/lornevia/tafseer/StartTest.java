/*
 * Starts the app and checks the home state: FragmentOne in fragment_place, the book list shown and
 * the back icon gone. It then prints the visible texts of the window and saves a PNG of it.
 * Finally it takes the activity that MainActivity started, checks that it is InfoActivity, and
 * checks that its close button finishes it.
 */
package net.lornevia.tafseer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Splash gives way to MainActivity's home page; on the first start InfoActivity opens
 * over it. Saves target/start.png and prints the texts on screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	@Test
	public void splashOpensHomePageAndInfoOnFirstStart() throws Exception {
		MainActivity main = startApp();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_place) instanceof FragmentOne);
		assertEquals(View.VISIBLE, main.findViewById(R.id.book_list).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.back_icon).getVisibility());
		View root = main.getWindow().getDecorView();
		System.out.println("== On screen:");
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Setting the system property start.png changes the output path; the folder is not created
		// here, so a missing one makes the stream throw.
		try (FileOutputStream out = new FileOutputStream(System.getProperty("start.png", "target/start.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// Takes the oldest started intent that has not yet been consumed; if there is none it is
		// null, and the next line throws.
		Intent info = shadowOf(main).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
		InfoActivity infoActivity = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
		infoActivity.findViewById(R.id.close).performClick();
		assertTrue(infoActivity.isFinishing());
	}

	/**
	 * Walks the tree depth-first in child order. A view that is not VISIBLE skips its whole
	 * subtree, and TextView subclasses such as buttons are printed too.
	 */
	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof WebView)
			System.out.println("[page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
