/*
 * Exposes image creation and tiling calls to scripts. execute gets a method name and the script's
 * arguments, checks them where it does, and hands the work to KonyImage or to the VM's object
 * factory. The product is stored in ret, which goes back as a one-element array, or null when
 * nothing was produced. Argument errors become LuaError with code 100 for no arguments and 101 for
 * a wrong type.
 */
package app.animation;

import android.graphics.Rect;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Vector;

public final class ImageFactoryLib extends JSLibrary {

	/**
	 * Script-visible method names, which execute's switch compares against the requested name.
	 */
	private static final String methodCreateImage = "createImage";

	private static final String methodCropImageInTiles = "cropImageInTiles";
	private static final String methodCropImageInTilesForRects = "cropImageInTilesForRects";
	private static final String methodFindImageInGallery = "findImageInGallery";

	private static final String methodCreateImageFromSnapShot = "createImageFromSnapShot";

	@Override
	public final String getNameSpace() {
		return "voltmx.ui.imagingAPI";
	}

	@Override
	public final Object[] execute(String concreteMethodName, Object[] args) {
		String trailer;
		Object ret = null;
		KonyApplication.getKonyLoggerInstance().log(1, "JSImageFactoryLib", new StringBuilder(" ENTRY  voltmx.image.")
		.append(concreteMethodName).toString());
		// A name that matches no case leaves ret null, so execute returns null without raising an
		// error.
		switch(concreteMethodName.intern()) {
			case methodCreateImage :
				if(args == null || args.length == 0){
					KonyApplication.getKonyLoggerInstance().log(1, "JSImageFactoryLib", " EXIT  voltmx.image."+methodCreateImage+" via with invalid no of args");
					throw new LuaError(100, "Error", "Empty parameters passed to voltmx.image."+methodCreateImage+"()");
				}
				Object obj = args[0];
				// Only RawBytes, a String or an existing KonyImage pass this check; a widget has
				// to go through createImageFromSnapShot instead.
				if(!((obj instanceof RawBytes) || obj instanceof String || (obj instanceof KonyImage))){
					KonyApplication.getKonyLoggerInstance().log(1, "JSImageFactoryLib", " EXIT  voltmx.image."+methodCreateImage+" via with invalid args");
					throw new LuaError(101, "Error", "Invalid types of parameters passed to voltmx.image."+methodCreateImage+"()");
				}
				// The VM builds the script-side image from the same args array; the cast throws
				// ClassCastException if it returns anything other than a KonyImage.
				ret = (KonyImage)KonyJSVM.createJSObject("voltmx.image.Image", args);
				trailer = " EXIT  voltmx.image."+concreteMethodName;
				KonyApplication.getKonyLoggerInstance().log(1, "JSImageFactoryLib", trailer);
				break;
			case methodCreateImageFromSnapShot :
				if(args == null || args.length == 0){
					KonyApplication.getKonyLoggerInstance().log(1, "JSImageFactoryLib", " EXIT  voltmx.image.createImageFromSnapshot via with invalid no of args");
					throw new LuaError(100, "Error", "Empty parameters passed to voltmx.image.createImageFromSnapshot()");
				}
				obj = args[0];
				if(!(obj instanceof LuaWidget)){
					KonyApplication.getKonyLoggerInstance().log(1, "JSImageFactoryLib", " EXIT  voltmx.image.createImageFromSnapshot via with invalid args");
					throw new LuaError(101, "Error", "Invalid types of parameters passed to voltmx.image.createImageFromSnapshot()");
				}
				ret = (KonyImage)KonyJSVM.createJSObject("voltmx.image.Image", args);
				trailer = " EXIT  voltmx.image.createImageFromSnapshot";
				KonyApplication.getKonyLoggerInstance().log(1, "JSImageFactoryLib", trailer);
				break;
			case methodCropImageInTiles :
				// This branch does no argument checks: a missing argument throws
				// ArrayIndexOutOfBoundsException and a wrong type throws ClassCastException rather
				// than a LuaError.
				final KonyImage myImage = (KonyImage)args[0];
				// Script numbers arrive as Double and are truncated toward zero, so 2.9 rows
				// becomes 2.
				int numRows = ((Double)args[1]).intValue();
				int numCols = ((Double)args[2]).intValue();
                KonyImage[] tiles = KonyImage.split(myImage, numRows, numCols);
                String methodName = String.format("cropImageInTiles  with param { %s ,%s , %s }", KonyImage.class.getSimpleName(), args[1], args[2]);
                KonyApplication.getKonyLoggerInstance().log(1, "JSImageFactoryLib", methodName);
                // A null or empty split leaves ret null, so the script receives nothing rather
                // than an empty table.
                if (tiles != null && tiles.length > 0) {
					LuaTable table = new LuaTable(tiles.length, 0);
					for (KonyImage tile : tiles) {
						table.list.add(tile);
					}
					ret = table;
				}
				trailer = " EXIT  voltmx.image."+concreteMethodName;
				KonyApplication.getKonyLoggerInstance().log(1, "JSImageFactoryLib", trailer);
				break;
				
			case methodCropImageInTilesForRects :
				final KonyImage kImage = (KonyImage)args[0];
				// Expects a table whose list holds one four-number table per region.
				final Vector<Object> arrRects = ((LuaTable)args[1]).list;
				methodName = String.format("cropImageInTiles  with param { %s ,%s  }", KonyImage.class.getSimpleName(), LuaTable.class.getSimpleName());
                KonyApplication.getKonyLoggerInstance().log(1, "JSImageFactoryLib", methodName);
				int countRect = arrRects.size();
				Rect[] rectsToBeCropped = new Rect[countRect];
				for(int i=0; i<countRect; i++) {
					LuaTable rectTable = (LuaTable) arrRects.get(i);
					final Vector<Object> rect = rectTable.list;
					// Android Rect takes left, top, right, bottom, so {10, 20, 110, 70} selects a
					// region 100 wide and 50 high, not one of size 110 by 70.
					Rect rectangle = new Rect(((Double)rect.get(0)).intValue(), ((Double)rect.get(1)).intValue(),
							((Double)rect.get(2)).intValue(), ((Double)rect.get(3)).intValue());
					rectsToBeCropped[i] = rectangle;
				}
                // tiles reuses the declaration from the previous case, and the same null-or-empty
                // rule decides whether a table is returned.
                tiles = KonyImage.cropRegions(kImage, rectsToBeCropped);
                if (tiles != null && tiles.length > 0) {
					LuaTable table = new LuaTable(tiles.length, 0);
					for (KonyImage tile : tiles) {
						table.list.add(tile);
					}
					ret = table;
				}
				trailer = " EXIT  voltmx.image."+concreteMethodName;
				KonyApplication.getKonyLoggerInstance().log(1, "JSImageFactoryLib", trailer);
				break;
			case methodFindImageInGallery :
				// Unlike the other branches, this one writes no exit log line, on error or on
				// success.
				if(args == null || args.length == 0){
					throw new LuaError(100, "Error", "Empty parameters passed to voltmx.image."+methodFindImageInGallery+"()");
				}
				if(!(args[0] instanceof LuaTable)){
					throw new LuaError(101, "Error", "Invalid types of parameters passed to voltmx.image."+methodFindImageInGallery+"()");
				}
				// Whatever findInGallery returns is passed back unchanged; a null result means no
				// return value.
				ret = KonyImage.findInGallery(args[0]);
				break;
			}
			return ret != null ? new Object[]{ret} : null;
	}

}
