package com.bravalia.rocker.photoeditor;

import android.view.MotionEvent;

/**
 * Moves, scales and turns the object that a MultiTouchObjectCanvas hands out for a touch. One
 * finger drags it. Two fingers scale it by the ratio of their distance to their distance when the
 * gesture started, turn it by the change of the angle of the line between them, and move it with
 * their midpoint. A finger that goes down or up starts the gesture afresh from where the object
 * stands, so the object does not jump.
 */
public class MultiTouchController<T> {

	public interface MultiTouchObjectCanvas<T> {
		public T getDraggableObjectAtPoint(PointInfo touchPoint);
		public void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);
		public boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);
		public void selectObject(T obj, PointInfo touchPoint);
	}

	/**
	 * The fingers of one touch event: how many count (two at most), their midpoint, and the length
	 * and angle in radians of the line from the first to the second. One finger is its own midpoint.
	 */
	public static class PointInfo {
		private int count = 0;
		private float midX, midY, distance, angle;
		private float[] x = new float[2], y = new float[2];

		/**
		 * Reads the first two pointers of event, leaving out the one at skipIndex (-1 leaves out none).
		 */
		private void set(MotionEvent event, int skipIndex){
			count = 0;
			for (int i = 0; i < event.getPointerCount() && count < 2; ++i){
				if (i != skipIndex){
					x[count] = event.getX(i);
					y[count] = event.getY(i);
					++count;
				}
			}
			if (count < 2){
				x[1] = x[0];
				y[1] = y[0];
			}
			midX = (x[0] + x[1]) / 2;
			midY = (y[0] + y[1]) / 2;
			distance = (float) Math.hypot(x[1] - x[0], y[1] - y[0]);
			angle = (float) Math.atan2(y[1] - y[0], x[1] - x[0]);
		}
	}

	/**
	 * Where an object stands: offset, even scale and angle in radians. scaleX and scaleY are not
	 * kept, as the controller scales evenly; a value whose update flag is false stays as it was.
	 */
	public static class PositionAndScale {
		private float xOff = 0, yOff = 0, scale = 1.0f, angle = 0;

		public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY, float scaleX, float scaleY, boolean updateAngle, float angle){
			this.xOff = xOff;
			this.yOff = yOff;
			if (updateScale)
				this.scale = scale;
			if (updateAngle)
				this.angle = angle;
		}

		public float getXOff(){
			return xOff;
		}

		public float getYOff(){
			return yOff;
		}

		public float getScale(){
			return scale;
		}

		public float getAngle(){
			return angle;
		}
	}

	private MultiTouchObjectCanvas<T> objectCanvas;
	private T selected = null;
	private PointInfo startPoints = new PointInfo(), points = new PointInfo();
	private PositionAndScale startPos = new PositionAndScale(), newPos = new PositionAndScale();

	public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas){
		this.objectCanvas = objectCanvas;
	}

	public boolean onTouchEvent(MotionEvent event){
		switch (event.getActionMasked()){
			case MotionEvent.ACTION_DOWN:
				points.set(event, -1);
				selected = objectCanvas.getDraggableObjectAtPoint(points);
				if (selected != null){
					objectCanvas.selectObject(selected, points);
					startGesture();
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				if (selected != null){
					// a lifting finger is still in its own event: leave it out
					points.set(event, event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);
					startGesture();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (selected != null){
					points.set(event, -1);
					move();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				selected = null;
				break;
		}
		return true;
	}

	/**
	 * Takes where the object stands now, and the fingers just read, as the gesture's start.
	 */
	private void startGesture(){
		objectCanvas.getPositionAndScale(selected, startPos);
		// the old start is free to take the next event's fingers
		PointInfo free = startPoints;
		startPoints = points;
		points = free;
	}

	private void move(){
		float scale = startPos.getScale(), angle = startPos.getAngle();
		if (points.count == 2 && startPoints.distance > 0){
			scale *= points.distance / startPoints.distance;
			angle += points.angle - startPoints.angle;
		}
		newPos.set(startPos.getXOff() + points.midX - startPoints.midX, startPos.getYOff() + points.midY - startPoints.midY,
				true, scale, false, 0, 0, true, angle);
		objectCanvas.setPositionAndScale(selected, newPos, points);
	}
}
