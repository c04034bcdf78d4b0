package com.zalrorix.workshop.listener;

public interface WebServiceCallListener {

	public void onServiceCallSuccess(boolean shouldConvert);
	/**
	 * A timeout passes back the method code and parameter value of the call.
	 */
	public void onServiceCallTimeOut(String MethodCode, String paramValue);
	public void onServiceCallFailure();

}
