package com.eldanex.commerce.sdk.bean;

/**
 * Event: go from screen curPos to screen nextPos; nextPos 20000 closes the open room.
 */
public class FinishBean {
	public int curPos;
	public int nextPos;

	public FinishBean(int curPos, int nextPos) {
		this.curPos = curPos;
		this.nextPos = nextPos;
	}
}
