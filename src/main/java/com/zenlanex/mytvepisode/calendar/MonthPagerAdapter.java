/*
 * Serves one MonthItemFragment per calendar month, with positions counted from January of
 * YEAR_START, so position = (year - YEAR_START) * 12 + zero-based month. getItem turns a position
 * back into a year and month and passes the fragment only the favorite items for that month.
 * Because getItemPosition always reports POSITION_NONE, notifyDataSetChanged rebuilds the pages,
 * so a list given through setFavMonthItemList shows up on screen. The month and year formatters
 * are replaced by the calendar view with its own instances.
 */
package com.zenlanex.mytvepisode.calendar;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenlanex.mytvepisode.util.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MonthPagerAdapter extends FragmentStatePagerAdapter {

    private static final int YEAR_START = 1900;
    private static final int YEAR_END = 2100;
    private Locale locale;

    private SimpleDateFormat currentMonthFormat;
    private SimpleDateFormat currentYearFormat;
    private List<FavMonthItem> favMonthItemList;

    public MonthPagerAdapter(FragmentManager fm, Locale locale) {
        super(fm);
        this.locale = locale;
        currentMonthFormat = new SimpleDateFormat("MMMM", locale);
        currentYearFormat = new SimpleDateFormat("yyyy", locale);
        favMonthItemList = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {
        MonthItemFragment monthItemFragment = new MonthItemFragment();
        ArrayList<FavMonthItem> favMonthItemList = getFavMonthItemListByPos(position);

        Bundle bundle = new Bundle();
        bundle.putInt(Constants.ARG_YEAR, getYearByPosition(position));
        bundle.putInt(Constants.ARG_MONTH, getMonthByPosition(position));
        bundle.putParcelableArrayList(Constants.ARG_FAV_MONTH_ITEM_LIST, favMonthItemList);
        bundle.putSerializable(Constants.ARG_LOCALE, locale);
        monthItemFragment.setArguments(bundle);
        return monthItemFragment;
    }

    @Override
    public int getCount() {
        // 201 years from YEAR_START through YEAR_END, times 12 months: 201 * 12 = 2412. The last
        // position, 2411, maps to month 11 of YEAR_START + 200.
        return 2412;
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces every page to be recreated on notifyDataSetChanged, so fragments never keep a
        // stale list of favorites.
        return POSITION_NONE;
    }

    public String getFormattedMonth(Calendar calendar) {
        return currentMonthFormat.format(calendar.getTime());
    }

    public String getFormattedYear(Calendar calendar) {
        return currentYearFormat.format(calendar.getTime());
    }

    public void setCurrentMonthFormat(SimpleDateFormat currentMonthFormat) {
        this.currentMonthFormat = currentMonthFormat;
    }

    public void setCurrentYearFormat(SimpleDateFormat currentYearFormat) {
        this.currentYearFormat = currentYearFormat;
    }

    /**
     * Inverse of the position mapping: five years after YEAR_START with month index 2 gives 5 * 12
     * + 2 = 62. Years before YEAR_START collapse to page 0.
     */
    public int getCurrentPageByCal(Calendar cal) {
        long numberYears = cal.get(Calendar.YEAR) - YEAR_START;
        if (numberYears >= 0) {
            return (int) (numberYears * 12 + cal.get(Calendar.MONTH));
        }
        return 0;
    }

    /**
     * Example: position 62 gives YEAR_START + 62 / 12 = YEAR_START + 5.
     */
    private int getYearByPosition(int position) {
        return YEAR_START + position / 12;
    }

    private int getMonthByPosition(int position) {
        // Example: position 62 gives 62 % 12 = 2.
        return position % 12;
    }

    public void setFavMonthItemList(List<FavMonthItem> favMonthItemList) {
        // Keeps the caller's list itself, so items the caller adds later are seen by the next
        // getItem call.
        this.favMonthItemList = favMonthItemList;
    }

    /**
     * Scans the whole favorite list on every page build and keeps entries whose month and year
     * match the position.
     */
    private ArrayList<FavMonthItem> getFavMonthItemListByPos(int position) {
        int month = getMonthByPosition(position);
        int year = getYearByPosition(position);
        ArrayList<FavMonthItem> favMonthItemList = new ArrayList<>();
        for (FavMonthItem favMonthItem : this.favMonthItemList) {
            if (favMonthItem.month == month && favMonthItem.year == year)
                favMonthItemList.add(favMonthItem);
        }
        return favMonthItemList;
    }
}
