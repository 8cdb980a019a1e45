package com.minofen.appbasemodule.ui;

import androidx.fragment.app.FragmentActivity;

/**
 * Creates an activity's fragments by id and installs the root one into the activity.
 */
public interface IFragmentFactoryBase {
    FragmentBase createFragment(String fragmentId);

    void initActivity(FragmentActivity activity, FragmentBase fragment, boolean addBackStack);
}
