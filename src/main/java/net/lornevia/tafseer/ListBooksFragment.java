package net.lornevia.tafseer;

import android.app.Fragment;

/**
 * The library's book list.
 */
public class ListBooksFragment extends Fragment {
}
