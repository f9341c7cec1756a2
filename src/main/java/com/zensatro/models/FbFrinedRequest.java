/*
 * Holds one challenger id and a list of Guesser ids.
 */
package com.zensatro.models;

import java.util.List;

public class FbFrinedRequest {
	public String challenger;
	public List<Guesser> guesser;	
	public class Guesser{
		public String id;
	}
}
