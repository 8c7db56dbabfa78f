package com.eldanex.lib.gif;

/**
 * Something that draws one frame each time AnimationThread ticks.
 */
public interface Animatable {
	void animate();
}
