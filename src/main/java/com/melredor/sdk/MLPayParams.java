/*
 * Holds the game's order id and extension text, which the order request sends as orderId and
 * extension.
 */
package com.melredor.sdk;

public class MLPayParams {
	private String orderID;
	private String extension;

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}
}
