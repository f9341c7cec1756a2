/*
 * Gson model for the hint response: errorCode plus most-recent and most-popular question lists.
 * The lists start empty, so a body missing either key leaves an empty list rather than null. The
 * plain new Gson() in TrendingQuestions ignores the @Expose marks.
 */
package com.zensatro.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class CategoryHint {
	@Expose
	public String errorCode;
	@Expose
	public ArrayList<String> mostRecent = new ArrayList<String>();			
	@Expose
	public ArrayList<String> mostpopular = new ArrayList<String>();
	
	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public List<String> getMostRecent() {
		return mostRecent;
	}

	public void setMostRecent(ArrayList<String> arrList) {
		this.mostRecent = arrList;
	}

	public List<String> getMostpopular() {
		return mostpopular;
	}

	public void setMostpopular(ArrayList<String> arrList) {
		this.mostpopular = arrList;
	}
	
}
