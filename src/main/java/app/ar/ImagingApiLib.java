/*
 * Exposes image factory functions to script code under kony.ui.imagingAPI. execute validates
 * arguments for snapshot, creation and gallery lookup, and builds images through the VM's
 * kony.image.Image constructor. Two helpers cut an image into a grid of tiles or into explicit
 * rectangles, each returning a LuaTable of KonyImage tiles. Whatever one call produces is returned
 * as a one-element array, or null when nothing was produced.
 */
package app.ar;

import android.graphics.Rect;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Vector;
import app.animation.KonyImage;

public final class ImagingApiLib extends JSLibrary {
	

    @Override
    public final String getNameSpace() {
        return "kony.ui.imagingAPI";
    }

    /**
     * Only one of image, tile and rects is set per call, so the checks below return whichever was
     * produced. An unknown method name returns null.
     */
    @Override
    public final Object[] execute(String method,Object[]parameters) {
    	Object image = null;
        Object tile = null;
        Object rects = null;
        
        KonyApplication.getKonyLoggerInstance().log(1, "JSImageFactoryLib", " ENTRY "+" kony.image."+method);
        // Interning makes the reference comparisons with literals below valid.
        final String methodName = method.intern();
        if(methodName == "createImageFromSnapShot") {
            if(parameters == null || parameters.length == 0) {
                KonyApplication.getKonyLoggerInstance().log(1, "JSImageFactoryLib", " EXIT  kony.image.createImageFromSnapshot via with invalid no of args");
                throw new LuaError(100, "Error", "Empty parameters passed to kony.image.createImageFromSnapshot()");
            }
            
            // A snapshot needs a LuaWidget first; anything else is rejected with LuaError 101
            // before the VM is called.
            if(!(parameters[0] instanceof LuaWidget)) {
                KonyApplication.getKonyLoggerInstance().log(1, "JSImageFactoryLib", " EXIT  kony.image.createImageFromSnapshot via with invalid args");
                throw new LuaError(101, "Error",  "Invalid types of parameters passed to kony.image.createImageFromSnapshot()");
            }

            // The whole parameter array goes to the VM constructor unchanged, so any extra
            // arguments after the widget travel with it.
            image = (KonyImage)(KonyJSVM.createJSObject("kony.image.Image", parameters));
            
            KonyApplication.getKonyLoggerInstance().log(1, "JSImageFactoryLib", " EXIT  kony.image.createImageFromSnapshot");
        } else if(methodName == "createImage") {
            if(parameters == null || parameters.length == 0) {
                KonyApplication.getKonyLoggerInstance().log(1, "JSImageFactoryLib", " EXIT "+" kony.image."+method+" via with invalid no of args");
                throw new LuaError(100, "Error", "Empty parameters passed to kony.image.createImage()");
            }
            
            // createImage accepts only RawBytes, String or KonyImage as the first argument and
            // rejects any other type here.
            if( !(parameters[0] instanceof RawBytes) && !(parameters[0] instanceof String)  && !(parameters[0] instanceof KonyImage) ) {
                KonyApplication.getKonyLoggerInstance().log(1, "JSImageFactoryLib", " EXIT "+" kony.image."+method+" via with invalid args");
                throw new LuaError(101, "Error",  "Invalid types of parameters passed to kony.image.createImage()");
            }

            image = (KonyImage)(KonyJSVM.createJSObject("kony.image.Image", parameters));
            
            KonyApplication.getKonyLoggerInstance().log(1, "JSImageFactoryLib", " EXIT "+" kony.image."+method);
        } else if(methodName == "cropImageInTiles") {
            // Parameters are not checked here; the helper casts them directly.
            tile = cropImageInTiles(parameters);	
        } else if (methodName == "cropImageInTilesForRects") {
            rects = cropImageInTilesForRects(parameters);	
        } else if (methodName == "findImageInGallery"){
        	if(parameters == null || parameters.length == 0) {
                throw new LuaError(100, "Error", "Empty parameters passed to kony.image.findImageInGallery()");
            }
            if( !(parameters[0] instanceof LuaTable) ) {
                throw new LuaError(101, "Error",  "Invalid types of parameters passed to kony.image.findImageInGallery()");
            }
            // The LuaTable is handed as it is to KonyImage.findInGallery, and a null result makes
            // execute return null.
            image = KonyImage.findInGallery(parameters[0]);
        }
        
        if (image !=  null) {
        	return new Object[] { image };
        }
        
        if(tile != null) {
        	return new Object[] { tile };
        }	
        
        if(rects != null) {
        	return new Object[] { rects };
        }
        
        return null;
    }
	
	
	 /**
	  * Expects the image at index 0, then the row and column counts as Doubles, truncated to ints.
	  * For example, 2.0 and 3.0 request a 2 by 3 grid.
	  */
	 private static LuaTable cropImageInTiles(Object[]parameters) {
	        LuaTable luaTable = null;

	        KonyImage imageToCrop = (KonyImage) parameters[0];
	        int numberOfRows = ((Double)parameters[1]).intValue();
	        int numberOfColumns = ((Double)parameters[2]).intValue();

	        KonyImage []tiles = KonyImage.split(imageToCrop,numberOfRows,numberOfColumns);
	        
	        String debugStr = String.format("cropImageInTiles  with param { %s ,%s , %s }",
	        		KonyImage.class.getSimpleName(),parameters[1],parameters[2]);
			KonyApplication.getKonyLoggerInstance().log(1, "JSImageFactoryLib",debugStr);

	        // When split produces no tiles, the table stays null, and execute then returns null
	        // instead of an empty table.
	        if( tiles != null && tiles.length > 0 ) {

	            luaTable = new LuaTable(tiles.length,0);
	            for( KonyImage tile : tiles ) {
	                luaTable.list.add(tile);
	            }
	        }
	        KonyApplication.getKonyLoggerInstance().log(1, "JSImageFactoryLib", " EXIT "+" kony.image.cropImageInTiles");
	        return luaTable;
	    }

