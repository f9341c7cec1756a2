/*
 * Holds a list of FbUser entries, each pairing a user name with a user id.
 */
package com.zensatro.models;

import java.util.ArrayList;

public class UserDetails {
	public ArrayList<FbUser> userDetails;
	
	public class FbUser{
		public String userName;
		public String userId;
		
		public FbUser(String userName, String userId){
			this.userName = userName;
			this.userId = userId;
		}
	}

}
