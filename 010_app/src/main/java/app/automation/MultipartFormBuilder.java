/*
 * Turns a list of name/value pairs into a browser-compatible multipart HTTP entity. A pair whose
 * name starts with filename= is a file. Its value is parsed as a URI, and the file at that path is
 * attached as image/jpg under the text after the first '=', so filename=photo becomes part photo.
 * Files that do not exist are skipped, and every other pair becomes a text part. Any exception is
 * logged when error logging is on, and build then returns null.
 */
package app.automation;

import android.net.Uri;
import android.util.Log;

import com.solvavo.android.KonyMain;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public final class MultipartFormBuilder {
	private List parameters = new ArrayList();

	public final void setParameters(List parameters) {
		this.parameters = parameters;
	}

	public final HttpEntity build() {
		try {
			
			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

			BasicNameValuePair paramPair = null;
			String fileName = null;

			for (int index = 0; index < parameters.size(); index++) {
				paramPair = (BasicNameValuePair) parameters.get(index);
				fileName = paramPair.getName();
				if(fileName.startsWith("filename=")){
					File file = new File(Uri.parse(paramPair.getValue()).getPath());
					if(!file.exists())
						continue;
					FileBody fileBody = new FileBody(file, "image/jpg" );
					multipartEntity.addPart(fileName.substring(fileName.indexOf("=")+1), fileBody);
				}
				else{
					StringBody stringBody = new StringBody(paramPair.getValue());
					multipartEntity.addPart(fileName, stringBody);
				}
			}

			return multipartEntity;

		} catch (Exception e) {
			if (KonyMain.ERROR_LOGGING) {
				Log.e(e.getClass().getName(), e.getMessage(), e); }
		}
		return null;
	}
}
