/*
 * Feeds a game list that mixes four row kinds, chosen by YourTurn.getType: a new-game row, a
 * random-game row, section headers and game entries. The three header-style kinds bind only
 * headerName. Game entries fill a category, a timestamp, a step counter and an avatar, and get a
 * background chosen from their history and question flags. Every row's click goes to
 * GameListItemSelection with its position, and the listener decides what each kind means.
 */
package com.zensatro.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.Picasso;
import com.zensatro.gwfapp.MyApplication;
import com.zensatro.gwfapp.R;
import com.zensatro.listeners.GameListItemSelection;
import com.zensatro.models.YourTurn;
import com.zensatro.util.CircleImageView;
import com.zensatro.util.Common;

import java.util.ArrayList;

public class GameListSeparator extends BaseAdapter {

	/**
	 * These must equal what YourTurn.getType returns and stay below getViewTypeCount, which is 4,
	 * for the list's view recycling to work.
	 */
	private final int NEWGAME_TYPE = 0;
	private final int RANDOMGAME_TYPE = 1;
	private final int SEPARATOR_TYPE = 2;
	private final int LISTITEM_TURN = 3;
	private Context mContext;
	private GameListItemSelection listListener = null;

	private ArrayList<YourTurn> mList = null;
	private int mLastPosition;

	private ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();

	public GameListSeparator(Context context, ArrayList<YourTurn> data,
			GameListItemSelection listListener) {
		this.mContext = context;
		this.mList = data;
		this.listListener = listListener;

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		return mList.get(position).getType();
	}

	@Override
	public YourTurn getItem(int position) {

		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A local holder for each call, so each bind works only on this row's own views.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			System.out.println("convertview");
			switch (mList.get(position).getType()) {

			case NEWGAME_TYPE:
				convertView = ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.newgame_row, parent, false);
				holder.headerName = (TextView) convertView
						.findViewById(R.id.startgame_txt);
				break;

			case RANDOMGAME_TYPE:
				convertView = ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.randomgame_row, parent, false);
				holder.headerName = (TextView) convertView
						.findViewById(R.id.randomegame_txt);
				break;

			case SEPARATOR_TYPE:
				convertView = ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.subheader, parent, false);
				holder.headerName = (TextView) convertView
						.findViewById(R.id.headerName_txt);

				break;
			case LISTITEM_TURN:
				convertView = ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.statusscreen_item, parent, false);

				holder.category = (TextView) convertView
						.findViewById(R.id.category);
				holder.avatar = (CircleImageView) convertView
						.findViewById(R.id.avatarimage);
				holder.questionOrLatestans = (TextView) convertView
						.findViewById(R.id.questionorlatestans);
				holder.timeStamp = (TextView) convertView
						.findViewById(R.id.timestamp);
				holder.stepsCount = (Button) convertView
						.findViewById(R.id.stepscount);
				holder.rootView = (RelativeLayout) convertView
						.findViewById(R.id.item_root_view);

				break;
			default:
				break;
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rebuilt on every bind so the listener reports the current position even after the view
		// is recycled.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listListener.onListItemSelection(position);
			}
		});

		// headerName is set only for the three header-style layouts, so null here marks a
		// game-entry row, whose other fields were found at inflation.
		if (holder.headerName != null) {
			holder.headerName.setText(mList.get(position).getHeaderName());
		} else {

			holder.category.setText(mList.get(position).getCategory());
			holder.timeStamp.setText(mList.get(position)
					.getTimestampOrGameDateTime());

			holder.category.setText(mList.get(position).getCategory());
			// The step counter is hidden for questions, for entries without a current step, for
			// history entries and for a current step of "0". The text's left margin then drops to
			// 0 so it sits flush.
			if (mList.get(position).isQuestion()
					|| !mList.get(position).isCurrentStepAvailable()
					|| mList.get(position).isIshistory()
					|| mList.get(position).getCurrentStep()
					.equalsIgnoreCase("0")
					) {
				holder.stepsCount.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 0);
				holder.questionOrLatestans.setLayoutParams(params);

			} else {
				// The counter is shown and the 5-pixel left margin restored only when coming back
				// from GONE, so a counter that is already visible keeps its layout params.
				if (holder.stepsCount.getVisibility() == View.GONE) {
					holder.stepsCount.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(5, 0, 0, 0);
					holder.questionOrLatestans.setLayoutParams(params);

				}

				// A current step of "3", for example, shows 3 on the button.
				holder.stepsCount
						.setText(mList.get(position).getCurrentStep());
			}

			// A non-"999" avatar id, while online, loads the address stored in preferences under
			// "avatarId" plus the id. Otherwise a getFacebookId starting with "tg" gets the
			// bundled drawable, and any other gets the graph picture for that id.
			if (!mList.get(position).getAvatarId().equalsIgnoreCase("999")
					&& Common.isOnline(mContext)) {
				Picasso.with(mContext)
						.load("http://avatars.example/"
								+ Common.loadPref(mContext, "avatarId"
										+ mList.get(position).getAvatarId(), null))
						.placeholder(R.drawable.placeholder_loading)
						.into(holder.avatar);
			} else {
				if (mList.get(position).getFacebookId().startsWith("tg")) {

					Picasso.with(mContext).load(R.drawable.nonavatar)
							.placeholder(R.drawable.placeholder_loading)
							.into(holder.avatar);

				} else {
					Picasso.with(mContext)
							.load("https://graph.facebook.com/"
									+ mList.get(position).getFacebookId()
									+ "/picture?type=normal")
							.placeholder(R.drawable.placeholder_loading)
							.into(holder.avatar);
				}
			}

			// History entries show their status; live games show the question or the latest
			// answer.
			if (mList.get(position).isIshistory()) {
				holder.questionOrLatestans.setText(mList.get(position)
						.getStatus());
			} else {
				holder.questionOrLatestans.setText(mList.get(position)
						.getquestionOrLatestAns());
			}
			setBackground(position, holder);

		}
		mLastPosition = position;

		return convertView;
	}

	/**
	 * A history entry with null or empty guesser info, or a live entry that is not a question,
	 * gets the plain item drawable. Any other entry, such as a live question or a history entry
	 * with guessers, gets the alternate background.
	 */
	@SuppressLint("NewApi")
	private void setBackground(int position, ViewHolder holder) {
		Drawable d;
		if ((mList.get(position).isIshistory() && (mList.get(position)
				.getGuesserInfo() == null || mList.get(position)
				.getGuesserInfo().size() == 0))
				|| (!mList.get(position).isIshistory() && !mList
						.get(position).isQuestion())) {
			d = mContext.getResources().getDrawable(
					R.drawable.dashboardchallengeritem);
		} else
			d = mContext.getResources().getDrawable(
					R.drawable.dashboradchallengeritembackground);

		// API 16 and later use setBackground; older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16)
			holder.rootView.setBackground(d);
		else
			holder.rootView.setBackgroundDrawable(d);

	}

	/**
	 * One holder type serves all four layouts; fields the inflated layout lacks stay null, and the
	 * headerName test depends on this.
	 */
	private class ViewHolder {

		TextView headerName;
		TextView category;
		CircleImageView avatar;
		TextView questionOrLatestans;
		TextView timeStamp;
		Button stepsCount;
		RelativeLayout rootView;

	}

}
