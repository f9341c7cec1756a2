/*
 * Carries game data as a serializable bean: every field is private and is set and read only
 * through getter and setter pairs, none of which checks or converts its value. Strings start as
 * null, the booleans as false and type as 0 until something sets them. The guesser list holds
 * instances of the nested StatusModel, whose three public fields are read and written directly.
 * Two accessor pairs don't match their field names: setHeaderName and getHeaderName work on
 * subHeaderName, and the question text pair is spelled getquestionOrLatestAns and
 * setquestionOrLatestAns.
 */
package com.zensatro.models;

import java.io.Serializable;
import java.util.ArrayList;

public class YourTurn implements Serializable {

	private String category;
	private String score;
	private String challengeWord;
	private String gameId;
	private String timeStamp;
	private String timestampOrGameDateTime;
	private String status;
	private String questionOrLatestAns;
	private String facebookId;
	private String avatarId;
	private String challengerName;
	private String message;
	private String winnerName;
	private String challengerFacebookId;
	private String challengerAvatarId;
	private String currentStep;

	private ArrayList<StatusModel> guesserInfo;
	/**
	 * Boolean accessors drop the field's own "is" prefix: isCurrentStepAvailable() and
	 * setCurrentStepAvailable, isQuestion() and setIsQuestion, isYourTurn() and setYourTurn, while
	 * ishistory becomes isIshistory and setIshistory.
	 */
	private boolean isCurrentStepAvailable;
	private boolean isQuestion;
	private boolean isYourTurn;
	private boolean ishistory;
	private int type;
	private String subHeaderName;

	public String getChallengerFacebookId() {
		return challengerFacebookId;
	}

	public void setChallengerFacebookId(String challengerFacebookId) {
		this.challengerFacebookId = challengerFacebookId;
	}

	public String getChallengerAvatarId() {
		return challengerAvatarId;
	}

	public void setChallengerAvatarId(String challengerAvatarId) {
		this.challengerAvatarId = challengerAvatarId;
	}

	/**
	 * Returns the stored list itself rather than a copy, so changes made through the result show
	 * up in this object. Each call also prints the list to standard output.
	 */
	public ArrayList<StatusModel> getGuesserInfo() {
		System.out.println("guesserInfo" + guesserInfo);
		return guesserInfo;
	}

	public void setGuesserInfo(ArrayList<StatusModel> guesserInfo) {
		this.guesserInfo = guesserInfo;
	}

	public String getWinnerName() {
		return winnerName;
	}

	public void setWinnerName(String winnerName) {
		this.winnerName = winnerName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getChallengerName() {
		return challengerName;
	}

	public void setChallengerName(String challengerName) {
		this.challengerName = challengerName;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getChallengeWord() {
		return challengeWord;
	}

	public void setChallengeWord(String challengeWord) {
		this.challengeWord = challengeWord;
	}

	public boolean isIshistory() {
		return ishistory;
	}

	public void setIshistory(boolean ishistory) {
		this.ishistory = ishistory;
	}

	public boolean isYourTurn() {
		return isYourTurn;
	}

	public void setYourTurn(boolean isYourTurn) {
		this.isYourTurn = isYourTurn;
	}

	public boolean isCurrentStepAvailable() {
		return isCurrentStepAvailable;
	}

	public void setCurrentStepAvailable(boolean isCurrentStepAvailable) {
		this.isCurrentStepAvailable = isCurrentStepAvailable;
	}

	public boolean isQuestion() {
		return isQuestion;
	}

	public void setIsQuestion(boolean isQuestion) {
		this.isQuestion = isQuestion;
	}

	public String getCurrentStep() {
		return currentStep;
	}

	public void setCurrentStep(String currentStep) {
		this.currentStep = currentStep;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getTimestampOrGameDateTime() {
		return timestampOrGameDateTime;
	}

	public void setTimestampOrGameDateTime(String timestampOrGameDateTime) {
		this.timestampOrGameDateTime = timestampOrGameDateTime;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public String getAvatarId() {
		return avatarId;
	}

	public void setAvatarId(String avatarId) {
		this.avatarId = avatarId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getquestionOrLatestAns() {
		return questionOrLatestAns;
	}

	public void setquestionOrLatestAns(String questionOrLatestAns) {
		this.questionOrLatestAns = questionOrLatestAns;
	}

	/**
	 * Stays 0 if it is never set.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}

	/**
	 * Writes subHeaderName; the class has no separate header field.
	 */
	public void setHeaderName(String headerName) {
		this.subHeaderName = headerName;
	}

	public String getHeaderName() {
		return this.subHeaderName;
	}

	/**
	 * An inner, non-static class, so an instance can only be made from an existing YourTurn, as in
	 * turn.new StatusModel(), and it keeps a hidden reference to that YourTurn. Serializing a
	 * StatusModel therefore also serializes its enclosing YourTurn, including that object's fields
	 * and guesser list.
	 */
	public class StatusModel implements Serializable {

		public String avatarId;
		public String facebookId;
		public String message;
	}

}
