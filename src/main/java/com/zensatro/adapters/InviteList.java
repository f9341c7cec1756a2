/*
 * Adapts a list of FriendsInfo to invite_item rows: each row gets the friend's name and a picture
 * that Picasso loads from the Graph picture URL built with the friend's id. getCount and getItem
 * read the caller's list directly, and rows are recycled through a ViewHolder stored in the view's
 * tag.
 */
package com.zensatro.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zensatro.gwfapp.R;
import com.zensatro.models.FriendsInfo;

import java.util.ArrayList;

/**
 * Shows one row per Facebook friend, with the friend's profile picture and name.
 */
public class InviteList extends BaseAdapter {

	Context context;
	ArrayList<FriendsInfo> list;

	public InviteList(Context context, ArrayList<FriendsInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FriendsInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions, so they are not stable across list changes.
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
					.inflate(R.layout.invite_item, null);
			holder.friendImage = (ImageView) convertView
					.findViewById(R.id.friend_image);
			holder.friendName = (TextView) convertView
					.findViewById(R.id.friend_name);
			// The holder kept as the tag spares a recycled row its findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.friendName.setText(list.get(position).name);
		// The placeholder shows while the picture loads, so a recycled row does not display the
		// previous friend's picture meanwhile.
		Picasso.with(context)
				.load("https://graph.facebook.com/" + list.get(position).id
						+ "/picture?type=normal")
				.placeholder(R.drawable.placeholder_loading)
				.into(holder.friendImage);

		return convertView;
	}

	static class ViewHolder {
		ImageView friendImage;
		TextView friendName;
	}

}
