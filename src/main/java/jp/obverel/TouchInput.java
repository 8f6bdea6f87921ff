/*
 * Tracks up to five touch pointers. recordEvent queues raw MotionEvent actions and positions per
 * pointer index. consumeHistory replays one queued event per pointer into the current state and
 * position. updateStates then advances the edge states, down to on and up or cancel to off.
 * Positions are mapped through the scale and view offset when setTransform has been called.
 */
package jp.obverel;

import android.view.MotionEvent;

public class TouchInput {
	/**
	 * Up to 5 pointers. Each history row has 31 slots, but recordEvent fills at most 30.
	 */
	private Point2[] pointers = new Point2[5];
	private int[] pointerStates = new int[5];
	private Point2 offset = new Point2();
	private Vec2F scale = new Vec2F();
	private Point2 viewOffset = new Point2();
	private int[] historyCount = new int[5];
	private int[][] historyActions = new int[5][31];
	private int[][] historyX = new int[5][31];
	private int[][] historyY = new int[5][31];
	/**
	 * Set to 1, so only pointer index 0 is recorded.
	 */
	private int pointerLimit;

	/** 
	 * Number of finger pressing currently
	 */ 
	private int activeCount;

	/** 
	 * Whether a display transform has been set
	 */ 
	private boolean transformed;

	private Point2[] downPositions;

	public TouchInput()
	{
		downPositions = new Point2[5];

		for (int i=0;i<5;i++) {
			pointers[i] = new Point2();
			downPositions[i] = new Point2();
		}
		activeCount = 0;
		transformed = false;
		offset.x = 0;
		offset.y = 0;
		pointerLimit = 1;
	}

	// Pointer states: 0 off, 1 down, 2 on, 3 up, 4 cancel
	private void updatePointer(int action, int x, int y, int id)
	{
		// ACTION_MASK strips the pointer-index bits. Other actions return without changing the
		// position.
		switch (action&MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:

				pointerStates[id] = 1;
				// Decremented again in updateStates, which clamps it at 0.
				activeCount++;

				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:

				pointerStates[id] = 3;
				break;

			case MotionEvent.ACTION_CANCEL:

				pointerStates[id] = 4;
				break;

			case MotionEvent.ACTION_MOVE:
				break;

			default:
				return;
		}

		// For example, with scale 2 and viewOffset 10, a raw x of 300 becomes 150 - 10 = 140.
		if(transformed){
			x = (int)(x / scale.x) - viewOffset.x; 
			y = (int)(y / scale.y) - viewOffset.y; 
		}

		pointers[id].x = x - offset.x;
		pointers[id].y = y - offset.y;

		// Keeps the position where the press began.
		if (pointerStates[id] == 1) {
			downPositions[id].x = pointers[id].x;
			downPositions[id].y = pointers[id].y;
		}
	}

	public int getPointerState(int id)
	{
		return pointerStates[id];
	}

	/**
	 * Replays the oldest recorded event of each pointer.
	 */

	void consumeHistory(){

		// Removes at most one event per pointer per call, oldest first, shifting the rest down.
		for (int i=0;i<5;i++) {

			if (historyCount[i] > 0) {
				updatePointer(historyActions[i][0], historyX[i][0], historyY[i][0], i);

				for (int j=1;j<31;j++) {
					historyActions[i][j-1] = historyActions[i][j];
					historyX[i][j-1] = historyX[i][j];
					historyY[i][j-1] = historyY[i][j];
				}

				historyCount[i]--;
			}
		}
	}

	void recordEvent( MotionEvent event)
	{
		// The pointer index from the action bits, also used for getX and getY.
		final int id = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

		if (id < pointerLimit) {

			// The first event is stored whatever its kind. After that, MOVE events are dropped
			// while earlier events are pending, and any events past 30 are dropped.
			if (historyCount[id] == 0) {
				historyActions[id][0] = event.getAction();
				historyX[id][0] = (int)event.getX(id);
				historyY[id][0] = (int)event.getY(id);
				historyCount[id]++;

			} else if (historyCount[id] < 30 && event.getAction() != MotionEvent.ACTION_MOVE) {
				historyActions[id][historyCount[id]] = event.getAction();
				historyX[id][historyCount[id]] = (int)event.getX(id);
				historyY[id][historyCount[id]] = (int)event.getY(id);
				historyCount[id]++;
			}
		}
	}

	void setTransform( Vec2F scale, Point2 offset )
	{
		transformed = true;
		this.scale.x = scale.x;
		this.scale.y = scale.y;
		this.viewOffset.x = offset.x;
		this.viewOffset.y = offset.y;
	}

	/**
	 * Get a copy of the finger's current position.
	 * 
	 * @param index Finger number
	 * @return The coordinates of the finger
	 */
	public Point2 getPointerPosition( int index )
	{
		return new Point2(pointers[index]);
	}

	/**
	 * Down (1) and up or cancel (3, 4) each last only until the next call here.
	 */
	void updateStates()
	{
		int i;
		for (i=0;i<5;i++) {
			switch(pointerStates[i]) {
				case 1:
					pointerStates[i] = 2;
					break;

				case 3:
				case 4:
					pointerStates[i] = 0;

					activeCount--;
					if(activeCount < 0){
						activeCount = 0;
					}
					break;

				default:
					break;
			}
		}
	}

	boolean isTransformed(){
		return transformed;
	}

	/**
	 * Are there finger pressing?
	 * 
	 * @return true if any finger is down.
	 */
	public boolean hasActivePointers(){
		return (activeCount > 0);
	}

	/**
	 * Get the count of number of touches
	 * 
	 * @return Number of fingers pressing currently.
	 */
	public int getActiveCount(){
		return activeCount;
	}

	/**
	 * Each consumeHistory call drains one event from every pointer, so this empties all queues.
	 * updateStates does not run in between, so a down then up replayed here leaves only state 3.
	 */
	public void flushHistory(){
		int i;

		for (i=0;i<5;i++) {
			int cnt = historyCount[i];
			int j;
			for (j=0;j<cnt; j++) {
				consumeHistory();
			} 
		}
	}
}
