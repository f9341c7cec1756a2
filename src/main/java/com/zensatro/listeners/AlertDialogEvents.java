/*
 * Callback reporting which dialog button was pressed, as an int id.
 */
package com.zensatro.listeners;

public interface AlertDialogEvents {
	public void onAlertEvent(int buttonId);
}
