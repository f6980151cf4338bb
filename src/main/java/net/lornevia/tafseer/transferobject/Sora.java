package net.lornevia.tafseer.transferobject;

/**
 * A sura of the Quran; the sora spinner shows it through toString(): its number and name.
 */
public class Sora {

	Integer number;
	String name;

	public Sora(Integer number, String name) {
		this.number = number;
		this.name = name;
	}

	@Override
	public String toString() {
		return number + " - " + name;
	}
}
