/*
 * Wraps one piece of content (a File, InputStream, Bitmap, Uri, byte array or char array) as a
 * script-visible object and reads it back as text, as a stream or as arrays. The constructor
 * records a numeric content type from the object's runtime class, or takes one as given. Most
 * readers switch on that type, cast data to match it, and return null for types they don't handle.
 * Arrays are overwritten with '0' when cleared or replaced, and the array getters hand out copies.
 * The script-side wrapper is created lazily once and dropped by clear, both under this object's
 * lock.
 */
package com.solvavo.api.io;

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
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class RawBytes extends KonyJSObject {
	
	private static String TAG = "RawBytes";
	
	/**
	 * The wrapped content; readers cast it by mContentType, so its runtime class must match that
	 * type. clear sets it to null.
	 */
	private Object data;
	
	private static final String[] textExtensions = new String[] {"txt" , "json", "html", "htm", "xml", "log" };
	
	public static final int CONTENT_TYPE_BYTE_ARRAY = 1005;
	
	public static final int CONTENT_TYPE_CHAR_ARRAY = 1007;
		
	/**
	 * 0 means no recognized type or a cleared object; every type switch below then falls through,
	 * so readText, getInputStream and the array getters return null.
	 */
	private int mContentType = 0;
	  
	/**
	 * Cached script-side wrapper, read and reset only under this object's lock.
	 */
	private KonyJSObject jsObject = null;
	
	public RawBytes(Object data) {
		this(data, 0);
	}
	
	/**
	 * Derives the content type from data's class; any other class, or null, leaves it 0.
	 */
	public RawBytes(Object data, long nativeHandle) {
		this.data = data;
		this.jsObjectId = nativeHandle;
		if (data instanceof File){
			mContentType = 1002;
			int idx;
			// Interned so the == test against the interned literal extensions works; a name with
			// no dot keeps the empty string and matches none. Matching is case-sensitive, so
			// "NOTES.TXT" stays 1002.
			String end = "".intern();
			String fname = ((File)data).getName();
			// The extension starts after the last dot, so "a.tar.json" yields "json" and is
			// type 1000, text.
			if((idx = fname.lastIndexOf(".")) != -1){
				end = fname.substring(idx+1).intern();
			}
			for (int i=0; i< textExtensions.length; i++) {
				if (end == textExtensions[i]) { 
					// The File is a recognizable text file by extension
					mContentType = 1000;
					break;
				}
			}
		} else if (data instanceof InputStream){
			mContentType = 1001;
		} else if (data instanceof Bitmap) {
			mContentType = 1004;
		} else if(data instanceof Uri){
			mContentType = 1003;
		} else if (data instanceof byte[]){
			mContentType = CONTENT_TYPE_BYTE_ARRAY;
		} else if (data instanceof char[]){
			mContentType = CONTENT_TYPE_CHAR_ARRAY;
		}
	}
	
	/**
	 * The type is taken as given and not checked against data, so the caller must pass a matching
	 * pair or later casts throw ClassCastException.
	 */
	public RawBytes(Object data, int contentType, long nativeHandle){
		this.data = data;
		this.mContentType = contentType;
		this.jsObjectId = nativeHandle;
	}
	
	@Override
	public Object createJSObject() {
		// The lock makes lazy creation happen at most once with concurrent callers; the wrapper
		// receives the data reference current at that moment.
		synchronized(this) {
			if(jsObject == null) {
				jsObject = (KonyJSObject)KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{data});
			}
		}
		return jsObject;
	}
	
	public int getContentType(){
		return mContentType;
	}
	
	/**
	 * Reads the data from the raw bytes object as text.
	 * 
	 * @return Data as string, null if read operation fails.
	 */
	public final String readText() {
		String text = null;
		
		// Only text files (1000), byte arrays and char arrays are read; other types, including a
		// plain 1002 file, yield null.
		if(mContentType == 1000) {
			File f1 = (File)data;
			long length = f1.length();
			// BufferedReader rejects a zero buffer size, so an empty file returns before one is
			// built.
			if(length == 0){
				return "";
			} else {
				BufferedReader in = null;
				int bufferSize = 0;
				// Buffer is sized to the file up to 8192; for example, a 300-byte file gets a
				// 300-char buffer.
				if (length < 8192) {
					bufferSize = (int) length;
				} else {
					bufferSize = 8192;
				}
				try {
					in = new BufferedReader(new FileReader(f1), bufferSize);
					StringBuffer buf = new StringBuffer();
					char[] cbuf = new char[bufferSize];
					int count;
					// Characters are read in blocks so line terminators are kept as they are.
					while ((count = in.read(cbuf)) != -1) {
						buf.append(cbuf, 0, count);
					}
					text = buf.toString();
				} catch (FileNotFoundException e) {
					text = null;
				} catch (IOException e) {
					text = null;
				}finally{
					CommonUtil.closeQuietly(in);
					in = null;
				}
			}
		} else if (mContentType == CONTENT_TYPE_BYTE_ARRAY) {
			// Decoded with the platform default charset, unlike getCharArray, which uses UTF-8.
			text = new String((byte[])data);
		} else if (mContentType == CONTENT_TYPE_CHAR_ARRAY) {
			text = new String((char[])data);
		}
		return text;
	}
	
	/**
	 * Reads data from the stream as text, and closes the stream before 
	 * returning.
	 *  
	 * @return Data as string, null if read operation fails.
	 */
	public final String readStream() {
		BufferedReader bin = null;
		try {
			// Precondition: data is an InputStream. It is read with the default charset to the end
			// and closed in finally, so getInputStream later returns that same, already closed
			// stream.
			bin = new BufferedReader(new InputStreamReader(
					(InputStream)data), 8192);
			StringBuffer sb = new StringBuffer();
			
			char[] cbuf = new char[8192];
			int count;
			while ((count = bin.read(cbuf)) != -1) 
				sb.append(cbuf, 0, count);
			
			return sb.toString();
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			CommonUtil.closeQuietly(bin);
			bin = null;
		}
	}
	
	
	
	public final InputStream getInputStream() throws IOException {
		InputStream in = null;
		// For files each call opens a new stream that the caller must close. For stream types the
		// wrapped stream itself is returned, so closing it affects this object.
		if(mContentType == 1002 || mContentType == 1000) {
			File f = (File)data;
			in = new FileInputStream(f);
		} else if(mContentType == 1001 || mContentType == 1006) {
			in = (InputStream)data;
		} else if (mContentType == 1004) {
			Bitmap b = (Bitmap)data;
			ByteArrayOutputStream b_out = new ByteArrayOutputStream();
			// The bitmap is encoded to PNG in memory and held twice, as the output buffer and as
			// the toByteArray copy.
			b.compress(Bitmap.CompressFormat.PNG, 100, b_out);
			in = new ByteArrayInputStream(b_out.toByteArray());
			CommonUtil.closeQuietly(b_out);
			b_out = null;
		} else if (mContentType == CONTENT_TYPE_BYTE_ARRAY) {
			in = new ByteArrayInputStream((byte[])data);
		} else if (mContentType == 1003) {
			String uri = data.toString();
			// Contact URIs go through the contacts photo API; any other URI is opened through the
			// content resolver.
			if(uri.startsWith(ContactsContract.Contacts.CONTENT_URI.toString())){
				in = ContactsContract.Contacts.openContactPhotoInputStream(KonyMain.getAppContext().getContentResolver(), (Uri)data);
			} else {
				in = KonyMain.getAppContext().getContentResolver().openInputStream((Uri)data);	
			}
		} else if (mContentType == CONTENT_TYPE_CHAR_ARRAY) {
			char[] data1 = (char[]) data;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			OutputStreamWriter osw = new OutputStreamWriter(bos,
					Charset.forName("UTF-8").newEncoder());
			PrintWriter pw = new PrintWriter(osw);
			pw.print(data1);
			// Closing the PrintWriter flushes the UTF-8 encoder into bos, so the bytes must be
			// taken only after this.
			pw.close();
			pw = null;
			osw = null;

			in = new ByteArrayInputStream(bos.toByteArray());
        }
		// Null when the type is 0 or not handled above.
		return in;
	}
	
	/**
	 * Clears the object by closing streams and overwriting array contents.
	 */
	public void clear() {
		InputStream in = null;
		// An already cleared object has nothing to close or overwrite.
		if(data == null) {
			return; 
		} else if (mContentType == 1001 || mContentType == 1006) {
			in = (InputStream)data;
			CommonUtil.closeQuietly(in);
			in = null;
		} else if (mContentType == CONTENT_TYPE_CHAR_ARRAY) {
			// Arrays are overwritten with '0' so their content does not linger; files, bitmaps and
			// URIs are only dropped.
			Arrays.fill((char[]) data, '0');
        } else if (mContentType == CONTENT_TYPE_BYTE_ARRAY) {
        	Arrays.fill((byte[]) data, (byte) 48);//set the bytes in the array to '0'
        } 
		data = null;
		// Resetting the type makes readers return null after clear.
		mContentType = 0;
		synchronized(this) {
			jsObject = null;
		}
	}
	
	@Override
	public Object getTable(Object key) {
		Object result = null;
		// Interned so == compares with the "text" literal; only that key is answered, any other
		// gives null. The key must be a String.
		String internalStr = ((String)key).intern();
		if(internalStr == "text")
			result = readText();
		return result;
	}
	
	public final Object getData() {
		// Returns the wrapped object itself, not a copy.
		return data;
	}
	
	public final Object getSource() {
		if(mContentType == 1003) {
			return ((Uri) data).toString();
		}
		else if(mContentType == 1002 || mContentType == 1000) {
			return ((File)data).getAbsolutePath();
		} 
		return null;
	}
	
	public final Object cloneAsJSObject() {
		// The new script object wraps the copied array, not byteClone.
		RawBytes byteClone = duplicate();
		if (byteClone == null) {
			return null;
		}
		return KonyJSVM.createJSObject("kony.types.RawBytes" , new Object[]{byteClone.data});
	}
	
	/**
	 * Only byte and char arrays can be copied; streams, files, URIs and bitmaps yield null, so
	 * clone and cloneAsJSObject return null for them.
	 */
	public final RawBytes duplicate() {
		if(data == null || 
				!(mContentType == CONTENT_TYPE_CHAR_ARRAY 
				|| mContentType == CONTENT_TYPE_BYTE_ARRAY)) {
			return null;
		}
		//clone the contained raw data
		Object dataClone = null;
		int length = 0;
		
		if(mContentType == CONTENT_TYPE_CHAR_ARRAY) {
			//clone char array
			length = ((char[])data).length;
			char[] charData = new char[length];
			dataClone = charData;
		} else if(mContentType == CONTENT_TYPE_BYTE_ARRAY) {
			//clone byte array
			length = ((byte[])data).length;
			byte[] byteData = new byte[length];
			dataClone = byteData;
		} 
				
		System.arraycopy(data, 0, dataClone, 0, length);
		// The one-argument constructor derives the type again from the copy's class, giving the
		// same array type, with native handle 0.
		return new RawBytes(dataClone);
	}
	
	public byte[] getByteArray(){
		KonyApplication.getKonyLoggerInstance().log(
				0, TAG,
				"getByteArray is called with content of type :: "+mContentType);
		if(data == null) {
			KonyApplication.getKonyLoggerInstance().log(
					2, TAG,
					"mObj is null");
			return null;
		}
		byte[] retData = null;
		// Chars are encoded as UTF-8, so {'a','é'} becomes 3 bytes.
		if(mContentType == CONTENT_TYPE_CHAR_ARRAY){
			char[] data1 = (char[]) data;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			OutputStreamWriter osw = new OutputStreamWriter(bos,
					Charset.forName("UTF-8").newEncoder());
			PrintWriter pw = new PrintWriter(osw);
			pw.print(data1);
			pw.close();
			pw = null;
			osw = null;

			retData = bos.toByteArray();
		}else if(mContentType == CONTENT_TYPE_BYTE_ARRAY) {
			// A copy, so changes by the caller leave data untouched.
			int length = ((byte[])data).length;
			retData = new byte[length];
			System.arraycopy(data, 0, retData, 0, length);
		} else {
			KonyApplication.getKonyLoggerInstance().log(
					2, TAG,
					"The content type is neither char array nor byte array and hence returning null.");
		}
		return retData;
	}
	
	public char[] getCharArray(){
		KonyApplication.getKonyLoggerInstance().log(
				0, TAG,
				"getCharArray is called with content of type :: "+mContentType);
		if(data == null) {
			KonyApplication.getKonyLoggerInstance().log(
					2, TAG,
					"mObj is null"); 
			return null;
		}
		char[] retData = null;
		if(mContentType == CONTENT_TYPE_BYTE_ARRAY) {
			ByteBuffer byteBuffer = ByteBuffer.wrap((byte[]) data);
			// Bytes that are not valid UTF-8 are replaced by U+FFFD rather than causing an error.
			CharBuffer charBuffer = StandardCharsets.UTF_8.decode(byteBuffer);
			// The CharBuffer's backing array can be longer than the decoded text, so only length()
			// chars are copied; the backing array is then filled with '0'.
			retData = Arrays.copyOf(charBuffer.array(), charBuffer.length());
			Arrays.fill(charBuffer.array(), '0');
		} else if(mContentType == CONTENT_TYPE_CHAR_ARRAY) {
			int length = ((char[])data).length;
			retData = new char[length];
			System.arraycopy(data, 0, retData, 0, length);
		}else {
			KonyApplication.getKonyLoggerInstance().log(
					2, TAG,
					"The content type is neither char array nor byte array and hence returning null.");
		}
		return retData;
	}
	
	public final void setCharArray(char[] ch) {
		// Only a char-array object accepts a replacement; a null ch or another type leaves the
		// object unchanged. The new array is stored as given, not copied.
		if (ch != null && mContentType == CONTENT_TYPE_CHAR_ARRAY) {
			if(data != null) {
				//clear old data
				Arrays.fill((char[]) data, '0');
			}
			data = ch;
		}
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Returns null for non-array content instead of throwing CloneNotSupportedException.
		return duplicate();
	}
}
