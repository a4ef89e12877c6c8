/*
 * Supplies the three main tabs, with titles from the mainTabHeaders array. Positions 0 to 2 create
 * the favorites, popularity and settings fragments. FragmentPagerAdapter keeps created fragments
 * in the manager, so getItem runs only when a page is first needed.
 */
package com.zenlanex.mytvepisode.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.fragment.FavoritesFragment;
import com.zenlanex.mytvepisode.fragment.PopularityFragment;
import com.zenlanex.mytvepisode.fragment.SettingsFragment;

public class MainViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Static, so every new adapter overwrites the titles that all instances share.
     */
    private static String[] HEADERS;

    public MainViewPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        HEADERS = context.getResources().getStringArray(R.array.mainTabHeaders);
    }

    @Override
    public Fragment getItem(int position) {

        // Positions outside 0 to 2 return null.
        Fragment newFragment = null;

        switch (position) {
            case 0:
                newFragment = new FavoritesFragment();
                break;
            case 1:
                newFragment = new PopularityFragment();
                break;
            case 2:
                newFragment = new SettingsFragment();
                break;
        }

        return newFragment;
    }

    @Override
    public int getCount() {
        return HEADERS.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return HEADERS[position];
    }
}
