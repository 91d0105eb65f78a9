/*
 * Turns a list of name/value pairs into an Apache HttpClient multipart entity. Names starting with
 * "filename=" become JPEG file parts read from the path of the value URI, and all other pairs
 * become text parts.
 */
package app.animation;

import android.net.Uri;

import com.solvavo.android.KonyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicNameValuePair;

public final class MultipartBuilder {
    private List<NameValuePair> parameters;

    public MultipartBuilder() {
        this.parameters = new ArrayList<>();
    }

    public final void setParameters(List<NameValuePair> parameters) {
        this.parameters = parameters;
    }

    public final HttpEntity buildEntity() {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();

        try {
            // Each pair must be a BasicNameValuePair or the cast throws. Any exception is logged
            // at level 2 and makes the method return null instead of a partial entity.
            for(int i = 0; i < this.parameters.size(); ++i) {
                BasicNameValuePair pair = (BasicNameValuePair)this.parameters.get(i);
                String name;
                File file;
                if ((name = pair.getName()).startsWith("filename=")) {
                    if ((file = new File(Uri.parse(pair.getValue()).getPath())).exists()) {
                        // The part name is the text after the first '=', so "filename=photo" with
                        // a URI pointing to a.jpg adds part "photo" with file name a.jpg. A file
                        // that does not exist is skipped without logging.
                        builder.addBinaryBody(name.substring(name.indexOf("=") + 1), file, ContentType.IMAGE_JPEG, file.getName());
                    }
                } else {
                    builder.addTextBody(name, pair.getValue());
                }
            }
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, "MultiPartHttpPost", e.getMessage());
            return null;
        }

        return builder.build();
    }
}
