/*
 * Wraps a list of replies, each pairing a time with the guesser's and challenger's answers.
 */
package com.zensatro.models;

import java.util.ArrayList;

public class GuesserRepliesModel {
	
	public ArrayList<Result> result;
	
	/**
	 * Result is an inner, non-static class, so new instances need an enclosing
	 * GuesserRepliesModel.
	 */
	public class Result{

		public String time;
		public String guesserAnswer;
		public String challengerAnswer;
		
		public Result(String time, String guesserAnswer, String challengerAnswer){
			this.time = time;
			this.guesserAnswer = guesserAnswer;
			this.challengerAnswer = challengerAnswer;
		}
		
	}

}
