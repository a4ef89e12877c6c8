/*
 * Drives the month calendar: a ViewPager of month pages, month and year labels above it, and
 * previous and next arrows that step the pager one page at a time. init must run before
 * notifyAdapter, because the adapter does not exist until init creates it. Episodes added through
 * addEpisodeCalendarItemToDate are grouped into one FavMonthItem per date. notifyAdapter then
 * hands that list to the adapter and rebuilds the pages. When a page is selected, its month is
 * worked out as a month offset from today's page, and the labels are updated from it.
 */
package com.zenlanex.mytvepisode.calendar;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.model.EpisodeCalendarItem;
import com.zenlanex.mytvepisode.view.CustomTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MyCalendarView implements View.OnClickListener {
    private ViewPager monthViewPager;
    private CustomTextView monthTextView;
    private CustomTextView yearTextView;
    private ImageView previousMonthImageView;
    private ImageView nextMonthImageView;

    private MonthPagerAdapter adapter;
    /**
     * Holds at most one entry per date, because additions go through equals-based lookup by day,
     * month and year.
     */
    private List<FavMonthItem> favMonthItemList;

    private Locale locale;
    /**
     * The adapter gets these same formatter instances at init; a setter called after init changes
     * only the ones this class uses.
     */
    private SimpleDateFormat currentMonthFormat;
    private SimpleDateFormat currentYearFormat;

    public MyCalendarView(View mainLayout, Locale locale) {
        monthViewPager = mainLayout.findViewById(R.id.monthViewPager);
        monthTextView = mainLayout.findViewById(R.id.monthTextView);
        yearTextView = mainLayout.findViewById(R.id.yearTextView);
        previousMonthImageView = mainLayout.findViewById(R.id.previousMonthImageView);
        previousMonthImageView.setOnClickListener(this);
        nextMonthImageView = mainLayout.findViewById(R.id.nextMonthImageView);
        nextMonthImageView.setOnClickListener(this);
        favMonthItemList = new ArrayList<>();
        this.locale = locale;
        currentMonthFormat = new SimpleDateFormat("MMMM", locale);
        currentYearFormat = new SimpleDateFormat("yyyy", locale);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.previousMonthImageView:
                monthViewPager.setCurrentItem(monthViewPager.getCurrentItem() - 1, true);
                break;
            case R.id.nextMonthImageView:
                monthViewPager.setCurrentItem(monthViewPager.getCurrentItem() + 1, true);
                break;
        }
    }

    public void init(FragmentManager fragmentManager) {
        adapter = new MonthPagerAdapter(fragmentManager, locale);
        adapter.setCurrentMonthFormat(currentMonthFormat);
        adapter.setCurrentYearFormat(currentYearFormat);
        monthViewPager.setAdapter(adapter);
        // Opens on the page for the current month, taken from a default-locale Calendar.
        monthViewPager.setCurrentItem(adapter.getCurrentPageByCal(Calendar.getInstance()));
        monthTextView.setText(adapter.getFormattedMonth(Calendar.getInstance()));
        yearTextView.setText(adapter.getFormattedYear(Calendar.getInstance()));

        monthViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Calendar calendar = Calendar.getInstance();
                // Moves today's calendar by the number of pages between the selected page and
                // today's page. If today is page P and page P + 2 is selected, two months are
                // added, and Calendar.add carries the change into the year when needed.
                calendar.add(Calendar.MONTH, position - adapter.getCurrentPageByCal(calendar));
                monthTextView.setText(adapter.getFormattedMonth(calendar));
                yearTextView.setText(adapter.getFormattedYear(calendar));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setCurrentMonth(Calendar calendar) {
        // Uses this class's formatter, not the adapter's, so it follows setCurrentMonthFormat even
        // after init.
        monthTextView.setText(currentMonthFormat.format(calendar.getTime()));
    }

    public void setCurrentYear(Calendar calendar) {
        yearTextView.setText(currentYearFormat.format(calendar.getTime()));
    }

    public void setCurrentMonthFormat(SimpleDateFormat currentMonthFormat) {
        this.currentMonthFormat = currentMonthFormat;
    }

    public void setCurrentYearFormat(SimpleDateFormat currentYearFormat) {
        this.currentYearFormat = currentYearFormat;
    }

    public void addEpisodeCalendarItemToDate(Calendar calendar, EpisodeCalendarItem episodeCalendarItem) {
        // Month comes from Calendar.MONTH and is zero-based, matching the adapter's position % 12.
        FavMonthItem favMonthItem = new FavMonthItem(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        if (favMonthItemList.contains(favMonthItem)) {
            // Appends to the existing entry for this date, found by date equality, so a date never
            // gets two entries.
            favMonthItemList.get(favMonthItemList.indexOf(favMonthItem)).episodeCalendarItemList.add(episodeCalendarItem);
        } else {
            favMonthItem.episodeCalendarItemList.add(episodeCalendarItem);
            favMonthItemList.add(favMonthItem);
        }
    }

    public void notifyAdapter() {
        // The adapter keeps a reference to this list, not a copy, and the notify call rebuilds
        // every page from it.
        adapter.setFavMonthItemList(favMonthItemList);
        adapter.notifyDataSetChanged();
    }

}
