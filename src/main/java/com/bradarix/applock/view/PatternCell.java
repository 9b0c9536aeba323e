/*
 * Grid dot as a screen point plus its 1-to-9 number, used to build the pattern string.
 */
package com.bradarix.applock.view;

import android.graphics.Point;

public class PatternCell extends Point {

	/**
	 * 矩阵中点位的序号
	 */
	public int index;
	
	public PatternCell(int x,int y) {
		super(x,y);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
