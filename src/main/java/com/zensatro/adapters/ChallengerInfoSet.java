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
import com.zensatro.listeners.ChallengerAnswer;
import com.zensatro.models.ChallengerInfo;
import com.zensatro.util.CircleImageView;
import com.zensatro.util.Common;
import com.zensatro.util.Constants;

import java.util.ArrayList;

/**
 * Shows one row per guesser of the challenger's game: the guesser, the latest question and its
 * time, the challenger's reply and the clue the guesser asked for. The answer and clue texts act
 * as buttons only while they wait for the challenger.
 */
public class ChallengerInfoSet extends BaseAdapter {

	Context context;
	ArrayList<ChallengerInfo> list;
	ChallengerAnswer listener;

	public ChallengerInfoSet(Context context, ArrayList<ChallengerInfo> list,
			ChallengerAnswer listener) {
		this.context = context;
		this.list = list;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ChallengerInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.challenger_item, null);
			holder.avatar = (CircleImageView) convertView
					.findViewById(R.id.guesser_image);
			holder.name = (TextView) convertView
					.findViewById(R.id.guesser_name);
			holder.question = (TextView) convertView
					.findViewById(R.id.question);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.answer = (TextView) convertView.findViewById(R.id.answer);
			holder.clue = (TextView) convertView.findViewById(R.id.clue);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChallengerInfo info = list.get(position);

		holder.name.setText(info.getGuesserName());
		holder.question.setText(info.getLatestAnswerOfGuesser());
		holder.time.setText(info.getLatestTimeOfGuesser());

		// The same order as the other lists: a stored avatar while online, else the bundled image
		// for "tg" ids, else the Graph picture.
		if (!info.getAvatarId().equalsIgnoreCase("999")
				&& Common.isOnline(context)) {
			Picasso.with(context)
					.load("http://avatars.example/"
							+ Common.loadPref(context,
									"avatarId" + info.getAvatarId(), null))
					.placeholder(R.drawable.placeholder_loading)
					.into(holder.avatar);
		} else if (info.getFacebookId().startsWith("tg")) {
			Picasso.with(context).load(R.drawable.nonavatar)
					.placeholder(R.drawable.placeholder_loading)
					.into(holder.avatar);
		} else {
			Picasso.with(context)
					.load("https://graph.facebook.com/" + info.getFacebookId()
							+ "/picture?type=normal")
					.placeholder(R.drawable.placeholder_loading)
					.into(holder.avatar);
		}

		// Both branches set the listener and clickable state, since a recycled row keeps the
		// previous row's. A row text that is not clickable leaves the tap to the list's row.
		if (info.getLatestChallengerReply().equalsIgnoreCase(
				Constants.notYetReplied)) {
			holder.answer.setText("Answer");
			holder.answer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onAnswerButtonClick((TextView) v, position);
				}
			});
		} else {
			holder.answer.setText(info.getLatestChallengerReply());
			holder.answer.setOnClickListener(null);
			holder.answer.setClickable(false);
		}

		// The clue shows only while the guesser's clue waits for the challenger's answer;
		// ChallengerActivity hides it once the answer is sent.
		if (info.getClue().equalsIgnoreCase(Constants.awaitingResponse)) {
			holder.clue.setText("Clue");
			holder.clue.setVisibility(View.VISIBLE);
			holder.clue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClueButtonClick((TextView) v, position);
				}
			});
		} else {
			holder.clue.setVisibility(View.GONE);
			holder.clue.setOnClickListener(null);
		}

		return convertView;
	}

	static class ViewHolder {
		CircleImageView avatar;
		TextView name;
		TextView question;
		TextView time;
		TextView answer;
		TextView clue;
	}

}
