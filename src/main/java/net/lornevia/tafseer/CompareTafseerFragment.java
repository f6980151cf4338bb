/*
 * Shows pages from two books side by side, one per WebView pane, for the same current sora and
 * aya, and lets the user change the books, the sora and the aya. On creation a ListAyaTafaserTask
 * asks the web service for the books covering the current aya, falling back to the local SQLite
 * repository, and only its onPostExecute wires the spinners, pane buttons and search bars.
 * Choosing a book in either spinner calls getTafseer1 or getTafseer2, which render the page from
 * the database through an XSLT stylesheet or start a DownloadPageTask that fills the same pane
 * later. The static sora and aya indexes, rendered HTML and tashkeel flags are shared by these
 * paths and outlive the fragment instance.
 */
package net.lornevia.tafseer;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lornevia.tafseer.customfont.FontableButton;
import net.lornevia.tafseer.customfont.FontableEditText;
import net.lornevia.tafseer.database.SQLiteRepository;
import net.lornevia.tafseer.transferobject.Sora;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompareTafseerFragment extends Fragment {


    /**
     * Zero-based positions of the current sora and aya; every repository call and URL adds 1, so
     * soraIndex 1 and ayaIndex 4 ask for sora 2, aya 5. Being static, a new instance starts where
     * the last one stopped.
     */
    public static Integer soraIndex = 0;
    public static Integer ayaIndex = 0;
    FontableButton viewTafseer;
    Spinner comarator1, comarator2, soraSpinner, ayaSpinner;
    /**
     * Ids of the paragraph and book last shown in each pane, set by getTafseer1/2 or by
     * DownloadPageTask and read by the display buttons to open the full page.
     */
    Integer paragraphId1;
    Integer paragraphId2;
    Integer bookId1;
    Integer bookId2;
    ArrayAdapter<String> bookAdapter;
    /**
     * Per-pane choice between the TextData rendering (true, the _t HTML) and the TextData2
     * rendering (false); static, so the choice survives recreation of the fragment.
     */
    static boolean tashkeelFlag1 = true, tashkeelFlag2 = true;
    TextView ayaText;
    /**
     * Books for the current aya, one map per book with at least the BookID and BookName keys read
     * below; its order matches the entries of both book spinners.
     */
    List<HashMap<String, String>> booksHM = new ArrayList<HashMap<String, String>>();
    public String bookTitle;
    /**
     * Book to preselect in pane 1, matched against each BookID as a string.
     */
    public static Integer bookId;
    /**
     * Positions in booksHM chosen in each pane; -1 means no book has been chosen yet, and the view
     * button skips such a pane.
     */
    public Integer bookPosition1 = -1;
    public Integer bookPosition2 = -1;
    List<Sora> soraList;
    WebView content1, content2;
    /**
     * Rendered HTML for both panes, the _t fields holding the TextData variant; kept so the toggle
     * buttons can switch variants without rendering again.
     */
    public static String html1, html2, html1_t, html2_t;
    ImageView tashkeel1, tashkeel2, display1, display2;
    LinearLayout searchPageArea, searchPageArea2;
    ImageView closeSearchPageArea, compsrch, closeSearchPageArea2, compsrch2;
    FontableEditText searchword, searchword2;
    ImageView searchsearch, findnext, findprevious, searchsearch2, findnext2, findprevious2;
    /**
     * Database rows of the pages in each pane, null when the local database has no row and the
     * page is downloaded instead.
     */
    static HashMap<String, String> page1, page2;
    SQLiteRepository sqliteRepository;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_compare_tafseer, container, false);
        MainActivity.setMainTitle(getResources().getString(R.string.comparetafseer), 2, 14);
        MainActivity.setCurrentPage(this.getClass().getName());

        ayaText = (TextView) rootView.findViewById(R.id.ayaText);
        ayaSpinner = (Spinner) rootView.findViewById(R.id.ayaSpinner);
        soraSpinner = (Spinner) rootView.findViewById(R.id.soraSpinner);
        comarator1 = (Spinner) rootView.findViewById(R.id.comparator1);
        comarator2 = (Spinner) rootView.findViewById(R.id.comparator2);
        content1 = (WebView) rootView.findViewById(R.id.content1);
        content2 = (WebView) rootView.findViewById(R.id.content2);
        tashkeel1 = (ImageView) rootView.findViewById(R.id.comptash1);
        tashkeel2 = (ImageView) rootView.findViewById(R.id.comptash2);
        display1 = (ImageView) rootView.findViewById(R.id.compdisp1);
        display2 = (ImageView) rootView.findViewById(R.id.compdisp2);
        searchPageArea = (LinearLayout) rootView.findViewById(R.id.searchPageArea);
        closeSearchPageArea = (ImageView) rootView.findViewById(R.id.closesearch);
        searchword = (FontableEditText) rootView.findViewById(R.id.searchword);
        searchsearch = (ImageView) rootView.findViewById(R.id.searchsearch);
        findnext = (ImageView) rootView.findViewById(R.id.findnext);
        findprevious = (ImageView) rootView.findViewById(R.id.findprevious);
        compsrch = (ImageView) rootView.findViewById(R.id.compsrch1);
        searchPageArea2 = (LinearLayout) rootView.findViewById(R.id.searchPageArea2);
        closeSearchPageArea2 = (ImageView) rootView.findViewById(R.id.closesearch2);
        searchword2 = (FontableEditText) rootView.findViewById(R.id.searchword2);
        searchsearch2 = (ImageView) rootView.findViewById(R.id.searchsearch2);
        findnext2 = (ImageView) rootView.findViewById(R.id.findnext2);
        findprevious2 = (ImageView) rootView.findViewById(R.id.findprevious2);
        compsrch2 = (ImageView) rootView.findViewById(R.id.compsrch2);
        viewTafseer = (FontableButton) rootView.findViewById(R.id.viewTafseer);

        sqliteRepository = new SQLiteRepository(getActivity());

        // Every listener and adapter except the two clear buttons is set up in this task's
        // onPostExecute, so the screen stays inert until the book list arrives or the database
        // fallback runs.
        ListAyaTafaserTask listAyaTafaserTask = new ListAyaTafaserTask(getActivity());
        // The URL takes the 1-based aya first and the sora second.
        listAyaTafaserTask.execute(URLs.getAyaTafaseerURL((ayaIndex + 1), (soraIndex + 1)));

        ImageView clear = (ImageView) rootView.findViewById(R.id.clear);
        // Empties pane 1's search field only; highlighted matches stay until the search bar is
        // closed.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchword.setText("");

            }
        });

        ImageView clear2 = (ImageView) rootView.findViewById(R.id.clear2);
        clear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchword2.setText("");

            }
        });

        return rootView;
    }

    /**
     * Fills pane 1 with the page of the book at position in booksHM for the current sora and aya.
     * When the local repository has the page, both text variants are rendered at once and the one
     * picked by the tashkeel flag is shown; otherwise a placeholder is shown and the pane's
     * WebView is handed to a DownloadPageTask, which fills the same fields later. An out-of-range
     * position throws from booksHM.get.
     */
    protected void getTafseer1(int position) {
        // Recorded before any lookup so the view button and the aya listener reuse this book even
        // when the page has to be downloaded.
        bookPosition1 = position;
        HashMap<String, String> book = booksHM.get(position);
        page1 = sqliteRepository.getPage(new Integer(book.get("BookID")), soraIndex + 1, ayaIndex + 1);
        if (page1 != null) {
            String strXML1_t = page1.get("TextData");
            String strXML1 = page1.get("TextData2");
            paragraphId1 = new Integer(page1.get("ParagraphID"));
            bookId1 = new Integer(page1.get("BookID"));

            // The stylesheet is read and its placeholder tokens replaced on every call, so changed
            // font or colour settings take effect the next time a pane is filled. replaceAll
            // treats each token as a regular expression and each setting value as a replacement
            // pattern.
            String strXSLT = PageFragment.GetStyleSheet(R.raw.products, getActivity());
            strXSLT = strXSLT.replaceAll("FONT_SIZE", "" + Settings.getFontSize());
            strXSLT = strXSLT.replaceAll("FONT_COLOR", "" + Settings.getFontColor());
            strXSLT = strXSLT.replaceAll("FONT_FAMILY", Settings.getFontFamily());
            strXSLT = strXSLT.replaceAll("FONT_FILE", Settings.getFontFile());
            strXSLT = strXSLT.replaceAll("BACKGROUND_COLOR", Settings.getRgbbackgroundColor());

            // Undoes escaping in the stored XML before the transform: each backslash-quote becomes
            // a plain quote and each literal backslash-r-backslash-n sequence is dropped, so <p
            // class=\"a\"> becomes <p class="a">.
            html1_t = PageFragment.StaticTransform(strXSLT, strXML1_t.replace("\\\"", "\"").replace("\\r\\n", ""));
            html1 = PageFragment.StaticTransform(strXSLT, strXML1.replace("\\\"", "\"").replace("\\r\\n", ""));
            // Both variants were rendered above, so the tashkeel toggle later only has to reload
            // one of them.
            if (tashkeelFlag1) {
                content1.loadDataWithBaseURL("file:///android_asset/", html1_t, "text/html", "utf-8", null);
            } else {
                content1.loadDataWithBaseURL("file:///android_asset/", html1, "text/html", "utf-8", null);
            }
        } else if (ayaIndex != null) {
            content1.loadDataWithBaseURL("file:///android_asset/", "<html><br/><center><b>جاري التحميل ... </b></center></html>", "text/html", "utf-8", null);
            // The WebView passed in tells the task which pane's fields to fill when the response
            // arrives.
            DownloadPageTask pageTask = new DownloadPageTask(getActivity(), content1);
            pageTask.execute(URLs.getPageURL(new Integer(book.get("BookID")), soraIndex + 1, ayaIndex + 1));
        }
    }


    /**
     * Same steps as getTafseer1 for pane 2, writing page2, html2, html2_t, paragraphId2 and
     * bookId2 and following tashkeelFlag2.
     */
    protected void getTafseer2(int position) {
        bookPosition2 = position;
        HashMap<String, String> book = booksHM.get(position);
        page2 = sqliteRepository.getPage(new Integer(book.get("BookID")), soraIndex + 1, ayaIndex + 1);
        if (page2 != null) {
            String strXML2_t = page2.get("TextData");
            String strXML2 = page2.get("TextData2");
            paragraphId2 = new Integer(page2.get("ParagraphID"));
            bookId2 = new Integer(page2.get("BookID"));

            String strXSLT = PageFragment.GetStyleSheet(R.raw.products, getActivity());

            strXSLT = strXSLT.replaceAll("FONT_SIZE", "" + Settings.getFontSize());
            strXSLT = strXSLT.replaceAll("FONT_COLOR", "" + Settings.getFontColor());
            strXSLT = strXSLT.replaceAll("FONT_FAMILY", Settings.getFontFamily());
            strXSLT = strXSLT.replaceAll("FONT_FILE", Settings.getFontFile());
            strXSLT = strXSLT.replaceAll("BACKGROUND_COLOR", Settings.getRgbbackgroundColor());

            html2_t = PageFragment.StaticTransform(strXSLT, strXML2_t.replace("\\\"", "\"").replace("\\r\\n", ""));
            html2 = PageFragment.StaticTransform(strXSLT, strXML2.replace("\\\"", "\"").replace("\\r\\n", ""));
            if (tashkeelFlag2) {
                content2.loadDataWithBaseURL("file:///android_asset/", html2_t, "text/html", "utf-8", null);
            } else {
                content2.loadDataWithBaseURL("file:///android_asset/", html2, "text/html", "utf-8", null);
            }
        } else if (ayaIndex != null) {
            content2.loadDataWithBaseURL("file:///android_asset/", "<html><br/><center><b>جاري التحميل ... </b></center></html>", "text/html", "utf-8", null);
            DownloadPageTask pageTask = new DownloadPageTask(getActivity(), content2);
            pageTask.execute(URLs.getPageURL(new Integer(book.get("BookID")), soraIndex + 1, ayaIndex + 1));
        }
    }

    /**
     * Fetches the books for the current aya and, once the result is back on the main thread,
     * builds the whole interactive part of the screen.
     */
    public class ListAyaTafaserTask extends DownloadWebPageTask {
        Context context;

        public ListAyaTafaserTask(Context context) {
            super(context);
            this.context = context;
        }


        /**
         * Checks only that an active network entry exists, without asking whether that network is
         * connected.
         */
        private boolean isNetworkConnected() {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null) {
                // There are no active networks.
                return false;
            } else
                return true;
        }

        @Override
        protected String doInBackground(String... urls) {
            // Offline, the request is skipped and an empty string goes on to onPostExecute;
            // whether the network is back by then or not, an empty string ends in the database
            // fallback, since it cannot parse as JSON.
            String response = "";
            if (isNetworkConnected())
                response = super.doInBackground(urls);
            return response;
        }


        /**
         * Order matters here: the book list must be complete before the spinner adapters are built
         * at the end, and the item listeners are registered before those adapters are set so the
         * initial selections reach getTafseer1 and getTafseer2. Any exception in this method is
         * caught and ignored, leaving the screen wired only up to that point.
         */
        @Override
        protected void onPostExecute(String response) {

            try {
                List<String> bookListAda = new ArrayList<String>();

                // Connectivity is checked again here on the main thread. If the network dropped
                // after the request, or the service gave no answer (null) or one that fails to
                // parse, the local database answers instead.
                if (isNetworkConnected()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The service's data field holds a JSON array encoded as a string; toList
                        // turns it into lists and HashMaps, each map being one book. A non-object
                        // element fails the cast and sends control to the database fallback, which
                        // replaces any books added before the failure.
                        List searchHites = toList(new JSONArray(jsonObject.getString("data")));
                        for (int i = 0; i < searchHites.size(); i++) {
                            booksHM.add((HashMap) searchHites.get(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        booksHM = sqliteRepository.listBook(soraIndex + 1, ayaIndex + 1);
                    }
                } else
                    booksHM = sqliteRepository.listBook(soraIndex + 1, ayaIndex + 1);

                // Builds the spinner labels in booksHM order and finds the index of the
                // preselected bookId; if several entries match, the last one wins, and if none
                // does, bookPosition1 keeps its value.
                for (int i = 0; i < booksHM.size(); i++) {
                    if (booksHM.get(i).get("BookID").equals(bookId + ""))
                        bookPosition1 = i;
                    bookListAda.add(booksHM.get(i).get("BookName"));
                }

                comarator1.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        getTafseer1(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                comarator2.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        getTafseer2(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // Both panes start from a placeholder page with cache and history cleared and
                // JavaScript enabled before any book is chosen.
                content1.loadDataWithBaseURL("file:///android_asset/", "<html><br/><center><b>جاري التحميل ... </b></center></html>", "text/html", "utf-8", null);
                content1.setWebChromeClient(new WebChromeClient());
                content1.clearCache(true);
                content1.clearHistory();
                content1.getSettings().setJavaScriptEnabled(true);
                content1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

                content2.loadDataWithBaseURL("file:///android_asset/", "<html><br/><center><b>جاري التحميل ... </b></center></html>", "text/html", "utf-8", null);
                content2.setWebChromeClient(new WebChromeClient());
                content2.clearCache(true);
                content2.clearHistory();
                content2.getSettings().setJavaScriptEnabled(true);
                content2.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

                soraList = new ArrayList<Sora>();

                List<HashMap<String, String>> soraListHM = sqliteRepository.listAllSora();
                List<Sora> soraListAda = new ArrayList<Sora>();
                for (int i = 0; i < soraListHM.size(); i++) {
                    // SuraNo is parsed to an Integer; the adapter below shows each Sora through
                    // its toString.
                    Sora sora = new Sora(new Integer(soraListHM.get(i).get("SuraNo")), soraListHM.get(i).get("SuraName"));
                    soraListAda.add(sora);
                }

                final ArrayAdapter<Sora> adapter = new ArrayAdapter<Sora>(getActivity(), R.layout.spinner_text_rtl, soraListAda);
                soraSpinner.setAdapter(adapter);


                // Restores the stored sora before the listener is attached; the listener rebuilds
                // the aya list whenever a sora is selected.
                soraSpinner.setSelection(soraIndex);


                soraSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final AdapterView<?> parent, View view, final int soraPosition, long id) {

                        // The panes are not reloaded here; getTafseer1 and getTafseer2 read
                        // soraIndex and ayaIndex the next time they run, for example from the view
                        // button.
                        soraIndex = soraPosition;


                        // Builds the aya choices 1 to count: a sora with 7 ayat gives positions 0
                        // to 6 holding 1 to 7, and a count of 0 gives an empty spinner.
                        final int soraAyatCount = sqliteRepository.getSoraAyatCount(soraPosition + 1);
                        List<Integer> ayaListAda = new ArrayList<Integer>();
                        for (int i = 1; i <= soraAyatCount; i++) {
                            ayaListAda.add(i);
                        }

                        final ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(getActivity(), R.layout.spinner_text_rtl, ayaListAda);
                        ayaSpinner.setAdapter(adapter);
                        // The stored aya position may not exist in the newly selected sora
                        if (ayaSpinner.getAdapter().getCount() <= ayaIndex)
                            ayaIndex = 0;
                        // Example: with ayaIndex 9 and a new sora of 7 ayat, 7 is not above 9, so
                        // ayaIndex was reset to 0 before this selection.
                        ayaSpinner.setSelection(ayaIndex);
                        ayaSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int ayaPosition, long id) {
                                ayaIndex = ayaPosition;


                                // soraPosition is captured from the enclosing sora selection, so
                                // the aya text comes from the sora chosen when this listener was
                                // created.
                                HashMap<String, String> aya = sqliteRepository.getAya(soraPosition + 1, ayaPosition + 1);
                                ayaText.setText(aya.get("TXT"));

                                // Reapplies the stored book positions to both spinners, pane 2
                                // first, skipping a pane with no chosen book.
                                if (bookPosition2 >= 0)
                                    comarator2.setSelection(bookPosition2);

                                if (bookPosition1 >= 0)
                                    comarator1.setSelection(bookPosition1);

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });


                // The flags are static, so flipping one also changes which variant later loads of
                // that pane show; the HTML reloaded here is the last one rendered for pane 1, by
                // getTafseer1 or by DownloadPageTask.
                tashkeel1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tashkeelFlag1 = !tashkeelFlag1;
                        if (tashkeelFlag1) {
                            content1.loadDataWithBaseURL("file:///android_asset/", html1_t, "text/html", "utf-8", null);
                        } else {
                            content1.loadDataWithBaseURL("file:///android_asset/", html1, "text/html", "utf-8", null);
                        }

                    }
                });

                tashkeel2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tashkeelFlag2 = !tashkeelFlag2;
                        if (tashkeelFlag2) {
                            content2.loadDataWithBaseURL("file:///android_asset/", html2_t, "text/html", "utf-8", null);
                        } else {
                            content2.loadDataWithBaseURL("file:///android_asset/", html2, "text/html", "utf-8", null);
                        }

                    }
                });

                display1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the full book page at the paragraph shown in pane 1, from the ids
                        // recorded when pane 1 was last filled (database or download).
                        Fragment fragment = new PageFragment();
                        // PageFragment is configured through its static fields, which must all be
                        // set before the transaction commits and the new fragment reads them.
                        PageFragment.subjectIdHL = null;
                        PageFragment.tocId = paragraphId1;
                        PageFragment.bookTitle = comarator1.getSelectedItem().toString();
                        PageFragment.bookId = bookId1;
                        Settings.searchMode = false;
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        // Replacing the fragment in fragment_place and adding it to the back stack
                        // lets Back return here, where onCreateView runs again with the static
                        // sora, aya and flags kept.
                        fragmentTransaction.replace(R.id.fragment_place, fragment).addToBackStack("PageFragment");
                        fragmentTransaction.commit();
                    }
                });
                display2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same as display1, using the ids recorded for pane 2.
                        Fragment fragment = new PageFragment();
                        PageFragment.subjectIdHL = null;
                        PageFragment.tocId = new Integer(paragraphId2);
                        PageFragment.bookTitle = comarator2.getSelectedItem().toString();
                        PageFragment.bookId = new Integer(bookId2);
                        Settings.searchMode = false;
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_place, fragment).addToBackStack("PageFragment");
                        fragmentTransaction.commit();
                    }
                });

                MainActivity.page_search_icon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        searchPageArea.setVisibility(View.VISIBLE);
                    }
                });
                closeSearchPageArea.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        searchPageArea.setVisibility(View.INVISIBLE);
                        // Closing the bar also removes the highlights left by findAllAsync.
                        content1.clearMatches();
                    }
                });

                searchsearch.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Highlights every match in pane 1 asynchronously; findnext and
                        // findprevious then step through them, forward for true and backward for
                        // false.
                        content1.findAllAsync(searchword.getText().toString());
                    }
                });

                findnext.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        content1.findNext(true);
                    }
                });
                findprevious.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        content1.findNext(false);
                    }
                });

                // Pane-specific icon that opens pane 1's search bar.
                compsrch.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        searchPageArea.setVisibility(View.VISIBLE);
                    }
                });

                MainActivity.page_search_icon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        searchPageArea2.setVisibility(View.VISIBLE);
                    }
                });
                closeSearchPageArea2.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        searchPageArea2.setVisibility(View.INVISIBLE);
                        content2.clearMatches();
                    }
                });

                searchsearch2.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Same search as pane 1, limited to pane 2's WebView and its own search
                        // field.
                        content2.findAllAsync(searchword2.getText().toString());
                    }
                });


                findnext2.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        content2.findNext(true);
                    }
                });
                findprevious2.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        content2.findNext(false);
                    }
                });

                // Pane-specific icon that opens pane 2's search bar.
                compsrch2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        searchPageArea2.setVisibility(View.VISIBLE);
                    }
                });

                viewTafseer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reloads both panes after the sora or aya changes; a pane with no book
                        // chosen (no books for the aya) stays as it is.
                        if (bookPosition1 >= 0)
                            getTafseer1(bookPosition1);
                        if (bookPosition2 >= 0)
                            getTafseer2(bookPosition2);
                    }
                });

                // One adapter serves both spinners, so a position in either spinner indexes the
                // same booksHM entry. Pane 2 gets no explicit selection and starts at the
                // adapter's first entry.
                bookAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text_rtl, bookListAda);
                comarator1.setAdapter(bookAdapter);
                comarator2.setAdapter(bookAdapter);
                comarator1.setSelection(bookPosition1);


            } catch (Exception e) {
            }
        }


        /**
         * Converts a JSON object to a map, giving an empty map for JSONObject.NULL; nested values
         * are converted by toMap.
         */
        public Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
            Map<String, Object> retMap = new HashMap<String, Object>();

            if (json != JSONObject.NULL) {
                retMap = toMap(json);
            }
            return retMap;
        }

        /**
         * Recursively copies an object: nested objects become maps and arrays become lists, while
         * strings, numbers, booleans and JSONObject.NULL are stored as org.json returns them.
         * Example: {"BookID":3,"x":[1]} gives a map holding the number 3 and a one-item list.
         */
        public Map<String, Object> toMap(JSONObject object) throws JSONException {
            Map<String, Object> map = new HashMap<String, Object>();

            Iterator<String> keysItr = object.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                Object value = object.get(key);

                if (value instanceof JSONArray) {
                    value = toList((JSONArray) value);
                } else if (value instanceof JSONObject) {
                    value = toMap((JSONObject) value);
                }
                map.put(key, value);
            }
            return map;
        }


        /**
         * Array counterpart of toMap, keeping element order and converting nested arrays and
         * objects the same way.
         */
        public List<Object> toList(JSONArray array) throws JSONException {
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                Object value = array.get(i);
                if (value instanceof JSONArray) {
                    value = toList((JSONArray) value);
                } else if (value instanceof JSONObject) {
                    value = toMap((JSONObject) value);
                }
                list.add(value);
            }
            return list;
        }
    }

    /**
     * Downloads one book page for a single pane and, on the main thread, renders it into that pane
     * with the same stylesheet steps getTafseer1 and getTafseer2 use for database rows.
     */
    public class DownloadPageTask extends DownloadWebPageTask {
        Context context;
        WebView content;

        public DownloadPageTask(Context context, WebView content) {
            super(context);
            // The application context is stored and used only for the Toast below.
            this.context = context.getApplicationContext();
            this.content = content;
        }

        @Override
        protected void onPostExecute(String response) {
            // A null response is reported as no connection; nothing is rendered, and the pane
            // keeps its placeholder.
            if (response == null) {
                Toast.makeText(context, R.string.nointernetconnection, Toast.LENGTH_LONG).show();
            } else {
                try {

                    activity.getFragmentManager();

                    JSONObject jsonObject = new JSONObject(response);
                    // Only the first element of the data array is read; TextData2 feeds the html
                    // fields and TextData the _t fields, as in getTafseer1.
                    String strXML = (((JSONObject) (new JSONArray(jsonObject.getString("data")).get(0))).get("TextData2").toString());
                    String strXML_t = (((JSONObject) (new JSONArray(jsonObject.getString("data")).get(0))).get("TextData").toString());
                    // Inside this inner class, getActivity is the enclosing fragment's method.
                    String strXSLT = PageFragment.GetStyleSheet(R.raw.products, getActivity());

                    strXSLT = strXSLT.replaceAll("FONT_SIZE", "" + Settings.getFontSize());
                    strXSLT = strXSLT.replaceAll("FONT_COLOR", "" + Settings.getFontColor());
                    strXSLT = strXSLT.replaceAll("FONT_FAMILY", Settings.getFontFamily());
                    strXSLT = strXSLT.replaceAll("FONT_FILE", Settings.getFontFile());
                    strXSLT = strXSLT.replaceAll("BACKGROUND_COLOR", Settings.getRgbbackgroundColor());

                    // The pane decides which fields are written: WebView equality compares
                    // references, so only the pane 1 view takes this branch and any other view is
                    // treated as pane 2.
                    if (content.equals(content1)) {
                        html1_t = PageFragment.StaticTransform(strXSLT, strXML_t.replace("\\\"", "\"").replace("\\r\\n", ""));
                        html1 = PageFragment.StaticTransform(strXSLT, strXML.replace("\\\"", "\"").replace("\\r\\n", ""));
                        paragraphId1 = new Integer(((JSONObject) (new JSONArray(jsonObject.getString("data")).get(0))).get("ParagraphID").toString());
                        bookId1 = new Integer(((JSONObject) (new JSONArray(jsonObject.getString("data")).get(0))).get("BookID").toString());
                        if (tashkeelFlag1) {
                            content.loadDataWithBaseURL("file:///android_asset/", html1_t, "text/html", "utf-8", null);
                        } else {
                            content.loadDataWithBaseURL("file:///android_asset/", html1, "text/html", "utf-8", null);
                        }
                    } else {
                        html2_t = PageFragment.StaticTransform(strXSLT, strXML_t.replace("\\\"", "\"").replace("\\r\\n", ""));
                        html2 = PageFragment.StaticTransform(strXSLT, strXML.replace("\\\"", "\"").replace("\\r\\n", ""));
                        paragraphId2 = new Integer(((JSONObject) (new JSONArray(jsonObject.getString("data")).get(0))).get("ParagraphID").toString());
                        bookId2 = new Integer(((JSONObject) (new JSONArray(jsonObject.getString("data")).get(0))).get("BookID").toString());

                        if (tashkeelFlag2) {
                            content.loadDataWithBaseURL("file:///android_asset/", html2_t, "text/html", "utf-8", null);
                        } else {
                            content.loadDataWithBaseURL("file:///android_asset/", html2, "text/html", "utf-8", null);
                        }
                    }


                } catch (org.json.JSONException e) {
                    // A response that cannot be parsed only prints the trace; the pane keeps its
                    // placeholder.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
