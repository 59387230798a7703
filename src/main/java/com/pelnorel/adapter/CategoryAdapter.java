/*
 * Supplies category strings to a list or spinner view, one text row per string, and reuses
 * recycled rows by keeping each row's TextView in a holder stored as the view's tag.
 */
package com.pelnorel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnorel.R;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {
	
	public static class CategoryHolder {
		public TextView textView;
	}
	
	private LayoutInflater inflater;
	private ArrayList<String> categories;

	public CategoryAdapter(Context context, ArrayList<String> categories) {
		this.categories = categories;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}
	
	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryHolder holder;

		// A row is inflated only when no recycled view arrives; the holder saved as its tag lets
		// the else branch skip the findViewById lookup on reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_spinner_categories, null);

			holder = new CategoryHolder();

			holder.textView = convertView.findViewById(R.id.categoryTextView);

			convertView.setTag(holder);
		} else {
			holder = (CategoryHolder) convertView.getTag();
		}
		
		holder.textView.setText(categories.get(position));
		
		return convertView;
	}

}
