/*
 * Supplies the show detail tabs (info, seasons and cast) to a ViewPager, with titles from a string
 * array. Callers hand in show data through the setters. getItem then builds a new fragment and
 * attaches only the arguments whose data is present. getItemPosition returns POSITION_NONE, so
 * notifyDataSetChanged recreates the pages and new data reaches them.
 */
package com.zenlanex.mytvepisode.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenlanex.mytvepisode.BaseFragment;
import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.fragment.ShowDetailCastFragment;
import com.zenlanex.mytvepisode.fragment.ShowDetailInfoFragment;
import com.zenlanex.mytvepisode.fragment.ShowDetailSeasonsFragment;
import com.zenlanex.mytvepisode.model.SeasonParentItem;
import com.zenlanex.mytvepisode.model.Show;
import com.zenlanex.mytvepisode.util.Constants;

import java.util.ArrayList;

public class ShowDetailPagerAdapter extends FragmentStatePagerAdapter {
    private String[] headers;
    private Show showDetailInfo;
    private ArrayList<SeasonParentItem> seasonParentItemList;
    private int showId;
    private String showName;
    public ShowDetailPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        headers= context.getResources().getStringArray(R.array.showDetailTabHeaders);
        showDetailInfo=null;
        seasonParentItemList=null;
        // -1 means no show id has been set yet; getItem checks it before adding arguments.
        showId=-1;
    }

    @Override
    public Fragment getItem(int i) {
        // Positions 0 to 2 have fragments. Any other position returns null, and the page count
        // comes from headers.length, so the header array must hold no more than three entries.
        BaseFragment fragment=null;
        switch (i){
            case 0:
                fragment=new ShowDetailInfoFragment();
                // Without show info, the info fragment gets no arguments at all.
                if(showDetailInfo!=null) {
                    Bundle bundle=new Bundle();
                    bundle.putParcelable(Constants.SHOW_DETAIL_INFO, showDetailInfo);
                    fragment.setArguments(bundle);
                }
                break;
            case 1:
                fragment=new ShowDetailSeasonsFragment();
                // The seasons tab needs both the id and the season list. The name is added too and
                // may still be null if setShowName was not called.
                if(showId!=-1 && seasonParentItemList!=null) {
                    Bundle bundle=new Bundle();
                    bundle.putParcelableArrayList(Constants.SHOW_DETAIL_SEASONS, seasonParentItemList);
                    bundle.putInt(Constants.ARG_SHOW_ID,showId);
                    bundle.putString(Constants.ARG_SHOW_NAME,showName);
                    fragment.setArguments(bundle);
                }
                break;
            case 2:
                fragment=new ShowDetailCastFragment();
                // The cast tab needs only the show id.
                if(showId!=-1) {
                    Bundle bundle=new Bundle();
                    bundle.putInt(Constants.ARG_SHOW_ID, showId);
                    fragment.setArguments(bundle);
                }
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The tab count follows the string array, so headers and pages stay in step only while it
        // has three entries.
        return headers.length;
    }

    public void setShowDetailInfo(Show showDetailInfo) {
        this.showDetailInfo = showDetailInfo;
    }

    public void setSeasonParentItemList(ArrayList<SeasonParentItem> seasonParentItemList) {
        this.seasonParentItemList = seasonParentItemList;
    }

    public void setShowId(int showId) {
        this.showId = showId;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return headers[position];
    }

    @Override
    public int getItemPosition(Object object) {
        // Treats every page as changed, so after a setter call, notifyDataSetChanged rebuilds all
        // tabs with the new arguments.
        return POSITION_NONE;
    }
}
