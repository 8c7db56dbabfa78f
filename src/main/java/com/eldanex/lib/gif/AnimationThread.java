package com.eldanex.lib.gif;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One background thread that drives every registered Animatable: each tick (about 60 per second)
 * it calls animate() on each of them. The thread starts with the first animatable and ends when
 * none is left.
 */
public class AnimationThread implements Runnable {
	private static final long FRAME_MILLIS = 16;
	private static AnimationThread instance;

	private final CopyOnWriteArrayList<Animatable> animatables = new CopyOnWriteArrayList<Animatable>();
	private Thread thread;

	public static synchronized AnimationThread getInstance() {
		if (instance == null) {
			instance = new AnimationThread();
		}
		return instance;
	}

	public synchronized void addAnimatable(Animatable animatable) {
		animatables.addIfAbsent(animatable);
		if (thread == null) {
			thread = new Thread(this, "AnimationThread");
			thread.setDaemon(true);
			thread.start();
		}
	}

	public void removeAnimatable(Animatable animatable) {
		animatables.remove(animatable);
	}

	@Override
	public void run() {
		while (true) {
			synchronized (this) {
				if (animatables.isEmpty()) {
					thread = null;
					return;
				}
			}
			for (Animatable animatable : animatables) {
				animatable.animate();
			}
			try {
				Thread.sleep(FRAME_MILLIS);
			} catch (InterruptedException e) {
				synchronized (this) {
					thread = null;
				}
				return;
			}
		}
	}
}
