/*
 * Plain bean for the guesser's name, nick name, avatar id and facebookId, the game status, and the
 * latest answer, its ids and serial number, the challenger's reply, the clue and the time, all
 * stored as strings. Each field is private and reached only through its getter and setter pair,
 * with no checks or conversions. Every value stays null until set, and any setter accepts null or
 * any text.
 */
package com.zensatro.models;

public class ChallengerInfo {

	/**
	 * Kept separate from latestAnswerIdOfGuesserString; setting one never changes the other.
	 */
	private String latestAnswerIdOfGuesser;
	private String latestAnswerIdOfGuesserString;
	private String clue;
	private String latestAnswerSerialNo;
	/**
	 * Name and nick name are independent; nothing here falls back from one to the other.
	 */
	private String guesserName, guesserNickName;
	/**
	 * gameStatus is free text; no set of allowed values is enforced here.
	 */
	private String avatarId, facebookId, gameStatus;
	/**
	 * The time is a string too, so any parsing or comparison happens in the code that reads it.
	 */
	private String latestAnswerOfGuesser, latestChallengerReply, latestTimeOfGuesser;

	public String getLatestAnswerIdOfGuesserString() {
		return latestAnswerIdOfGuesserString;
	}

	public void setLatestAnswerIdOfGuesserString(String latestAnswerIdOfGuesserString) {
		this.latestAnswerIdOfGuesserString = latestAnswerIdOfGuesserString;
	}

	public String getClue() {
		return clue;
	}

	public void setClue(String clue) {
		this.clue = clue;
	}

	public String getLatestAnswerIdOfGuesser()
	{
		return latestAnswerIdOfGuesser;
	}

	public void setLatestAnswerIdOfGuesser(String latestAnswerIdOfGuesser)
	{
		this.latestAnswerIdOfGuesser = latestAnswerIdOfGuesser;
	}

	public String getLatestAnswerSerialNo()
	{
		return latestAnswerSerialNo;
	}

	public void setLatestAnswerSerialNo(String latestAnswerSerialNo)
	{
		this.latestAnswerSerialNo = latestAnswerSerialNo;
	}

	public String getGuesserName()
	{
		return guesserName;
	}

	public void setGuesserName(String guesserName)
	{
		this.guesserName = guesserName;
	}

	public String getGuesserNickName() {
		return guesserNickName;
	}

	public void setGuesserNickName(String guesserNickName) {
		this.guesserNickName = guesserNickName;
	}

	public String getAvatarId() {
		return avatarId;
	}

	public void setAvatarId(String avatarId) {
		this.avatarId = avatarId;
	}

	public String getFacebookId()
	{
		return facebookId;
	}

	public void setFacebookId(String facebookId)
	{
		this.facebookId = facebookId;
	}

	public String getLatestAnswerOfGuesser()
	{
		return latestAnswerOfGuesser;
	}

	public void setLatestAnswerOfGuesser(String latestAnswerOfGuesser)
	{
		this.latestAnswerOfGuesser = latestAnswerOfGuesser;
	}

	public String getLatestChallengerReply()
	{
		return latestChallengerReply;
	}

	public void setLatestChallengerReply(String latestChallengerReply)
	{
		this.latestChallengerReply = latestChallengerReply;
	}

	public String getLatestTimeOfGuesser()
	{
		return latestTimeOfGuesser;
	}

	public void setLatestTimeOfGuesser(String latestTimeOfGuesser)
	{
		this.latestTimeOfGuesser = latestTimeOfGuesser;
	}

	public String getGameStatus() {
		return gameStatus;
	}

	public void setGameStatus(String gameStatus) {
		this.gameStatus = gameStatus;
	}





}
