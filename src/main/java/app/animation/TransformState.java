/*
 * Collects scale, rotation and translation requests for a widget, turns them into an android
 * Matrix, and exposes the rotation, scale and translation that result. The add methods keep at
 * most one op of each kind. getMatrix builds and caches the matrix for the widget last passed in
 * and fills the result fields, so the getters hold meaningful values only after getMatrix has run.
 * In 3D mode the values come from the View's own properties instead of the queued ops. Instances
 * built from a VM pointer hold a persistent handle, which finalize hands to the JS task queue for
 * release.
 */
package app.animation;

import android.graphics.Matrix;
import android.os.Build;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;

public final class TransformState extends KonyJSObject{
	/**
	 * Stays NaN unless getMatrix runs in 3D mode on API 16 or newer.
	 */
	public float cameraDistance = Float.NaN;
	public boolean is3D = false;
	public float rotationX;
	public float rotationY;
	public float rotationZ;
	public boolean dirty = false;
	private Matrix matrix;

	/**
	 * One queued transform with two arguments; a rotation stores its angle first and 0 second.
	 */
	final class TransformOp{
		int opType;
		Object[] args = new Object[2];
		TransformOp(int op, Object[] args) {
			this.opType = op;
			this.args = args;
		}
	}
	private static int OP_ROTATE = 0;
	private static int OP_SCALE = 1;
	private static int OP_TRANSLATE = 2;

	private static int AXIS_X = 0;
	private static int AXIS_Y = 1;

	private ArrayList<TransformOp> rotateOps;
	private ArrayList<TransformOp> scaleOps;
	private ArrayList<TransformOp> translateOps;

	/**
	 * Only this constructor sets the 3D flag; the other two leave is3D false.
	 */
	public TransformState(boolean is3dTransform) {
		// An jsObjectId of 0 means there is no persistent handle, so finalize releases nothing.
		jsObjectId = 0;
		is3D = is3dTransform;
		rotateOps = new ArrayList<TransformOp>();
		scaleOps = new ArrayList<TransformOp>();
		translateOps = new ArrayList<TransformOp>();
		matrix = null;
	}
	/**
	 * ptr becomes a persistent handle, and finalize later releases its id.
	 */
	public TransformState(final long ptr) {
		jsObjectId = KonyJSVM.createPersistent(ptr);
		rotateOps = new ArrayList<TransformOp>();
		scaleOps = new ArrayList<TransformOp>();
		translateOps = new ArrayList<TransformOp>();
	}

	public TransformState() {
		jsObjectId = 0;
		rotateOps = new ArrayList<TransformOp>();
		scaleOps = new ArrayList<TransformOp>();
		translateOps = new ArrayList<TransformOp>();
	}
	public final void addScale(final Object x, final Object y) {
		Object[] args = new Object[] {x, y};
		TransformOp op = new TransformOp(OP_SCALE, args);
		if (scaleOps.size() > 0)  // There can be only one scale!.
			scaleOps.remove(0);
		scaleOps.add(op);
	}

	public final void addRotation(final Object angle) {
		Object[] args = new Object[] {angle, (float)0};
		TransformOp op = new TransformOp(OP_ROTATE, args);
		if (rotateOps.size() > 0) // There can be only one rotation!.
			rotateOps.remove(0);
		rotateOps.add(op);
	}

	public final void addTranslation(final Object x, final Object y) {
		Object[] args = new Object[] {x, y};
		TransformOp op = new TransformOp(OP_TRANSLATE, args);
		if (translateOps.size() > 0) // There can be only one translation!
			translateOps.remove(0);
		translateOps.add(op);
	}
	/**
	 * Outputs of getMatrix; they keep the identity values 0 and 1 until it has run.
	 */
	float resultRotation = 0;
	float resultScaleX = 1;
	float resultScaleY = 1;
	float resultTranslateX = 0;
	float resultTranslateY = 0;
	/**
	 * The widget the cached matrix was built for.
	 */
	private LuaWidget  lastWidget;


	// Converts a number or a "dp", "%" or "px" string to pixels along the given axis.
	private float parseDimension(LuaWidget w,final Object o, final int axis) {
		if (o == LuaNil.nil) 
			return 0;

		// Numbers count as dp and are truncated to int before conversion, so 2.7 becomes 2 dp.
		if (o instanceof Double) {
			float result = ((Double)CommonUtil.convertValue(o, 1)).floatValue();
			return Skin.dpToPx((int)result);
		} else if (o instanceof Float) {
			float result = (Float)o;
			return Skin.dpToPx((int)result);
		} else if (o instanceof Integer) {
			float result = ((Integer)o).floatValue();
			return Skin.dpToPx((int)result);
		}
		else {
			// Any other non-nil value is cast to String; whenever convertValue yields null, the
			// result is 0.
			String val = ((String)o).toLowerCase();

			if (val.endsWith("dp")) {
				Object obj = CommonUtil.convertValue(val.substring(0, val.length()-2), 1);
				if (obj == null) return 0;
				float dimen = ((Double)obj).floatValue();
				return Skin.dpToPx((int)dimen);
			}
			else if (val.endsWith("%")) {
				Object obj = CommonUtil.convertValue(val.substring(0, val.length()-1), 1);
				if (obj == null) return 0;
				float dimen = ((Double)obj).floatValue();
				int totalWidth = w.getWidget().getMeasuredWidth();
				int totalHeight = w.getWidget().getMeasuredHeight();
				if (axis == AXIS_Y) return (totalHeight * (dimen/100));
				else return (totalWidth  * (dimen/100));
			}
			else if (val.endsWith("px")) {
				Object obj = CommonUtil.convertValue(val.substring(0, val.length()-2), 1);
				if (obj == null) return 0;
				return ((Double)obj).floatValue();
			} 
			else {
				Object obj = CommonUtil.convertValue(val, 1);
				if (obj == null) return 0;
				float px = ((Double)obj).floatValue();
				return Skin.dpToPx((int)px);
			}			
		}
	}

