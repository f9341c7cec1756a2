/*
 * Adapts a list of BadgesModel to badges_item rows: getCount and getItem read the caller's list
 * directly, and getView binds the badge name and image for each position. Rows are recycled
 * through a ViewHolder kept in the view's tag, so each call only rebinds the data.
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
import com.zensatro.models.BadgesModel;

import java.util.ArrayList;

/**
 * Shows one row per badge, with its image and name.
 */
public class BadgesAdapter extends BaseAdapter {

	Context context;
	/**
	 * The caller's list is stored, not copied, so later additions show only after the adapter is
	 * notified of the change.
	 */
	ArrayList<BadgesModel> badges;

	public BadgesAdapter(Context context, ArrayList<BadgesModel> badges) {
		this.context = context;
		this.badges = badges;
	}

	@Override
	public int getCount() {
		return badges.size();
	}

	@Override
	public BadgesModel getItem(int position) {
		return badges.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions, so they shift when the list order changes.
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
					.inflate(R.layout.badges_item, null);
			holder.badgeImage = (ImageView) convertView
					.findViewById(R.id.badge_image);
			holder.badgeName = (TextView) convertView
					.findViewById(R.id.badge_name);
			// Storing the holder as the tag lets the else branch reuse a recycled row without new
			// findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// badgeImage is a relative path on the server, as in BadgesActivity's dialog.
		Picasso.with(context)
				.load("http://api.example/" + badges.get(position).badgeImage)
				.placeholder(R.drawable.placeholder_loading)
				.into(holder.badgeImage);
		holder.badgeName.setText(badges.get(position).badgeName);

		return convertView;
	}

	static class ViewHolder {
		ImageView badgeImage;
		TextView badgeName;
	}

}
