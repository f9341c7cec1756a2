// Stand-in for the Facebook Android SDK 3.x (sign-in service): a user as the Graph requests return
// it.
package com.facebook.model;

public class GraphUser {

	private final String id;
	private final String name;
	private final String firstName;
	private final String lastName;

	public GraphUser(String id, String name, String firstName, String lastName) {
		this.id = id;
		this.name = name;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
}
