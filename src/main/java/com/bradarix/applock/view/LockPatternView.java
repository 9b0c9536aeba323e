/*
 * Draws a three-by-three grid of dots, tracks a finger across it and turns the visited dots into a
 * string of cell numbers. Each onDraw rebuilds the cells from the size saved by onMeasure, so hit
 * tests in onTouchEvent use the positions from the last draw. A touch that starts on a dot adds
 * each dot it passes, once only. On release, a path of two or more dots goes to the listener's
 * verifyPattern, and its answer picks the colour of the drawn path. After a check, input is locked
 * for 500 ms, then the path is cleared and the view redrawn.
 */
package com.bradarix.applock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bradarix.applock.R;

import java.util.ArrayList;
import java.util.List;

public class LockPatternView extends View {

	/**
	 * Callbacks follow the touch: onPatternStart on press, onPatternProgress on each move while a
	 * path is active, onPatternComplete on release, then verifyPattern with the number string when
	 * at least two dots were picked.
	 */
	public interface OnPatternChangeListener {
		void onPatternStart();

		void onPatternProgress();

		void onPatternComplete();

		/**
		 * Returns whether the pattern is correct; false makes the finished path draw in the error
		 * colour.
		 */
		boolean verifyPattern(String pattern);
	}

	/**
	 * Rows by columns, filled by drawDots on each draw and empty until the first one, so
	 * detectCell finds nothing before then.
	 */
	private PatternCell[][] cells = new PatternCell[3][3];

	/**
	 * 圆点画笔
	 */
	private Paint fillPaint;

	/**
	 * 线画笔
	 */
	private Paint linePaint;

	/**
	 * Radius of an idle dot; selectRadius is used for picked dots, and judgeRadius is how close a
	 * touch must be to count as hitting a dot.
	 */
	private float normalRadius;

	private float selectRadius;

	/**
	 * 判定半径
	 */
	private float judgeRadius;

	/**
	 * 未完成
	 */
	private boolean touching;

	/**
	 * 完成
	 */
	private boolean patternComplete;

	/**
	 * 是否显示图案
	 */
	private boolean displayPattern = true;

	/**
	 * Last touch position, kept even while input is locked; used for hit tests and for the loose
	 * line to the finger.
	 */
	private float touchX;

	private float touchY;

	/**
	 * 被选中数组
	 */
	private List<PatternCell> selectedCells;

	/**
	 * Next number handed out by drawDots, which counts 1 to 9 and resets to 1 after each grid.
	 */
	private int nextCellIndex = 1;

	/**
	 * 是否追踪
	 */
	private boolean trailToTouch = false;

	private OnPatternChangeListener listener;

	/**
	 * 未选中颜色
	 */
	private int defaultColor = Color.WHITE;

	/**
	 * 选中颜色
	 */
	private int selectedColor = Color.WHITE;

	/**
	 * 错误颜色
	 */
	private int errorColor;

	/**
	 * Runs the delayed unlock posted after each check; its own callback handles no messages.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});

	/**
	 * 是否锁定
	 */
	private boolean inputLocked;
	
	/**
	 * 匹配
	 */
	private boolean matched;
	
