package com.is.cutpasteeditor.backgrounderaser;

import android.view.MotionEvent;
import android.view.View;

/**
 * One finger drags the view; two fingers scale it, when scaling is enabled, never below the
 * minimum scale. Touch points arrive in the view's own coordinates, which move and scale with it.
 */
public class DragTouchListener implements View.OnTouchListener {

	/**
	 * Defaults: drag on, pinch off, floor 0.5.
	 */
	private boolean translateEnabled = true;
	private boolean scaleEnabled = false;
	private float minimumScale = 0.5f;
	private float lastX, lastY, startDistance;

	public DragTouchListener setTranslateEnabled(boolean enabled) {
		translateEnabled = enabled;
		return this;
	}

	public DragTouchListener setScaleEnabled(boolean enabled) {
		scaleEnabled = enabled;
		return this;
	}

	public DragTouchListener setMinimumScale(float scale) {
		minimumScale = scale;
		return this;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// The spread is taken once when the second finger lands. A zero spread leaves
				// pinching off for that gesture.
				startDistance = distance(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The finger that stays becomes the one that drags.
				int stays = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(stays);
				lastY = event.getY(stays);
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() > 1) {
					if (scaleEnabled && startDistance > 0) {
						// The distance is in view coordinates, which shrink as the view grows, so
						// this keeps the scale at the start scale times the fingers' spread.
						float scale = Math.max(minimumScale, view.getScaleX() * distance(event) / startDistance);
						view.setScaleX(scale);
						view.setScaleY(scale);
					}
				} else if (translateEnabled) {
					// lastX and lastY stay put: the view moves under the finger, so the finger
					// keeps the same view point. Multiplying by the scale turns view units into
					// parent pixels.
					view.setTranslationX(view.getTranslationX() + (event.getX() - lastX) * view.getScaleX());
					view.setTranslationY(view.getTranslationY() + (event.getY() - lastY) * view.getScaleY());
				}
				break;
			default:
				break;
		}
		// Returning true keeps the rest of the gesture coming to this listener.
		return true;
	}
}
