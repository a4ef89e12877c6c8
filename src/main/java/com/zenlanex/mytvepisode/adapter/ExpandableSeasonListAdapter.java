/*
 * Feeds an ExpandableListView with season titles as groups and each season's episode strings as
 * children. The season list orders the groups and each title doubles as the key into the episode
 * map, so every child lookup goes list position to title to map entry. Rows for groups and
 * children are inflated once and reused through holders stored in each view's tag. The two setters
 * replace the list and map references that all of these lookups read.
 */
package com.zenlanex.mytvepisode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zenlanex.mytvepisode.R;

import java.util.List;
import java.util.Map;

public class ExpandableSeasonListAdapter extends BaseExpandableListAdapter {

    private List<String> seasonList;
    /**
     * Keyed by the exact strings in seasonList; a title with no entry makes get return null.
     */
    private Map<String, List<String>> episodeList;
    private Context context;

    public ExpandableSeasonListAdapter(Context context, List<String> seasonList, Map<String, List<String>> episodeList) {
        this.context = context;
        this.seasonList = seasonList;
        this.episodeList = episodeList;
    }


    @Override
    public int getGroupCount() {
        return seasonList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: group 1 maps to seasonList.get(1), and that title's list size is the child
        // count.
        return episodeList.get(seasonList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return seasonList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return episodeList.get(seasonList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ExpandableSeasonListAdapter.GroupViewHolder holder;
        // Inflated with attachToRoot false; the list view attaches the returned row itself.
        if (convertView == null) { //to create a new row
            convertView = LayoutInflater.from(context).inflate(R.layout.season_parent_item, parent, false);
            holder = new ExpandableSeasonListAdapter.GroupViewHolder(convertView);

            convertView.setTag(holder);
        } else holder = (ExpandableSeasonListAdapter.GroupViewHolder) convertView.getTag();

        // The group title shown is the season string itself, reached through getGroup.
        String parentTitle = getGroup(groupPosition).toString();

        holder.seasonTextView.setText(parentTitle);


        return convertView;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ExpandableSeasonListAdapter.ChildViewHolder childHolder;
        if (convertView == null) { //to create a new row
            convertView = LayoutInflater.from(context).inflate(R.layout.episode_child_item, parent, false);
            childHolder = new ExpandableSeasonListAdapter.ChildViewHolder(convertView);

            convertView.setTag(childHolder);
        } else childHolder = (ExpandableSeasonListAdapter.ChildViewHolder) convertView.getTag();


        // Goes through getChild, so the text is the episode string at childPosition in this
        // season's list.
        String childString = getChild(groupPosition, childPosition).toString();

        childHolder.episodeNumberTextView.setText(childString);

        return convertView;

    }

    //Creating ViewHolder object to decrease the number of findViewById calls.
    //Instead of calling findViewById every time getView() is called, we will only call it when the viewholder is null.
    public class GroupViewHolder {
        public TextView seasonTextView;

        public GroupViewHolder(View v) {
            this.seasonTextView = v.findViewById(R.id.parentTextView);
        }
    }

    public class ChildViewHolder {
        public TextView episodeNumberTextView;

        public ChildViewHolder(View v) {

        }
    }

    /**
     * Must be kept in step with the episode map, since titles here are its keys.
     */
    public void setSeasonList(List<String> seasonList) {
        this.seasonList = seasonList;
    }

    public void setEpisodeList(Map<String, List<String>> episodeList) {
        this.episodeList = episodeList;
    }
}
