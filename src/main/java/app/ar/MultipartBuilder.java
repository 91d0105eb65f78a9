/*
 * Builds a browser-compatible multipart HTTP entity with one part per name/value pair. A name
 * starting with "filename=" becomes a file part named by the text after the first '=', read from
 * the path of the value parsed as a Uri and typed image/jpg. Other pairs become string parts. A
 * file that does not exist is skipped, and any exception is logged and makes the result null.
 */
package app.ar;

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

public final class MultipartBuilder {
    private List<NameValuePair> params;

    public MultipartBuilder() {
        this.params = new ArrayList<NameValuePair>();
    }

    /**
     * The list is kept by reference, not copied, and a null list makes the next build return null.
     */
    public final void setParams(List<NameValuePair> aParams) {
        this.params = aParams;
    }

    public final HttpEntity toMultipartEntity() {
        HttpEntity entity = null;
        try {
            entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            for (int index = 0; index < params.size(); index++) {
                // A pair of another NameValuePair class throws ClassCastException, which the catch
                // turns into a null result.
                BasicNameValuePair param = (BasicNameValuePair) params.get(index);
                String paramName = param.getName();
                if (paramName.startsWith("filename=")) {
                    File file = new File(Uri.parse(param.getValue()).getPath());
                    if (file.exists()) {
                        FileBody filebody = new FileBody(file, "image/jpg");
                        //Remove "filename=" from the filename
                        ((MultipartEntity) entity).addPart(paramName.substring(paramName.indexOf("=") + 1), filebody);
                    }
                } else {
                    ((MultipartEntity) entity).addPart(paramName, new StringBody(param.getValue()));
                }
            }
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, "MultiPartHttpPost", e.getMessage());
            return null;
        }
        return entity;

    }
}
