/*
 * Turns a list of name/value pairs into a multipart HTTP body. Pairs named with the "filename="
 * prefix become file parts read from the path in their value, and other pairs become text parts.
 * buildEntity reads whatever list setFormParams last stored. Any exception while building is
 * logged and gives null.
 */
package app.automation;

import android.net.Uri;

import com.solvavo.android.KonyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds a browser-compatible multipart body from name/value pairs. Every element must be a
 * BasicNameValuePair.
 */
public final class MultipartFormBuilder {
  private List<NameValuePair> formParams = new ArrayList<NameValuePair>();

  public final void setFormParams(List<NameValuePair> formParams){
    // The given list is stored itself, so later changes to it affect the next build.
    this.formParams = formParams;
  }
  
  public final HttpEntity buildEntity(){
    try {
      MultipartEntity multiPartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
      int formParamsSize = formParams.size();
      for(int iter=0;iter<formParamsSize;iter++){
        BasicNameValuePair nameValuePair = (BasicNameValuePair)formParams.get(iter);
        String key = nameValuePair.getName();
        if (key.startsWith("filename=")) {
          Uri fileUri = Uri.parse(nameValuePair.getValue());
          File file = new File(fileUri.getPath());
          // A missing file adds no part and logs nothing, so the body silently lacks that field.
          if(file.exists()){
            FileBody fileBody = new FileBody(file,"image/jpg");
            // The part name is the text after the first "=", so "filename=photo" gives a part
            // named "photo".
            multiPartEntity.addPart(key.substring(key.indexOf("=")+1), fileBody);
          }
        } else {
          StringBody stringBody = new StringBody(nameValuePair.getValue());
          multiPartEntity.addPart(key, stringBody);
        }
      }
      return multiPartEntity;
    } catch (Exception e) {
      KonyApplication.getKonyLoggerInstance().log(2, "MultiPartHttpPost", e.getMessage());
    }
    // This is reached only after a caught exception, so callers must handle null.
    return null;
  }
}
