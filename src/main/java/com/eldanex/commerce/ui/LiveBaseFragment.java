package com.eldanex.commerce.ui;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments (the search pages).
 */
public class LiveBaseFragment extends Fragment {
}
