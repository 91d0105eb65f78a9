/*
 * Builds a multipart HTTP entity from either the file attachments of a FormParams or one
 * standalone RawBytes. setFormParams or setFile must come before buildEntity. A non-empty
 * attachment map takes precedence over the single file. Every stream opened during the build is
 * recorded so that closeStreams can close them after the entity has been used.
 */
package app.network;

import com.solvavo.api.io.RawBytes;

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

public final class MultiPartBody
{
	/**
	 * Holds the map object that FormParams.getFiles returns, so files added there after
	 * setFormParams still appear here.
	 */
	private Hashtable<String, RawBytes> files;
	private RawBytes file;
	private ArrayList<InputStream> streams;

	/**
	 * C'tor
	 */
	public MultiPartBody()
	{
		files = null;
		file = null;
		streams = new ArrayList<>(4);
	}

	/**
	 * Set the form params
	 *
	 * @param fp Form params to set
	 */
	final void setFormParams(FormParams fp)
	{
		if(fp != null)
			files = fp.getFiles();
	}

	/**
	 * Sets a file binary object
	 *
	 * @param input File data
	 */
	final void setFile(RawBytes input)
	{
		this.file = input;
	}

	/**
	 * Construct and return the HTTP entity
	 *
	 * @return HttpEntity compatible object
	 */
	final HttpEntity buildEntity()
	{
		try
		{
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			InputStream stream;
			if(files != null && files.size() > 0)
			{
				Set<String> keySet = files.keySet();

				for(String key: keySet)
				{
					RawBytes payload = files.get(key);
					stream = payload.openStream();
					streams.add(stream);
					// Each attachment becomes a part named "file", with its map key as the file
					// name and an octet-stream content type.
					builder.addBinaryBody("file", stream, ContentType.APPLICATION_OCTET_STREAM, key);
				}
			}
			else if(file != null)
			{
				stream = file.openStream();
				streams.add(stream);
				builder.addBinaryBody("file", stream);
			}

			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

			return builder.build();
		}
		catch(Exception ex)
		{
			// Any failure, including one from opening a stream, is logged and makes buildEntity
			// return null; streams opened before the failure stay recorded for closeStreams.
			KonyApplication.getKonyLoggerInstance().log(0, "KonyMultiPartHttpPost", "Exception araised -- " +ex.toString());
		}

		return null;
	}

	/**
	 * Helper function to close any streams that we've opened
	 */
	final void closeStreams()
	{
		if(streams == null || streams.size() == 0)
			return;

		for(InputStream entryStream : streams)
			CommonUtil.closeQuietly(entryStream);
	}
}
