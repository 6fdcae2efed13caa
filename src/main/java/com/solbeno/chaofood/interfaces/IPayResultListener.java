/*
 * Callback that receives a payment result as one string.
 */
package com.solbeno.chaofood.interfaces;

public interface IPayResultListener {
	void onPayResultListener(String data);
	
}
