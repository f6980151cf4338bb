package net.lornevia.tafseer;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Scanner;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.lornevia.tafseer.customfont.FontableEditText;
import net.lornevia.tafseer.database.SQLiteRepository;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The reading page: shows one paragraph (Tafseer_Pages.ParagraphID = tocId) of a book.
 */
public class PageFragment extends Fragment {

	public static Integer bookId;
	public static Integer tocId;
	public static String bookTitle;
	public static String tocTitle;
	public static Integer subjectIdHL;

	/** True shows TextData (with tashkeel), false TextData2; kept while moving between pages. */
	boolean tashkeelFlag = true;
	/** Both renderings of the page, so the tashkeel toggle needs no new fetch. */
	String html, html_t;
	/** The text last highlighted with findAllAsync (search word or subject hit), null for none. */
	String highlighted;
	/** The book's root TOC entry (IDFrom..IDTo: its paragraphs), null when the library lacks the book. */
	HashMap<String, String> bookRange;
	WebView content;
	ImageView previous, next, bookmark;
	LinearLayout searchPageArea;
	FontableEditText searchword;
	SQLiteRepository sqliteRepository;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_page, container, false);
		sqliteRepository = new SQLiteRepository(getActivity().getApplicationContext());
		content = (WebView) rootView.findViewById(R.id.pagecontent);
		previous = (ImageView) rootView.findViewById(R.id.pageprevious);
		next = (ImageView) rootView.findViewById(R.id.pagenext);
		bookmark = (ImageView) rootView.findViewById(R.id.pagebookmark);
		searchPageArea = (LinearLayout) rootView.findViewById(R.id.searchPageArea);
		searchword = (FontableEditText) rootView.findViewById(R.id.searchword);

		// The footnote links of raw/products call Android.showHamish(text).
		content.getSettings().setJavaScriptEnabled(true);
		content.addJavascriptInterface(new PageScript(), "Android");
		// Highlights only once the page is loaded; a find started earlier searches the old page.
		content.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				highlight();
			}
		});

		previous.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				move(-1);
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				move(1);
			}
		});
		rootView.findViewById(R.id.pagetashkeel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tashkeelFlag = !tashkeelFlag;
				load();
			}
		});
		bookmark.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sqliteRepository.getBookMark(bookId, tocId) == null)
					sqliteRepository.addBookMark(bookId, tocId);
				else
					sqliteRepository.removeBookMark(bookId, tocId);
				showBookMark();
			}
		});
		// The selected text reaches the Java side through the page's interface (addQotoof).
		rootView.findViewById(R.id.pageaddqotoof).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				content.evaluateJavascript("Android.addQotoof(window.getSelection().toString())", null);
			}
		});
		rootView.findViewById(R.id.pageqotoof).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(qotoofIntent(null, false));
			}
		});

		// The find bar, as CompareTafseerFragment's panes have it.
		MainActivity.page_search_icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchPageArea.setVisibility(View.VISIBLE);
			}
		});
		rootView.findViewById(R.id.closesearch).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchPageArea.setVisibility(View.GONE);
				content.clearMatches();
			}
		});
		rootView.findViewById(R.id.searchsearch).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				content.findAllAsync(searchword.getText().toString());
			}
		});
		rootView.findViewById(R.id.findnext).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				content.findNext(true);
			}
		});
		rootView.findViewById(R.id.findprevious).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				content.findNext(false);
			}
		});
		rootView.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchword.setText("");
			}
		});

		showPage();
		return rootView;
	}

	/**
	 * Shows the page tocId of book bookId: the header, the arrows, the bookmark icon, then the
	 * text from the database, or from the service when the book is not imported.
	 */
	void showPage() {
		HashMap<String, String> toc = sqliteRepository.getTocById(tocId);
		if (toc != null)
			tocTitle = toc.get("MyText");
		// 46 = 32+8+4+2: page search, menu, search and back.
		MainActivity.setMainTitle(bookTitle + (tocTitle != null ? " - " + tocTitle : ""), 2, 46);
		// Records bookId and tocId, so MainActivity can reopen this page on the next start.
		MainActivity.setCurrentPage(getClass().getName());
		bookRange = sqliteRepository.getBookFromToID(bookId);
		previous.setImageResource(neighbour(-1) == null ? R.drawable.backnotes_s : R.drawable.backnotes_n);
		next.setImageResource(neighbour(1) == null ? R.drawable.nextnotes_s : R.drawable.nextnotes_n);
		showBookMark();

		HashMap<String, String> page = sqliteRepository.getPage(tocId);
		if (page != null) {
			render(page.get("TextData"), page.get("TextData2"));
		} else {
			content.loadDataWithBaseURL("file:///android_asset/", "<html><br/><center><b>"
					+ getResources().getString(R.string.pageloading) + "</b></center></html>", "text/html", "utf-8", null);
			new DownloadPageTask(getActivity()).execute(URLs.getPageURL(tocId));
		}
	}

	void showBookMark() {
		bookmark.setImageResource(sqliteRepository.getBookMark(bookId, tocId) == null
				? R.drawable.ic_bookmark_off : R.drawable.ic_bookmark_on);
	}

	/** Fills the reading settings into raw/products as CompareTafseerFragment does, and shows both texts' HTML. */
	void render(String strXML_t, String strXML) {
		String strXSLT = GetStyleSheet(R.raw.products, getActivity());
		strXSLT = strXSLT.replaceAll("FONT_SIZE", "" + Settings.getFontSize());
		strXSLT = strXSLT.replaceAll("FONT_COLOR", "" + Settings.getFontColor());
		strXSLT = strXSLT.replaceAll("FONT_FAMILY", Settings.getFontFamily());
		strXSLT = strXSLT.replaceAll("FONT_FILE", Settings.getFontFile());
		strXSLT = strXSLT.replaceAll("BACKGROUND_COLOR", Settings.getRgbbackgroundColor());
		html_t = StaticTransform(strXSLT, strXML_t.replace("\\\"", "\"").replace("\\r\\n", ""));
		html = StaticTransform(strXSLT, strXML.replace("\\\"", "\"").replace("\\r\\n", ""));
		load();
	}

	void load() {
		content.loadDataWithBaseURL("file:///android_asset/", tashkeelFlag ? html_t : html, "text/html", "utf-8", null);
	}

	/**
	 * In search mode, the search word (its first word when the words were searched apart);
	 * opened from a subject hit, that subject's text (Taraf) on this page.
	 */
	void highlight() {
		highlighted = null;
		if (Settings.searchMode && Settings.searchWord != null)
			highlighted = Settings.ordered == 0 ? Settings.searchWord : Settings.searchWord.split(" ")[0];
		else if (subjectIdHL != null)
			for (HashMap<String, String> hit : sqliteRepository.listSubjectHits(subjectIdHL))
				if (tocId.toString().equals(hit.get("ParagraphID")))
					highlighted = hit.get("Taraf");
		if (highlighted != null)
			content.findAllAsync(highlighted);
	}

	/**
	 * One step away: in search mode the index of the neighbouring hit in Settings.searchHist,
	 * otherwise the neighbouring paragraph of the book; null past either end.
	 */
	Integer neighbour(int step) {
		if (Settings.searchMode) {
			int index = Settings.searchIndex + step;
			return index >= 0 && index < Settings.searchHist.size() ? index : null;
		}
		int id = tocId + step;
		return bookRange != null && id >= new Integer(bookRange.get("IDFrom"))
				&& id <= new Integer(bookRange.get("IDTo")) ? id : null;
	}

	void move(int step) {
		Integer to = neighbour(step);
		if (to == null)
			return;
		if (Settings.searchMode) {
			HashMap<String, String> hit = Settings.searchHist.get(to);
			Settings.searchIndex = to;
			bookId = new Integer(hit.get("BookID"));
			tocId = new Integer(hit.get("IDFrom"));
			bookTitle = hit.get("BookName");
			tocTitle = hit.get("MyText");
		} else
			tocId = to;
		showPage();
	}

	Intent qotoofIntent(String text, boolean addNew) {
		Intent intent = new Intent(getActivity(), QotoofActivity.class);
		intent.putExtra("qotoofText", text);
		intent.putExtra("pageId", tocId.intValue());
		intent.putExtra("bookId", bookId.intValue());
		intent.putExtra("addNew", addNew);
		return intent;
	}

	/** What the page's script calls, registered as "Android". */
	public class PageScript {

		/** A tapped footnote: its text opens in HamishActivity. */
		@JavascriptInterface
		public void showHamish(String note) {
			Intent intent = new Intent(getActivity(), HamishActivity.class);
			intent.putExtra("data", note);
			startActivity(intent);
		}

		/** The text selected in the page, to be saved as an excerpt; nothing selected does nothing. */
		@JavascriptInterface
		public void addQotoof(String text) {
			if (text != null && !text.trim().equals(""))
				startActivity(qotoofIntent(text, true));
		}
	}

	/** Fetches a page the database lacks: {"data": "[{TextData, TextData2, BookID, ParagraphID}]"}. */
	public class DownloadPageTask extends DownloadWebPageTask {

		public DownloadPageTask(Context context) {
			super(context);
		}

		@Override
		protected void onPostExecute(String response) {
			if (!isAdded())
				return;
			try {
				JSONObject page = new JSONArray(new JSONObject(response).getString("data")).getJSONObject(0);
				render(page.getString("TextData"), page.getString("TextData2"));
			} catch (Exception e) {
				// null (no network, or the service unreachable) or no such page
				Toast.makeText(context, R.string.nointernetconnection, Toast.LENGTH_LONG).show();
			}
		}
	}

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
