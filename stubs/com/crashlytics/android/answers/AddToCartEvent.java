/*
 * Stand-in for Answers' AddToCartEvent.
 */
package com.crashlytics.android.answers;

public class AddToCartEvent {
	@Override
	public String toString() {
		return "addToCart";
	}
}
