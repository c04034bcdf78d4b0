/*
 * Signals whether reading configuration succeeded or failed, without any data.
 */
package com.zalrorix.workshop.listener;

public interface ReadConfigurationListener {

	public void onReadConfigurationSuccess();
	public void onReadConfigurationFailure();

}
