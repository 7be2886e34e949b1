/*
 * Carries a billing response code and a readable message; only code 0 counts as success.
 */
package com.belvilio.sdk.thirdparty.google.result;

public class IabResult {
	int responseCode;
	String message;

	/**
	 * A blank message is replaced by BillingHelper's text for the code. Otherwise that text is
	 * appended, as in "msg (response: text)".
	 */
	public IabResult(int responseCode, String message) {
		this.responseCode = responseCode;
		if (message == null || message.trim().length() == 0) {
			this.message = BillingHelper.responseToString(responseCode);
		} else {
			this.message = message + " (response: " + BillingHelper.responseToString(responseCode) + ")";
		}
	}
	
	public int getResponseCode() {
		return responseCode;
	}
	
	public String getMessage() {
		return message;
	}
	
	public boolean isSuccess() { 
		return responseCode == 0;
	}

	public boolean isFailure() { 
		return !isSuccess(); 
	}

	@Override
	public String toString() {
		return "IabResult: " + getMessage();
	}
}
