/*
 * Stand-in for the SlidingMenu library's closed listener (the name the callers use): told when the
 * menu has closed.
 */
package com.jeremyfeinstein.slidingmenu.lib;

public interface m {
	void d();
}
