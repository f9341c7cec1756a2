/*
 * Holds one badge's status, image, name, count and description as strings, all set by the
 * constructor in that order.
 */
package com.zensatro.models;

public class BadgesModel {

	public String badgeStatus;

	public String badgeImage;

	public String badgeName;

	public String badgeCount;

	public String badgeDescription;

	public BadgesModel(String status, String image, String name, String count,
			String description) {
		this.badgeStatus = status;
		badgeImage = image;
		badgeName = name;
		badgeCount = count;
		badgeDescription = description;
	}
}