	/**
	 * Returns null when the widget has no view, or on SDK levels below Honeycomb, where
	 * View.getMatrix is unavailable. A new matrix is built only on the first call or when a
	 * different widget is passed; ops added afterwards do not reach a cached matrix.
	 */
	public final Matrix getMatrix(LuaWidget widget) {
		View target = widget.getWidget();
		if (widget != lastWidget)
			matrix = null;
		lastWidget = widget;
		if (target == null) return null;
		if (matrix != null || KonyMain.mSDKVersion < Build.VERSION_CODES.HONEYCOMB) return matrix;		
		// A copy, so the pre-concatenations below leave the view's own matrix unchanged.
		matrix = new Matrix(target.getMatrix());

		if (is3D) {
			resultTranslateX = target.getTranslationX();
			resultTranslateY = target.getTranslationY();
			resultRotation = target.getRotation();
			resultScaleX = target.getScaleX();
			resultScaleY = target.getScaleY();
			// The X, Y and Z rotations are stored negated, while resultRotation keeps the view's
			// sign.
			rotationX = -target.getRotationX();
			rotationY = -target.getRotationY();
			rotationZ = -target.getRotation();
			if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN)
				cameraDistance = target.getCameraDistance();

		} else {
			resultRotation = 0;
			resultScaleX = 1;
			resultScaleY = 1;
			resultTranslateX = 0;
			resultTranslateY = 0;

			// The add methods put only their own op type into each list, so these opType checks
			// always pass.
			for (TransformOp op : scaleOps) {
				if (op.opType == OP_SCALE) {
					float sx = 1, sy = 1;
					// Scale factors are unitless; nil keeps 1, and strings are parsed as plain
					// numbers.
					if (op.args[0] != LuaNil.nil) {
						if (op.args[0] instanceof Double)
							sx = ((Double)CommonUtil.convertValue(op.args[0], 1)).floatValue();
						else if (op.args[0] instanceof Float)
							sx = ((Float)op.args[0]).floatValue();
						else
							sx = ((Double)CommonUtil.convertValue(((String)op.args[0]).toLowerCase(), 1)).floatValue();
					}
					if (op.args[1] != LuaNil.nil) {
						if (op.args[1] instanceof Double)
							sy = ((Double)CommonUtil.convertValue(op.args[1], 1)).floatValue();
						else if (op.args[1] instanceof Float)
							sy = ((Float)op.args[1]).floatValue();
						else
							sy = ((Double)CommonUtil.convertValue(((String)op.args[1]).toLowerCase(), 1)).floatValue();
					}
					// The pre-concatenation order is scale, translate, rotate, so points are
					// rotated first, then translated, then scaled: a scale of 2 with a 10 px
					// translation on an identity view matrix gives MTRANS_X of 20.
					matrix.preScale(sx, sy);
				}
			}

			for (TransformOp op : translateOps) {
				if (op.opType == OP_TRANSLATE) {
					float tx = parseDimension(widget, op.args[0], AXIS_X);
					float ty = parseDimension(widget, op.args[1], AXIS_Y);

					matrix.preTranslate(tx, ty);
				}
			}

			for (TransformOp op : rotateOps) {
				if (op.opType == OP_ROTATE) {
					float angle = 0;
					if (op.args[0] != LuaNil.nil) {
						if (op.args[0] instanceof Double) 
							angle = ((Double)CommonUtil.convertValue(op.args[0], 1)).floatValue();
						else if (op.args[0] instanceof Float)
							angle = ((Float)op.args[0]).floatValue();
						else
							angle = ((Double)CommonUtil.convertValue(((String)op.args[0]).toLowerCase(), 1)).floatValue(); 
					}
					matrix.preRotate(angle);
				}
			}
			// Derive rotation, scale and translation from the combined matrix.
			float[] matvalues = new float[9];
			matrix.getValues(matvalues);

			// The rotation comes out negated.
			resultRotation = (float)Math.toDegrees(Math.atan2(matvalues[Matrix.MSKEW_X], matvalues[Matrix.MSCALE_X]));
			float a = matvalues[Matrix.MSCALE_X];
			float b = matvalues[Matrix.MSKEW_X];
			float c = matvalues[Matrix.MSCALE_Y];
			float d = matvalues[Matrix.MSKEW_Y];
			// Row lengths recover the scale: with a scale of 2 and a 30 degree rotation, MSCALE_X
			// is about 1.732 and MSKEW_X about -1, so atan2 gives -30 and sqrt(a*a+b*b) gives 2.
			resultScaleX = Double.valueOf(Math.sqrt(a*a + b*b)).floatValue();
			resultScaleY = Double.valueOf(Math.sqrt(c*c + d*d)).floatValue();
			resultTranslateX = matvalues[Matrix.MTRANS_X];
			resultTranslateY = matvalues[Matrix.MTRANS_Y];
		}
		return matrix;
	}

	public final float getScaleX() {
		return resultScaleX;
	}
	public final float getScaleY() {
		return resultScaleY;
	}
	public final float getTranslateX() {
		return resultTranslateX;
	}
	public final float getTranslateY() {
		return resultTranslateY;
	}
	public final float getRotation() {
		return resultRotation;
	}
	
	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
		// The release is posted to the JS task queue instead of running on the finalizer thread.
		if (jsObjectId == 0)  return;	
		else {
			com.solvavo.vm.JSObjectReleaseTask collector = new com.solvavo.vm.JSObjectReleaseTask(jsObjectId);
			KonyMain.getJSTaskQueue().post(collector);
		}
	}
}
