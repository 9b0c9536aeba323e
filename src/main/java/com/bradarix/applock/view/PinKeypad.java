/*
 * Drives a four-dot PIN keypad laid out in a supplied view: digit keys add to the PIN and light
 * the matching dot, and the delete key removes the last digit and empties its dot. Subclasses
 * receive the full PIN through onPinComplete and may override onInputChanged. The root view must
 * already hold the dot and key views when the keypad is constructed, because they are looked up
 * and wired at once. Unless keepInput is set, a finished PIN is cleared 500 ms after it is handed
 * on.
 */
package com.bradarix.applock.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bradarix.applock.R;

/**
 * 数字密码
 */
public abstract class PinKeypad {

	private View rootView;

	private ImageView[] dots;
	private String pin;
	/**
	 * Applied to all twelve keys, the back and delete keys included, by bindButtons and
	 * setButtonBackground.
	 */
	private int buttonBackground = R.drawable.pin_btn_selector;
	private Context context;
	private Resources resources;
	private boolean enabled = true;
	private boolean keepInput = false;
	/**
	 * Must stay at most 4, the number of dot views, since the dot for each new digit is chosen by
	 * position.
	 */
	private int pinLength = 4;
	/**
	 * Index 0 is the empty dot and index 1 the filled one.
	 */
	private int[] dotDrawables = { R.drawable.ic_dot_n, R.drawable.ic_dot_p };

	/**
	 * Key labels and typed values in the order 1 to 9, then 0; the array given to the first
	 * constructor is used as is and needs at least ten entries.
	 */
	private String digits[] = new String[10];

	public PinKeypad(Context context, View rootView, String digits[]) {
		this.context = context;
		this.rootView = rootView;
		this.digits = digits;
		initState();
		bindButtons();
	}

	public PinKeypad(Context context, View rootView) {
		this.context = context;
		this.rootView = rootView;
		// Fills the ten-slot array from the field initializer, which runs before this body.
		setDigits("1", "2", "3", "4", "5", "6", "7", "8", "9", "0");
		initState();
		bindButtons();
	}

	/**
	 * Copies into the existing ten-slot array, so it takes at most ten values.
	 */
	private void setDigits(String... digits) {
		for (int i = 0; i < digits.length; i++) {
			this.digits[i] = digits[i];
		}
	}

	/**
	 * Must run before bindButtons, which fills the dot slots made here.
	 */
	private void initState() {
		resources = context.getResources();
		dots = new ImageView[4];
		pin = "";

	}

	private void bindButtons() {
		// 数字点
		dots[0] = (ImageView) rootView.findViewById(R.id.dot_0);
		dots[1] = (ImageView) rootView.findViewById(R.id.dot_1);
		dots[2] = (ImageView) rootView.findViewById(R.id.dot_2);
		dots[3] = (ImageView) rootView.findViewById(R.id.dot_3);

		// 初始化按钮
		View buttons[] = new View[12];
		// Key order mirrors the pad: 1 to 9, then back, 0 and delete in the bottom row.
		buttons[0] = rootView.findViewById(R.id.tv_1);
		buttons[1] = rootView.findViewById(R.id.tv_2);
		buttons[2] = rootView.findViewById(R.id.tv_3);
		buttons[3] = rootView.findViewById(R.id.tv_4);

		buttons[4] = rootView.findViewById(R.id.tv_5);
		buttons[5] = rootView.findViewById(R.id.tv_6);
		buttons[6] = rootView.findViewById(R.id.tv_7);
		buttons[7] = rootView.findViewById(R.id.tv_8);

		buttons[8] = rootView.findViewById(R.id.tv_9);
		buttons[9] = rootView.findViewById(R.id.tv_fh);
		buttons[10] = rootView.findViewById(R.id.tv_0);
		buttons[11] = rootView.findViewById(R.id.tv_ht);
		// 设置背景按钮点击
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setBackgroundResource(buttonBackground);
			// One shared listener tells the keys apart by view id.
			buttons[i].setOnClickListener(keyListener);
		}

