/*
 * Callback through which an adapter passes a clicked item of type T to its owner.
 */
package com.eldanex.commerce.adapter;

public interface AdapterClick<T> {
	public void onAdpaterClick(T bean);
}
