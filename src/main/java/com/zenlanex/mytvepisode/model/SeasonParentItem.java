/*
 * Parent row for an expandable RecyclerView that holds a season label, its episode children and
 * whether it starts expanded, exposed through the ParentListItem interface. It is also Parcelable:
 * writeToParcel writes the child list, then the label, then the expanded flag, and the Parcel
 * constructor must read them back in that same order. The children are rebuilt through
 * EpisodeChildItem.CREATOR, so that type must stay Parcelable.
 */
package com.zenlanex.mytvepisode.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

public class SeasonParentItem implements ParentListItem, Parcelable {

    private List<EpisodeChildItem> mChildItemList;
    private String mParentText;
    private boolean mInitiallyExpanded;

    @Override
    public List<?> getChildItemList() {
        return mChildItemList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return mInitiallyExpanded;
    }

    /**
     * The list is stored as given, not copied, so later changes to it show up through
     * getChildItemList.
     */
    public void setChildItemList(List<EpisodeChildItem> mChildItemList) {
        this.mChildItemList = mChildItemList;
    }

    public String getParentText() {
        return mParentText;
    }

    public void setParentText(String mParentText) {
        this.mParentText = mParentText;
    }

    /**
     * Returns the same flag as isInitiallyExpanded.
     */
    public boolean ismInitiallyExpanded() {
        return mInitiallyExpanded;
    }

    public void setInitiallyExpanded(boolean mInitiallyExpanded) {
        this.mInitiallyExpanded = mInitiallyExpanded;
    }

    public SeasonParentItem() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mChildItemList);
        dest.writeString(this.mParentText);
        // The flag is stored as a byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte(this.mInitiallyExpanded ? (byte) 1 : (byte) 0);
    }

    protected SeasonParentItem(Parcel in) {
        this.mChildItemList = in.createTypedArrayList(EpisodeChildItem.CREATOR);
        this.mParentText = in.readString();
        this.mInitiallyExpanded = in.readByte() != 0;
    }

    public static final Parcelable.Creator<SeasonParentItem> CREATOR = new Parcelable.Creator<SeasonParentItem>() {
        @Override
        public SeasonParentItem createFromParcel(Parcel source) {
            return new SeasonParentItem(source);
        }

        @Override
        public SeasonParentItem[] newArray(int size) {
            return new SeasonParentItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


}
