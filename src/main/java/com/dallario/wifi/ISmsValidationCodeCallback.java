/*
 * Reports the SMS validation code request as success or failure with a message.
 */
package com.dallario.wifi;

public interface ISmsValidationCodeCallback {
	 void onSuccess();
     void onFail(String message);
}
