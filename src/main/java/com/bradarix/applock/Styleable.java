package com.bradarix.applock;

/**
 * Attribute arrays for obtainStyledAttributes. PatternView (res/values/attrs.xml) lists
 * normalColor at index 0 and selectedColor at index 1.
 */
public class Styleable {

	public static final int[] PatternView = R.styleable.PatternView;
}
