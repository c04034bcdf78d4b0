/*
 * Keeps a fixed list of six Android runtime permissions, asks for all of them in one request from
 * an Activity, and checks whether every one is granted. The constructor fills the list, and both
 * askPermissions and areAllRequiredPermissionsGranted read that same list, so it sets both what is
 * requested and what is checked.
 */
package com.zalrorix.workshop;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.ArrayList;

public final class RuntimePermissionHelper {
	/**
	 * Filled once in the constructor and never changed afterwards. Adding an entry here adds it to
	 * the request and to the grant check.
	 */
	private ArrayList<String> requiredPermissions;

	public RuntimePermissionHelper() {
		requiredPermissions = new ArrayList<String>();
		requiredPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION );
		requiredPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION );
		requiredPermissions.add(Manifest.permission.READ_PHONE_STATE );
		requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE );
		requiredPermissions.add(Manifest.permission.CAMERA );
		requiredPermissions.add(Manifest.permission.CALL_PHONE );
	}
	
	final public void askPermissions(Activity caller) {
		try {
			// All permissions go in one request with PERMISSION_REQUEST_CODE, which the caller's
			// onRequestPermissionsResult receives. Any exception here is only logged, so the
			// caller gets no error.
			ActivityCompat.requestPermissions(caller, requiredPermissions.toArray(new String[requiredPermissions.size()]), PdaAppConstant.PERMISSION_REQUEST_CODE);
		} catch (Exception e) {
			PdaApp.logToLogFile("askPermissions() - " + Log.getStackTraceString(e), false);
		}
	}

	/**
	 * Builds and shows a dialog with the message and a single "ok" button that runs okListener
	 * when tapped.
	 */
	private void showMessageOK(Activity caller, String _message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(caller)
				.setMessage(_message)
				.setPositiveButton("ok", okListener)
				.create()
				.show();
	}
	
	/**
	 * Checks each listed permission against PdaApp.context and counts the ones granted.
	 */
	final public boolean areAllRequiredPermissionsGranted() {
		int _granted = 0;
		for (String _each_permission : this.requiredPermissions) {
			int result = ActivityCompat.checkSelfPermission(PdaApp.context, _each_permission);
			if (result == PackageManager.PERMISSION_GRANTED) {
				_granted = _granted + 1;
			}
		}
		// True only when every entry was granted; with all six granted the count is 6, which
		// equals the size. Five granted gives 5 against 6 and returns false.
		if(_granted == this.requiredPermissions.size()) {
			return true;
		} else {
			return false;
		}
	}
}
