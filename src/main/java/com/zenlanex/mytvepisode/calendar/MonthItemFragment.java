/*
 * Shows a single month as a grid of seven columns under a header row of weekday names. The page's
 * year, zero-based month, locale and that month's favorite items arrive as fragment arguments.
 * onViewCreated builds the cell list: blank cells before day 1 so it sits under its weekday, one
 * cell per day filled with that date's episodes, and blank cells to complete the last week. A
 * one-shot layout listener then divides the grid's measured height evenly across the rows. Tapping
 * an episode inside a cell opens its detail fragment.
 */
package com.zenlanex.mytvepisode.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenlanex.mytvepisode.BaseFragment;
import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.adapter.MonthDaysGridAdapter;
import com.zenlanex.mytvepisode.adapter.WeekDaysGridAdapter;
import com.zenlanex.mytvepisode.event.OnEpisodeClickListener;
import com.zenlanex.mytvepisode.fragment.EpisodeDetailFragment;
import com.zenlanex.mytvepisode.model.Episode;
import com.zenlanex.mytvepisode.util.Constants;
import com.zenlanex.mytvepisode.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MonthItemFragment extends BaseFragment {

    /**
     * Captured at the first layout pass; only the height feeds the row-size calculation.
     */
    int viewWidth;
    int viewHeight;

    private GridView daysOfWeekGridView, monthItemGridView;
    private WeekDaysGridAdapter weekDaysGridAdapter;
    private MonthDaysGridAdapter adapter;
    /**
     * Pixels per dp; one dp is subtracted for each boundary between rows when sizing them.
     */
    private float density;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainLayout = inflater.inflate(R.layout.fragment_month_item, container, false);
        // initViews must run here, before onViewCreated, because onViewCreated fills the adapters
        // it creates.
        initViews();
        return mainLayout;
    }

    @Override
    protected void initViews() {
        daysOfWeekGridView = mainLayout.findViewById(R.id.daysOfWeekGridView);

        // Starts with no weekday names; they are filled in onViewCreated once the locale argument
        // is read.
        weekDaysGridAdapter = new WeekDaysGridAdapter(context, new String[]{});
        daysOfWeekGridView.setAdapter(weekDaysGridAdapter);

        monthItemGridView = mainLayout.findViewById(R.id.monthItemGridView);
        adapter = new MonthDaysGridAdapter(context, new ArrayList<MonthItem>());
        adapter.setOnEpisodeClickListener(new OnEpisodeClickListener() {
            @Override
            public void onEpisodeClick(Episode episode, String urlImage) {
                mainActivity.addFragment(EpisodeDetailFragment.newInstance(episode, urlImage), true);
            }
        });
        monthItemGridView.setAdapter(adapter);
        monthItemGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        density = context.getResources().getDisplayMetrics().density;

        final ViewTreeObserver vto = monthItemGridView.getViewTreeObserver();

        // Registering on an observer that is no longer alive would throw, so the listener is only
        // added while it is live.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {

                    ViewTreeObserver obs = monthItemGridView.getViewTreeObserver();
                    // Removed on the first call so rows are sized once, from the first measured
                    // height.
                    obs.removeOnGlobalLayoutListener(this);

                    viewWidth = monthItemGridView.getWidth();
                    viewHeight = monthItemGridView.getHeight();

                    int itemCount = adapter.getCount();
                    // With no cells there are no rows, and the division below would be by zero.
                    if (itemCount > 0) {

                        int rows;
                        // Rows are the cell count divided by seven, rounded up: 35 cells give 5
                        // rows, 36 give 6.
                        if (itemCount % 7 == 0) {
                            rows = itemCount / 7;
                        } else {
                            rows = itemCount / 7 + 1;
                        }

                        // Example: height 600 px, density 2.0, 5 rows: 600 - 4 * 2 = 592, and 592
                        // / 5 = 118 px per row after integer truncation.
                        int rowHeightDummy = Math.round(viewHeight - ((rows - 1) * density));
                        int rowHeight = rowHeightDummy / rows;

                        adapter.setItemHeight(rowHeight);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // All four arguments are required; if any is missing the grid stays empty.
        if (args != null &&
                args.containsKey(Constants.ARG_YEAR) &&
                args.containsKey(Constants.ARG_MONTH) &&
                args.containsKey(Constants.ARG_FAV_MONTH_ITEM_LIST) &&
                args.containsKey(Constants.ARG_LOCALE)) {
            int currentMonth = args.getInt(Constants.ARG_MONTH);
            int year = args.getInt(Constants.ARG_YEAR);
            // The pager already filtered this list down to the page's month and year.
            List<FavMonthItem> favMonthItemList = args.getParcelableArrayList(Constants.ARG_FAV_MONTH_ITEM_LIST);
            Locale locale = (Locale)args.getSerializable(Constants.ARG_LOCALE);

            weekDaysGridAdapter.setDayOfWeekList(DateUtils.getShortWeekDays(locale));

            // Creating the calendar with the locale gives that locale's first day of the week.
            Calendar cal = Calendar.getInstance(locale);
            // start from the first day so the month does not roll over on long days
            cal.set(Calendar.DAY_OF_MONTH, 1);
            // The month is zero-based, as the pager computes it from position % 12.
            cal.set(Calendar.MONTH, currentMonth);
            cal.set(Calendar.YEAR, year);

            int currentDay = cal.getActualMinimum(Calendar.DAY_OF_MONTH);
            int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

            int firstDayOfWeek = cal.getFirstDayOfWeek();
            // The week ends the day before it starts: Saturday for a Sunday start, Sunday for a
            // Monday start, Friday for a Saturday start.
            int lastDayOfWeek = (firstDayOfWeek + 5) % 7 + 1;

            cal.set(Calendar.DATE, currentDay);
            int actualFirstDay = cal.get(Calendar.DAY_OF_WEEK);

            cal.set(Calendar.DATE, maxDay);
            int actualLastDay = cal.get(Calendar.DAY_OF_WEEK);

            List<MonthItem> monthItemList = new ArrayList<>();
            // Example: the month starts on a Wednesday (4) and the week starts on a Monday (2), so
            // (4 - 2 + 7) % 7 = 2 blank cells. Adding 7 keeps the value from going negative when
            // the month starts earlier in the numbering than the week does.
            int numberBlankItems = (actualFirstDay - firstDayOfWeek + 7) % 7;
            for (int i = 0; i < numberBlankItems; i++) {
                monthItemList.add(new MonthItem());
            }
            while (currentDay <= maxDay) {
                MonthItem monthItem = new MonthItem(String.valueOf(currentDay));
                // Matching works by date alone, because FavMonthItem equality ignores the episode
                // list.
                int indexItem = favMonthItemList.indexOf(new FavMonthItem(currentDay, currentMonth, year));
                if (indexItem != -1) {
                    // The cell takes the same list object as the favorite item; it is not copied.
                    monthItem.episodeCalendarItemList = favMonthItemList.get(indexItem).episodeCalendarItemList;
                }
                monthItemList.add(monthItem);
                currentDay++;
            }

            // Example: the month ends on a Wednesday (4) and the week ends on a Sunday (1), so (1
            // - 4 + 7) % 7 = 4 trailing blanks. After this step the cell count is a multiple of
            // seven.
            int numberRestItems = (lastDayOfWeek - actualLastDay + 7) % 7;
            for (int i = 0; i < numberRestItems; i++) {
                monthItemList.add(new MonthItem());
            }
            adapter.setMonthItemList(monthItemList);
            adapter.notifyDataSetChanged();
        }
    }

}
