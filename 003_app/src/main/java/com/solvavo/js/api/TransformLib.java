/*
 * Lets scripts build a transform: createInstance returns a fresh AffineTransform, and each execute
 * call takes it as the first argument and changes it in place. execute always returns null, so
 * calls are made purely for their effect on the transform.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import ui.AffineTransform;

/**
 * JSLibrary glue class for kony.transform namespace.
 * 
 *
 */
public final class TransformLib extends JSLibrary {

	private static final String[] methodNames = new String[] { "rotate", "scale", "translate" ,"rotate3D", "setPerspective"};

	@Override
	public final String[] getMethods() {
		return methodNames;
	}


	@Override
	public final String getNameSpace() {
		return "kony.transform";
	}

	@Override
	public final Object[] execute(String method, Object[] argArray) {
		KonyApplication k = KonyApplication.getKonyLoggerInstance();

		Object arg;
		AffineTransform transform;

		// No arguments or a null first argument gives null. Any non-AffineTransform first argument
		// throws ClassCastException at the cast.
		arg = (argArray.length > 0) ? argArray[0] : null;
		if (arg == null) {
			return null;
		}

		transform = (AffineTransform) arg;

		method = method.intern();

		if (method == "rotate") {
			k.log(1, "JSTransformLib", "ENTER kony.ui.makeAffineTransform rotate");
			// Each branch reads fixed argument positions, so too few arguments throw
			// ArrayIndexOutOfBoundsException.
			transform.rotate(argArray[1]);
			k.log(1, "JSTransformLib", "EXIT kony.ui.makeAffineTransform rotate");
		} else if (method == "scale") {
			k.log(1, "JSTransformLib", "ENTER kony.ui.makeAffineTransform scale");
			transform.scale(argArray[1], argArray[2]);
			k.log(1, "JSTransformLib", "EXIT kony.ui.makeAffineTransform scale");
		} else if (method == "translate") {
			k.log(1, "JSTransformLib", "ENTER kony.ui.makeAffineTransform translate");
			transform.translate(argArray[1], argArray[2]);
			k.log(1, "JSTransformLib", "EXIT kony.ui.makeAffineTransform translate");
		}else if (method == "setPerspective") {
			k.log(1, "JSTransformLib", "ENTER kony.ui.makeAffineTransform setperspective");
		  transform.perspective = ((Double)CommonUtil.convertValue(argArray[1], 1)).floatValue();
			k.log(1, "JSTransformLib", "EXIT kony.ui.makeAffineTransform setperspective");
		} else if (method == "rotate3D") {
			k.log(1, "JSTransformLib", "ENTER kony.ui.makeAffineTransform rotate3D");
			// The order is angle, then x, y and z axis flags.
			Object param1 = argArray[1];
			Object param2 = argArray[2];
			Object param3 = argArray[3];
			Object param4 = argArray[4];
			
			// The 3D flag is set before any axis check, so it stays true even when no axis is
			// chosen.
			transform.is3D = true;
			float x = ((Double)CommonUtil.convertValue(param2, 1)).floatValue();
			float y = ((Double)CommonUtil.convertValue(param3, 1)).floatValue();
			float z = ((Double)CommonUtil.convertValue(param4, 1)).floatValue();
			 
			float angle = ((Double)CommonUtil.convertValue(param1, 1)).floatValue();
			
			// Each axis value of at least 1 gets the same angle. For example, (45, 1, 0, 1) sets
			// rotationX and rotationZ to 45. Values below 1, such as 0.5, leave that axis's
			// earlier rotation unchanged instead of resetting it.
			if(x>=1) {
				
				transform.rotationX =  angle;
			
			}
			if(y>=1) {
				
				transform.rotationY =  angle;
			}
			if(z>=1) {
				transform.rotationZ =  angle;
				
			}
			
			
			k.log(1, "JSTransformLib", "EXIT kony.ui.makeAffineTransform rotate3D");
			
		}
		return null;
	}

	@Override
	public final Object createInstance(Object[] param, long requestID) {
		// The script arguments are ignored; only the request id is passed on.
		return new AffineTransform(requestID);
	}
}
