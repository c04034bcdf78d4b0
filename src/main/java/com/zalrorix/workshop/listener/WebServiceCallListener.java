package com.zalrorix.workshop.listener;

public interface WebServiceCallListener {

	public void onServiceCallSuccess(boolean shouldConvert);
	/**
	 * A timeout passes back the web service URL and the method name of the call.
	 */
	public void onServiceCallTimeOut(String url_ToConnect, String methodName);
	public void onServiceCallFailure();

}
