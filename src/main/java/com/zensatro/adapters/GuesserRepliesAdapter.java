/*
 * Lists guesser replies in reverse order of the result list and numbers the rows so that the
 * newest reply carries the highest number. Each row shows the time, the guesser's answer and, once
 * given, the challenger's answer.
 */
package com.zensatro.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zensatro.gwfapp.R;
import com.zensatro.models.GuesserRepliesModel;

import java.util.ArrayList;

public class GuesserRepliesAdapter extends BaseAdapter {

	private ArrayList<GuesserRepliesModel.Result> result = new ArrayList<GuesserRepliesModel.Result>();
	private Context context;
	
	

	public GuesserRepliesAdapter(Context context, ArrayList<GuesserRepliesModel.Result> result) {
		super();
		this.result = result;
		this.context = context;
		
	}

	@Override
	public int getCount() {
		return result.size();
	}

	@Override
	public GuesserRepliesModel.Result getItem(int position) {
		// the row at position shows this reply: newest first, as in getView
		return result.get(result.size() - 1 - position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the display position, not the index into result.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();
			
			convertView = View.inflate(context, R.layout.guesserrepliesitem,
					null);

			holder.questionNum = (TextView) convertView
					.findViewById(R.id.questionnum);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.guesserAnswer = (TextView) convertView
					.findViewById(R.id.guesseranswer);
			holder.challengerAnswer = (TextView) convertView
					.findViewById(R.id.answer);
			convertView.setTag(holder);
		}
		
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// Items are shown newest first
		holder.time.setText(result.get(result.size() - 1 - position).time);
		holder.guesserAnswer.setText(result.get(result.size() - 1 - position).guesserAnswer);
		// A challenger answer of "Not yet replied", in any case, hides the field. Any other value
		// is shown, and visibility is reset to VISIBLE because a recycled row may have been
		// hidden.
		if(result.get(result.size() - 1 - position).challengerAnswer.equalsIgnoreCase("Not yet replied")){
			holder.challengerAnswer.setVisibility(View.GONE);
		}
		else{
			holder.challengerAnswer.setText(result.get(result.size() - 1 - position).challengerAnswer);
			holder.challengerAnswer.setVisibility(View.VISIBLE);
		}
		// Numbers count down from the list size: with 5 replies, position 0 shows 5 and position 4
		// shows 1. Appending "" makes the number a string rather than a resource id.
		holder.questionNum.setText(result.size() - position + "");
			
			
		

		return convertView;
	}

	static class ViewHolder {
		TextView questionNum;
		TextView time;
		TextView guesserAnswer;
		TextView challengerAnswer;

	}

}
