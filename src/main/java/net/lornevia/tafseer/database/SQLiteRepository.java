/*
 * Reads and writes one SQLite database of books, content trees, pages, bookmarks, notes, Qotoof
 * entries, subjects and verses. Each read builds an SQL string and passes it to getData, which
 * turns every result row into a map from column name to string, or to getSingleDataRow, which
 * keeps only the first row. Writes call execSQL on the same connection. Either constructor opens
 * that connection, and the sqliteDatabase field is the state every method shares. copyPages also
 * reads the path from myDbHelper, which only the one-argument constructor sets.
 */
package net.lornevia.tafseer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SQLiteRepository {
	
	Context applicationContext;
	/**
	 * Only one of these two helpers is set, depending on which constructor ran; the other stays
	 * null.
	 */
	DatabaseHelper myDbHelper = null;
	DatabaseHelperImport myDbHelperImport = null;
	/**
	 * The one connection every query and write uses; it is assigned once, in the constructor.
	 */
	SQLiteDatabase sqliteDatabase = null;
	
	
	/**
	 * createDataBase has to finish before getReadableDatabase opens the connection. An IOException
	 * from it is rethrown as an Error, so construction either ends with an open connection or
	 * fails.
	 */
	public SQLiteRepository(Context applicationContext) {
		super();
		this.applicationContext = applicationContext;
		myDbHelper = new DatabaseHelper(this.applicationContext);
		 try {	 
	        myDbHelper.createDataBase();
		 } catch (IOException ioe) {	 
		 	throw new Error("Unable to create database");
	 	}
		sqliteDatabase = myDbHelper.getReadableDatabase();
	}
	
	/**
	 * Opens a separately named database through the import helper, in the same order and with the
	 * same failure handling. applicationContext and myDbHelper stay null on this path.
	 */
	public SQLiteRepository(Context applicationContext,String databaseName) {
		super();
		myDbHelperImport = new DatabaseHelperImport(applicationContext, databaseName);
		 try {	 
			 myDbHelperImport.createDataBase();
		 } catch (IOException ioe) {	 
		 	throw new Error("Unable to create database");
	 	}
		sqliteDatabase = myDbHelperImport.getReadableDatabase();
	}	
	
	public ArrayList<HashMap<String, String>> listAllBook(int searchOrder) {
		String sql = "select * from Books order by ";
		String orderBy = null;
		// searchOrder picks the sort: 0 by ID, 1 by BookName, 2 by Auteur. Any other value leaves
		// orderBy null, and concatenation then appends the text null to the ORDER BY clause.
		if(searchOrder == 0){
			orderBy = "ID asc";
		}
		else if(searchOrder == 1){
			orderBy = "BookName asc";
		}
		else if(searchOrder == 2){
			orderBy = "Auteur asc";
		}
		sql += orderBy;
		ArrayList<HashMap<String, String>> dataList = getData(sql);
		
		return dataList;
	}
	
	/**
	 * Returns the first Books row with this BookID, or null when none matches, because
	 * getSingleDataRow yields null for an empty result.
	 */
	public HashMap<String, String> getBookInfo(Integer bookId) {
		String sql = "select * from Books where BookID='" + bookId + "'";
		HashMap<String, String> dataList = getSingleDataRow(sql);
		return dataList;
	}

	
	public ArrayList<HashMap<String, String>> listBook(Integer searchScope,Integer searchOrder,String searchWord) {
		String whereCondition = "";
		String searchField;
		String order;
		// searchScope 0 searches BookName and any other value searches Auteur. The word matches
		// anywhere in the field through LIKE '%word%', with single quotes doubled. searchOrder 0
		// sorts by ID, 1 by BookName, and anything else by Auteur.
		if(searchScope.equals(0))
			searchField =  "BookName";
		else				
			searchField =  "Auteur";

		if(searchWord != "")
			whereCondition = "where " + searchField +  " like '%" + String.valueOf(searchWord).replace("'", "''") + "%'";
		
		if(searchOrder.equals(0))
				order = "ID";
		else if(searchOrder.equals(1))
				order = "BookName asc";
		else               	
			order = "Auteur asc";
		
		ArrayList<HashMap<String, String>> dataList = getData("select * from Books " + whereCondition + " order by " + order);
		
		return dataList;
	}
	
	public ArrayList<HashMap<String, String>> listTOC(Integer bookId,Integer parentId) {
		ArrayList<HashMap<String, String>> dataList;
		// Without parentId, lists the children of the book's root node, the one whose parentId is
		// 0; with parentId, lists that node's children. Both lists are ordered by ID.
		if(parentId == null)
			dataList = getData("select * from Tafseer_Tree where BookID='" + bookId + "' and parentId=(select ID from Tafseer_Tree where BookId=" + bookId + " and parentId=0) order by ID");
    	else
			dataList = getData("select * from Tafseer_Tree where BookID='" + bookId + "' and parentId=" + parentId + " order by ID");
		return dataList;
	}
	
	
	/**
	 * Maps each column of the first row to its string value. Returns null when there is no row, or
	 * when the query throws, because the exception is swallowed. try-with-resources closes the
	 * cursor on every path.
	 */
	private HashMap<String, String> getSingleDataRow(String selectQuery){
		HashMap<String, String> map = null;

		try(Cursor cursor = sqliteDatabase.rawQuery(selectQuery, null)){
				if (cursor.moveToFirst()) {
					map = new HashMap<String, String>();
			     	for(int index =0; index < cursor.getColumnCount(); index++)
					{
						String columnName = cursor.getColumnName(index);
						map.put(columnName, cursor.getString(index));
					}
			     	return map;
	            }
	     }catch(Exception se){
		 }
		return map;
	}
	
	/**
	 * Collects every row, in cursor order, into a list of column-name maps. selectionArgs fill the
	 * ? placeholders. An exception is swallowed and the rows gathered so far are returned, so an
	 * empty list can mean either no match or a query that failed.
	 */
	public ArrayList<HashMap<String, String>> getData(String selectQuery, String... selectionArgs){
		ArrayList<HashMap<String, String>> maplist = new ArrayList<HashMap<String, String>>();

		try(Cursor cursor = sqliteDatabase.rawQuery(selectQuery, selectionArgs)){
	     	
			if (cursor.moveToFirst()) {
	            do {
	         	   // Each row gets a new map. When a join returns two columns with the same name,
	         	   // put keeps only the later column's value.
	         	   HashMap<String, String> map = new HashMap<String, String>();
	         		for(int index =0; index < cursor.getColumnCount(); index++){
	         			String columnName = cursor.getColumnName(index);
	         			map.put(columnName, cursor.getString(index));
	                   }
	                maplist.add(map);
	            } while (cursor.moveToNext());
	        }
			return maplist;
	     }catch(Exception se){
		 }
		return maplist;
	}
	
	public HashMap<String, String> getPage(Integer paragraphId) {
		String sql = "Select * from Tafseer_Pages where ParagraphId='" + paragraphId +"'";
		HashMap<String, String> dataList = getSingleDataRow(sql);
		return dataList;
	}
	
	/**
	 * Inserts one row and does not check for an existing pair; removeBookMark deletes every row
	 * that matches the pair.
	 */
	public void addBookMark(Integer bookId,Integer pageId) {
		String sql = "insert into BookMarks(BookId,PageId) values(" + bookId +"," + pageId +")";
		sqliteDatabase.execSQL(sql);
	}
	
	public void removeBookMark(Integer bookId,Integer pageId) {
		String sql = "delete from BookMarks where bookId=" + bookId + " and pageId=" + pageId ;
		sqliteDatabase.execSQL(sql);
	}
	
	/**
	 * Returns non-null when at least one bookmark row exists for this book and page.
	 */
	public HashMap<String, String> getBookMark(Integer bookId,Integer pageId) {
		String sql = "Select * from BookMarks where bookId='" + bookId + "' and pageId='" + pageId + "'";
		HashMap<String, String> dataList = getSingleDataRow(sql);
		return dataList;
	}
	
	public ArrayList<HashMap<String, String>> listBookMarks() {
		// Each bookmark is joined to its book and to every leaf tree node whose IDFrom..IDTo range
		// contains the page. A page that falls inside two leaf ranges therefore gives two rows.
		String sql = "select * from bookmarks BM inner join Books UB on UB.BookID=BM.bookid inner join Tafseer_Tree UT on UT.bookId=UB.BookID and idfrom<=BM.pageid and idto>=BM.pageid  and IsLeaf=1 order by id";
		ArrayList<HashMap<String, String>> dataList = getData(sql);
		return dataList;
	}
	
	public HashMap<String, String> getNote(Integer bookId,Integer pageId) {
		String sql = "Select * from Notes where bookId='" + bookId + "' and pageId='" + pageId + "'";
		HashMap<String, String> dataList = getSingleDataRow(sql);
		return dataList;
	}
	
	public void deleteNote(Integer bookId,Integer pageId) {
		String sql = "delete from Notes where bookId=" + bookId + " and pageId=" + pageId ;
		sqliteDatabase.execSQL(sql);
	}
	
	public void saveNote(int bookId,int pageId,String MyText) {
		// MyText is bound as a parameter, so quotes in it need no escaping. String.valueOf turns a
		// null text into the string "null".
		String sql = "insert into Notes(BookId,PageId,MyText) values(" + bookId + "," + pageId + ",?)"; 
		sqliteDatabase.execSQL(sql, new Object[] { String.valueOf(MyText) });
	}
	
	public void updateNote(int bookId,int pageId,String MyText) {
		// Changes every note for the pair. When no note exists, zero rows change and nothing is
		// inserted.
		String sql = "update Notes set MyText=? where BookId=" + bookId + " and pageId=" + pageId ;
		sqliteDatabase.execSQL(sql, new Object[] { String.valueOf(MyText) });
	}
	
	public ArrayList<HashMap<String, String>> listNotes() {
		// UT.MyText is renamed TreeText so it does not overwrite the note's own MyText from N.* in
		// the row map.
		String sql = "select N.*, UB.BookName, UT.MyText as TreeText from Notes N inner join Books UB on UB.BookID=N.bookid inner join Tafseer_Tree UT on UT.bookId=UB.BookID and idfrom<=N.pageid and idto>=N.pageid  and IsLeaf=1 /*UT.id=N.pageid*/ order by N.id";
		ArrayList<HashMap<String, String>> dataList = getData(sql);
		return dataList;
	}
	
	public ArrayList<HashMap<String, String>> listQotoof() {
		// distinct merges several Qotoof rows on the same paragraph into one row for each book,
		// paragraph and covering leaf title.
		String sql = "select distinct UB.BookId,Q.PragraphID as PageID,UB.BookName, UT.MyText as TreeText from Qotoof Q inner join Books UB on UB.BookID=Q.bookid inner join Tafseer_Tree UT on UT.bookId=UB.BookID and idfrom<=Q.PragraphID and idto>=Q.PragraphID  and IsLeaf=1 /*UT.id=N.pageid*/";
		ArrayList<HashMap<String, String>> dataList = getData(sql);
		return dataList;
	}
	
	public HashMap<String, String> getBookFromToID(int bookId) {
		// Returns the book's tree row with the lowest Id.
		String sql = "Select * from Tafseer_Tree where bookId='" + bookId + "'order by Id  limit 1";
		HashMap<String, String> dataList = getSingleDataRow(sql);
		return dataList;
	}
	
	public ArrayList listSeachHits(String seaarchWord,boolean exactMatch,int ordered,Integer bookId,int countPerPage,
			int pageNumber) {
		String whereCondition="";
		String andor="";
		String[] seaarchWords;
		// quotes are doubled so the search text stays inside the SQL string literals
		seaarchWord=seaarchWord.replace("'", "''");
		// With ordered 0, split reads "#$%" as a regular expression, and because $ anchors the end
		// of input, the pattern never matches and the whole text stays one term. Any other value
		// splits on single spaces.
		if(ordered==0)
			seaarchWords=seaarchWord.split("#$%");
		else
			seaarchWords=seaarchWord.split(" ");
		for (int i = 0; i < seaarchWords.length; i++) {
			// Exact match surrounds each term with spaces, so a term matches only when it has a
			// space on each side. Each term gets its own LIKE, joined by and. For "a b" that gives
			// UP.TextData2 like '% a %' and UP.TextData2 like'% b %'.
			if(exactMatch) {
				if(ordered==1) {
					if(ordered==0) {
						if(i==0)
							whereCondition+=" UP.TextData2 like '";
						whereCondition+="% " +seaarchWords[i]+" %";
						if(i==seaarchWords.length-1)
							whereCondition+="'";
					}
					else {
						if(i!=0) {
							andor=" and ";
							whereCondition += " "+andor+" UP.TextData2 like'% " +seaarchWords[i]+" %'";
						}
						else
							whereCondition+=" UP.TextData2 like '% " +seaarchWords[i]+" %'";
					}						
				}
				else {
					if(i!=0) {
						andor=" and ";
						whereCondition += " "+andor+" UP.TextData2 like'% " +seaarchWords[i]+" %'";
					}
					else
						whereCondition+=" UP.TextData2 like '% " +seaarchWords[i]+" %'";
				}
			}
			else {
				// With ordered 2, all terms go into one pattern, so they must appear in the given
				// order. For "a b" that gives UP.TextData2 like '%a%%b%'. Otherwise each term is a
				// separate LIKE joined by and, and the terms may appear in any order.
				if(ordered==2) {
					if(i==0)
						whereCondition+=" UP.TextData2 like '";
					whereCondition+="%" +seaarchWords[i]+"%";
					if(i==seaarchWords.length-1)
						whereCondition+="'";
				}
				else {
					if(i!=0) {
						andor=" and ";
						whereCondition += " "+andor+" UP.TextData2 like '%" +seaarchWords[i]+"%'";
					}
					else
						whereCondition+=" UP.TextData2 like '%" +seaarchWords[i]+"%'";
				}
			}
		}
		// An and is appended directly, with no parentheses around the earlier terms.
		if (bookId!=null)
			whereCondition+=" and UP.BookID='"+bookId+"'";
		
		// Each page hit is joined to the tree node that starts at its paragraph and to its book.
		// LIMIT is countPerPage and OFFSET is pageNumber*10; for example, pageNumber 2 skips 20
		// rows.
		String selectQuery="select UP.*,UB.BookName,UT.MyText,UT.IDFrom from  Tafseer_Pages UP inner join Tafseer_Tree UT on UT.IDFrom =  UP.ParagraphID and UP.BookID=UT.BOOKID inner Join Books UB on UB.BookID=UP.BookID  where "+whereCondition+" LIMIT "+countPerPage+" OFFSET "+pageNumber*10;							
		ArrayList<HashMap<String, String>> searchHits = getData(selectQuery); 
		return searchHits;
	}
	
	/** With a bookId, only the subjects that have hits in that book. */
	public ArrayList listSubjectSeachHits(String seaarchWord,boolean exactMatch,int ordered,Integer bookId) {
		String whereCondition="";
		String andor="";
		String[] seaarchWords;
		// quotes are doubled so the search text stays inside the SQL string literals
		seaarchWord=seaarchWord.replace("'", "''");
		if(ordered==0)
			seaarchWords=seaarchWord.split("#$%");
		else
			seaarchWords=seaarchWord.split(" ");
		// With ordered 0 and exact match, the whole text is tested as one phrase in four ways:
		// surrounded by spaces, followed by a space, preceded by a space, or equal to the whole
		// title.
		if(ordered==0 && exactMatch) {			
			whereCondition+=" (ST.Title like '% " +seaarchWord+" %' or ST.Title like '%" +seaarchWord+" %'"
					+" or ST.Title like '% " +seaarchWord+"%' or ST.Title ='" +seaarchWord+"')";
		}
		else {
			// The other cases build ST.Title conditions the same way listSeachHits builds its
			// TextData2 conditions.
			for (int i = 0; i < seaarchWords.length; i++) {
				if(exactMatch) {
					if(ordered==1) {
						if(ordered==0) {
							if(i==0)
								whereCondition+=" ST.Title like '";
							whereCondition+="% " +seaarchWords[i]+" %";
							if(i==seaarchWords.length-1)
								whereCondition+="'";
						}
						else {
							if(i!=0) {
								andor=" and ";
								whereCondition += " "+andor+" ST.Title like'% " +seaarchWords[i]+" %'";
							}
							else
								whereCondition+=" ST.Title like '% " +seaarchWords[i]+" %'";
						}						
					}
					else {
						if(i!=0) {
							andor=" and ";
							whereCondition += " "+andor+" ST.Title like'% " +seaarchWords[i]+" %'";
						}
						else
							whereCondition+=" ST.Title like '% " +seaarchWords[i]+" %'";
					}
				}
				else {
					if(ordered==2) {
						if(i==0)
							whereCondition+=" ST.Title like '";
						whereCondition+="%" +seaarchWords[i]+"%";
						if(i==seaarchWords.length-1)
							whereCondition+="'";
					}
					else {
						if(i!=0) {
							andor=" and ";
							whereCondition += " "+andor+" ST.Title like '%" +seaarchWords[i]+"%'";
						}
						else
							whereCondition+=" ST.Title like '%" +seaarchWords[i]+"%'";
					}
				}
			}			
		}
		
		String[] args = {};
		if (bookId != null) {
			// The existing condition is wrapped in parentheses because it may contain or. Without
			// them, "a or b and c" would group as a or (b and c). bookId is bound as a parameter,
			// and only subjects with a SubTreeHits row in that book remain.
			whereCondition = "(" + whereCondition + ") and ST.LinkID in (select LinkID from SubTreeHits where BookID=?)";
			args = new String[] { String.valueOf(bookId) };
		}
		String selectQuery="select ST.* from  SubTree ST where "+whereCondition;							
		ArrayList<HashMap<String, String>> searchHits = getData(selectQuery, args); 
		return searchHits;
	}
	
	public HashMap<String, String> getTocById(Integer tocId) {
		// Among the tree rows whose range contains tocId, sorting by id desc makes the row with
		// the highest id come first.
		String sql = "Select  * from Tafseer_Tree where idfrom<=" + tocId + " and idto>=" + tocId + " /*and isleaf=1*/ order by id desc";
		HashMap<String, String> dataList = getSingleDataRow(sql);
		return dataList;
	}
	
	public void addBook(int BookID, int Edition,
			String Title, String AuthorName, String AuthorDefinition,
			String PublishingDateHegry, String PublishingDateMilady,
			String Book_Photo, String BookDefinition) {
		// The two numbers are concatenated into the SQL and the seven texts are bound. AuthorName
		// is stored in Auteur and PublishingDateHegry in Year.
		String sqlInsert = "INSERT INTO "+
				"Books (BookID,Edition,Title,Auteur,AuthorDefinition,Year," +
				"PublishingDateMilady,Book_Photo,BookDefinition)"+
			"VALUES("+
				BookID +","+
				Edition +",?,?,?,?,?,?,?)"  ;
		sqliteDatabase.execSQL(sqlInsert, new Object[] {
				String.valueOf(Title),
				String.valueOf(AuthorName),
				String.valueOf(AuthorDefinition),
				String.valueOf(PublishingDateHegry),
				String.valueOf(PublishingDateMilady),
				String.valueOf(Book_Photo),
				String.valueOf(BookDefinition) });
	}

	public void addTree(int ID, int DocID, String MyText,
			int ParentID, int IDFrom, int IDTo, int IsLeaf) {
		// DocID is stored in the BookID column, and only MyText is bound.
		String sqlInsert = 
		"INSERT INTO "+
		"Tafseer_Tree "+
			"(ID,BookID,MyText,ParentID,IDFrom,IDTo,IsLeaf)" +
		"VALUES" +
		"("+
		ID+","+ 
		DocID+","+ 
		"?,"+ 
		ParentID+","+
		IDFrom+","+ 
		IDTo+","+ 
		IsLeaf + ");";
		
		sqliteDatabase.execSQL(sqlInsert, new Object[] { String.valueOf(MyText) });
	}


	public void addPage(String ID,String BookID,String ParagraphID,String TextData,String TextData2,
			String Part,String PageFrom,String PageTo,String Sura,String AyaFrom,String AyaTo) {
		String sqlInsert="INSERT INTO tafseer_pages "+
		    " (ID,BookID,ParagraphID,TextData,TextData2,Part,PageFrom,PageTo,Sura,AyaFrom,AyaTo)VALUES"+
			"		(?,?,?,?,?,?,?,?,?,?,?)";
		
		// All eleven values are bound. The two text columns pass through String.valueOf, which
		// turns null into "null"; the other values are passed as given.
		sqliteDatabase.execSQL(sqlInsert, new Object[] {
				ID,
				BookID,
				ParagraphID,
				String.valueOf(TextData),
				String.valueOf(TextData2),
				Part,
				PageFrom,
				PageTo,
				Sura,
				AyaFrom,
				AyaTo });		
	}

	public void removeBook(String bookId) {
		// Deletes only this book's Tafseer_Pages rows; its Books and Tafseer_Tree rows are left in
		// place.
		String sql = "delete from Tafseer_Pages where bookId=" + bookId ;
		sqliteDatabase.execSQL(sql);
	}
	
	public ArrayList<HashMap<String, String>> listAllBookId() {
		String sql = "select bookId from Books";
		ArrayList<HashMap<String, String>> dataList = getData(sql);
		return dataList;
	}
	
	public ArrayList listSubject(Integer parentId,Integer level) {
		// Adds two constant columns to each child row: level, which echoes the argument, and
		// collapsed, set to 1.
		String selectQuery="Select  ST.* ," +level +" as level ,1 as collapsed from SubTree ST where ST.parentId="+parentId;
		ArrayList<HashMap<String, String>> dataList = getData(selectQuery);
		return dataList;
	}
	
	public ArrayList<HashMap<String, String>> listSubjectHits(Integer linkId) {
		// The inner query groups this linkId's hits by paragraph and book and takes max(TT.ID)
		// over the tree nodes whose range contains the paragraph. The outer join then reads that
		// node's MyText. The left outer join keeps hits that have no Sura_Name match, with
		// SuraName null.
		String selectQuery ="select  Q.*,TT.MYText from Tafseer_Tree TT  inner join " +
				"(select STH.ParagraphID,STH.Taraf,B.BookName,STH.BookID,STH.LinkID,SN.SuraName,max(TT.ID) as TTID from subtreehits STH " +
				"inner join Books B on B.BookID=STH.BookID 		inner join Tafseer_Tree TT on TT.IDFrom<=STH.ParagraphID  and TT.IDTO>=STH.ParagraphID  and TT.bookId=STH.BookID" +
				"			left outer join Sura_Name SN on SN.SuraNo=STH.Sura where linkId="+linkId+
				"				group by STH.ParagraphID,STH.Taraf,B.BookName,STH.BookID,STH.LinkID,SN.SuraName)Q" +
				"				on Q.TTID=TT.ID";
		
	ArrayList<HashMap<String, String>> dataList = getData(selectQuery);
		return dataList;
	}	

	public ArrayList<HashMap<String, String>> listPageSubjects(Integer bookId,Integer paragraphId) {
		// distinct lists a subject once even when several hits link it to the same paragraph.
		String selectQuery ="select distinct ST.* from subtreehits STH" +
				" 	inner join subtree ST on STH.linkId=ST.linkID"+
				"		where STH.bookID="+bookId+	" and STH.paragraphId=" +paragraphId;
		
	ArrayList<HashMap<String, String>> dataList = getData(selectQuery);
		return dataList;
	}
	
	public String saveQotoof(int bookId,int pageId,String qotoofText,String comment) {
		String sql = "insert into Qotoof(BookId,PragraphID,QotoofText,Comment) values(" + bookId +"," + pageId +",?,?)"; 
		sqliteDatabase.execSQL(sql, new Object[] { String.valueOf(qotoofText), String.valueOf(comment) });
		
		// last_insert_rowid is read on the same connection right after the insert, so it returns
		// the new row's rowid. The column is unaliased, so its name, and the map key, is the
		// expression text itself.
		HashMap<String, String> obj=getSingleDataRow("SELECT last_insert_rowid()");
		return obj.get("last_insert_rowid()");
	}
	
	public HashMap<String, String> getQotoof(Integer id) {
		String sql = "SELECT * from Qotoof where id="+id; 
		return getSingleDataRow(sql);
	}
	
	public List<HashMap<String, String>> listQotoof(int bookId,int pageId) {
		String sql = "select * from Qotoof where BookID=" + bookId +" and PragraphID="+pageId+" order by ID"; 
		return getData(sql);
	}
	
	public List<HashMap<String, String>> listAllSora() {
		String sql = "select * from Sura_Name order by ID"; 
		return getData(sql);
	}
	
	public int getSoraAyatCount(int sura) {
		String sql = "SELECT count(*) as soraAyatCount from mushaf where Sura="+sura; 
		// Counts the mushaf rows for the sura and parses the count string into an Integer.
		return new Integer(getSingleDataRow(sql).get("soraAyatCount"));
	}
	
	public HashMap<String, String> getAya(int sura,int aya) {
		String sql = "SELECT * from mushaf where sura="+sura+" and aya="+aya; 
		return getSingleDataRow(sql);
	}

	
	public HashMap<String, String> getPage(Integer bookID,Integer soraIndex,Integer ayaIndex) {
		// Returns the lowest-ID page of the book in this sura whose AyaFrom..AyaTo range contains
		// ayaIndex.
		String sql = "select * from Tafseer_Pages where BookID=" + bookID +" and Sura="+soraIndex+" and AyaFrom<="+ayaIndex+" and AyaTo>="+ayaIndex+" order by ID"; 
		HashMap<String, String> map = this.getSingleDataRow(sql);
		return map;
	}
	
	public HashMap<String, String> getSubjectById(Integer id) {
		String sql = "select * from SubTree where ID="+id; 
		return getSingleDataRow(sql);
	}
	
	public ArrayList listQuranSeachHits(String searchWord,boolean exactMatch,int ordered
					,Integer countPerPage,Integer pageNumber) {
		String whereCondition="";
		String andor="";
		String[] seaarchWords;
		// quotes are doubled so the search text stays inside the SQL string literals
		searchWord=searchWord.replace("'", "''");
		if(ordered==0)
			seaarchWords=searchWord.split("#$%");
		else
			seaarchWords=searchWord.split(" ");
		// With ordered 0, the whole text is one phrase. Exact match requires it to sit between
		// spaces or at the very start followed by a space.
		if(ordered==0) {
			if (exactMatch)		
				whereCondition+=" (M.TXT2 like '% " +searchWord+" %'"
						+" or M.TXT2 like '"+searchWord+" %')";
			else
				whereCondition+="M.TXT2 like '%" +searchWord+"%'";
		}	
		else {
			for (int i = 0; i < seaarchWords.length; i++) {
				if(exactMatch) {
					// Exact match with ordered 1 puts all terms into one pattern, so they must
					// appear in order. For "a b" that gives M.TXT2 like '% a %% b %'. Otherwise
					// the terms are combined as in listSeachHits.
					if(ordered==1) {
						if(i==0)
							whereCondition+=" M.TXT2 like '";
						whereCondition+="% " +seaarchWords[i]+" %";
						if(i==seaarchWords.length-1)
							whereCondition+="'";
					}
					else {
						if(i!=0) {
							andor=" and ";
							whereCondition += " "+andor+" M.TXT2 like'% " +seaarchWords[i]+" %'";
						}
						else
							whereCondition+=" M.TXT2 like '% " +seaarchWords[i]+" %'";
					}
				}
				else {
					if(ordered==2) {
						if(i==0)
							whereCondition+=" M.TXT2 like '";
						whereCondition+="%" +seaarchWords[i]+"%";
						if(i==seaarchWords.length-1)
							whereCondition+="'";
					}
					else {
						if(i!=0) {
							andor=" and ";
							whereCondition += " "+andor+" M.TXT2 like '%" +seaarchWords[i]+"%'";
						}
						else
							whereCondition+=" M.TXT2 like '%" +seaarchWords[i]+"%'";
					}
				}
			}
		}
		// Sura_Name is joined to add each verse's SuraName. Paging works as in listSeachHits:
		// OFFSET is pageNumber*10.
		String selectQuery="select M.* ,SN.SuraName from  Mushaf M "+
				" inner join Sura_Name SN on SN.SuraNo=M.Sura where "+whereCondition+
				" LIMIT "+countPerPage+" OFFSET "+pageNumber*10;							
		ArrayList<HashMap<String, String>> searchHits = getData(selectQuery); 
		return searchHits;
	}

	
	public ArrayList listBook(Integer sura,Integer aya) {
		// Lists every book that has a page covering this aya, with that page's paragraph as
		// IDFrom. A book with several covering pages appears once per page.
		String selectQuery="select b.*,tp.ParagraphID as IDFrom from tafseer_pages tp "
	        +"inner join books b on b.bookid=tp.bookid "
	        +" where Sura="+sura+" and AyaFrom<="+aya
	         +" and AyaTo>="+aya+
	    	 " order by b.id";
		ArrayList<HashMap<String, String>> dataList = getData(selectQuery);
		return dataList;
	}
	
	/** Runs the statements as one: a statement that fails undoes the others and reaches the caller. */
	public void executeSQL(String sql) {
		// Statements are separated by ;####;. Empty pieces are skipped; for example,
		// "A;####;;####;B" splits into A, "" and B.
		String []arSQL=sql.split(";####;");
		sqliteDatabase.beginTransaction();
		try {
			for(int i=0;i<arSQL.length;i++)
			{
				if(arSQL[i].equals(""))
					continue;
				sqliteDatabase.execSQL(arSQL[i]);
			}
			// setTransactionSuccessful runs only after every statement has succeeded, so
			// endTransaction commits only in that case. Any exception skips it, so endTransaction
			// rolls back, and the exception is then rethrown.
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			sqliteDatabase.endTransaction();
		}
	}

	public void setBookAdded(Integer bookId) { 
		// Sets First_Prog to 1; setBookRemoved sets it back to 0.
		sqliteDatabase.execSQL("update Books set First_Prog=1 where BookId="+bookId);
	}
	
	public void setBookRemoved(Integer bookId) { 
		sqliteDatabase.execSQL("update Books set First_Prog=0 where BookId="+bookId);
	}

	public Integer getPagesCount(String bookId) {
		// Returns max(IDTo) minus min(IDFrom) over the book's tree. For example, IDFrom 1 and IDTo
		// 500 give 499.
		String selectQuery="select  max(idto) - min(IDfrom)  AS count from tafseer_tree where bookId="+bookId;
		HashMap<String, String> dataRow=getSingleDataRow(selectQuery);
		return new Integer(dataRow.get("count"));
	}

	public void copyPages(String databaseName) {
		try {
			// Attaches the file at myDbHelper.DB_PATH plus databaseName as importNewBook, copies
			// all of its Tafseer_Pages rows into the main table, then detaches it. Errors are
			// printed and not passed to the caller.
			sqliteDatabase.execSQL("ATTACH DATABASE '"+myDbHelper.DB_PATH+databaseName +"' AS importNewBook");			
			sqliteDatabase.execSQL("INSERT INTO Tafseer_Pages (ID ,BookID,ParagraphID,TextData,TextData2,Part,PageFrom,PageTo,Sura,AyaFrom,AyaTo )"+
			" 			SELECT ID ,BookID,ParagraphID,TextData,TextData2,Part,PageFrom,PageTo,Sura,AyaFrom,AyaTo "+
			" 			FROM   importNewBook.Tafseer_Pages");
			sqliteDatabase.execSQL("DETACH DATABASE importNewBook");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteQotoof(Integer id) {
		String sql = "delete from Qotoof where ID=" + id ;
		sqliteDatabase.execSQL(sql);
	}

	public String updateQotoof(Integer id,String comment) {
		String sql = "update Qotoof set  Comment=? where ID=" + id ;
		// The comment is bound as a parameter, and the method always returns an empty string.
		sqliteDatabase.execSQL(sql, new Object[] { String.valueOf(comment) });
		String name="";
		return name;
	}
}
