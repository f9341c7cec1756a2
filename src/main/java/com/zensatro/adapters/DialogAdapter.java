/*
 * Adapts two parallel string arrays to dialog_item rows, binding answers[i] and descriptions[i] to
 * the same row. getCount reads only answers, so descriptions must be at least as long or getView
 * throws ArrayIndexOutOfBoundsException for the later rows.
 */
package com.zensatro.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zensatro.gwfapp.R;

/**
 * Lists the challenger's answers, each with its description. The two arrays go by the same
 * position.
 */
public class DialogAdapter extends BaseAdapter {

	Context context;
	String[] answers;
	String[] descriptions;

	public DialogAdapter(Context context, String[] answers,
			String[] descriptions) {
		this.context = context;
		this.answers = answers;
		this.descriptions = descriptions;
	}

	@Override
	public int getCount() {
		return answers.length;
	}

	@Override
	public String getItem(int position) {
		return answers[position];
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions, matching the array indices.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.dialog_item, null);
			holder.answer = (TextView) convertView.findViewById(R.id.answer);
			holder.description = (TextView) convertView
					.findViewById(R.id.description);
			// The holder kept as the tag lets a recycled row rebind its two texts without looking
			// them up again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every call, so a recycled row does not keep the previous answer.
		holder.answer.setText(answers[position]);
		holder.description.setText(descriptions[position]);

		return convertView;
	}

	static class ViewHolder {
		TextView answer;
		TextView description;
	}

}
