/*
 * Wraps an HTTP entity so that writing its body reports the running byte count to a listener.
 * writeTo wraps the target in a counting stream and lets the wrapped entity write through it; each
 * write forwards the data first, then updates the count and notifies.
 */
package app.network;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public final class ProgressHttpEntity extends HttpEntityWrapper {
    private final ProgressListener listener;
    
    public ProgressHttpEntity(final HttpEntity wrapped, final ProgressListener progressListener) {
        super(wrapped);
        listener = progressListener;
    }
    
    @Override
    public final void writeTo(final OutputStream out) throws IOException {
        // An already counting stream is reused so the bytes are not counted twice; the total comes
        // from getContentLength, which is negative when the length is unknown.
        wrappedEntity.writeTo((out instanceof ProgressOutputStream) ? out : new ProgressOutputStream(out, getContentLength()));
    }
    
    final class ProgressOutputStream extends FilterOutputStream {
        private long totalLength;
        private long bytesWritten;
        
        ProgressOutputStream(OutputStream out, long totalLength) {
            super(out);
            bytesWritten = 0;
            this.totalLength = totalLength;
        }
        
        @Override
        public final void write(byte[] byteArray, int offset, int bytesCount) throws IOException {
            // Overriding bulk writes avoids FilterOutputStream's byte-by-byte default and reports
            // once per call; e.g. two 4096-byte writes of an 8192-byte body report 4096/8192 and
            // then 8192/8192.
            out.write(byteArray, offset, bytesCount);
            
            bytesWritten += bytesCount;
            listener.onProgress(bytesWritten, totalLength);
        }
        
        public final void write(int oneByte) throws IOException {
            out.write(oneByte);
            
            ++bytesWritten;
            listener.onProgress(bytesWritten, totalLength);
        }
    }
    
    public static interface ProgressListener {
        void onProgress(long bytesTransferred, long totalSize);
    }
}
