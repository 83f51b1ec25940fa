/*
 * Turns an HTTP response into callbacks for a subclass: processResponse takes either an OkHttp
 * Response or an HttpURLConnection, treats status 200 to 299 as success, and reads the whole body
 * into memory. The body is read in chunks by readFrom, which reports progress after each chunk.
 * The OkHttp path also checks the stopped flag after reading. The read buffer size is a static
 * setting shared by every handler.
 */
package com.torbenix.ejoysdk.http;

import com.torbenix.ejoysdk.EjoyHttp;
import com.torbenix.ejoysdk.utils.LogUtil;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

abstract public class HttpResponseHandler {

	private final static String TAG = HttpResponseHandler.class.getSimpleName();
	
	public static int BUFFER_SIZE = 8192;
	
	/**
	 * Zero or negative means no override, so getReadBufferSize falls back to BUFFER_SIZE.
	 */
	private static int mReadBufferSize = 0;
	
	/**
	 * Set by setStopped and read only by the OkHttp processResponse after the body has been read.
	 */
	protected boolean stopped = false;
	
	protected String taskId;
	
	public static int getReadBufferSize(){
		if ( mReadBufferSize > 0 ) {
			return mReadBufferSize;
		}
		return BUFFER_SIZE;
	}
	
	public static void updateReadBufferSize(int size){
		mReadBufferSize = size;
	}
	
	public void onStart(HttpURLConnection conn){};

	public void onFinish(HttpURLConnection conn){};

	public void onProgressChanged(long total, long current, Map<String, List<String>> headers){};
	
	abstract public void onSuccess(int code, Map<String, List<String>> headers, byte[] content);

	abstract public void onFailure(int code, Map<String, List<String>> headers, byte[] content);

	abstract public void onFailure(Throwable throwable);

	/**
	 * A null stream yields an empty array. Otherwise the stream is read to its end, and
	 * onProgressChanged gets the running byte count, so a 20000-byte body ends with current equal
	 * to 20000. totalSize is passed through unchanged and may be 0 or -1 when the length is
	 * unknown.
	 */
	protected byte[] readFrom(InputStream is, long totalSize, Map<String, List<String>> headers) throws IOException {
		if (is == null) {
			return new byte[0];
		} else {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] bytes = new byte[getReadBufferSize()];
			int lenght = 0;
			long current = 0;
			while ((lenght = is.read(bytes, 0, bytes.length)) != -1) {
				buffer.write(bytes, 0, lenght);
				onProgressChanged(totalSize, current += lenght, headers);
			}
			buffer.flush();
			buffer.close();
			
			return buffer.toByteArray();
		}	
	}
	
	/**
	 * A non-2xx body is still read and passed to onFailure. For 2xx, the stop check runs only
	 * after reading, so a stop during the read still downloads everything. The finally block
	 * closes the body even when reading throws.
	 */
	protected void processResponse(Response response){
		ResponseBody respBody = null;
		try {
			respBody = response.body();
			int code = response.code();
			Map<String, List<String>> headers = response.headers().toMultimap();
			if (code < 200 || code >= 300) {
				onFailure(code, headers, readFromResponse(response));
			} else {
				byte[] content = readFromResponse(response);
				if (stopped) {
					// request was stopped while reading
					onFailure(EjoyHttp.CODE_STOPPED, headers, content);
				} else {
					onSuccess(code, headers, content);
				}
			}
		} catch (IOException e) {
			onFailure(e);
		} finally {
			if (respBody != null) {
				respBody.close();
			}
		}
	}

	protected void processResponse(HttpURLConnection conn){
		try {
			int code = conn.getResponseCode();
			long totalSize = conn.getContentLength();
			Map<String, List<String>> headers = conn.getHeaderFields();
			
			if (code < 200 || code >= 300){
				// getErrorStream may be null, which readFrom turns into an empty array.
				onFailure(code, headers, readFrom(conn.getErrorStream(), totalSize, headers));
			} else {
				onSuccess(code, headers, readFrom(conn.getInputStream(), totalSize, headers));
			}
		} catch (IOException e) {
			onFailure(e);
		}
	}
	
	/**
	 * The length comes from the Content-Length header first. A missing header makes parseLong
	 * throw, which is logged. The code then falls back to the body's own length, and a value of
	 * zero or less is still passed on.
	 */
	protected byte[] readFromResponse(Response response) throws IOException {
		ResponseBody body = response.body();

        long totalSize = 0;
        try {
            totalSize = Long.parseLong(response.header("Content-Length"));
        } catch (Exception e) {
            LogUtil.e(TAG, "get content length error from header, ");
        }

        if (totalSize <= 0) {
            totalSize = body.contentLength();
            if (totalSize <= 0) {
                LogUtil.e(TAG, "get content length from contentLength is -1,");
            }
        }
        
	    return readFrom(body.byteStream(), totalSize, response.headers().toMultimap());
	}
	
	/**
	 * Does not break the read loop; it only changes how a finished OkHttp read is reported.
	 */
	public void setStopped(){
		stopped = true;
	}
}
