package net.lornevia.tafseer;

import android.app.Fragment;
import android.content.Context;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Scanner;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * The reading page: shows one paragraph (Tafseer_Pages.ParagraphID = tocId) of a book.
 */
public class PageFragment extends Fragment {

	public static Integer bookId;
	public static Integer tocId;
	public static String bookTitle;
	public static String tocTitle;
	public static Integer subjectIdHL;

	/** The text of a raw resource, such as the page's XSLT (R.raw.products). */
	public static String GetStyleSheet(int rawId, Context context) {
		InputStream in = context.getResources().openRawResource(rawId);
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}

	/** Turns a page's XML into HTML with the given XSLT; "" when either cannot be read. */
	public static String StaticTransform(String xslt, String xml) {
		try {
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer(new StreamSource(new StringReader(xslt)));
			StringWriter html = new StringWriter();
			transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(html));
			return html.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
