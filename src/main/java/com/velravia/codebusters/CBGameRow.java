package com.velravia.codebusters;

import org.anddev.andengine.entity.sprite.Sprite;

/**
 * One guess on a board's pin wall: the four guessed pins (pin1..pin4, left to right) and the result
 * pins (solution1..solution4, black ones first, null where there is none). The pins are children of
 * the wall, so the row scrolls with it.
 */
public class CBGameRow {
	// Left edges of the 70 wide guess pins, centred under the 88 wide code slots the boards place at
	// x 64, 182, 298 and 414.
	private static final int[] PIN_X = {73, 191, 307, 423};
	// The 35 wide result pins sit in a 2x2 block centred under the check button (x 518, 100 wide).
	private static final int RESULT_LEFT = 532;
	private static final int RESULT_STEP = 37;

	public Sprite pin1;
	public Sprite pin2;
	public Sprite pin3;
	public Sprite pin4;

	public Sprite solution1;
	public Sprite solution2;
	public Sprite solution3;
	public Sprite solution4;

	/**
	 * Lays the row out at height y of the pin wall; a row is 80 high.
	 */
	public void positionPins(int y) {
		place(pin1, PIN_X[0], y + 5);
		place(pin2, PIN_X[1], y + 5);
		place(pin3, PIN_X[2], y + 5);
		place(pin4, PIN_X[3], y + 5);

		place(solution1, RESULT_LEFT, y + 4);
		place(solution2, RESULT_LEFT + RESULT_STEP, y + 4);
		place(solution3, RESULT_LEFT, y + 4 + RESULT_STEP);
		place(solution4, RESULT_LEFT + RESULT_STEP, y + 4 + RESULT_STEP);
	}

	public void attachToScene(Sprite wall) {
		attach(wall, pin1);
		attach(wall, pin2);
		attach(wall, pin3);
		attach(wall, pin4);
		attach(wall, solution1);
		attach(wall, solution2);
		attach(wall, solution3);
		attach(wall, solution4);
	}

	private void place(Sprite pin, int x, int y) {
		if (pin != null) {
			pin.setPosition(x, y);
		}
	}

	private void attach(Sprite wall, Sprite pin) {
		if (pin != null) {
			wall.attachChild(pin);
		}
	}
}
