/*
 * A stand-in for the app's tafseer web service, for the tests and the start. It answers from its
 * own copy of the books: an SQLite database built on start from src/main/assets/tafseer.sql and
 * stubs/books.sql (relative to the project root, or to the system property tafseer.stub.root),
 * and computes every answer from the request.
 *   java -cp sqlite-jdbc.jar:. tafseerstub.TafseerStub [port]   (default port 8765)
 */
package tafseerstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TafseerStub {

	private final Path root = Paths.get(System.getProperty("tafseer.stub.root", "."));
	private final Connection db;
	private final HttpServer server;

	private TafseerStub(int port) throws IOException, SQLException {
		// The driver itself rather than DriverManager, which finds no driver in a second Robolectric
		// sandbox (a class loader of its own) of the same JVM.
		db = new org.sqlite.JDBC().connect("jdbc:sqlite::memory:", new java.util.Properties());
		db.setAutoCommit(false);
		runSqlFile(root.resolve("src/main/assets/tafseer.sql"));
		runSqlFile(root.resolve("stubs/books.sql"));
		db.commit();
		db.setAutoCommit(true);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/TafseerApp/TafseerRestController.php", this::controller);
		server.createContext("/ft/tafseer/TafseerRestController.php", this::controller);
		server.createContext("/TafseerApp/books/", this::bookZip);
		server.createContext("/ft/umma/bookphoto/", this::bookPhoto);
		server.start();
	}

	public static TafseerStub start(int port) {
		try {
			return new TafseerStub(port);
		} catch (IOException | SQLException e) {
			throw new IllegalStateException("tafseer stub did not start: " + e, e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		try {
			db.close();
		} catch (SQLException e) {
			// nothing left to release
		}
	}

	public static void main(String[] args) {
		TafseerStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Tafseer stub at http://127.0.0.1:" + stub.port());
	}

	/** Runs a file whose statements each end at a line ending with ';'; lines starting with -- are skipped. */
	private void runSqlFile(Path file) throws IOException, SQLException {
		StringBuilder statement = new StringBuilder();
		try (Statement st = db.createStatement()) {
			for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
				line = line.replace("\uFEFF", "");
				if (line.trim().startsWith("--"))
					continue;
				statement.append(line).append('\n');
				if (line.trim().endsWith(";")) {
					st.executeUpdate(statement.toString());
					statement.setLength(0);
				}
			}
			if (!statement.toString().trim().isEmpty())
				st.executeUpdate(statement.toString());
		}
	}

	private List<Map<String, String>> query(String sql, Object... args) throws SQLException {
		List<Map<String, String>> rows = new ArrayList<>();
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			try (ResultSet rs = ps.executeQuery()) {
				int n = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Map<String, String> row = new LinkedHashMap<>();
					for (int i = 1; i <= n; i++) {
						String value = rs.getString(i);
						row.put(rs.getMetaData().getColumnLabel(i), value == null ? "" : value);
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	private synchronized void controller(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = params(ex);
			List<Map<String, String>> rows;
			switch (String.valueOf(p.get("view"))) {
			case "getPage":
				rows = query("select * from Tafseer_Pages where ParagraphID=?", num(p, "pageId"));
				break;
			case "getPageBySuraAya":
				rows = query("select * from Tafseer_Pages where BookID=? and Sura=? and AyaFrom<=? and AyaTo>=? order by ID limit 1",
						num(p, "bookId"), num(p, "sura"), num(p, "aya"), num(p, "aya"));
				break;
			case "search":
				rows = search(p);
				break;
			case "getAyaTafaseer":
				// Each book's first page covering the aya; MyText is the deepest TOC entry holding that page.
				rows = query("select b.*, tp.ParagraphID as IDFrom, coalesce((select t.MyText from Tafseer_Tree t"
						+ " where t.BookID=b.BookID and t.IDFrom<=tp.ParagraphID and t.IDTo>=tp.ParagraphID order by t.ID desc limit 1),"
						+ " b.BookName) as MyText from Tafseer_Pages tp inner join Books b on b.BookID=tp.BookID"
						+ " where tp.ID=(select min(x.ID) from Tafseer_Pages x where x.BookID=tp.BookID and x.Sura=? and x.AyaFrom<=? and x.AyaTo>=?)"
						+ " order by b.ID", num(p, "sura"), num(p, "aya"), num(p, "aya"));
				break;
			case "listBooks":
				rows = query("select BookID as bookId, BookID as id, coalesce(nullif(Title,''), BookName) as title,"
						+ " Auteur as authorName, AuthorDefinition as authorDefinition, Edition as edition,"
						+ " Year as publishingDateHegry, PublishingDateMilady as publishingDateMilady,"
						+ " Book_Photo as bookPhoto, BookDefinition as bookDefinition from Books order by ID");
				break;
			default:
				send(ex, 404, "text/plain; charset=utf-8", "unknown view".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String body = "{\"data\": " + quote(toJson(rows)) + "}";
			send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		} catch (NumberFormatException e) {
			send(ex, 400, "text/plain; charset=utf-8", ("bad parameter: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
		} catch (SQLException e) {
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * The local search of SQLiteRepository.listSeachHits: ordered 0 takes the whole phrase as one
	 * word, otherwise the words split on spaces. exactMatch wants each word between spaces
	 * ('% w %'), all of them; otherwise ordered 2 wants the words in their order ('%w1%%w2%') and
	 * ordered 0/1 each word anywhere ('%w%'). Hits are pages that start a TOC entry of their book.
	 */
	private List<Map<String, String>> search(Map<String, String> p) throws SQLException {
		String word = p.getOrDefault("searchWord", "");
		boolean exact = "1".equals(p.get("exactMatch"));
		int ordered = num(p, "ordered"), count = num(p, "countPerPage"), page = num(p, "pageNumber");
		int bookId = p.containsKey("bookId") ? num(p, "bookId") : -1;
		String[] words = ordered == 0 ? new String[] { word } : word.split(" ");
		List<Object> args = new ArrayList<>();
		StringBuilder where = new StringBuilder();
		if (!exact && ordered == 2) {
			where.append("UP.TextData2 like ?");
			args.add("%" + String.join("%%", words) + "%");
		} else {
			for (String w : words) {
				where.append(args.isEmpty() ? "" : " and ").append("UP.TextData2 like ?");
				args.add(exact ? "% " + w + " %" : "%" + w + "%");
			}
		}
		if (bookId != -1) {
			where.append(" and UP.BookID=?");
			args.add(bookId);
		}
		args.add(count);
		args.add(page * count);
		return query("select UP.*, UB.BookName, UT.MyText, UT.IDFrom from Tafseer_Pages UP"
				+ " inner join Tafseer_Tree UT on UT.IDFrom=UP.ParagraphID and UP.BookID=UT.BookID"
				+ " inner join Books UB on UB.BookID=UP.BookID where " + where
				+ " order by UP.ID, UT.ID limit ? offset ?", args.toArray());
	}

	/** /TafseerApp/books/{bookId}.zip: a zip of {bookId}.sqlite holding that book's Tafseer_Pages. */
	private synchronized void bookZip(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/TafseerApp/books/".length());
		Path file = null;
		try {
			if (!name.matches("\\d{1,9}\\.zip") || query("select 1 from Books where BookID=?", Integer.valueOf(name.replace(".zip", ""))).isEmpty()) {
				send(ex, 404, "text/plain; charset=utf-8", "no such book".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String bookId = name.replace(".zip", "");
			file = Files.createTempFile("tafseerstub", ".sqlite");
			try (PreparedStatement attach = db.prepareStatement("attach database ? as out")) {
				attach.setString(1, file.toString());
				attach.execute();
			}
			try (Statement st = db.createStatement()) {
				try {
					String create = query("select sql from sqlite_master where type='table' and name='Tafseer_Pages'").get(0).get("sql");
					st.executeUpdate(create.replaceFirst("(?is)^\\s*create\\s+table\\s+(if\\s+not\\s+exists\\s+)?", "CREATE TABLE out."));
					try (PreparedStatement copy = db.prepareStatement("insert into out.Tafseer_Pages select * from main.Tafseer_Pages where BookID=? order by ID")) {
						copy.setInt(1, Integer.parseInt(bookId));
						copy.executeUpdate();
					}
				} finally {
					st.execute("detach database out");
				}
			}
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			try (ZipOutputStream out = new ZipOutputStream(zip)) {
				out.putNextEntry(new ZipEntry(bookId + ".sqlite"));
				out.write(Files.readAllBytes(file));
				out.closeEntry();
			}
			send(ex, 200, "application/zip", zip.toByteArray());
		} catch (SQLException e) {
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
		} finally {
			if (file != null)
				Files.deleteIfExists(file);
		}
	}

	/** /ft/umma/bookphoto/{name}: from stubs/bookphoto/, else src/main/assets/bookphoto/. */
	private void bookPhoto(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/ft/umma/bookphoto/".length());
		for (String dir : new String[] { "stubs/bookphoto", "src/main/assets/bookphoto" }) {
			Path file = root.resolve(dir).resolve(name);
			if (name.matches("[\\w-][\\w. -]*") && Files.isRegularFile(file)) {
				String type = URLConnection.guessContentTypeFromName(name);
				send(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file));
				return;
			}
		}
		send(ex, 404, "text/plain; charset=utf-8", "no such photo".getBytes(StandardCharsets.UTF_8));
	}

	/** Parameters of the query string and of a form-encoded body. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	private static int num(Map<String, String> p, String name) {
		return Integer.parseInt(String.valueOf(p.get(name)).trim());
	}

	/** Every value is written as a JSON string (SQL NULL as ""), as the app's callers read them as Strings. */
	private static String toJson(List<Map<String, String>> rows) {
		StringBuilder sb = new StringBuilder("[");
		for (Map<String, String> row : rows) {
			sb.append(sb.length() > 1 ? ",{" : "{");
			String sep = "";
			for (Map.Entry<String, String> e : row.entrySet()) {
				sb.append(sep).append(quote(e.getKey())).append(':').append(quote(e.getValue()));
				sep = ",";
			}
			sb.append('}');
		}
		return sb.append(']').toString();
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20 || c == '\u2028' || c == '\u2029')
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
