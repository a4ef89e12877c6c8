/*
 * Backs a ListView-style widget with a list of AAShow entries, showing each one's name, rating and
 * poster in a row inflated from the layout id given to the constructor. getView recycles rows by
 * keeping a ViewHolder in each row's tag, so findViewById runs once per inflated row. The Filter
 * returned by getFilter hands back the full current list and asks for a redraw, and setAaShowList
 * swaps the list that every count, item and view lookup reads.
 */
package com.zenlanex.mytvepisode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.model.AAShow;
import com.zenlanex.mytvepisode.util.Constants;
import com.zenlanex.mytvepisode.view.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AAShowAdapter extends BaseAdapter implements Filterable {

    private List<AAShow> aaShowList;
    private int resourceId;
    private Context context;

    public AAShowAdapter(Context context, int resourceId, List<AAShow> aaShowList) {
        this.context = context;
        this.resourceId = resourceId;
        this.aaShowList = aaShowList;
    }

    @Override
    public int getCount() {
        return aaShowList.size();
    }

    @Override
    public Object getItem(int i) {
        return aaShowList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The show's own id, not the row position, is the item id, widened to long.
        return aaShowList.get(i).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) { //to create a new row
            convertView = LayoutInflater.from(context).inflate(resourceId, parent, false);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        AAShow aaShow = aaShowList.get(position);//get the object @position

        holder.showNameTextView.setText(aaShow.name);
        // Rating goes through String.valueOf so setText gets text rather than a number it could
        // take as a resource id.
        holder.showRatingTextView.setText(String.valueOf(aaShow.rating));

        // A null or empty URL falls to the blank drawable, which also replaces any poster a
        // recycled row was still showing.
        if(aaShow.mediumImageUrl != null && !aaShow.mediumImageUrl.isEmpty())
        {
            Picasso.with(context).load(aaShow.mediumImageUrl).resize(Constants.MAX_SCALED_SHOW_WIDTH_MEDIUM, Constants.MAX_SCALED_SHOW_HEIGHT_MEDIUM).into(holder.showImageView);
        }
        else //no image url
        {
            Picasso.with(context).load(R.drawable.blankshow).into(holder.showImageView);
        }

        return convertView;
    }

    //Creating ViewHolder object to decrease the number of findViewById calls.
    //Instead of calling findViewById every time getView() is called, we will only call it when the viewholder is null.

    public class ViewHolder {
        public ImageView showImageView;
        public CustomTextView showNameTextView;
        public CustomTextView showRatingTextView;

        public ViewHolder(View v) {
            this.showImageView = v.findViewById(R.id.showImageView);
            this.showNameTextView = v.findViewById(R.id.showNameTextView);
            this.showRatingTextView = v.findViewById(R.id.showRatingTextView);
        }
    }

    // Does not narrow the list; passes the whole list through for any non-null constraint
    Filter nameFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // A null constraint leaves count at 0, so publishResults below sends no change notice.
            if (constraint != null) {
                results.values = aaShowList;
                results.count = aaShowList.size();
            }

            return results;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if (results != null && results.count > 0) {
                AAShowAdapter.this.notifyDataSetChanged();
            }
        }
    };


    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    /**
     * Only replaces the reference; each later getCount, getItem and getView call reads this field,
     * so the new list shows after the next refresh.
     */
    public void setAaShowList(List<AAShow> aaShowList) {
        this.aaShowList = aaShowList;
    }

}
