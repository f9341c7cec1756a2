/*
 * Callback reporting the position of a selected list item.
 */
package com.zensatro.listeners;

public interface GameListItemSelection {
	
	public void onListItemSelection(int position);

}
