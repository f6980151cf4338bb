/*
 * Builds the server addresses the app requests by filling {name} placeholders in fixed templates
 * with String.replace. Each builder picks one template and substitutes its arguments. A null
 * Integer argument throws NullPointerException through toString(), except bookId in getSearchURL.
 * server() is separate: it swaps the scheme, host and port when the tafseer.server property is
 * set, and the builders return their results without calling it.
 */
package net.lornevia.tafseer;

import java.net.URLEncoder;

public class URLs {
	public static final String getPageURL = "https://tafseer.example/TafseerApp/TafseerRestController.php?view=getPage&pageId={pageId}";
	public static final String getPageBySoraAyaURL = "https://tafseer.example/TafseerApp/TafseerRestController.php?view=getPageBySuraAya&bookId={bookId}&sura={soraIndex}&aya={ayaIndex}";
	public static final String getSearchURL = "https://tafseer.example/TafseerApp/TafseerRestController.php?view=search&searchWord={searchWord}&exactMatch={exactMatch}&ordered={ordered}&countPerPage={countParePage}&pageNumber={pageNumber}&bookId={bookId}";
	public static final String ayaTafaseerURL = "https://tafseer.example/TafseerApp/TafseerRestController.php?view=getAyaTafaseer&aya={aya}&sura={sura}";
	public static final String importBookURL = "https://tafseer.example/TafseerApp/books/{bookId}.zip";
	public static final String listBooksURL = "http://tafseer-api.example/ft/tafseer/TafseerRestController.php?view=listBooks";

	/**
	 * The system property tafseer.server ("scheme://host:port") takes the place of the scheme, host
	 * and port of every address the app calls; unset, the address stays as the code gives it.
	 */
	public static String server(String url) {
		String server = System.getProperty("tafseer.server");
		if (server == null || server.isEmpty())
			return url;
		// The pattern matches a lowercase scheme, "://" and everything up to the first slash, so
		// the path and query string stay as they are.
		return url.replaceFirst("^[a-z]+://[^/]+", server);
	}
	
	/**
	 * Uses the sura/aya template; the one-argument overload below uses the pageId template
	 * instead.
	 */
	public static String getPageURL (Integer bookId, Integer soraIndex, Integer ayaIndex) {
		return getPageBySoraAyaURL.replace("{bookId}", bookId.toString()).replace("{soraIndex}", soraIndex.toString()).replace("{ayaIndex}", ayaIndex.toString());
	}
	public static String getPageURL (Integer tocId) {
		return getPageURL.replace("{pageId}", tocId.toString());
	}
	public static String getSearchURL(String searchWord, Boolean exactMatch, Integer ordered, Integer bookId, Integer countParePage, Integer pageNumber) {
		// Example: "a b", true, 0, null, 20, 1 gives
		// searchWord=a+b&exactMatch=1&ordered=0&countPerPage=20&pageNumber=1&bookId=-1; URLEncoder
		// turns the space into "+", and a null bookId becomes -1.
		return getSearchURL.replace("{searchWord}", URLEncoder.encode(searchWord.toString())).replace("{exactMatch}", exactMatch ? "1" : "0")
				.replace("{ordered}", ordered.toString())
				.replace("{bookId}", bookId != null ? bookId.toString() : "-1")
				.replace("{countParePage}", countParePage.toString())
				.replace("{pageNumber}", pageNumber.toString());
	}
	public static String getAyaTafaseerURL(Integer aya, Integer sura) {
		return ayaTafaseerURL.replace("{aya}", aya.toString()).replace("{sura}", sura.toString());
	}
	public static String getImportURL(Integer bookId) {
		return importBookURL.replace("{bookId}", bookId.toString());
	}
}
