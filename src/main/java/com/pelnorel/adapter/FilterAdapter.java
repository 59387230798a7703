/*
 * Shows filter strings as rows with a checkbox and lets callers read each row's checked state by
 * position. getView inflates a new row on every call and records its holder at that position, so
 * isFilterChecked reads the checkbox of the last row built for that position. removeFilter drops
 * the string and its holder together so both lists keep the same indexes.
 */
package com.pelnorel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelnorel.R;

import java.util.ArrayList;

public class FilterAdapter extends BaseAdapter {
	
	public static class FilterHolder {
		public TextView filterText;
		public CheckBox checkBox;
	}
	
	private LayoutInflater inflater;
	private ArrayList<String> filters;
	private ArrayList<FilterHolder> holders;

	public FilterAdapter(Context context, ArrayList<String> filters) {
		this.filters = filters;
		this.holders = new ArrayList<FilterHolder>();
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}
	
	/**
	 * Requires that getView has already built a row for this position, since holders grows only
	 * there.
	 */
	public boolean isFilterChecked(int position) {
		return holders.get(position).checkBox.isChecked();
	}

	public void removeFilter(int position) {
		filters.remove(position);
		holders.remove(position);
	}
	
	@Override
	public int getCount() {
		return filters.size();
	}

	@Override
	public Object getItem(int position) {
		return filters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.item_list_filters, null);

		FilterHolder holder = new FilterHolder();

		holder.filterText = convertView.findViewById(R.id.filterTextView);
		holder.checkBox = convertView.findViewById(R.id.filterCheckBox);

		convertView.setTag(holder);
		
		holder.filterText.setText(filters.get(position));
		// A position asked for again replaces its holder, so holder indexes stay filter indexes.
		if (position < holders.size()) {
			holders.set(position, holder);
		} else {
			holders.add(position, holder);
		}
		
		return convertView;
	}

}
