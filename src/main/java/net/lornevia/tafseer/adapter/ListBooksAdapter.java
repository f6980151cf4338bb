/*
 * Backs a list of books with one row view per entry, where each entry is a string map with keys
 * such as BookID, BookName, Auteur and First_Prog. getView fills each row, highlights the search
 * word in the name or author, and wires taps on the row, the info area and the import icon.
 * Tapping the icon either removes a book or downloads its zip through DownloadFileFromURL, unpacks
 * it into the databases folder and records it through SQLiteRepository. viewHashMap links each
 * row's cell view to its book map, and selectedView carries the tapped icon from the dialog to the
 * background task. Progress is shown through static fields of LoadingFragment, which also holds
 * the flag that stops the download loop.
 */
package net.lornevia.tafseer.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.lornevia.tafseer.BookInfoActivity;
import net.lornevia.tafseer.ListTOCFragment;
import net.lornevia.tafseer.LoadingFragment;
import net.lornevia.tafseer.MainActivity;
import net.lornevia.tafseer.R;
import net.lornevia.tafseer.URLs;
import net.lornevia.tafseer.database.SQLiteRepository;

/**
 * Show list of books
 */
public class ListBooksAdapter extends ArrayAdapter<ArrayList> {

    /**
     * Used for inflating, dialogs, toasts, starting activities and reaching the files and
     * databases folders.
     */
    private Context context;
    /**
     * Holds the same list object passed to the superclass, so both see the same entries.
     */
    ArrayList<HashMap<String, String>> items;
    /**
     * Reassigned on every getView call, so it only refers to the row rendered last, not to the row
     * a later tap belongs to.
     */
    HashMap<String, String> book = null;
    /**
     * Keyed by each row's bookcell view, since listeners find their book by walking from the
     * tapped view up to that cell. A recycled row overwrites its key, so there is one entry per
     * live cell view.
     */
    HashMap<View, HashMap<String, String>> viewHashMap = new HashMap<View, HashMap<String, String>>();
    /**
     * Set to the tapped import icon before a dialog opens, then read by the download task to
     * update the icon and find the book once the download ends.
     */
    View selectedView = null;
    ProgressBar downloadProgress = null;
    FragmentManager fragmentManager;
    SQLiteRepository sqliteRepository;
    int pageNumber = 0;
    /**
     * Filled from the repository just before the book's pages are removed for a re-import.
     */
    Integer pagesCount;
    String searchWord;
    /**
     * Null highlights both name and author; 0 highlights only the name and 1 only the author.
     */
    Integer searchScope;

