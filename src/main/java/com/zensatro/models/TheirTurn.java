/*
 * Plain bean for one game entry: category, game id, elapsed-time text, facebookId, avatar id,
 * status, current step and latest answer. Each is a private string reached only through its getter
 * and setter. Nothing is checked or converted, so values stay null until set.
 */
package com.zensatro.models;

public class TheirTurn {

	private String category;
	private String gameId;
	/**
	 * Holds whatever text was set; no date arithmetic happens in this class.
	 */
	private String timeofGameStartedTillToday;
	private String facebookId,avatarId;
	private String status;
	/**
	 * currentStep is text, so any numeric step logic must parse it where it is read.
	 */
	private String currentStep;
	private String latestAnswer;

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

	public String getTimeofGameStartedTillToday() {
		return timeofGameStartedTillToday;
	}

	public void setTimeofGameStartedTillToday(String timeofGameStartedTillToday) {
		this.timeofGameStartedTillToday = timeofGameStartedTillToday;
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

	public String getLatestAnswer() {
		return latestAnswer;
	}

	public void setLatestAnswer(String latestAnswer) {
		this.latestAnswer = latestAnswer;
	}



}
