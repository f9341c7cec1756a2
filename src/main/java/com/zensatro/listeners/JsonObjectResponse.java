/*
 * Callback carrying a request's raw response text and whether it succeeded.
 */
package com.zensatro.listeners;

public interface JsonObjectResponse {
	
	public void response(String response,boolean isSuccess);
}
