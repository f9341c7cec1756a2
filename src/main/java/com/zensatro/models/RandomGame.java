/*
 * Holds a random game's category id, question and facebookId, all set by the constructor.
 */
package com.zensatro.models;

public class RandomGame {
	
	public String categoryId;
	public String question;
	public String facebookId;
	
	public RandomGame(String categoryId, String question, String facebookId){
		this.categoryId = categoryId;
		this.question = question;
		this.facebookId = facebookId;
	}

}
