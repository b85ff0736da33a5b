package com.lorrazo.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the framework's fragments; CtFragmentActivity finds them by tag or id.
 */
public class CtFragment extends Fragment {
}
