/*
 * Supplies the two favorites tabs, with titles taken from the favoritesTabHeaders array. Position
 * 0 builds a PreviouslyFragment and position 1 an UpcomingFragment, and each gets its show list as
 * a Parcelable array list in its arguments. The lists are swapped through the setters. Because
 * getItemPosition returns POSITION_NONE, notifyDataSetChanged destroys and rebuilds the fragments,
 * so they receive the new lists.
 */
package com.zenlanex.mytvepisode.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenlanex.mytvepisode.BaseFragment;
import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.fragment.PreviouslyFragment;
import com.zenlanex.mytvepisode.fragment.UpcomingFragment;
import com.zenlanex.mytvepisode.model.FavPrevShow;
import com.zenlanex.mytvepisode.model.FavUpcomingShow;
import com.zenlanex.mytvepisode.util.Constants;

import java.util.ArrayList;

public class FavoritesViewPagerAdapter extends FragmentStatePagerAdapter {

    private String[] headers;

    /**
     * Both lists start empty, so a fragment built before the setters run gets an empty list and
     * not null.
     */
    private ArrayList<FavUpcomingShow> favUpcomingShowList;
    private ArrayList<FavPrevShow> favPrevShowList;

    public FavoritesViewPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        headers = context.getResources().getStringArray(R.array.favoritesTabHeaders);
        favUpcomingShowList = new ArrayList<>();
        favPrevShowList = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {

        // Any position other than 0 or 1 returns null, so the header array decides how many of
        // these two tabs are shown.
        BaseFragment newFragment = null;
        Bundle bundle;

        switch (position) {
            case 0:
                newFragment = new PreviouslyFragment();
                bundle = new Bundle();
                bundle.putParcelableArrayList(Constants.FAV_PREV_SHOWS, favPrevShowList);
                newFragment.setArguments(bundle);
                break;

            case 1:
                newFragment = new UpcomingFragment();
                bundle = new Bundle();
                bundle.putParcelableArrayList(Constants.FAV_UPCOMING_SHOWS, favUpcomingShowList);
                newFragment.setArguments(bundle);
                break;
        }

        return newFragment;
    }

    @Override
    public int getCount() {
        return headers.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return headers[position];
    }

    /**
     * Only the reference is replaced; fragments that already exist keep their old arguments until
     * they are rebuilt.
     */
    public void setFavUpcomingShowList(ArrayList<FavUpcomingShow> favUpcomingShowList) {
        this.favUpcomingShowList = favUpcomingShowList;
    }

    public void setFavPrevShowList(ArrayList<FavPrevShow> favPrevShowList) {
        this.favPrevShowList = favPrevShowList;
    }

    /**
     * POSITION_NONE makes the pager drop every current fragment on notifyDataSetChanged and call
     * getItem again.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
