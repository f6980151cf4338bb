package net.lornevia.tafseer.transferobject;

/**
 * A saved bookmark as ListBookMarksFragment lists it: the book, the page (paragraph) and the
 * title of the TOC entry holding that page.
 */
public class BookMark {

	Integer bookId;
	String bookName;
	Integer pageId;
	String text;

	public BookMark(Integer bookId, String bookName, Integer pageId, String text) {
		this.bookId = bookId;
		this.bookName = bookName;
		this.pageId = pageId;
		this.text = text;
	}

	public Integer getBookId() {
		return bookId;
	}
	public String getBookName() {
		return bookName;
	}
	public Integer getPageId() {
		return pageId;
	}
	public String getText() {
		return text;
	}
}
