/*
 * Supplies one text cell per entry of a day-name array to a grid-style AdapterView, reusing
 * recycled cells. The inflated layout root is itself the TextView, and it is stored as its own
 * tag.
 */
package com.zenlanex.mytvepisode.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanex.mytvepisode.R;

public class WeekDaysGridAdapter extends BaseAdapter{
	
	private Context context;
	private String[] arrDaysOfWeek;
	private Typeface semiBoldTypeface;
	
	public WeekDaysGridAdapter(Context context, String[] arrDaysOfWeek) {
		super();
		this.context = context;
		this.arrDaysOfWeek = arrDaysOfWeek;
		semiBoldTypeface = Typeface.createFromAsset(context.getAssets(),  "fonts/OpenSans-Semibold.ttf");
	}

	@Override
	public int getCount() {
		// The array length sets the cell count, and the array index doubles as the item id.
		return arrDaysOfWeek.length;
	}

	@Override
	public Object getItem(int position) {
		return arrDaysOfWeek[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		TextView daysTextView;
		// The typeface is set only when a cell is first inflated; a recycled cell keeps it and
		// only gets new text.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.days_of_week_grid_item, parent, false);
			daysTextView = (TextView) view;

            daysTextView.setTypeface(semiBoldTypeface);

			view.setTag(daysTextView);
		} else {
			daysTextView = (TextView) view.getTag();
		}

		daysTextView.setText(arrDaysOfWeek[position]);		
		
		return view;
	}
	
	/**
	 * Replaces the array without calling notifyDataSetChanged, so the grid redraws only once the
	 * caller notifies it.
	 */
	public void setDayOfWeekList(String[] arrDaysOfWeek) {
		this.arrDaysOfWeek = arrDaysOfWeek;
	}

}
