/*
 * Builds a browser-compatible multipart HTTP entity from name-value pairs. A name starting with
 * "filename=" becomes a file part, and every other pair becomes a string part. Any exception is
 * logged and makes the method return null.
 */
package automation;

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

public final class MultipartBuilder2 {
  private List<NameValuePair> params = new ArrayList<NameValuePair>();

  public final void setParams(List<NameValuePair> params) {
    this.params = params;
  }

  public final HttpEntity buildMultipartEntity() {

    try {
      MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
      for (int index = 0; index < params.size(); index++) {
        // Each entry is cast to BasicNameValuePair; another NameValuePair type throws, which leads
        // to the null return.
        BasicNameValuePair pair = (BasicNameValuePair) params.get(index);
        String paramName = pair.getName();
        if (paramName.startsWith("filename=")) {
          File file = new File(Uri.parse(pair.getValue()).getPath());
          if (file.exists()) {
            FileBody fileBody = new FileBody(file, "image/jpg");
            entity.addPart(paramName.substring(paramName.indexOf("=") + 1), fileBody);
          }
        } else {
          StringBody strBody = new StringBody(pair.getValue());
          entity.addPart(paramName, strBody);
        }
      }
      return entity;
    } catch (Exception ex) {
      KonyApplication.getKonyLoggerInstance().log(2, "MultiPartHttpPost", ex.getMessage());
      return null;
    }
  }
}
