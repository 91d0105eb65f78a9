/*
 * Builds a browser-compatible multipart HTTP body from either a request's file table or a single
 * raw file, and records every input stream it opens. Callers set the parts, call buildEntity, and
 * call closeStreams once the entity has been written. The entity reads from these streams while it
 * is written, so they must stay open until then.
 */
package automation;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.android.KonyApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import com.solvavo.api.net.RequestParams;
import com.solvavo.api.io.RawBytes;

public final class MultipartBuilder {
    private Hashtable<String, RawBytes> fileParts = null;
    private RawBytes singleFile = null;

    final void setFileParts(RequestParams table) {
        // A null table leaves any parts set earlier in place.
        if (table != null)
            fileParts = table.getFiles();
    }

    final void setSingleFile(RawBytes file) {
        singleFile = file;
    }

    final HttpEntity buildEntity() {
        HttpEntity entity = null;
        try {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // The file table takes precedence. The single file is used only when the table is null
            // or empty.
            if (fileParts != null && fileParts.size() > 0) {
                Set<String> keys = fileParts.keySet();
                for (String key : keys) {
                    InputStream in = fileParts.get(key).openStream();
                    openStreams.add(in);
                    // Each entry becomes an octet-stream part named "file", with its key as the
                    // filename.
                    builder.addBinaryBody("file", in, ContentType.APPLICATION_OCTET_STREAM, key);
                }
            } else if (singleFile != null) {
                InputStream stream = singleFile.openStream();
                openStreams.add(stream);
                builder.addBinaryBody("file", stream);
            }
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            entity = builder.build();
        } catch (Exception e) {
            // Any failure is only logged, and buildEntity returns null. Streams opened before the
            // failure stay in openStreams, so closeStreams can still close them.
            KonyApplication.getKonyLoggerInstance().log(0, "KonyMultiPartHttpPost", "Exception araised -- " + e.toString());
        }
        return entity;
    }

    /**
     * Field initializers run at construction whatever their position in the class, so this list
     * exists before any method is called.
     */
    private ArrayList<InputStream> openStreams = new ArrayList<InputStream>(4);

    final void closeStreams() {
        if (openStreams == null || openStreams.size() == 0) {
            return;
        }
        for (InputStream is : openStreams) {
            CommonUtil.closeQuietly(is);
        }
    }
}