		// 初始化数字键盘
		for (int i = 0; i < buttons.length - 1; i++) {
			// The loop stops before delete; slot 9, the back key, gets no label, and slot 10, the
			// 0 key, takes digits[9].
			if (i < 9) {
				// 12键已满 跳过抽空位置
				((Button) buttons[i]).setText(digits[i]);
			} else if (i > 9) {
				((Button) buttons[i]).setText(digits[i - 1]);
			}
		}
		
	}

	/**
	 * 重置点
	 */
	private void resetDots() {
		// Null dots are skipped, so a layout without some dot view still resets the rest.
		for (int i = 0; i < dots.length; i++) {
			if (dots[i] != null) {
				dots[i].setBackgroundDrawable(resources
						.getDrawable(dotDrawables[0]));
			}
		}
	}

	/**
	 * 高亮
	 */
	private void highlightDot() {
		// Called after a digit is appended, so a PIN of length 3 lights dots[2]; the PIN must not
		// be empty.
		if (dots[pin.length() - 1] != null) {
			dots[pin.length() - 1].setBackgroundDrawable(resources
					.getDrawable(dotDrawables[1]));
		}
	}

	private View.OnClickListener keyListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (!enabled) {
				return;
			}
			// The back key only logs and never changes the PIN.
			if (v.getId() == R.id.tv_fh) {
				System.out.println("返回");
				return;
			}
			// 判断是否为空
			if (pin.length() > 0 && v.getId() == R.id.tv_ht) {
				// Example: with PIN "12", pos is 2, the PIN becomes "1" and dots[1] goes back to
				// empty; onInputChanged is not called for deletes.
				int pos = pin.length();
				// 切掉最后一位字符
				pin = pin.substring(0, pos - 1);
				if (dots[pos - 1] != null) {
					dots[pos - 1].setBackgroundDrawable(resources
							.getDrawable(dotDrawables[0]));
				}
			} else if (pin.length() < pinLength) {

				// Delete on an empty PIN also lands here, matches no case and still calls
				// onInputChanged with the PIN unchanged.
				switch (v.getId()) {
				case R.id.tv_1:
					pin += digits[0];
					highlightDot();
					break;
				case R.id.tv_2:
					pin += digits[1];
					highlightDot();
					break;
				case R.id.tv_3:
					pin += digits[2];
					highlightDot();
					break;
				case R.id.tv_4:
					pin += digits[3];
					highlightDot();
					break;
				case R.id.tv_5:
					pin += digits[4];
					highlightDot();
					break;
				case R.id.tv_6:
					pin += digits[5];
					highlightDot();
					break;
				case R.id.tv_7:
					pin += digits[6];
					highlightDot();
					break;
				case R.id.tv_8:
					pin += digits[7];
					highlightDot();
					break;
				case R.id.tv_9:
					pin += digits[8];
					highlightDot();
					break;
				case R.id.tv_0:
					pin += digits[9];
					highlightDot();
					break;
				}

				onInputChanged();
			} else {
				// Already full: the complete PIN is not handed on again.
				return;
			}
			// 输入达到预定始的长度
			if (pin.length() == pinLength) {
				// Runs only on the press that brings the PIN to pinLength; later digit presses
				// return early until the PIN is cleared.
				onPinComplete(pin);
				if (!keepInput) {
					// A Handler made here uses the calling thread, the UI thread for click
					// callbacks, to clear the PIN and dots after 500 ms.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							clearPin();

						}
					}, 500);
				}
			}

		}
	};

	/**
	 * 输入变化
	 */
	public void onInputChanged() {

	}

	/**
	 * 输入完毕
	 */
	public abstract void onPinComplete(String pin);

	/**
	 * Replaces the background on all twelve keys; click listeners and labels stay as they were.
	 */
	public void setButtonBackground(int buttonBackground) {
		this.buttonBackground = buttonBackground;
		View buttons[] = new View[12];
		buttons[0] = rootView.findViewById(R.id.tv_1);
		buttons[1] = rootView.findViewById(R.id.tv_2);
		buttons[2] = rootView.findViewById(R.id.tv_3);
		buttons[3] = rootView.findViewById(R.id.tv_4);

		buttons[4] = rootView.findViewById(R.id.tv_5);
		buttons[5] = rootView.findViewById(R.id.tv_6);
		buttons[6] = rootView.findViewById(R.id.tv_7);
		buttons[7] = rootView.findViewById(R.id.tv_8);

		buttons[8] = rootView.findViewById(R.id.tv_9);
		buttons[9] = rootView.findViewById(R.id.tv_fh);
		buttons[10] = rootView.findViewById(R.id.tv_0);
		buttons[11] = rootView.findViewById(R.id.tv_ht);
		// 设置按钮背景
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setBackgroundResource(buttonBackground);
		}

	}

	public void setKeepInput(boolean keepInput) {
		this.keepInput = keepInput;
	}

	/**
	 * Resets every dot to the new empty image without clearing the PIN, so the dots may show fewer
	 * digits than are typed.
	 */
	public void setDotDrawables(int[] dotDrawables) {
		this.dotDrawables = dotDrawables;
		for (int i = 0; i < dots.length; i++) {
			dots[i].setBackgroundDrawable(resources
					.getDrawable(dotDrawables[0]));
		}
	}
	/**
	 * 清除数据
	 */
	public void clearPin() {
		// 点重置
		pin = "";
		// Empties every dot; called by the delayed task after a full PIN and open to callers who
		// need to reset input.
		resetDots();
	}

}
