/*
 * Plain holder for a category's id, name and image, all strings.
 */
package com.zensatro.models;

public class Category{
	public String id;
	public String name;
	public String image;
}
