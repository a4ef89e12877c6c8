/*
 * Feeds show suggestions to a dropdown, filtered by name. copyShowList snapshots the shows given
 * at construction, and each filter pass searches that snapshot, at most 15 hits. publishResults
 * replaces the adapter's contents with the matches through clear and add. Each row shows the name,
 * the average rating or "-", and the medium image loaded by Picasso.
 */
package com.zenlanex.mytvepisode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;

import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.model.CachedShow;
import com.zenlanex.mytvepisode.view.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ShowAdapter extends ArrayAdapter<CachedShow> {
    private static final int MAX_RESULT_SIZE=15;
    private Context context;
    private int resourceId;
    /**
     * The same list handed to super, so the clear and add calls in publishResults change it.
     * getView and getItemId read from it.
     */
    private List<CachedShow> showList;
    private List<CachedShow> suggestionList;
    /**
     * A separate copy made at construction, so it still holds every show after clear empties
     * showList.
     */
    private List<CachedShow> copyShowList;
    public ShowAdapter(Context context, int resource, List<CachedShow> shows) {
        super(context, resource, shows);
        this.context=context;
        this.resourceId=resource;
        this.showList=shows;
        suggestionList=new ArrayList<>();
        copyShowList=new ArrayList<>(shows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is no view to reuse; its holder is kept in the
        // view's tag for later reuse.
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(resourceId,parent,false);
            viewHolder=new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }

        CachedShow show=showList.get(position);
        viewHolder.showNameTextView.setText(show.name);

        // A show without rating data shows "-" instead of a number.
        if(show.rating!=null){
            viewHolder.showRatingTextView.setText(String.valueOf(show.rating.average));
        }else {
            viewHolder.showRatingTextView.setText("-");
        }
        if(show.image!=null){
            Picasso.with(context)
                    .load(show.image.medium)
                    .into(viewHolder.showImageView);
        }else{
            Picasso.with(context)
                    .load(R.drawable.blankshow)
                    .into(viewHolder.showImageView);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return showList.get(position).id;
    }

    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((CachedShow)resultValue).name;
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // performFiltering runs off the UI thread and publishResults runs on it. Each run fills
            // a new suggestionList, so a later run leaves the list being published alone.
            if(constraint != null) {
                int count=0;
                suggestionList = new ArrayList<>();
                for (CachedShow cachedShow : copyShowList) {
                    // The match is a case-insensitive substring test. For example, "bad" matches a
                    // name containing "Bad" anywhere.
                    if(cachedShow.name.toLowerCase().contains(constraint.toString().toLowerCase())){
                        suggestionList.add(cachedShow);
                        count++;
                        // The check comes after the add, so the 15th match ends the search.
                        if(count>=MAX_RESULT_SIZE){
                            break;
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestionList;
                filterResults.count = suggestionList.size();
                return filterResults;
            } else {
                // A null constraint gives empty results with count 0, which publishResults
                // ignores.
                return new FilterResults();
            }
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<CachedShow> filterList = (ArrayList<CachedShow>) results.values;
            // With no matches the previous suggestions stay in place, since clear runs only when
            // count is above zero.
            if(results != null && results.count > 0) {
                clear();
                for (int i = 0; i < filterList.size(); i++) {
                    add(filterList.get(i));
                }
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    public class ViewHolder{
        public ImageView showImageView;
        public CustomTextView showNameTextView;
        public CustomTextView showRatingTextView;

        public ViewHolder(View itemView) {
            showImageView=itemView.findViewById(R.id.showImageView);
            showNameTextView=itemView.findViewById(R.id.showNameTextView);
            showRatingTextView=itemView.findViewById(R.id.showRatingTextView);
        }
    }
}
