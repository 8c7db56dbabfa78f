/*
 * Host stand-in for Android's internal com.android.internal.util.Predicate, which Fresco 1.0 calls and
 * the android-all 15 jar this project compiles and runs against no longer has.
 */
package com.android.internal.util;

public interface Predicate<T> {
	boolean apply(T t);
}