	/**
	 * Measured size saved by onMeasure; drawDots splits it into thirds to place the dots.
	 */
	private int viewWidth;
	private int viewHeight;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.PatternView);
		defaultColor = typedArray.getColor(R.styleable.PatternView_normalColor, Color.WHITE);
		selectedColor = typedArray.getColor(R.styleable.PatternView_selectedColor, Color.WHITE);
		typedArray.recycle();

		// 初始化圆点画笔
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setDither(true);
		fillPaint.setColor(defaultColor);
		fillPaint.setStyle(Paint.Style.FILL);

		// 初始化线画笔
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setDither(true);
		linePaint.setStrokeWidth(context.getResources().getDimension(
				R.dimen.pattern_line_w_h));
		linePaint.setColor(selectedColor);
		linePaint.setStyle(Paint.Style.STROKE);

		// 初始化相关数值
		normalRadius = context.getResources().getDimension(
				R.dimen.pattern_normal_radius);
		selectRadius = context.getResources().getDimension(
				R.dimen.pattern_select_radius);
		judgeRadius = context.getResources().getDimension(
				R.dimen.pattern_judge_radius);

		selectedCells = new ArrayList<PatternCell>();

		// 错误颜色
		errorColor = context.getResources()
				.getColor(R.color.password_error_tip);

	}

	/**
	 * 判断是否在指定的点
	 * 
	 * @param a
	 *            该点x轴的值
	 * @param b
	 *            该点y轴的值
	 * @param x
	 *            判断点位x轴的值
	 * @param y
	 *            判断点位y轴的值
	 * @param r
	 *            判定半径大小
	 */
	private boolean isInRange(float a, float b, float x, float y, float r) {
		// Inclusive Euclidean test: a touch 3 across and 4 down from the centre is 5 away, so it
		// hits when r is 5.
		if (Math.sqrt(Math.pow(a - x, 2) + Math.pow(b - y, 2)) <= r) {
			return true;
		}
		return false;
	}

	/**
	 * 检测当前触碰点位圆点是否在点的范围内判断,如果在则返回
	 */
	private PatternCell detectCell() {
		// 遍历矩阵检测
		for (int i = 0; i < cells.length; i++) {
			// Both loops use cells.length because the grid is square; the first dot within
			// judgeRadius, in row order, wins.
			for (int j = 0; j < cells.length; j++) {
				PatternCell cell = cells[i][j];
				if (cell != null
						&& isInRange(touchX, touchY, cell.x, cell.y, judgeRadius)) {
					return cell;
				}
			}
		}
		return null;
	}

	private void drawDots(Canvas canvas) {
		// 绘制圆点
		
		// 决定绘制位置
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells.length; j++) {

				// Centre of column j in whole pixels: with a width of 300, 300/3*j + 300/3/2 gives
				// 50, 150 and 250.
				int cx = viewWidth/ cells.length *j 
						+ viewWidth / cells.length /2;
						
				int cy = viewHeight / cells.length*i 
						+ viewHeight / cells.length /2;
				PatternCell cell = new PatternCell(cx, cy);
				// Numbers run row by row, so row i, column j gets 3*i + j + 1 and the centre dot
				// is 5.
				cell.setIndex(nextCellIndex);
				cells[i][j] = cell;
				// 绘制圆点
				canvas.drawCircle(cx, cy, normalRadius, fillPaint);
				nextCellIndex++;
			}
		}
		// Reset so the next draw numbers the same dots 1 to 9 again.
		nextCellIndex = 1;
	}

	/**
	 * 画线
	 */
	private void drawSegment(Canvas canvas, Point pa, Point pb) {
		if (pa != null && pb != null) {
			canvas.drawLine(pa.x, pa.y, pb.x, pb.y, linePaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Dots are drawn and cells rebuilt before the path, so the path sits on top.
		drawDots(canvas);
		// When hidden, only the idle grid is drawn, though picking and checking still go on.
		if (displayPattern) {

			// 画点
			for (PatternCell cell : selectedCells) {
				// 解锁失败
				if (patternComplete && !matched) {
					// A finished path that failed the check uses the error colour for both dots
					// and lines; any other path uses the selected colour.
					fillPaint.setColor(errorColor);
					linePaint.setColor(errorColor);
				} else {
					fillPaint.setColor(selectedColor);
					linePaint.setColor(selectedColor);
				}
				if (cell != null) {
					canvas.drawCircle(cell.x, cell.y, selectRadius, fillPaint);

				}
				// Restores the idle colour so the next drawDots paints plain dots; linePaint keeps
				// the path colour for the lines below.
				fillPaint.setColor(defaultColor);
			}

			// 画线
			if (selectedCells.size() > 0) {
				// The first segment joins the first dot to itself and has zero length; each later
				// one joins a dot to the one before it.
				Point pa = selectedCells.get(0);

				for (int i = 0; i < selectedCells.size(); i++) {
					Point pb = selectedCells.get(i);
					drawSegment(canvas, pa, pb);
					pa = pb;
				}

				// 处于追踪 且没有完成
				if (trailToTouch & (!patternComplete)) {
					// While the finger is off a dot and the path is not finished, a line runs from
					// the last dot to the finger.
					PatternCell pointer = new PatternCell((int) touchX,
							(int) touchY);
					drawSegment(canvas, pa, pointer);
				}
			}
		}


		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Saved for drawDots; the size chosen by the parent is kept unchanged.
		viewWidth = this.getMeasuredWidth();
		viewHeight = this.getMeasuredHeight();
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		PatternCell detectedCell = null;
		// Stored before the lock check, so the position is current even for ignored events.
		touchX = event.getX();
		touchY = event.getY();
		//锁定
		if (inputLocked) {
			// While a result is shown, events are consumed but change nothing.
			return true;
		}
		

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) {
				listener.onPatternStart();
			}
			// A new press discards the old path and any finished state.
			selectedCells.clear();
			patternComplete = false;
			// A path only starts when the press lands within judgeRadius of a dot.
			detectedCell = detectCell();
			// 点位在合适范围内，判断
			if (detectedCell != null) {
				// 手指点击在圆点范围上
				touching = true;
			}
			break;

		case MotionEvent.ACTION_MOVE:

			// 执行中
			if (touching) {
				if (listener != null) {
					listener.onPatternProgress();
				}
				// Hit tests run only while a path is active, so moves after a press off the dots
				// select nothing.
				detectedCell = detectCell();
			}
			// 点位不在合适范围内，开启追踪
			if (detectedCell == null) {
				// Any move off a dot turns on the line to the finger.
				trailToTouch = true;
			}
			break;

		case MotionEvent.ACTION_UP:
			//完成
			if (listener != null) {
				listener.onPatternComplete();
			}
			patternComplete = true;
			touching = false;
			break;
		}

		// 动作没有完成 开始运行  点位不空 选中点位不在当前数组中
		if (!patternComplete && touching && detectedCell != null
				&& !selectedCells.contains(detectedCell)) {
			// Reached on press as well as on move, so the first dot is added at the press.
			// contains relies on Point equality of x and y, so a dot already in the path is not
			// added twice even though the cells are rebuilt on each draw.
			selectedCells.add(detectedCell);
		}

		if (patternComplete) {
			// 判定
			// 点位少判定
			if (selectedCells.size() == 1) {
				// A single dot is dropped without calling verifyPattern.
				selectedCells.clear();
			} else {
				StringBuffer sb = new StringBuffer();
				if (listener != null) {

					for (PatternCell cell : selectedCells) {
						// Indices 1 to 9 give one digit each, so a path along the top row from
						// left to right becomes "123".
						sb.append(cell.getIndex());
					}
					// Skips the check when nothing was selected, such as a release after a press
					// off the dots.
					if (!TextUtils.isEmpty(sb)) {
						// Stays locked until the delayed task below clears the path 500 ms later.
						inputLocked = true;
						// 验证密码
						String pattern = sb.toString();
						matched = listener.verifyPattern(pattern);
						
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								inputLocked = false;
								selectedCells.clear();
								invalidate();
							}
						}, 500);
					}
				}
			}

		}

		invalidate();

		return true;
	}

	/**
	 * A null listener is ignored, so one set earlier stays in place.
	 */
	public void setOnPatternChangeListener(OnPatternChangeListener listener) {
		if (listener != null) {
			this.listener = listener;
		}
	}

	/**
	 * No redraw is requested here; the change shows at the next draw.
	 */
	public void setPatternDisplay(boolean displayPattern) {
		this.displayPattern = displayPattern;
	}

}
