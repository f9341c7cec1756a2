/*
 * Backs a list of friends mixed with separator headers. Each FriendsInfo's type picks one of two
 * row layouts: separators show only a name, while friend rows show a name, an avatar loaded with
 * Picasso and a selection mark. A click on a friend row passes the position to ActiveList and
 * flips the mark at once. ActiveList holds the selection and is asked again on every bind, so
 * recycled rows show the right mark.
 */
package com.zensatro.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.Picasso;
import com.zensatro.gwfapp.ActiveList;
import com.zensatro.gwfapp.MyApplication;
import com.zensatro.gwfapp.R;
import com.zensatro.models.FriendsInfo;
import com.zensatro.util.CircleImageView;
import com.zensatro.util.Common;

import java.util.ArrayList;

public class FriendsList extends BaseAdapter {
	private Context context;

	/**
	 * These must match what FriendsInfo.getType returns, because getItemViewType hands that value
	 * to the list for recycling, and the list needs it to fall between 0 and getViewTypeCount
	 * minus 1.
	 */
	private final int Separater_Type = 0;
	private final int List_Type = 1;
	ArrayList<FriendsInfo> list = new ArrayList<FriendsInfo>();

	private ActiveList mActiveList = null;
	ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();

	/**
	 * Shared across calls, and getView reassigns it for each row before using it.
	 */
	ViewHolder holder = null;

	public FriendsList(Context context, ArrayList<FriendsInfo> list,
			ActiveList mActiveList) {
		this.context = context;
		this.mActiveList = mActiveList;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return list.get(position).getType();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		// rowType picks a layout only when a view is inflated; a recycled convertView already fits
		// the type because the list recycles views per getItemViewType.
		final int rowType = list.get(position).type;

		if (convertView == null) {
			holder = new ViewHolder();
			switch (rowType) {
			case Separater_Type:
				convertView = View.inflate(context, R.layout.activelistheader,
						null);
				holder.headerName = (TextView) convertView
						.findViewById(R.id.list_separator);
				break;
			case List_Type:
				convertView = View.inflate(context, R.layout.rowlist, null);
				holder.avatar = (CircleImageView) convertView
						.findViewById(R.id.avatarimage);
				holder.headerName = (TextView) convertView
						.findViewById(R.id.name);
				holder.selectMark = (ImageView) convertView
						.findViewById(R.id.select_img);

				break;
			default:
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Separator rows bind only the header text; their holder's avatar and mark stay null.
		if (list.get(position).type == Separater_Type)
			holder.headerName.setText(list.get(position).name);
		else {
			holder.headerName.setText(list.get(position).name);
			String facbookUrl = "https://graph.facebook.com/"
					+ list.get(position).getId() + "/picture?type=normal";
			Log.d("getavatarId()", list.get(position).getAvatarId() + "");
			Log.d("getIsAvatarAvail()", list.get(position).isAvatarAvail + "");

			// An avatar id other than "999", while online, loads the address stored in preferences
			// under "avatarId" plus the id, so id 7 reads the key "avatarId7". Otherwise an id
			// starting with "tg" gets the bundled drawable, and any other id loads the picture URL
			// built above.
			if (!list.get(position).getAvatarId().equalsIgnoreCase("999")
					&& Common.isOnline(context)) {
				Picasso.with(context)
						.load("http://avatars.example/"
								+ Common.loadPref(context, "avatarId"
										+ list.get(position).getAvatarId(), null))
						.placeholder(R.drawable.placeholder_loading)
						.into(holder.avatar);
			} else {

				if (list.get(position).getId().startsWith("tg")) {
					Picasso.with(context).load(R.drawable.nonavatar)
							.placeholder(R.drawable.placeholder_loading)
							.into(holder.avatar);
				} else {
					Picasso.with(context).load(facbookUrl)
							.placeholder(R.drawable.placeholder_loading)
							.into(holder.avatar);
				}
			}

			// Visibility is set on every bind because a recycled view keeps whatever the previous
			// row left.
			if (mActiveList.isItemInCheckedList(position)) {

				holder.selectMark.setVisibility(View.VISIBLE);

			} else {
				holder.selectMark.setVisibility(View.GONE);
			}
		}

		// A new listener is attached on each bind so that it captures this row's position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (list.get(position).type != Separater_Type) {
					ImageView selectMark = (ImageView) v.findViewById(R.id.select_img);
					Log.d("", "onClick:: " + selectMark);
					Log.d("", "onClick::position  " + position);
					Log.d("", "onClick::holder  " + holder);
					// ActiveList is told first, then the mark is flipped from its current
					// visibility, so the row updates without a rebind.
					mActiveList.onListSelection(position);

					if (selectMark.getVisibility() == View.VISIBLE) {
						selectMark.setVisibility(View.GONE);
					} else
						selectMark.setVisibility(View.VISIBLE);
				}
			}
		});

		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {

		// Returning false makes the list ask isEnabled for each row, and every row is enabled,
		// separators included; separator clicks are ignored inside the listener instead.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {

		return true;
	}

	private class ViewHolder {
		CircleImageView avatar;
		TextView headerName;
		ImageView selectMark;
	}

}
