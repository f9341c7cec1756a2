/*
 * Callbacks for answer and clue taps, each passing the tapped TextView and its position.
 */
package com.zensatro.listeners;

import android.widget.TextView;

public interface ChallengerAnswer {
	
	public void onAnswerButtonClick(TextView view, int position);
	public void onClueButtonClick(TextView view, int position);

}
