package com.zensatro.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zensatro.gwfapp.R;

import java.util.ArrayList;

/**
 * Grid of the avatars to choose from. Each item is the image path savingAvatarUrls saved, which
 * is relative to the avatar server.
 */
public class AvatarSet extends ArrayAdapter<String> {

	private Context context;

	public AvatarSet(Context context, int resource, ArrayList<String> avatarUrls) {
		super(context, resource, avatarUrls);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.grid_item, null);
		}
		ImageView image = (ImageView) convertView
				.findViewById(R.id.grid_item_image);
		Picasso.with(context)
				.load("http://avatars.example/" + getItem(position))
				.placeholder(R.drawable.placeholder_loading)
				.into(image);

		return convertView;
	}

}
