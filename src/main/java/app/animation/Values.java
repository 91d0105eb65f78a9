/*
 * Static helpers that copy a transform state onto a view's scale, translation, rotation and camera
 * distance, set pivots by fraction, reset rotation or translation, and test script values for
 * presence.
 */
package app.animation;

import android.os.Build;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;

public final class Values
{
	/**
	 * Read once at class load, so the app context must already exist when the class is first used.
	 */
	private static float density = KonyMain.getAppContext().getResources().getDisplayMetrics().density;
	public static void applyTransform(View view, TransformState state)
	{
		view.setScaleX(state.getScaleX());
		view.setScaleY(state.getScaleY());
		view.setTranslationX(state.getTranslateX());
		view.setTranslationY(state.getTranslateY());
		view.setRotation(state.getRotation());
		// A dirty state replaces the rotation with its negated rotationX, rotationY and rotationZ
		// fields.
		if (state.dirty)
		{
			view.setRotationX(-state.rotationX);
			view.setRotationY(-state.rotationY);
			
			view.setRotation(-state.rotationZ);
		}

		if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			// NaN means no camera distance; other values are scaled by screen density, so 1000 at
			// density 2 gives 2000.
			if (!Float.isNaN(state.cameraDistance))
			{
				view.setCameraDistance(state.cameraDistance * density);
			}
		}
	}

	public static void setPivotFraction(View view, float fractionX, float fractionY)
	{
		// Uses the measured size, so call this after measuring; 0.5 on a view 200 wide puts the
		// pivot at 100.
		view.setPivotX(fractionX * view.getMeasuredWidth());
		view.setPivotY(fractionY * view.getMeasuredHeight());
	}

	public static boolean isValidValue(Object value)
	{
		return (value != null && value != LuaNil.nil &&
				value != JSUndefined.jsUndefined && value != JSNull.jsNull);
	}

	public static void resetRotation(View view)
	{
		view.setRotationX(0f);
		view.setRotationY(0f);
		view.setRotation(0);
	}

	public static void resetTranslationX(View view)
	{
		view.setTranslationX(0f);
	}
}
