/*
 * Binds favourite shows to RecyclerView rows, each showing the show's name and poster plus its
 * previous episode's season, number, air date and a watched checkbox. The constructor loads
 * typefaces, format strings and two date formats once. The air-stamp format depends on a
 * time-zone-correction preference and is shared by row binding and by the comparator that keeps
 * the list ordered. Whenever setFavPrevShowList or addFavPrevShow changes the list, it is
 * re-sorted by previous-episode air time, newest first, with shows lacking that episode placed
 * last. Row taps, long presses and the option icon pass the show id to listeners the caller sets.
 * Checkbox taps store the new watch status through CouchBaseLiteHelper and briefly animate a
 * "watched" label.
 */
package com.zenlanex.mytvepisode.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.app.MyTvEpisodesApplication;
import com.zenlanex.mytvepisode.event.OnFavItemClickListener;
import com.zenlanex.mytvepisode.event.OnItemLongClickListener;
import com.zenlanex.mytvepisode.model.EpisodeWatchingStatus;
import com.zenlanex.mytvepisode.model.FavPrevShow;
import com.zenlanex.mytvepisode.util.AppUtils;
import com.zenlanex.mytvepisode.util.Constants;
import com.zenlanex.mytvepisode.util.CouchBaseLiteHelper;
import com.zenlanex.mytvepisode.util.SharedPrefsHelper;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviouslyRvAdapter extends RecyclerView.Adapter<PreviouslyRvAdapter.ViewHolder> {
    private Context context;
    private List<FavPrevShow> favPrevShowList;

    private Typeface boldTypeface;
    private Typeface semiBoldTypeface;
    private Typeface lightTypeface;

    /**
     * Format strings filled with String.format in onBindViewHolder: the first takes season and
     * number, the special-episode one takes only the season.
     */
    private String seasonAndNumberInfo;
    private String seasonAndSpecialEpisode;
    /**
     * Parses raw air stamps after AppUtils.getFormattedAirStampStr has reshaped them. Both
     * onBindViewHolder and favPrevShowDateComparator read it, so setAirStampFormat changes both
     * display and sort order.
     */
    private SimpleDateFormat airStampFormat;
    /**
     * Only formats parsed air stamps for display in showDateTextView.
     */
    private SimpleDateFormat airDateFormat;
    private String watchedText;

    private OnFavItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    /**
     * Loads the three OpenSans typefaces from assets and resolves strings and date formats once,
     * so binding each row does not repeat this work.
     */
    public PreviouslyRvAdapter(Context context, List<FavPrevShow> favPrevShowList) {
        this.context = context;
        this.favPrevShowList=favPrevShowList;
        boldTypeface=Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-Bold.ttf");
        semiBoldTypeface=Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-Semibold.ttf");
        lightTypeface=Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-Light.ttf");

        seasonAndNumberInfo=context.getResources().getString(R.string.seasonAndNumber);
        seasonAndSpecialEpisode=context.getResources().getString(R.string.seasonAndSpecialEpisode);

        airDateFormat = new SimpleDateFormat(Constants.EPISODE_DATE_FORMAT_1, MyTvEpisodesApplication.getLocale());
        // The preference defaults to true, so the time-zone-corrected stamp format is used unless
        // it was turned off.
        if(SharedPrefsHelper.getInstance(context).getBoolean(Constants.KEY_TIME_ZONE_CORRECTION,true)) {
            airStampFormat = new SimpleDateFormat(Constants.AIR_STAMP_FORMAT_TZC, MyTvEpisodesApplication.getLocale());
        }else{
            airStampFormat = new SimpleDateFormat(Constants.AIR_STAMP_FORMAT_NON_TZC,MyTvEpisodesApplication.getLocale());
        }
        watchedText=context.getResources().getString(R.string.watchedText);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.row_prev_episode,parent,false);
        ViewHolder viewHolder=new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Binds purely by index into favPrevShowList, so the list must only change together with
        // the matching notify calls, as in removeFavPrevShow.
        final FavPrevShow favPrevShow=favPrevShowList.get(position);

        holder.showNameTextView.setText(favPrevShow.getShowName());

        // With no image URL the bundled blank image is set directly. onlyScaleDown means Picasso
        // shrinks large posters to the medium bounds but never enlarges smaller ones.
        if(favPrevShow.getImageUrl()!=null) {
            Picasso.with(context)
                    .load(favPrevShow.getImageUrl())
                    .resize(Constants.MAX_SCALED_SHOW_WIDTH_MEDIUM, Constants.MAX_SCALED_SHOW_HEIGHT_MEDIUM)
                    .onlyScaleDown()
                    .into(holder.showImageView);
        }else{
            holder.showImageView.setImageResource(R.drawable.blankshow);
        }

        if(favPrevShow.getPreviousEpisode()!=null) {
            holder.showNumberTextView.setVisibility(View.VISIBLE);
            // Special episodes show only the season through the special-episode string; regular
            // ones fill both season and number.
            if(AppUtils.isEpisodeSpecial(favPrevShow.getPreviousEpisode())){
                holder.showNumberTextView.setText(String.format(seasonAndSpecialEpisode,
                        favPrevShow.getPreviousEpisode().season));
            }else {
                holder.showNumberTextView.setText(
                        String.format(seasonAndNumberInfo, favPrevShow.getPreviousEpisode().season,
                                favPrevShow.getPreviousEpisode().number));
            }
            holder.watchedCheckBox.setEnabled(true);
            // The checked state is read from CouchBaseLite on every bind, keyed by show id and
            // episode id, so a recycled checkbox never keeps another row's state.
            holder.watchedCheckBox.setChecked(CouchBaseLiteHelper.getWatchStatus(context,
                    favPrevShow.getId(),favPrevShow.getPreviousEpisode().id));

            // Stays empty when parsing throws, so the date view is cleared rather than keeping a
            // recycled row's date.
            String formattedAirStampDate="";
            try {
                Date airStampADate = airStampFormat.parse(AppUtils.getFormattedAirStampStr(
                        favPrevShow.getPreviousEpisode().airStamp));
                formattedAirStampDate=airDateFormat.format(airStampADate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.showDateTextView.setVisibility(View.VISIBLE);
            holder.showDateTextView.setText(formattedAirStampDate);
        }else{
            holder.showNumberTextView.setText("-");
            holder.showDateTextView.setText("-");
            // Rows without a previous episode show "-" in both fields and a disabled checkbox, so
            // taps cannot toggle it.
            holder.watchedCheckBox.setEnabled(false);
        }

        // Listeners are replaced on every bind and capture this bind's favPrevShow, so a recycled
        // row reports the show it currently shows. The listener overload with an episode id is
        // used only when a previous episode exists.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onItemClickListener!=null){

                    if(favPrevShow.getPreviousEpisode()!=null){
                        onItemClickListener.onItemClick(favPrevShow.getId(),
                                favPrevShow.getShowName(),favPrevShow.getPreviousEpisode().id);
                    }else{
                        onItemClickListener.onItemClick(favPrevShow.getId(),
                                favPrevShow.getShowName());
                    }
                }
            }
        });

        // Cleared on bind so a label from a tap on another show does not stay on a recycled row.
        holder.watchedTextView.setText("");
        holder.watchedCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CompoundButton toggles before calling the click listener, so isChecked already
                // holds the new state.
                boolean watched=((CheckBox)view).isChecked();
                if(watched){
                    YoYo.with(Techniques.FadeIn)
                            .duration(400)
                            .playOn(holder.watchedTextView);
                    holder.watchedTextView.setText(watchedText);
                    holder.watchedTextView.setVisibility(View.VISIBLE);
                    // The label fades in over 400 ms, stays visible, then after 2000 ms fades out
                    // over 400 ms. It is set INVISIBLE only when that fade ends.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(holder.watchedTextView!=null) {
                                YoYo.with(Techniques.FadeOut)
                                        .duration(400)
                                        .withListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animator) {
                                                // INVISIBLE rather than GONE keeps the label's
                                                // space, so the row layout does not jump.
                                                holder.watchedTextView.setVisibility(View.INVISIBLE);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animator) {

                                            }
                                        })
                                        .playOn(holder.watchedTextView);
                            }
                        }
                    },2000);
                }else{
                    // Unchecking hides the label right away while the fade-out plays.
                    YoYo.with(Techniques.FadeOut)
                            .duration(400)
                            .playOn(holder.watchedTextView);
                    holder.watchedTextView.setVisibility(View.INVISIBLE);
                }

                // Sends a single-entry map keyed by the episode id as a string, e.g. episode 42
                // becomes "42" -> true, with the show id beside it.
                EpisodeWatchingStatus episodeStatus=new EpisodeWatchingStatus();
                episodeStatus.showId=favPrevShow.getId();
                Map<String,Boolean> statusMap=new HashMap<>();
                statusMap.put(String.valueOf(favPrevShow.getPreviousEpisode().id),watched);
                episodeStatus.episodeStatusMap=statusMap;

                CouchBaseLiteHelper.onWatchStatusChange(context,episodeStatus);
            }
        });

        // The option icon and a long press on the row both call onLongClick with the show id; the
        // long press also passes the option icon as the view.
        holder.optionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onItemLongClickListener!=null){
                    onItemLongClickListener.onLongClick(favPrevShow.getId(),view);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(onItemLongClickListener!=null){
                    onItemLongClickListener.onLongClick(favPrevShow.getId(),
                            holder.optionImageView);
                    // Returning true consumes the long press so no click follows. Without a
                    // listener, false lets normal handling continue.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Walks positions from last to first, so with ascending input such as [1, 3], index 3 is
     * removed before index 1 and removing it does not shift the earlier index. After each removal
     * the rows from that index onward are rebound.
     */
    public void removeFavPrevShow(List<Integer> positionListRemove){
        if(positionListRemove!=null && !positionListRemove.isEmpty()) {
            for(int i = positionListRemove.size()-1;i>=0;i--){
                int itemPosition=positionListRemove.get(i);
                favPrevShowList.remove(itemPosition);
                notifyItemRemoved(itemPosition);
                notifyItemRangeChanged(itemPosition, favPrevShowList.size());
            }
        }
    }

    @Override
    public int getItemCount() {
        return favPrevShowList.size();
    }

    /**
     * Keeps the caller's list object and sorts it in place, so the caller sees the new order too.
     * Sends no change notification itself.
     */
    public void setFavPrevShowList(List<FavPrevShow> favPrevShowList) {
        this.favPrevShowList = favPrevShowList;
        Collections.sort(this.favPrevShowList,favPrevShowDateComparator);
    }

    /**
     * Collects every index holding the given show id in ascending order, which suits
     * removeFavPrevShow; it is empty when the show is absent.
     */
    public List<Integer> getPositionList(int showId) {
        List<Integer> showPositions=new ArrayList<>();
        for(int i=0;i<favPrevShowList.size();i++) {
            if (favPrevShowList.get(i).getId() == showId) {
                showPositions.add(i);
            }
        }
        return showPositions;
    }

    public String getShowNameByPosition(int position){
        return favPrevShowList.get(position).getShowName();
    }

    /**
     * Appends, then re-sorts the whole list so the new show lands in air-date order. No
     * notification is sent here.
     */
    public void addFavPrevShow(FavPrevShow favPrevShow){
        favPrevShowList.add(favPrevShow);
        Collections.sort(favPrevShowList,favPrevShowDateComparator);
    }

    public void setOnItemClickListener(OnFavItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Orders newest first: when both shows have a previous episode, B's time is compared against
     * A's, so an episode aired on day 12 sorts before one aired on day 10. If parsing throws, both
     * episodes are still non-null, so the checks below fall through to 0 and the pair counts as
     * equal. A show without a previous episode sorts after one that has it.
     */
    private Comparator<FavPrevShow> favPrevShowDateComparator=new Comparator<FavPrevShow>() {
        @Override
        public int compare(FavPrevShow favPrevShow, FavPrevShow favPrevShow1) {
            if(favPrevShow.getPreviousEpisode()!=null && favPrevShow1.getPreviousEpisode()!=null) {
                Date previousADate = null;
                Date previousBDate = null;
                try {
                    previousADate = airStampFormat.parse(AppUtils.getFormattedAirStampStr(favPrevShow.getPreviousEpisode().airStamp));
                    previousBDate = airStampFormat.parse(AppUtils.getFormattedAirStampStr(favPrevShow1.getPreviousEpisode().airStamp));
                    return Long.compare(previousBDate.getTime(), previousADate.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if(favPrevShow.getPreviousEpisode()==null && favPrevShow1.getPreviousEpisode()==null){
                return 0;
            }
            if(favPrevShow.getPreviousEpisode()==null && favPrevShow1.getPreviousEpisode()!=null){
                return 1;
            }
            if(favPrevShow.getPreviousEpisode()!=null && favPrevShow1.getPreviousEpisode()==null){
                return -1;
            }
            return 0;
        }
    };

    /**
     * Finds the row's views once and applies the adapter's typefaces when the holder is created.
     * It is an inner class so it can read those typeface fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView showImageView;
        private TextView showNameTextView;
        private TextView showNumberTextView;
        private TextView showDateTextView;
        private CheckBox watchedCheckBox;
        private TextView watchedTextView;
        private ImageView optionImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            showImageView=itemView.findViewById(R.id.showImageView);
            optionImageView=itemView.findViewById(R.id.optionImageView);
            showNameTextView=itemView.findViewById(R.id.showNameTextView);
            showNumberTextView=itemView.findViewById(R.id.showNumberTextView);
            showDateTextView=itemView.findViewById(R.id.showDateTextView);
            watchedCheckBox=itemView.findViewById(R.id.watchedCheckBox);
            watchedTextView=itemView.findViewById(R.id.watchedTextView);

            showNameTextView.setTypeface(semiBoldTypeface);
            showNumberTextView.setTypeface(lightTypeface);
            showDateTextView.setTypeface(boldTypeface);
            watchedTextView.setTypeface(lightTypeface);
        }
    }

    /**
     * Changes how later binds and sorts parse air stamps. Rows already on screen and the current
     * order are not refreshed here.
     */
    public void setAirStampFormat(SimpleDateFormat airStampFormat) {
        this.airStampFormat = airStampFormat;
    }
}
