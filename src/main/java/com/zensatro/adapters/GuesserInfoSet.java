/*
 * Lists GuesserInfo entries, one guessscreen_item row each, showing serial number, text, time and
 * reply. Recycled rows carry their holder in the view tag, and all four texts are rewritten on
 * every bind.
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
import com.zensatro.models.GuesserInfo;

import java.util.ArrayList;

public class GuesserInfoSet extends BaseAdapter {

	Context context;
	ArrayList <GuesserInfo> list;
	
	
	public GuesserInfoSet(Context context,  ArrayList <GuesserInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GuesserInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {

			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.guessscreen_item, null);

			holder = new ViewHolder();
			holder.serialNo = (TextView) convertView
					.findViewById(R.id.serialno);
			holder.text = (TextView) convertView
					.findViewById(R.id.text);
			holder.time = (TextView) convertView
					.findViewById(R.id.time);
			holder.reply = (TextView) convertView
					.findViewById(R.id.reply);
			

			convertView.setTag(holder);
		}
		else  {
			holder = (ViewHolder) convertView.getTag();
		}
		
	
		// The serial number is an int, so it becomes a string first; TextView.setText given an int
		// would read it as a string resource id.
		holder.serialNo.setText(Integer.toString(list.get(position).getSerialNo()));
		holder.text.setText(list.get(position).getText());
		holder.time.setText(list.get(position).getTime());
		holder.reply.setText(list.get(position).getReply());
		
		

		
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class ViewHolder {
		TextView serialNo;
		TextView text;
		TextView time;
		TextView reply;
		
		
	}

}
