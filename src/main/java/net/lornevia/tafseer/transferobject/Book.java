/*
 * Holds one book's details in plain mutable fields, with getters and setters that store and return
 * values as given, without checks, defaults or conversion.
 */
package net.lornevia.tafseer.transferobject;

/**
 * The fields have package access, so code in the same package can read or change them without
 * going through the setters.
 */
public class Book {
	
	/**
	 * The id is boxed, so getId returns null until setId is called.
	 */
	Integer id;
	String title;
	String authorName;
	String authorDefinition;
	String edition;
	/**
	 * Both publishing dates are free-form strings, so no date format or range is enforced here.
	 */
	String publishingDateHegry;
	String publishingDateMilady;
	/**
	 * The photo value is an unparsed string that getBookPhoto returns unchanged.
	 */
	String bookPhoto;
	String bookDefinition;
	
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAuthorName() {
		return authorName;
	}
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	public String getAuthorDefinition() {
		return authorDefinition;
	}
	public void setAuthorDefinition(String authorDefinition) {
		this.authorDefinition = authorDefinition;
	}
	public String getEdition() {
		return edition;
	}
	public void setEdition(String edition) {
		this.edition = edition;
	}
	public String getPublishingDateHegry() {
		return publishingDateHegry;
	}
	public void setPublishingDateHegry(String publishingDateHegry) {
		this.publishingDateHegry = publishingDateHegry;
	}
	public String getPublishingDateMilady() {
		return publishingDateMilady;
	}
	public void setPublishingDateMilady(String publishingDateMilady) {
		this.publishingDateMilady = publishingDateMilady;
	}
	public String getBookPhoto() {
		return bookPhoto;
	}
	public void setBookPhoto(String bookPhoto) {
		this.bookPhoto = bookPhoto;
	}
	public String getBookDefinition() {
		return bookDefinition;
	}
	public void setBookDefinition(String bookDefinition) {
		this.bookDefinition = bookDefinition;
	}
	
	

}
