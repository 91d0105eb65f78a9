/*
 * Implements the methods that scripts call on an image object, and builds those objects. execute
 * takes the image from args[0] and routes by method name to the matching KonyImage operation.
 * Width, height and encoded bytes come back as a one-element array; operations that change or save
 * the image return null. createInstance picks a KonyImage constructor from the runtime type of the
 * first argument.
 */
package app.animation;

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

public final class ImageLib extends JSLibrary {
	
	private static final String methodGetImageAsRawBytes = "getImageAsRawBytes";
	private static final String methodGetImageWidth = "getImageWidth";
	private static final String methodGetImageHeight = "getImageHeight";
	private static final String methodCropToRect = "cropToRect";
	private static final String methodScale = "scale";
	private static final String methodCompress = "compress";
	private static final String methodWriteToMediaGallery = "writeToMediaGallery";
	private static final String methodRotate = "rotate";
	
	/**
	 * getMethods hands out this array, and every name in it has a matching case in execute.
	 */
	private static final String[] supportedMethods = new String[] {methodGetImageAsRawBytes , methodGetImageWidth , methodGetImageHeight , methodCropToRect , methodScale, methodCompress, methodWriteToMediaGallery, methodRotate};
	
	@Override
	public String[] getMethods() {
		return supportedMethods;
	}
	
	@Override
	public String getNameSpace() {
		return "voltmx.image";
	}
	
	@Override
	public Object[] execute(String methodName,Object[] args) {
		Object ret = null;
		KonyApplication.getKonyLoggerInstance().log(1, "JSImageLib", new StringBuilder(" ENTRY  <Image Object>.").append(methodName).toString());
		// args[0] must be the KonyImage itself; any other non-null type fails the cast with
		// ClassCastException.
		KonyImage image = (args == null || args.length == 0) ? null : (KonyImage) args[0];
		if(image == null) {
			KonyApplication.getKonyLoggerInstance().log(1, "JSImageLib", new StringBuilder(" EXIT  <Image Object>.").append(methodName).append(" via with invalid args").toString());
			return null;
		}
		switch(methodName.intern()){
			case methodGetImageAsRawBytes :
				// The optional second argument is truncated to an int; without it, encodeAs
				// receives -1.
				ret = image.encodeAs(args.length > 1 ? ((Double)args[1]).intValue() : -1);
				KonyApplication.getKonyLoggerInstance().log(1, "JSImageLib", new StringBuilder(" EXIT  <Image Object>.").append(methodName).toString());
				break;
			case methodGetImageWidth :
				// Dimensions are returned as Double, the same numeric type that script numbers
				// arrive in.
				ret = new Double(image.getWidth());
				KonyApplication.getKonyLoggerInstance().log(1, "JSImageLib", new StringBuilder(" EXIT  <Image Object>.").append(methodName).toString());
				break;
			case methodGetImageHeight :
				ret = new Double(image.getHeight());
				KonyApplication.getKonyLoggerInstance().log(1, "JSImageLib", new StringBuilder(" EXIT  <Image Object>.").append(methodName).toString());
				break;
			case methodCropToRect :
				// args[1] is a table of four numbers, each truncated to int before the call to
				// crop; nothing is stored in ret, so the script gets no return value.
				LuaTable table = (LuaTable)args[1];
				@SuppressWarnings("unchecked")
				final Vector<Object> rect = table.list;
				image.crop(((Double)rect.get(0)).intValue(), ((Double)rect.get(1)).intValue(), ((Double)rect.get(2)).intValue(), ((Double)rect.get(3)).intValue());
				KonyApplication.getKonyLoggerInstance().log(1, "JSImageLib", new StringBuilder(" EXIT  <Image Object>.").append(methodName).toString());
				break;
			case methodScale :
				image.scale(((Double)args[1]).floatValue());
				KonyApplication.getKonyLoggerInstance().log(1, "JSImageLib", new StringBuilder(" EXIT  <Image Object>.").append(methodName).toString());
				break;
			case methodCompress :
				// The second argument is the script's number narrowed to a float; the leading 1 is
				// passed unchanged on every call.
				image.compress(1, ((Double)args[1]).floatValue());
				KonyApplication.getKonyLoggerInstance().log(1, "JSImageLib", new StringBuilder(" EXIT  <Image Object>.").append(methodName).toString());
				break;
	case methodWriteToMediaGallery:
		// The optional second argument is passed to saveToGallery as given; without it, null is
		// passed.
		if (args.length > 1) { 
			image.saveToGallery(args[1]);
		} else {
			image.saveToGallery(null);
		}
		KonyApplication.getKonyLoggerInstance().log(1, "JSImageLib", new StringBuilder(" EXIT  <Image Object>.").append(methodName).toString());
		break;
	case methodRotate :
		// rotate receives the whole args array, including the image at index 0.
		image.rotate(args);
		KonyApplication.getKonyLoggerInstance().log(1, "JSImageLib", new StringBuilder(" EXIT  <Image Object>.").append(methodName).toString());
		break;
		}
		return (ret != null) ? new Object[] { ret } : null;
	}

	@Override
	public Object createInstance(Object []args, long id){
		if(args == null || args.length == 0){
			throw new LuaError(100, "Error", "Empty parameters passed to voltmx.image.createImage()");
		}
		Object obj = args[0];
		if (obj instanceof RawBytes) {
			return new KonyImage((RawBytes) obj, id);
		} else if (obj instanceof String) {
			return new KonyImage((String) obj, id);
		} else if (obj instanceof KonyImage) {
			return new KonyImage((KonyImage) obj, id);
		} else if (obj instanceof LuaWidget) {
			// A second argument counts only when it is neither Java null nor LuaNil.nil; otherwise
			// the widget path uses the two-argument constructor.
			if(args.length > 1 && args[1] != null && args[1] != LuaNil.nil){
				// convertValue must yield a Boolean, and a null conversion raises LuaError 101.
				// True selects the constructor with the extra byte 0; false selects the plain one.
				Boolean flushFlag = (Boolean)CommonUtil.convertValue(args[1], 0);
				if(flushFlag != null){
					if(flushFlag.booleanValue()) {
						return new KonyImage((LuaWidget) obj, id, (byte)0);
					} else {
						return new KonyImage((LuaWidget) obj, id);
					}
				} else {
					throw new LuaError(101, "Error", "Invalid type of parameter passed to voltmx.image.CreateImageFromSnapshot(),Expected:Type-Boolean");
				}
			} else {
				return new KonyImage((LuaWidget) obj, id);
			}
		} else if(obj instanceof Bitmap){
			return new KonyImage((Bitmap)obj, id);
		}
		// Reached for any first argument that matches none of the types above.
		throw new LuaError(101, "Error", "Invalid types of parameters passed to voltmx.image.createImage()");
	}
}
