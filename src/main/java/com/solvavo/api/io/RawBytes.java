/*
 * Wraps one piece of binary or text content for the JS layer, tagging it at construction with a
 * numeric content type that every accessor switches on. getText serves text files and arrays,
 * readText serves streams, and openStream turns any handled content into an InputStream, resolving
 * URIs through the app's ContentResolver. getByteArray, getCharArray and copy return fresh arrays,
 * while clear and setCharArray overwrite old buffers before dropping them. A JS-side counterpart
 * is created lazily and cached until clear resets it.
 */
package com.solvavo.api.io;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class RawBytes extends KonyJSObject {
	/*
	 * content can be of following types: InputStream, File, Bitmap, Uri,
	 * byte[] or char[]. A String is stored as a UTF-8 byte[]. contentType
	 * records which one it is (1000 text file, 1001 input stream, 1002 file,
	 * 1003 uri, 1004 bitmap, 1005 byte array, 1006 contact stream,
	 * 1007 char array, 0 none).
	 */

	public static final int CONTENT_TYPE_BYTE_ARRAY = 1005;
	public static final int CONTENT_TYPE_CHAR_ARRAY = 1007;

	/**
	 * Held by reference, so when clear overwrites a byte or char array it also changes the array
	 * the caller passed in.
	 */
	private Object content = null;  

	/**
	 * Compared by identity against an interned extension, so matching is case-sensitive and only
	 * these exact lowercase spellings mark a file as text.
	 */
	final private static String[] textExtensions = { "txt", "json", "html",
			"htm", "xml", "log" };
	/**
	 * Stays 0 when the constructor sees none of the handled classes; getText, openStream,
	 * getLocation and copy then return null.
	 */
	private int contentType = 0;
	/**
	 * Guarded by this object's monitor in createJSObject and clear.
	 */
	private KonyJSObject jsObject = null;

	public RawBytes(Object object) {
		this(object, 0);
	}

	public RawBytes(Object content, long opt) {
		this.content = content;
		this.jsObjectId = opt;

		// For example, a File named "report.JSON" yields the extension "JSON", which matches no
		// entry, so its type stays 1002 rather than text 1000.
		if (content instanceof File) {
			contentType = 1002;

			File file = (File) content;
			String fileName = file.getName();

			String lcExt = null;
			// The extension starts after the last dot, so "a.tar.txt" yields "txt" and is text.
			int dotIndex = fileName.lastIndexOf(".");
			if (dotIndex != -1) {
				lcExt = fileName.substring(dotIndex + 1).intern();
			} else {
				lcExt = "".intern(); // No extension is present, treat as binary
			}

			int len = textExtensions.length;
			for (int i = 0; i < len; i++) {
				// Identity comparison works because both strings are interned
				if (lcExt == textExtensions[i]) {
					contentType = 1000;
					break;
				}
			}
		} else if (content instanceof InputStream) {
			contentType = 1001;
		} else if (content instanceof Bitmap) {
			contentType = 1004;
		} else if (content instanceof Uri) {
			contentType = 1003;
		} else if (content instanceof byte[]){
			contentType = CONTENT_TYPE_BYTE_ARRAY;
		}else if (content instanceof char[]){
			contentType = CONTENT_TYPE_CHAR_ARRAY;
		}else if(content instanceof String){
			//We need to create a byte array in this case
			this.content = ((String)content).getBytes(StandardCharsets.UTF_8);			
			//If its String input, cast this to byte array.
			contentType = CONTENT_TYPE_BYTE_ARRAY;
		}
	}
	
	/**
	 * Takes the type as given, without checking it against the content's class; it is the only
	 * constructor that can yield 1006, since the detecting constructor never assigns it.
	 */
	public RawBytes(Object content, int contentType, long opt) {
		this.content = content;
		this.contentType = contentType;
		this.jsObjectId = opt;
	}

	/**
	 * Builds the JS object once from the current content and returns the cached one on later calls
	 * until clear resets it.
	 */
	public Object createJSObject() {
		synchronized (this) {
			if (jsObject == null) {
				jsObject = (KonyJSObject) KonyJSVM.createJSObject(
						"voltmx.types.RawBytes", new Object[] { content });
			}
		}

		return jsObject;
	}

	public int getContentType() {
		return contentType;
	}

	/**
	 * Reads the whole file for text files or decodes held arrays; streams, bitmaps, URIs and
	 * non-text files return null, as does any read failure, which is swallowed.
	 */
	final public String getText() {
		String text = null;
		if (contentType == 1000) {
			BufferedReader br = null;
			try {
				File file = (File) content;

				long len = file.length();
				if (len == 0) {
					return "";
				}

				// Caps the reader buffer at 8192 chars, so a 100-byte file gets a 100-char buffer
				// and a 20000-byte file gets 8192; the cap also keeps the int cast in range.
				int bSize = (int) (len < 8192 ? len : 8192);
				br = new BufferedReader(new FileReader(file), bSize);
				StringBuffer stringBuffer = new StringBuffer();
				// Read in chunks so line terminators are kept as they are in the file.
				char[] chunk = new char[bSize];
				int count;
				while ((count = br.read(chunk)) != -1) {
					stringBuffer.append(chunk, 0, count);
				}
				text = stringBuffer.toString();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally {
				CommonUtil.closeQuietly(br);
			}
		}
		else if (contentType == CONTENT_TYPE_BYTE_ARRAY) {
			// Decodes with the platform default charset, whereas the String constructor encodes
			// with UTF-8 explicitly.
			text = new String((byte[])content);
		} else if (contentType == CONTENT_TYPE_CHAR_ARRAY) {
			text = new String((char[])content);
		}

		return text;
	}

	/**
	 * Reads text from content that is an InputStream
	 */
	final public String readText() {

		// Closing the reader in finally also closes the wrapped stream, so content can be read
		// this way only once; I/O failures return null.
		BufferedReader br = null;
		try {

			InputStream is = (InputStream) content;
			br = new BufferedReader(new InputStreamReader(is), 8192);

			StringBuffer stringBuffer = new StringBuffer();
			char[] chunk = new char[8192];
			int count;
			while ((count = br.read(chunk)) != -1) {
				stringBuffer.append(chunk, 0, count);
			}

			return stringBuffer.toString();

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			CommonUtil.closeQuietly(br);
		}

		return null;

	}

	/*
	 * Opens an InputStream over the content, whatever its type.
	 */
	final public InputStream openStream() throws IOException {

		// Files get a new FileInputStream on each call, but stored streams (1001, 1006) are
		// returned as they are, so repeated calls share one position; unhandled types return null.
		InputStream inputStream = null;
		if (contentType == 1002 || contentType == 1000) {
			File file = (File) content;
			inputStream = new FileInputStream(file);
		} else if (contentType == 1001 || contentType == 1006) {
			inputStream = (InputStream) content;
		} else if (contentType == 1004) {
			Bitmap bitmap = (Bitmap) content;
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			// The bitmap is re-encoded as PNG in memory, so the stream carries PNG bytes whatever
			// format the image came from.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			inputStream = new ByteArrayInputStream(outStream.toByteArray());
			// We're safe to close outStream
			CommonUtil.closeQuietly(outStream);
		}else if (contentType == CONTENT_TYPE_BYTE_ARRAY) {			
			inputStream = new ByteArrayInputStream((byte[])content);
		}else if (contentType == 1003) {
			String uriString = content.toString();
	        //Check if the content is a contact uri
			if(uriString.startsWith(ContactsContract.Contacts.CONTENT_URI.toString())){
				ContentResolver contentResolver = KonyMain.getAppContext().getContentResolver();				
				inputStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, (Uri)content);				
			}
			else{
				ContentResolver contentResolver = KonyMain.getAppContext().getContentResolver();			
				inputStream = contentResolver.openInputStream((Uri)content);				
			}
		}else if(contentType == CONTENT_TYPE_CHAR_ARRAY){
			// Encodes the chars as UTF-8; closing the PrintWriter flushes the encoder into bout
			// before its bytes are taken, so one 'é' becomes two bytes.
			char[] chars = (char[])content;
			  ByteArrayOutputStream bout = new ByteArrayOutputStream();
			  CharsetEncoder charSetEncoder = Charset.forName("UTF-8").newEncoder();
			  OutputStreamWriter bw = new OutputStreamWriter(bout,charSetEncoder);			  
			  PrintWriter out = new PrintWriter(bw);
			  out.print(chars);
              out.close();			  			    
			  inputStream = new ByteArrayInputStream(bout.toByteArray());
		}
		return inputStream;
	}

	/**
	 * Releases the content: streams are closed, arrays are overwritten with the character '0'
	 * rather than zero values, and bitmaps are left untouched, then the type returns to 0.
	 */
	public void clear() {
		if (content == null) {
			return;
		}

		if ((contentType == 1001) || (contentType == 1006)) {
			InputStream inputStream = (InputStream) content;
			CommonUtil.closeQuietly(inputStream);
		} else if (contentType == 1004) {

		} else if (contentType == CONTENT_TYPE_CHAR_ARRAY) {
			Arrays.fill((char[]) content, '0');
		} else if (contentType == CONTENT_TYPE_BYTE_ARRAY) {
			Arrays.fill((byte[]) content,(byte)'0');
		}
		
		content = null;
		contentType = 0;

		// Dropping the cache under the same lock that createJSObject uses makes the next
		// createJSObject call build a fresh object.
		synchronized (this) {
			jsObject = null;
		}
	}

	@Override
	public Object getTable(Object aKey) {
		String lcKey = ((String) aKey).intern();
		Object retVal = null;
		if (lcKey == "text") {
			retVal = getText();
		}

		return retVal;
	}

	public final Object getContent() {
		return content;
	}

	/**
	 * Gives a URI string or an absolute file path; other types have no location and return null.
	 */
	public final Object getLocation() {
		if (contentType == 1003) {
			return ((Uri) content).toString();
		} else if (contentType == 1002 || contentType == 1000) {
			return ((File) content).getAbsolutePath();
		} else {
			return null;
		}
	}

	/**
	 * The JS object is built from a copy of the array, so it does not share the buffer this object
	 * may later clear; non-array content gives null.
	 */
	public final Object copyToJSObject() {
		RawBytes copy = copy();
		if (copy == null) {
			return null;
		}

		return KonyJSVM.createJSObject("voltmx.types.RawBytes",
				new Object[] { copy.content });
	}

	public final RawBytes copy() {
		
		// Because && binds tighter than ||, this rejects null content and any type other than the
		// two array types.
		if (content == null
				|| (contentType != CONTENT_TYPE_CHAR_ARRAY)
				&& contentType != CONTENT_TYPE_BYTE_ARRAY) {
			return null;
		}
		
		int length = 0;
		Object destination = null;
		
		if(contentType == CONTENT_TYPE_CHAR_ARRAY){
			length = ((char[])content).length;
			destination = new char[length];			
		}else if(contentType == CONTENT_TYPE_BYTE_ARRAY){
			length = ((byte[])content).length;
			destination = new byte[length];
		}
			
		System.arraycopy(content, 0, destination, 0, length);
		
		// The two-argument constructor re-detects the type from the array's class and sets
		// jsObjectId to 0 instead of this object's id.
		RawBytes clone = new RawBytes(destination, 0);
		
		return clone;
	}
    
    private static String TAG = "RawBytes";
    /**
     * Returns a new array: char content is UTF-8 encoded as in openStream, byte content is copied,
     * and other types or null content give null.
     */
    public byte[] getByteArray(){
    	KonyApplication.getKonyLoggerInstance().log(0,TAG,"getByteArray is called with content of type :: "+contentType);
    	if(content == null){
    		KonyApplication.getKonyLoggerInstance().log(2,TAG,"mObj is null");
    		return null;
    	}
    	
    	byte[] outputBytes = null;
    	
    	if(contentType == CONTENT_TYPE_CHAR_ARRAY){
    		char[] chars = (char[])content;
			  ByteArrayOutputStream bout = new ByteArrayOutputStream();
			  CharsetEncoder charSetEncoder = Charset.forName("UTF-8").newEncoder();
			  OutputStreamWriter bw = new OutputStreamWriter(bout,charSetEncoder);			  
			  PrintWriter out = new PrintWriter(bw);
			  out.print(chars);
              out.close();			  			    
			  outputBytes = bout.toByteArray();    		
    	}else if(contentType == CONTENT_TYPE_BYTE_ARRAY){
    		int length = ((byte[])content).length;
			outputBytes = new byte[length];
			System.arraycopy(content, 0, outputBytes, 0, length);
    	}else{
    		KonyApplication.getKonyLoggerInstance().log(2,TAG,"The content type is neither char array nor byte array and hence returning null.");
    	}
    	
    	return outputBytes;
    }
    
    /**
     * Returns a new array: byte content is decoded as UTF-8, char content is copied, and other
     * types or null content give null.
     */
    public char[] getCharArray(){
    	KonyApplication.getKonyLoggerInstance().log(0,TAG,"getCharArray is called with content of type :: "+contentType);
    	if(content == null){
    		KonyApplication.getKonyLoggerInstance().log(2,TAG,"mObj is null");
    		return null;
    	}
    	
    	char[] outputChars = null;
    	
    	if(contentType == CONTENT_TYPE_BYTE_ARRAY){
    		ByteBuffer input = ByteBuffer.wrap((byte[])content);
            CharBuffer cbuf = StandardCharsets.UTF_8.decode(input);
            // The decoder's backing array can be longer than the decoded text, so it is trimmed to
            // cbuf.length() before that backing array is overwritten.
            outputChars = Arrays.copyOf(cbuf.array(), cbuf.length());
            //Fill the char buffer with '0's
            Arrays.fill(cbuf.array(),'0');        
    	}else if(contentType == CONTENT_TYPE_CHAR_ARRAY){
    		int length = ((char[])content).length;
			outputChars = new char[length];
			System.arraycopy(content, 0, outputChars, 0, length);
    	}else{
    		KonyApplication.getKonyLoggerInstance().log(2,TAG,"The content type is neither char array nor byte array and hence returning null.");
    	}
    	
    	return outputChars;
    }    
    
    /**
     * Swaps the buffer only when content is already a char array and chars is non-null,
     * overwriting the old buffer with '0' first; otherwise the call does nothing.
     */
    public final void setCharArray(char[] chars){
    	if(chars != null && contentType == CONTENT_TYPE_CHAR_ARRAY){
    		if(content != null){
    			//clear the older char buffer with 0's
    			Arrays.fill((char[])content, '0');    			
    		}
    		content = chars;
    	}
    }
	
	@Override
	public Object clone() throws CloneNotSupportedException{
		return copy();
	}
}
