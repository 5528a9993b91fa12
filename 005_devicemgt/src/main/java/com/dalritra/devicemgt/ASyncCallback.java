/*
 * Typed result on success, the failure otherwise, for an asynchronous call.
 */
package com.dalritra.devicemgt;

/**
 * Receives the result of an asynchronous operation.
 */
public interface ASyncCallback<T> {

	void onSuccess(T result);

	void onError(Throwable t);
}
