package com.obverio.team.interfaces;

import androidx.fragment.app.Fragment;

/**
 * Implemented by the activity that hosts the fragments. Fragments reach it by casting
 * MainApplication.currentActivity.
 */
public interface ChangeFragmentListener {
    void changeFragment(Fragment fragmentToHide, Fragment newFragment, String newFragmentTransactionTag, boolean isMainFragment);

    void backFragment();
}
