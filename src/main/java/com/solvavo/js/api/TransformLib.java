/*
 * Exposes transform operations to scripts under the namespace returned by getNameSpace.
 * createInstance makes one TransformState for each script object. execute receives that state as
 * params[0] and changes it according to the called method name. Rotate, scale and translate pass
 * their raw arguments on to the state, while setPerspective and rotate3D convert their arguments
 * to numbers here and write state fields directly. No call returns a value to the script.
 */
package com.solvavo.js.api;

import app.animation.TransformState;
import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;

public final class TransformLib extends JSLibrary {

    /**
     * These spellings must match the literals in execute exactly, because execute compares names
     * by identity after interning them.
     */
    private static final String[] supportedMethods  = { "rotate",
            "scale", "translate", "rotate3D",
	    "setPerspective"};

    @Override
    public final String[] getMethods() {
        return supportedMethods;
    }

    @Override
    public final String getNameSpace() {
        return "voltmx.transform";
    }

    @Override
    public final Object[] execute(String apiName, Object[] params) {
        String localApiName;
        Object[] retVal = null;
        int len =  params.length;
        // The target state is the first argument. With no arguments, or a null first argument,
        // execute returns null without doing anything.
        TransformState tState = (TransformState)(len > 0 ? params[0] : null);
        if (tState == null) {
            return null;
        }
        // String literals are already interned, so interning the name lets each branch compare
        // with ==. A name with no matching branch is silently ignored.
        localApiName = apiName.intern();

        if (localApiName == "rotate") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSTransformLib",
                    "ENTER kony.ui.makeAffineTransform rotate");
            tState.addRotation(params[1]);
            KonyApplication.getKonyLoggerInstance().log(1, "JSTransformLib",
                    "EXIT kony.ui.makeAffineTransform rotate");
        } else if (localApiName == "scale") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSTransformLib",
                    "ENTER kony.ui.makeAffineTransform scale");
            tState.addScale(params[1], params[2]);
            KonyApplication.getKonyLoggerInstance().log(1, "JSTransformLib",
                    "EXIT kony.ui.makeAffineTransform scale");
        } else if (localApiName == "translate") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSTransformLib",
                    "ENTER kony.ui.makeAffineTransform translate");
            tState.addTranslation(params[1], params[2]);
            KonyApplication.getKonyLoggerInstance().log(1, "JSTransformLib",
                    "EXIT kony.ui.makeAffineTransform translate");
        } else if (localApiName == "setPerspective") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSTransformLib",
                    "ENTER kony.ui.makeAffineTransform setperspective");
            // The result of convertValue with code 1 is cast to Double, then narrowed to float for
            // the camera distance.
            tState.cameraDistance = ((Double)CommonUtil.convertValue(params[1], 1)).floatValue();
            KonyApplication.getKonyLoggerInstance().log(1, "JSTransformLib",
                    "EXIT kony.ui.makeAffineTransform setperspective");
        } else if (localApiName == "rotate3D") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSTransformLib",
                    "ENTER kony.ui.makeAffineTransform rotate3D");
            Object angleParam = params[1];
            Object xParam = params[2];
            Object yParam = params[3];
            Object zParam = params[4];
            // The state is marked 3D before the arguments are converted, so the flag stays set
            // even if a conversion below throws.
            tState.is3D = true;
            float xAxis = ((Double)CommonUtil.convertValue(xParam, 1)).floatValue();
            float yAxis = ((Double)CommonUtil.convertValue(yParam, 1)).floatValue();
            float zAxis = ((Double)CommonUtil.convertValue(zParam, 1)).floatValue();
            // With axis (1, 0, 1) and angle 45, rotationX and rotationZ become 45 and rotationY
            // keeps its earlier value. A component such as 0.5 selects no axis.
            float angle = ((Double)CommonUtil.convertValue(angleParam, 1)).floatValue();
            // the angle is applied to every axis whose component is at least 1
            if (xAxis >= 1.0) {
                tState.rotationX = angle;
            }
            if (yAxis >= 1.0) {
                tState.rotationY = angle;
            }
            if (zAxis >= 1.0) {
                tState.rotationZ = angle;
            }
            KonyApplication.getKonyLoggerInstance().log(1, "JSTransformLib",
                    "EXIT kony.ui.makeAffineTransform rotate3D");
        }
        if (retVal != null) {
            return new Object[] { retVal };
        }
        return null;
    }

    @Override
    public final Object createInstance(Object[] params, long id) {
        // The id supplied by the script runtime goes to the new state; params is not read.
        return new TransformState(id);
    }
}
