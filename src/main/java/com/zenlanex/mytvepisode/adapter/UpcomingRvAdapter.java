/*
 * Feeds a sectioned RecyclerView of favourite shows laid out with SuperSLiM.
 * setShowHeaderAndPriority gives each show a section formatter and priority, based on its status
 * and next air date. setListItems then sorts the shows and flattens them into header and row
 * items, each tagged with a section manager and the section's first position. onBindViewHolder
 * draws headers from the formatter's text and colour and hands rows to the show's formatter, then
 * sets the SuperSLiM layout params. The air stamp format is shared by classification, sorting and
 * row binding, and listItems stays empty until setFavUpcomingShowList, addFavoriteShow or
 * notifyItems runs.
 */
package com.zenlanex.mytvepisode.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.app.MyTvEpisodesApplication;
import com.zenlanex.mytvepisode.event.OnFavItemClickListener;
import com.zenlanex.mytvepisode.event.OnItemLongClickListener;
import com.zenlanex.mytvepisode.formatter.BaseSectionDataFormatter;
import com.zenlanex.mytvepisode.formatter.EndedSectionDataFormatter;
import com.zenlanex.mytvepisode.formatter.InDevelopmentSectionDataFormatter;
import com.zenlanex.mytvepisode.formatter.NextWeekSectionDataFormatter;
import com.zenlanex.mytvepisode.formatter.OthersSectionDataFormatter;
import com.zenlanex.mytvepisode.formatter.TbaSectionDataFormatter;
import com.zenlanex.mytvepisode.formatter.ThisWeekSectionDataFormatter;
import com.zenlanex.mytvepisode.formatter.ToBeDeterminedSectionDataFormatter;
import com.zenlanex.mytvepisode.formatter.TodaySectionDataFormatter;
import com.zenlanex.mytvepisode.formatter.UpcomingSectionDataFormatter;
import com.zenlanex.mytvepisode.model.FavUpcomingShow;
import com.zenlanex.mytvepisode.model.FavUpcomingShowListItem;
import com.zenlanex.mytvepisode.util.AppUtils;
import com.zenlanex.mytvepisode.util.Constants;
import com.zenlanex.mytvepisode.util.DateUtils;
import com.zenlanex.mytvepisode.util.SharedPrefsHelper;
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class UpcomingRvAdapter extends RecyclerView.Adapter<UpcomingRvAdapter.ViewHolder> {

    /**
     * getItemViewType returns VIEW_TYPE_HEADER for section items and VIEW_TYPE_CONTENT for every
     * show row.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;

    /**
     * The comparator sorts higher priorities first, so sections run Today (9), This week, Next
     * week, Upcoming, TBA, Ended, To be determined, In development, and finally Others (1).
     */
    private static final int PRIORITY_UPCOMING = 6;
    private static final int PRIORITY_NEXT_WEEK = 7;
    private static final int PRIORITY_THIS_WEEK = 8;
    private static final int PRIORITY_TODAY = 9;

    // for shows which has no upcoming episodes
    private static final int PRIORITY_OTHERS = 1;
    private static final int PRIORITY_IN_DEVELOPMENT = 2;
    private static final int PRIORITY_TO_BE_DETERMINED = 3;
    private static final int PRIORITY_ENDED = 4;
    private static final int PRIORITY_TBA = 5;

    private Context context;
    private Typeface boldTypeface;
    private Typeface lightTypeface;
    private Typeface semiBoldTypeface;

    private List<FavUpcomingShow> favUpcomingShowList;
    private List<FavUpcomingShowListItem> listItems;

    private OnFavItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * Parses next and previous episode air stamps while classifying and sorting, and is passed to
     * the formatters at bind time; the pattern depends on the time zone correction preference.
     */
    private SimpleDateFormat airStampFormat;

    /**
     * Both flags only change header layout params; their setters rebind every header through
     * notifyHeaderChanges.
     */
    private boolean mMarginsFixed;
    private int mHeaderDisplay;

    /**
     * The list is kept but not classified or flattened here, so getItemCount returns 0 until one
     * of the list mutators or notifyItems runs.
     */
    public UpcomingRvAdapter(Context context, List<FavUpcomingShow> favUpcomingShowList, int headerDisplay) {
        this.context = context;
        mHeaderDisplay = headerDisplay;
        this.favUpcomingShowList = favUpcomingShowList;
        listItems = new ArrayList<>();

        boldTypeface = Typeface.createFromAsset(context.getAssets(),  "fonts/OpenSans-Bold.ttf");
        semiBoldTypeface = Typeface.createFromAsset(context.getAssets(),  "fonts/OpenSans-Semibold.ttf");
        lightTypeface = Typeface.createFromAsset(context.getAssets(),  "fonts/OpenSans-Light.ttf");

        // An unset preference counts as true, so the time-zone-corrected pattern is the default.
        if(SharedPrefsHelper.getInstance(context).getBoolean(Constants.KEY_TIME_ZONE_CORRECTION, true))
            airStampFormat = new SimpleDateFormat(Constants.AIR_STAMP_FORMAT_TZC, MyTvEpisodesApplication.getLocale());
        else
            airStampFormat = new SimpleDateFormat(Constants.AIR_STAMP_FORMAT_NON_TZC, MyTvEpisodesApplication.getLocale());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two that getItemViewType produces.
        View view = null;

        switch (viewType) {
            case VIEW_TYPE_CONTENT:
                view = LayoutInflater.from(context).inflate(R.layout.row_upcoming_episode,
                        parent, false);
                break;
            case VIEW_TYPE_HEADER:
                view = LayoutInflater.from(context).inflate(R.layout.header_item,
                        parent, false);
                break;
        }

        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FavUpcomingShowListItem item = listItems.get(position);
        View itemView = holder.itemView;
        boolean isSectionItem = item instanceof FavUpcomingShowListItem.SectionItem;

        if (isSectionItem) {

            BaseSectionDataFormatter sectionDataFormatter = ((FavUpcomingShowListItem.SectionItem) item).sectionDataFormatter;
            holder.headerTextView.setText(context.getResources().getString(sectionDataFormatter.sectionTextId));
            holder.headerTextView.setTextColor(ContextCompat.getColor(context, sectionDataFormatter.sectionColorId));

        } else {
            final FavUpcomingShowListItem.DataItem dataItem = (FavUpcomingShowListItem.DataItem) item;
            final FavUpcomingShow data = dataItem.data;

            // The formatter chosen in setShowHeaderAndPriority fills in the row's views, so rows
            // in different sections can look different.
            data.getSectionDataFormatter().formatSectionDataView(holder, dataItem, airStampFormat);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        // Passes the next episode id as well when the show has one; otherwise only
                        // the show id and name are reported.
                        if (data.getNextEpisode() != null) {
                            onItemClickListener.onItemClick(data.getId(), data.getShowName(),
                                    data.getNextEpisode().id);
                        } else {
                            onItemClickListener.onItemClick(data.getId(), data.getShowName());
                        }
                    }
                }
            });

            // The option icon and a long press both report the show id, with the option icon as
            // the anchor view.
            holder.optionImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onLongClick(data.getId(), holder.optionImageView);
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onLongClick(data.getId(), holder.optionImageView);
                        return true;
                    } else {
                        // Returning false leaves the long press unconsumed when no listener is
                        // set.
                        return false;
                    }
                }
            });

        }

        // Applied to both item kinds; only headers get the width, display-mode and margin
        // settings.
        GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());
        if (isSectionItem) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.headerDisplay = mHeaderDisplay;
            // Inline headers, and fixed-margin headers that are not overlays, span the full width;
            // all other headers wrap their content.
            if (lp.isHeaderInline()
                    || (mMarginsFixed && !lp.isHeaderOverlay())) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            lp.headerEndMarginIsAuto =  !mMarginsFixed;
            lp.headerStartMarginIsAuto = !mMarginsFixed;
        }
        // setListItems alternates the section manager between 0 and 1 for each new section, so
        // sections switch between linear and grid layout.
        lp.setSlm(item.sectionManager == 0 ? LinearSLM.ID : GridSLM.ID);
        // The first position is the adapter index of the section's header, which is how SuperSLiM
        // groups a row with its header.
        lp.setFirstPosition(item.sectionFirstPosition);
        itemView.setLayoutParams(lp);
    }

    @Override
    public int getItemViewType(int position) {
        return listItems.get(position) instanceof FavUpcomingShowListItem.SectionItem ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public void setHeaderDisplay(int headerDisplay) {
        mHeaderDisplay = headerDisplay;
        notifyHeaderChanges();
    }

    public void setMarginsFixed(boolean marginsFixed) {
        mMarginsFixed = marginsFixed;
        notifyHeaderChanges();
    }

    /**
     * Rebinds only the header positions, so their layout params are recomputed from the current
     * display mode and margin flag.
     */
    public void notifyHeaderChanges() {
        for (int i = 0; i < listItems.size(); i++) {
            FavUpcomingShowListItem item = listItems.get(i);
            if (item instanceof FavUpcomingShowListItem.SectionItem) {
                notifyItemChanged(i);
            }
        }
    }

    public void setAnimation(View yourView){
        YoYo.with(Techniques.RubberBand)
                .duration(1000)
                .playOn(yourView);
    }

    /**
     * Reclassifies and rebuilds the items but does not notify the RecyclerView; notifyItems does
     * both steps and then refreshes.
     */
    public void setFavUpcomingShowList(List<FavUpcomingShow> favUpcomingShowList) {
        this.favUpcomingShowList = favUpcomingShowList;
        for(FavUpcomingShow show: favUpcomingShowList) {
            setShowHeaderAndPriority(show);
        }
        setListItems();
    }

    /**
     * The new show gets its formatter before the rebuild, because sorting and header text both
     * read it.
     */
    public void addFavoriteShow(FavUpcomingShow favoriteShow) {
        setShowHeaderAndPriority(favoriteShow);

        favUpcomingShowList.add(favoriteShow);

        setListItems();
    }

    /**
     * Takes adapter positions like those from getPositionList. Each position must index a
     * DataItem, otherwise the cast throws. Walking from the last position down keeps the lower
     * positions valid after each rebuild. Removing a section's only row also removes its header,
     * but that header sits above the row, so lower positions are unaffected.
     */
    public void removeFavoriteShow(List<Integer> positionList) {
        if(positionList == null || positionList.isEmpty())
            return;

        for (int i = positionList.size() - 1; i >= 0; i--) {
            int listItemPosition = positionList.get(i);
            // Maps the adapter position back to the show list; positions whose show is no longer
            // there give -1 and are skipped.
            int favoriteShowPosition = favUpcomingShowList.indexOf(((FavUpcomingShowListItem.DataItem)listItems.get(listItemPosition)).data);
            if (favoriteShowPosition != -1) {

                favUpcomingShowList.remove(favoriteShowPosition);

                // Rebuilt after each single removal, so the next lower position is read from the
                // updated items.
                setListItems();

                notifyItemRemoved(listItemPosition);
                notifyItemRangeChanged(listItemPosition, listItems.size());
            }
        }
        // Headers are refreshed once at the end, because sections and their first positions may
        // have shifted.
        notifyHeaderChanges();
    }

    /**
     * Running shows with a next episode are placed by its air date. Running shows without one go
     * to TBA. Ended, To Be Determined and In Development map to their own sections. Any other
     * status, or an air stamp that fails to parse, goes to Others. Status matching ignores case.
     */
    private void setShowHeaderAndPriority(FavUpcomingShow show) {
        if(show.getStatus().equalsIgnoreCase("Running")) {
            if(show.getNextEpisode() != null) {
                try {
                    Date airDate = airStampFormat.parse(AppUtils.getFormattedAirStampStr(show.getNextEpisode().airStamp));

                    // Today is checked before the later-this-week test, so a show airing today is
                    // never filed under This week. Next week is checked before the general
                    // later-date case.
                    if (DateUtils.isToday(airDate)) {
                        show.setSectionDataFormatter(new TodaySectionDataFormatter(PRIORITY_TODAY));
                    } else if (DateUtils.isAfterDay(airDate, new Date()) && DateUtils.isSameWeek(airDate, new Date())) {
                        show.setSectionDataFormatter(new ThisWeekSectionDataFormatter(PRIORITY_THIS_WEEK));
                    } else if (DateUtils.isNextWeek(new Date(), airDate)) {
                        show.setSectionDataFormatter(new NextWeekSectionDataFormatter(PRIORITY_NEXT_WEEK));
                    } else if (DateUtils.isAfterDay(airDate, new Date())) {
                        show.setSectionDataFormatter(new UpcomingSectionDataFormatter(PRIORITY_UPCOMING));
                    } else {
                        show.setSectionDataFormatter(new OthersSectionDataFormatter(PRIORITY_OTHERS));
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                    show.setSectionDataFormatter(new OthersSectionDataFormatter(PRIORITY_OTHERS));
                }
            } else {
                show.setSectionDataFormatter(new TbaSectionDataFormatter(PRIORITY_TBA));
            }
        } else if(show.getStatus().equalsIgnoreCase("Ended")) {
            show.setSectionDataFormatter(new EndedSectionDataFormatter(PRIORITY_ENDED));
        } else if(show.getStatus().equalsIgnoreCase("To Be Determined")) {
            show.setSectionDataFormatter(new ToBeDeterminedSectionDataFormatter(PRIORITY_TO_BE_DETERMINED));
        } else if(show.getStatus().equalsIgnoreCase("In Development") && show.getNextEpisode() != null) {
            show.setStatus("Running");
            setShowHeaderAndPriority(show);
        }else if(show.getStatus().equalsIgnoreCase("In Development")) {
            show.setSectionDataFormatter(new InDevelopmentSectionDataFormatter(PRIORITY_IN_DEVELOPMENT));
        } else {
            show.setSectionDataFormatter(new OthersSectionDataFormatter(PRIORITY_OTHERS));
        }
    }

    /**
     * Sorts the shows, then inserts a header whenever a show's section text differs from the
     * previous show's. Sections are keyed by text, not priority. Example: sorted [A Today, B
     * Today, C Ended] gives header(0,0), A(0,0), B(0,0), header(1,3), C(1,3).
     */
    private void setListItems() {
        Collections.sort(favUpcomingShowList, favUpcomingShowComparator);

        listItems.clear();

        Resources resources = context.getResources();

        String tempNameStr = "";
        int sectionManager = -1;
        int sectionFirstPosition = 0;
        int headerCount = 0;

        for(int i=0; i<favUpcomingShowList.size(); i++) {
            // Section header.
            String nameStr = resources.getString(favUpcomingShowList.get(i).getSectionDataFormatter().sectionTextId);
            if (!TextUtils.equals(tempNameStr, nameStr)) {
                sectionManager = (sectionManager + 1) % 2;
                // Every earlier show and header takes one slot, so i + headerCount is the list
                // index of the new header; for C above, 2 + 1 = 3.
                sectionFirstPosition = i + headerCount;
                headerCount++;
                listItems.add(new FavUpcomingShowListItem.SectionItem(sectionManager, sectionFirstPosition, favUpcomingShowList.get(i).getSectionDataFormatter()));
                tempNameStr = nameStr;
            }

            // Show row.
            listItems.add(new FavUpcomingShowListItem.DataItem(sectionManager, sectionFirstPosition,
                    favUpcomingShowList.get(i)));
        }

    }

    /**
     * Returns the adapter positions of the rows with this show id in ascending order, or an empty
     * list when none match.
     */
    public List<Integer> getPositionList(int id) {
        List<Integer> positionList = new ArrayList<>();
        for(int i=0; i<listItems.size(); i++) {
            FavUpcomingShowListItem listItem = listItems.get(i);
            if(listItem instanceof FavUpcomingShowListItem.DataItem && ((FavUpcomingShowListItem.DataItem) listItem).data.getId() == id) {
                positionList.add(i);
            }
        }
        return positionList;
    }

    /**
     * Reclassifies every show against the current date before rebuilding, so shows can move
     * between sections, and then redraws the whole list.
     */
    public void notifyItems() {
        for(FavUpcomingShow show: favUpcomingShowList) {
            setShowHeaderAndPriority(show);
        }
        setListItems();
        notifyDataSetChanged();
    }

    /**
     * Returns null when the position holds a section header.
     */
    public String getShowNameByPosition(int position) {
        FavUpcomingShowListItem listItem = listItems.get(position);
        if(listItem instanceof FavUpcomingShowListItem.DataItem) {
            return ((FavUpcomingShowListItem.DataItem) listItem).data.getShowName();
        }

        return null;
    }

    /**
     * Orders by descending priority. Within a priority, an earlier next air date comes first; if
     * either show lacks a next episode but both have previous ones, the more recent previous
     * airing comes first. A parse failure, or a missing formatter on either show, makes the pair
     * compare equal.
     */
    private Comparator<FavUpcomingShow> favUpcomingShowComparator = new Comparator<FavUpcomingShow>() {
        @Override
        public int compare(FavUpcomingShow o1, FavUpcomingShow o2) {
            if(o1.getSectionDataFormatter() != null && o2.getSectionDataFormatter() != null) {
                if(o1.getSectionDataFormatter().priority > o2.getSectionDataFormatter().priority) {
                    // Example: Today (9) against Ended (4) returns -1, so the Today show sorts
                    // first.
                    return -1;
                } else if(o1.getSectionDataFormatter().priority < o2.getSectionDataFormatter().priority) {
                    return 1;
                }

                if (o1.getNextEpisode() != null && o2.getNextEpisode() != null) {
                    try {
                        Date airDate1 = airStampFormat.parse(AppUtils.getFormattedAirStampStr(o1.getNextEpisode().airStamp));
                        Date airDate2 = airStampFormat.parse(AppUtils.getFormattedAirStampStr(o2.getNextEpisode().airStamp));

                        if (airDate1.getTime() > airDate2.getTime())
                            return 1;
                        else if (airDate1.getTime() < airDate2.getTime())
                            return -1;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        return 0;
                    }
                } else if (o1.getPreviousEpisode() != null && o2.getPreviousEpisode() != null) {
                    try {
                        Date airDate1 = airStampFormat.parse(AppUtils.getFormattedAirStampStr(o1.getPreviousEpisode().airStamp));
                        Date airDate2 = airStampFormat.parse(AppUtils.getFormattedAirStampStr(o2.getPreviousEpisode().airStamp));

                        // The signs are reversed from the next-episode branch, so the newest
                        // previous airing sorts first.
                        if (airDate1.getTime() < airDate2.getTime())
                            return 1;
                        else if (airDate1.getTime() > airDate2.getTime())
                            return -1;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        return 0;
                    }
                }

                // Fallback for equal air dates or mismatched episodes. When both lack a next
                // episode, or both lack a previous one, they tie; otherwise the show missing an
                // episode sorts first.
                if((o1.getNextEpisode() == null && o2.getNextEpisode() == null)
                        || (o1.getPreviousEpisode() == null && o2.getPreviousEpisode() == null)) {
                    return 0;
                } else if((o1.getNextEpisode() == null && o2.getNextEpisode() != null)
                        || (o1.getPreviousEpisode() == null && o2.getPreviousEpisode() != null)){
                    return -1;
                } else if((o1.getNextEpisode() != null && o2.getNextEpisode() == null)
                        || (o1.getPreviousEpisode() != null && o2.getPreviousEpisode() == null)){
                    return 1;
                }

            }

            return 0;
        }
    };

    /**
     * Returns the index in the show list, not an adapter position, or -1 when no show has this id.
     */
    private int getItemPosition(int id) {
        for (int i=0; i<favUpcomingShowList.size(); i++) {
            if(favUpcomingShowList.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public void setOnItemClickListener(OnFavItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Formatters already assigned keep their sections until the next setFavUpcomingShowList or
     * notifyItems; binding and sorting pick up the new format at once.
     */
    public void setAirStampFormat(SimpleDateFormat airStampFormat) {
        this.airStampFormat = airStampFormat;
    }

    /**
     * Looks up only the views for its own type, so header holders leave the row fields null and
     * row holders leave headerTextView null. Typefaces are applied once per created view rather
     * than on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView showImageView;
        public TextView showNameTextView;
        public TextView showNumberTextView;
        public TextView showDateTextView;
        public ImageView optionImageView;
        public Button episodeStatusButton;
        public TextView episodeStatusTextView;
        public TextView headerTextView;

        ViewHolder(View view, int viewType){
            super(view);

            if(viewType == VIEW_TYPE_HEADER) {
                headerTextView = view.findViewById(R.id.text);
                headerTextView.setTypeface(boldTypeface);
            } else if(viewType == VIEW_TYPE_CONTENT) {
                showImageView = view.findViewById(R.id.showImageView);
                showNameTextView = view.findViewById(R.id.showNameTextView);
                showNumberTextView = view.findViewById(R.id.showNumberTextView);
                showDateTextView = view.findViewById(R.id.showDateTextView);
                episodeStatusButton = view.findViewById(R.id.episodeStatusButton);
                episodeStatusTextView = view.findViewById(R.id.episodeStatusTextView);
                optionImageView = view.findViewById(R.id.optionImageView);

                showNameTextView.setTypeface(semiBoldTypeface);
                showNumberTextView.setTypeface(lightTypeface);
                showDateTextView.setTypeface(boldTypeface);
                episodeStatusTextView.setTypeface(boldTypeface);
            }
        }
    }
}
