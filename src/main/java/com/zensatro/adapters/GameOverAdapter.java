/*
 * Shows one game-over row for each YourTurn.StatusModel, with its message and an avatar. All rows
 * share one layout and keep their view holder in the view tag, so only the text and the image are
 * rebound.
 */
package com.zensatro.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zensatro.gwfapp.R;
import com.zensatro.models.YourTurn;
import com.zensatro.util.CircleImageView;
import com.zensatro.util.Common;

import java.util.ArrayList;

public class GameOverAdapter extends BaseAdapter {

	Context context;

	ArrayList<YourTurn.StatusModel> statusModel = null;

	public GameOverAdapter(Context context,
			ArrayList<YourTurn.StatusModel> statusModel) {

		this.context = context;
		this.statusModel = statusModel;

	}

	@Override
	public int getCount() {
		return statusModel.size();
	}

	@Override
	public YourTurn.StatusModel getItem(int position) {
		return statusModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		CircleImageView avatar;
		TextView gameStatus;

	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.gameover_list_item, null);

			holder.avatar = (CircleImageView) convertView
					.findViewById(R.id.avatarimage);
			holder.gameStatus = (TextView) convertView
					.findViewById(R.id.gamestatus);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The message is set on every bind because a recycled row still carries the previous text.
		holder.gameStatus.setText(statusModel.get(position).message);

		// An avatarId of "999" falls back to facebookId: ids starting with "tg" get the bundled
		// drawable, the rest the graph picture URL. Any other avatarId loads the address stored in
		// preferences under "avatarId" plus that id, so id 12 reads "avatarId12". No connectivity
		// check is made here, unlike the other list adapters.
		if (statusModel.get(position).avatarId.equalsIgnoreCase("999")) {

			if (statusModel.get(position).facebookId.startsWith("tg")) {
				Picasso.with(context).load(R.drawable.nonavatar)
						.placeholder(R.drawable.placeholder_loading)
						.into(holder.avatar);
			} else {
				Picasso.with(context)
						.load("https://graph.facebook.com/"
								+ statusModel.get(position).facebookId
								+ "/picture?type=normal")
						.placeholder(R.drawable.placeholder_loading)
						.into(holder.avatar);
			}

		} else {
			Picasso.with(context)
					.load("http://avatars.example/"
							+ Common.loadPref(context, "avatarId"
									+ statusModel.get(position).avatarId, null))
					.placeholder(R.drawable.placeholder_loading)
					.into(holder.avatar);
		}

		return convertView;
	}

}
