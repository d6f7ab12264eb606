/*
 * Reports an order's outcome: success, failure with a message, or already ordered.
 */
package com.dallario.wifi;

public interface IMemberOrderPackageCallback {
	 void orderedAlready();
     void onSuccess();
     void onFail(String message);
}
