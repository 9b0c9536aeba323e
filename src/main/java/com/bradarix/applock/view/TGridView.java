/*
 * Grid view whose public measuring flag is true from the start of each measure pass until the next
 * layout, so code run during measuring can tell it apart from layout.
 */
package com.bradarix.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class TGridView extends GridView {

	/**
	 * 是否正在测量
	 */
	public boolean measuring = false;

	public TGridView(Context context) {
		super(context);
	}

	public TGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		measuring = false;
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Set before super, so it is already true while the grid measures its children.
		measuring = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