    public ListBooksAdapter(Context context, int resource, ArrayList objects, String searchWord, Integer searchScope,
                            FragmentManager fragmentManager) {
        // The constructor opens one repository instance for all rows and downloads of this
        // adapter.
        super(context, resource, objects);
        this.items = objects;
        this.context = context;
        this.searchScope = searchScope;
        this.searchWord = searchWord;
        this.fragmentManager = fragmentManager;
        sqliteRepository = new SQLiteRepository(context);
    }


    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; every field and listener below is set again, so no state
        // from its last book remains.
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.book_row, null);
        }

        book = items.get(position);
        TextView bookNumber = (TextView) v.findViewById(R.id.booknumber);
        // Rows are numbered from 1, so position 0 shows "1".
        bookNumber.setText("" + (position + 1));

        TextView bookName = (TextView) v.findViewById(R.id.bookname);
        if (searchWord != null && (searchScope == null || searchScope.equals(0))) {
            SpannableString str = new SpannableString(book.get("BookName"));
            // Only the first match is highlighted. For the name "Tafsir" and the word "sir",
            // indexOf gives 3, so the span covers characters 3 to 6.
            str.setSpan(new BackgroundColorSpan(0xFFFF9575), book.get("BookName").indexOf(searchWord),
                    (book.get("BookName").indexOf(searchWord) + searchWord.length()), 0);
            bookName.setText(str);
        } else
            bookName.setText(book.get("BookName"));

        TextView authername = (TextView) v.findViewById(R.id.authername);
        if (searchWord != null && (searchScope == null || searchScope.equals(1))) {
            SpannableString str = new SpannableString(book.get("Auteur"));
            str.setSpan(new BackgroundColorSpan(0xFFFF9575), book.get("Auteur").indexOf(searchWord),
                    (book.get("Auteur").indexOf(searchWord) + searchWord.length()), 0);
            authername.setText(str);
        } else
            authername.setText(book.get("Auteur"));

        final ImageView importinfoicon = (ImageView) v.findViewById(R.id.importinfoicon);
        // "0" marks a book that is not imported and shows the empty radio; any other value shows
        // it selected.
        if (book.get("First_Prog").equals("0")) {
            importinfoicon.setImageResource(R.drawable.radio);

        } else
            importinfoicon.setImageResource(R.drawable.radio_selected);

        importinfoicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View icon) {
                // The icon's grandparent must be the bookcell registered below, or this lookup
                // finds no map. Reading First_Prog here, rather than from the field book, gives
                // the state of the tapped row.
                if (viewHashMap.get(icon.getParent().getParent()).get("First_Prog").equals("0")) {
                    selectedView = icon;
                    downloadProgress = (ProgressBar) selectedView.getRootView()
                            .findViewById(R.id.circularProgressbar);
                    new AlertDialog.Builder(context).setTitle(R.string.confirm)
                            .setMessage(R.string.importConfirmation)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (!isNetworkConnected()) {
                                        Toast.makeText(context, R.string.nointernetconnection, Toast.LENGTH_LONG).show();
                                    } else {
                                        // The count is read before removeBook, since removing the
                                        // book first would leave nothing to count.
                                        pagesCount = sqliteRepository.getPagesCount(viewHashMap.get(icon
                                                .getParent().getParent()).get("BookID"));
                                        sqliteRepository.removeBook(viewHashMap.get(icon.getParent().getParent()).get("BookID"));
                                        // The progress bar and label are reset only when both the
                                        // loading fragment and its bar exist, so a new download
                                        // starts at 0%.
                                        if (MainActivity.loadingFragment != null)
                                            if (LoadingFragment.mProgress != null) {
                                                LoadingFragment.mProgress.setProgress(0);
                                                LoadingFragment.downloadprecentage.setText("0%");
                                            }
                                        DownloadFileFromURL downloadFileFromURL = new DownloadFileFromURL();
                                        // The task gets the import URL for this book's numeric ID;
                                        // the book's earlier pages are already removed at this
                                        // point.
                                        downloadFileFromURL.execute(URLs.getImportURL(new Integer(viewHashMap.get(
                                                icon.getParent().getParent()).get("BookID"))));
                                    }
                                }

                                // True whenever an active network exists, even one that cannot
                                // reach the server.
                                private boolean isNetworkConnected() {
                                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                    return cm.getActiveNetworkInfo() != null;
                                }

                            }).setNegativeButton(android.R.string.no, null).show();
                } else {
                    selectedView = icon;
                    new AlertDialog.Builder(context).setTitle(R.string.confirm)
                            .setMessage(R.string.removeConfirmation)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Disabling clicks and resetting the icon first gives feedback
                                    // before the database calls run.
                                    selectedView.setClickable(false);
                                    ((ImageView) selectedView.findViewById(R.id.importinfoicon))
                                            .setImageResource(R.drawable.radio);
                                    // The pages are removed and the book is flagged as removed,
                                    // two separate repository calls with the same ID.
                                    sqliteRepository.removeBook(viewHashMap.get(icon.getParent().getParent()).get("BookID"));
                                    sqliteRepository.setBookRemoved(new Integer(viewHashMap.get(icon
                                            .getParent().getParent()).get("BookID")));
                                    // Marking the item "0" makes the next tap on this icon take the
                                    // import path.
                                    viewHashMap.get(icon.getParent().getParent()).put("First_Prog", "0");
                                }
                            }).setNegativeButton(android.R.string.no, null).show();
                }
            }
        });

        RelativeLayout bookInfo = (RelativeLayout) v.findViewById(R.id.bookinfo);

        bookInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Swaps the info icon between pressed and normal images on touch down and up.
        bookInfo.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                ImageView bookinfoicon = (ImageView) view.findViewById(R.id.bookinfoicon);
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    bookinfoicon.setImageResource(R.drawable.info_a);
                else if (event.getAction() == MotionEvent.ACTION_UP)
                    bookinfoicon.setImageResource(R.drawable.info_n);

                // Returning false leaves the event unconsumed, so the click listener below still
                // fires.
                return false;
            }

        });

        // A view holds one click listener, so this replaces the empty one set above. The lookup
        // uses the info area's parent, which must be the bookcell.
        bookInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BookInfoActivity.class);
                intent.putExtra("BookID", new Integer(viewHashMap.get(view.getParent()).get("BookID")));
                context.startActivity(intent);
            }
        });

        LinearLayout bookcell = (LinearLayout) v.findViewById(R.id.bookcell);
        // Registering here keeps the map in step with the row's current position.
        viewHashMap.put(bookcell, items.get(position));

        bookcell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListTOCFragment fragment = new ListTOCFragment();
                // bookId is static on ListTOCFragment, so the fragment reads the book it should
                // show from there.
                ListTOCFragment.bookId = new Integer(viewHashMap.get(v).get("BookID"));
                fragment.bookTitle = viewHashMap.get(v).get("BookName");

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Adding to the back stack lets the back button return from the table of contents
                // to this list.
                fragmentTransaction.replace(R.id.fragment_place, fragment).addToBackStack("ListTOCFragment");
                fragmentTransaction.commit();
            }
        });

        bookcell.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View cell, MotionEvent event) {
                // These three listeners consume nothing, so touches, drags and hovers keep their
                // default handling.
                return false;
            }
        });

        bookcell.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View cell, DragEvent dragEvent) {
                return false;
            }
        });

        bookcell.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View cell, MotionEvent hoverEvent) {
                return false;
            }
        });

        return v;
    }


    /**
     * Downloads a book's zip in the background, shows progress in the loading fragment, unpacks
     * the archive and, on success, records the book as imported.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The flag is raised before the network check so each download starts allowed to run;
            // the read loop stops when it turns false.
            LoadingFragment.continueProgress = true;
            if (!isNetworkConnected())
                return;
            // The icon is marked selected and disabled at once, before the download result is
            // known.
            selectedView.setClickable(false);
            ((ImageView) selectedView.findViewById(R.id.importinfoicon))
                    .setImageResource(R.drawable.radio_selected);
            try {
                // Any error while showing the loading fragment is ignored and the download still
                // goes ahead.
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.loadingcontainer, MainActivity.loadingFragment)
                        .addToBackStack("loadingFragment");
                fragmentTransaction.commit();
            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(String... f_url) {
            if (!isNetworkConnected())
                return null;
            String filename = null;
            try {
                // The file name is the URL's last segment without ".zip", so ".../17.zip" gives
                // "17", which later becomes the book ID.
                filename = f_url[0].split("/")[f_url[0].split("/").length - 1].replace(".zip", "");
                URL url = new URL(URLs.server(f_url[0]));
                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                File file = new File(context.getApplicationContext().getFilesDir(), filename + ".zip");

                OutputStream output = new FileOutputStream(file);

                byte data[] = new byte[1024];

                long total = 0;
                int count;
                // Each read adds its byte count to total and publishes a percentage of the
                // reported length; 512 bytes of 2048 gives 25.
                while ((count = input.read(data)) != -1 && LoadingFragment.continueProgress) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();

                // closing streams
                output.close();
                input.close();

                // This extracts into the app's databases folder. onPostExecute then passes bookID
                // + ".sqlite" to copyPages. An archive that cannot be unpacked fails the download.
                if (unpackZip(context.getApplicationContext().getDatabasePath(filename + ".sqlite").getParent() + "/",
                        context.getApplicationContext().getFilesDir().getPath() + "/",
                        filename + ".zip").equals(""))
                    filename = null;

            } catch (Exception e) {
                // Any exception returns null, so onPostExecute makes no database changes.
                Log.e("Error: ", String.valueOf(e.getMessage()));
                filename = null;
            }

            return filename;
        }

        /**
         * Extracts each entry of path + zipname into outPath and returns path on success or "" on
         * failure.
         */
        private String unpackZip(String outPath, String path, String zipname) {
            StringBuilder s = new StringBuilder();
            InputStream is;
            ZipInputStream zis;
            try {
                String filename;
                is = new FileInputStream(path + zipname);
                zis = new ZipInputStream(new BufferedInputStream(is));
                ZipEntry ze;
                byte[] buffer = new byte[1024];
                int count;
                // The canonical form resolves "..", letting the check below compare real
                // locations.
                String outDir = new File(outPath).getCanonicalPath() + File.separator;

                while ((ze = zis.getNextEntry()) != null) {
                    filename = ze.getName();

                    // skip entries that would be written outside the output directory
                    if (!new File(outPath + filename).getCanonicalPath().startsWith(outDir)) {
                        continue;
                    }

                    if (ze.isDirectory()) {
                        File fmd = new File(outPath + filename);
                        // Directory entries only create folders and write no data.
                        fmd.mkdirs();
                        continue;
                    }

                    FileOutputStream fout = new FileOutputStream(outPath + filename);

                    // Each read that returned data appends to s, so an archive whose entries are
                    // all directories or empty also returns "".
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                        s.append(buffer);
                    }

                    fout.close();
                    zis.closeEntry();
                }

                zis.close();
            } catch (IOException e) {
                e.printStackTrace();
                // Any exception returns "", which the caller takes as a failed download.
                return "";
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            // s holds what was unpacked: an archive that gave nothing (no zip, or cut before its
            // first entry) fails too.
            return s.length() > 0 ? path : "";
        }

        /**
         * Reads the whole file as text through convertStreamToString and closes the stream
         * afterwards.
         */
        String getStringFromFile(String filePath) throws Exception {
            File fl = new File(filePath);
            FileInputStream fin = new FileInputStream(fl);
            String ret = convertStreamToString(fin);
            //Make sure you close all streams.
            fin.close();
            return ret;
        }

        /**
         * Rejoins the lines with "\n", so every line, the last included, ends with one and "\r\n"
         * endings become "\n".
         */
        String convertStreamToString(InputStream is) throws Exception {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            return sb.toString();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // The percentage string from doInBackground is parsed back to an int for the bar, and
            // shown with "%" in the label.
            LoadingFragment.mProgress.setProgress(new Integer(progress[0]));
            LoadingFragment.downloadprecentage.setText(progress[0] + "%");
        }

        @Override
        protected void onPostExecute(String bookID) {
            // The loading fragment is removed whatever the result, including its own back stack
            // entry.
            fragmentManager.popBackStack("loadingFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);

            LoadingFragment.mProgress.setProgress(0);
            LoadingFragment.downloadprecentage.setText("0%");
            // bookID is the name from doInBackground. A null from a failed or offline download, or
            // a name that is not numeric such as "42" or "4.2", skips the database updates. So does
            // a download stopped on the loading fragment (continueProgress false).
            if (bookID != null && LoadingFragment.continueProgress && bookID.matches("\\d+(?:\\.\\d+)?")) {
                // Copies the pages from the unpacked "<ID>.sqlite", for example "17.sqlite", then
                // flags the book as added.
                sqliteRepository.copyPages(bookID + ".sqlite");
                sqliteRepository.setBookAdded(new Integer(bookID));
                // Marking the row "1" makes its next icon tap take the remove path; selectedView's
                // grandparent must be the same bookcell used for the lookups in getView.
                viewHashMap.get(
                        selectedView.getParent().getParent()).put("First_Prog", "1");
                Toast.makeText(context, R.string.bookimported, Toast.LENGTH_LONG).show();
                selectedView.setClickable(false);
            }
        }

        /**
         * Same check as the dialog's helper: an active network only, not a reachable server.
         */
        private boolean isNetworkConnected() {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo() != null;
        }
    }

}