	    /**
	     * Each entry of the second parameter is a LuaTable of four numbers, read as left, top,
	     * right and bottom for android.graphics.Rect.
	     */
	    private static LuaTable cropImageInTilesForRects(Object[]parameters) {
	        LuaTable luaTable = null;

	        KonyImage imageToCrop = (KonyImage) parameters[0];
	        LuaTable rectsArray = (LuaTable)parameters[1];

	        Vector arrayRows = rectsArray.list;
	        
	        String debugStr = String.format("cropImageInTiles  with param { %s ,%s  }",
	        		KonyImage.class.getSimpleName(),LuaTable.class.getSimpleName());
			KonyApplication.getKonyLoggerInstance().log(1, "JSImageFactoryLib",debugStr);

	        Rect []rects = new Rect[arrayRows.size()];
	        for (int i = 0; i < rects.length; i++ ) {
	            Vector arrayRecord = ((LuaTable)arrayRows.get(i)).list;
	            // Rect takes corner coordinates, not a size: {10, 20, 110, 70} describes a region
	            // 100 wide and 50 high.
	            Rect rec = new Rect(((Double)arrayRecord.get(0)).intValue(), ((Double)arrayRecord.get(1)).intValue(),
	                    ((Double)arrayRecord.get(2)).intValue(),((Double)arrayRecord.get(3)).intValue());
	            rects[i] = rec;
	        }

	        // The rectangles keep the input order, and the tiles returned by cropRegions are added
	        // to the table in the order it gives them.
	        KonyImage[]tiles= KonyImage.cropRegions(imageToCrop,rects);
	        if( tiles != null && tiles.length > 0 ) {

	            luaTable = new LuaTable(tiles.length,0);
	            for( KonyImage tile : tiles ) {
	                luaTable.list.add(tile);
	            }
	        }
	        KonyApplication.getKonyLoggerInstance().log(1, "JSImageFactoryLib", " EXIT "+" kony.image.cropImageInTilesForRects");
	        return luaTable;
	    }
	

}
