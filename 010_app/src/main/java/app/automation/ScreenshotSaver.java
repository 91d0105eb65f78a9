/*
 * Runnable that builds a kony.image.Image object in the JS VM from the widget, encodes it and
 * writes it as a .jpg, then reports completion. The file goes into a fixed directory named after
 * the application's label, and its name is the current date and time. Any Throwable along the way
 * is printed and swallowed, so completion is reported even when saving fails. If the sink reports
 * it is not writable, nothing is written.
 */
package app.automation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.format.DateFormat;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;
import java.util.Date;

final class ScreenshotSaver implements Runnable{
	
	private AutomationDriver owner;	
		
	private LuaWidget widget;
	
	ScreenshotSaver(AutomationDriver owner, LuaWidget widget){
		this.owner = owner;
		this.widget = widget;	
	}
	
	public final void run() {
		Date aDate = new Date();
		String timeStamp = DateFormat.format("yyyy-MM-dd_hh-mm-ss", aDate).toString();
		
		try{
			 final String applicationName;
			 final Context context = KonyMain.getAppContext();
				
				ApplicationInfo applicationInfo = context.getApplicationInfo();
                // A labelRes of 0 means the label has no string resource, so the literal
                // nonLocalizedLabel is used instead.
                if (applicationInfo.labelRes == 0) {
                    String appName = applicationInfo.nonLocalizedLabel.toString();
                    applicationName = appName;
                } else {
                    int stringId = applicationInfo.labelRes;
                    applicationName = context.getString(stringId);
                }
				
			String dirPath = "/sdcard/Automation/Screenshots/" 
			+ applicationName + "/";
			
			// The file name comes from the formatted date and time.
			String filePath = dirPath + timeStamp + ".jpg";
		
			//create the directory if not exists
			File dir  = new File(dirPath);
			if(!dir.exists()){
				dir.mkdirs();
			}
	
			BitmapHolder img = (BitmapHolder) 
			KonyJSVM.createJSObject("kony.image.Image", new Object[]{widget});
			ImageFileHolder imageWriter  = img.encode(-1);
			ImageFileSink writer = ImageFileFactory.create(filePath);				
			if (writer.isWritable()){
				writer.write(imageWriter, true);
			}				
		}
		catch(final Throwable e){
			e.printStackTrace();
		}			
		owner.onAutomatedEventCompletion();
	}
}
