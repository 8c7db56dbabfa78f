/*
 * Stand-in for the SlidingMenu library's toggle listener (the name the callers use): told when
 * toggle() has opened or closed the menu.
 */
package com.jeremyfeinstein.slidingmenu.lib;

public interface p {
	void d();
}
