/*
 * Receives an update check result, with version details on success.
 */
package com.zalrorix.workshop.listener;

public interface CheckSoftwareUpdateListener {

	public void onCheckSoftwareUpdateSuccess(boolean hasUpdate, String Version, String Url, String VersionNotes);
	public void onCheckSoftwareUpdateFailure();
}
