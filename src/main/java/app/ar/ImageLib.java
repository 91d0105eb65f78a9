/*
 * Exposes image operations to script code under the kony.image namespace. execute dispatches a
 * method name against the KonyImage passed as the first parameter. Getters return a one-element
 * array, and operations that change the image return null. createInstance builds a KonyImage from
 * raw bytes, a string, another image, a widget snapshot or a Bitmap.
 */
package app.ar;

import android.graphics.Bitmap;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;
import app.animation.KonyImage;

public final class ImageLib extends JSLibrary {

    /**
     * The script-visible method names that execute handles; an unlisted name falls through every
     * branch and returns null.
     */
    private static final String methodNames[] = {"getImageAsRawBytes",
        "getImageWidth",
        "getImageHeight",
        "cropToRect",
        "scale",
        "compress",
        "writeToMediaGallery",
        "rotate"};

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.image";
    }

    /**
     * The first parameter must be the target KonyImage. Missing parameters, or a null first
     * parameter, log an exit and return null without touching anything else.
     */
    @Override
    public final Object[] execute(String method, Object[] parameters) {

        Object result=null;
        KonyImage image = null;
        KonyApplication.getKonyLoggerInstance().log(1, "JSImageLib",
            " ENTRY " + " <Image Object>." + method);

    	if(parameters!=null&&parameters.length!=0){
    		image = (KonyImage) parameters[0];
    	}

        if (image == null) {
            KonyApplication.getKonyLoggerInstance().log(
                1,
                "JSImageLib",
                " EXIT " + " <Image Object>." + method + " via with invalid args");
            return null;
        }

        // Interning lets the branches below compare by reference against string literals, which
        // are always interned.
        final String methodName = method.intern();
        if (methodName == "cropToRect") {

            // Expects a LuaTable whose list holds four Doubles, truncated to ints and passed to
            // crop in table order.
            LuaTable luaTable = (LuaTable) parameters[1];
            Vector arrayRecord = luaTable.list;
            image.crop(((Double) arrayRecord.get(0)).intValue(), ((Double) arrayRecord
                .get(1)).intValue(), ((Double) arrayRecord.get(2)).intValue(),
                ((Double) arrayRecord.get(3)).intValue());
            KonyApplication.getKonyLoggerInstance().log(1, "JSImageLib",
                " EXIT " + " <Image Object>." + method);

        } else if (methodName == "getImageHeight") {
            int height = image.getHeight();
            result = new Double(height);
            KonyApplication.getKonyLoggerInstance().log(1, "JSImageLib",
                " EXIT " + " <Image Object>." + method);
        } else if (methodName == "getImageAsRawBytes") {

        	// Without a second parameter the quality stays -1, and encodeAs is called with that
        	// value.
        	int quality = -1;
        	
        	if(parameters != null && parameters.length > 1) {
        		quality = ((Double)parameters[1]).intValue();
        	}
        	result = image.encodeAs(quality);
            KonyApplication.getKonyLoggerInstance().log(1, "JSImageLib",
                " EXIT " + " <Image Object>." + method);
        } else if (methodName == "getImageWidth") {
            int width = image.getWidth();
            result = new Double(width);
            KonyApplication.getKonyLoggerInstance().log(1, "JSImageLib",
                " EXIT " + " <Image Object>." + method);
        } else if (methodName == "scale") {
            float scalefactor = ((Double) parameters[1]).floatValue();
            image.scale(scalefactor);
            KonyApplication.getKonyLoggerInstance().log(1, "JSImageLib",
                " EXIT " + " <Image Object>." + method);
        } else if (methodName == "compress") {
            float compress = ((Double) parameters[1]).floatValue();
            image.compress(1,compress);
            KonyApplication.getKonyLoggerInstance().log(1, "JSImageLib",
                " EXIT " + " <Image Object>." + method);
        } else if (methodName == "writeToMediaGallery") {
            // The second parameter is optional; when it is absent, saveToGallery receives null.
            if(parameters.length > 1)
                image.saveToGallery(parameters[1]);
            else
            	image.saveToGallery(null);
            KonyApplication.getKonyLoggerInstance().log(1, "JSImageLib",
                " EXIT " + " <Image Object>." + method);

        } else if (methodName == "rotate") {
            // Receives the whole parameter array, including the image itself at index 0.
            image.rotate(parameters);
            KonyApplication.getKonyLoggerInstance().log(1, "JSImageLib",
                " EXIT " + " <Image Object>." + method);
        }

        // Only getImageAsRawBytes, getImageWidth and getImageHeight set result, so the operations
        // that change the image return null.
        if(result!=null){
        	return new Object[] { result };
        }else{
        	return null;
        }

    }

    /**
     * Picks a constructor from the runtime type of the first parameter and passes state through.
     * Empty parameters raise LuaError 100, and an unsupported type raises LuaError 101.
     */
    @Override
    public final Object createInstance(Object[] parameters, long state) {
        if(parameters == null || parameters.length == 0) {
            throw new LuaError(100, "Error", "Empty parameters passed to kony.image.createImage()");
        }
        
        Object arg = parameters[0];
        boolean flag;
        
        if(arg instanceof RawBytes) {
            return new KonyImage((RawBytes)arg,state);
        } else if(arg instanceof String) {
            return new KonyImage((String)arg,state);
        } else if(arg instanceof KonyImage) {
            return new KonyImage((KonyImage)arg,state);
        } else if(arg instanceof LuaWidget) {
            LuaWidget luaWidget = (LuaWidget) arg;
            Object isPrivate = null;

            // A widget alone, or with a nil second argument, takes a snapshot through the plain
            // widget constructor.
            if(parameters.length <= 1 || parameters[1] == null || parameters[1] == LuaNil.nil) {
                return new KonyImage(luaWidget,state);
            }else if((isPrivate = CommonUtil.convertValue(parameters[1], 0)) != null){
                flag = ((Boolean) isPrivate).booleanValue();
                // Second argument is a boolean flag
                if(flag) {
                    // True selects the three-argument widget constructor with byte 0; false
                    // behaves like the one-argument case.
                    return new KonyImage(luaWidget,state,(byte) 0);
                }else {
                    return new KonyImage(luaWidget,state);
                }
            }else {
                throw new LuaError(101, "Error", "Invalid type of parameter passed to kony.image.CreateImageFromSnapshot(),"
                        + "Expected:Type-Boolean");
            }
        } else if(arg instanceof Bitmap) {
            return new KonyImage((Bitmap)arg,state);
        } else {
            throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.createImage()");
        }
     }

}
