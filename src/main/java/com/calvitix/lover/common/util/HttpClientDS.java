/*
 * Wraps blocking HTTP calls made through the shared client from
 * HttpClientTemplate.getHttpClient(). get and gets fetch a URI and parse the body as a JSONObject
 * or JSONArray. post sends a UTF-8 form and parses a JSONObject. doPost packs the form pairs into
 * one JSON object, encrypts it with RSAUtils and sends it as a single "rsa" field, returning the
 * raw body text. getInputStreamFromURL hands back the open body stream. Only status 200 counts as
 * success: other statuses have their entity consumed so the connection is released, and exceptions
 * are logged and turned into null.
 */
package com.calvitix.lover.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpClientDS {

    /**
     * Passed to the local Log wrapper, which adds its own prefix.
     */
    private static String TAG = HttpClientDS.class.getSimpleName();
    
	/**
	 * Returns null for a non-200 status or for any exception, including a body that is not a JSON
	 * object: an empty body makes the JSONObject constructor throw, and the catch below turns that
	 * into null.
	 */
	public static JSONObject get(String uri){
		HttpClient httpclient = HttpClientTemplate.getHttpClient();
		HttpGet httpget = new HttpGet(uri);
		InputStream is = null;
		try {
			HttpResponse response = httpclient.execute(httpget);
			if (response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				is = response.getEntity().getContent();
				String result = inStream2String(is);
				Log.d(TAG, "result: "+result);
				return new JSONObject(result);
			}else{
				Log.d(TAG, "get uri="+uri+"   status: "+response.getStatusLine().getStatusCode());
				// The body is never read on this path, so consuming it is what frees the
				// connection for reuse.
				response.getEntity().consumeContent();
				return null;
			}
		} catch (Exception e) {
			Log.e(TAG,"get uri="+uri,e);
			return null;
		}finally{
			// is stays null when the status was not 200 or execute threw, so only a body that was
			// actually opened gets closed.
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG,"",e);
				}
			}
		}
	}
	/**
	 * If the form entity cannot be built, the error is logged and the request is still executed,
	 * with no body set.
	 */
	public static JSONObject post(List<NameValuePair> params,String uri){
		HttpClient httpclient = HttpClientTemplate.getHttpClient();
		HttpPost httppost = new HttpPost(uri);
		List<NameValuePair> rsaParams = new ArrayList<NameValuePair>();
		try {
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			httppost.setEntity(formEntity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			Log.e(TAG,"post UnsupportedEncodingException:"+e1);
		}
		InputStream is = null;
		try {
			HttpResponse response = httpclient.execute(httppost);
			JSONObject result=null;
			if (response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				is = response.getEntity().getContent();
				String rs = inStream2String(is);
				// A body that is the literal text "null" yields a null result instead of a JSON
				// parse exception.
				if(rs!=null&&!rs.equals(null)&&!rs.equals("null")){
					result = new JSONObject(rs);
				}
				return result;
			}
			// An answer that is not read keeps its pooled connection: it is let go here.
			response.getEntity().consumeContent();
		} catch (Exception e) {
			Log.e(TAG,"post params: "+"ex"+e.getMessage());
			Log.e(TAG,"post params: "+"ex"+rsaParams+",uri="+uri, e);
		}finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG,"",e);
				}
			}
		}
		// Reached after a non-200 response, once its entity has been consumed, or after a caught
		// exception.
		return null;
	
	}
	
 
	
	/**
	 * Each name/value pair becomes a key of one JSON object; JSONObject.put replaces earlier keys,
	 * so a repeated name keeps its last value. For example, [a=1, b=2] becomes {"a":"1","b":"2"}
	 * before encryption. The body is returned as text without parsing, or null on a non-200 status
	 * or an exception.
	 */
	public static String doPost(List<NameValuePair> params,String uri) {  
        String result = null;  
        HttpClient client = HttpClientTemplate.getHttpClient();
        HttpPost post=new HttpPost(uri);  
        List<NameValuePair> rsaParams = new ArrayList<NameValuePair>();
        InputStream is = null;
        try{
        //先封装一个JSON对象  
        JSONObject rsaJsonObjcet = new JSONObject();
        for (int i = 0; i < params.size() ; i++) {
        	rsaJsonObjcet.put(params.get(i).getName(), params.get(i).getValue());
		}
        // The encrypted bytes are turned into a String with the platform default charset before
        // being form-encoded.
        String RsaString = new String(RSAUtils.encryptByPublicKey(rsaJsonObjcet.toString().getBytes(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCsQK6hnlKoPnSmcPCvLO9/KbEzczphX6cNGLPmb68eueM2C6YXX+HRA/mZyytZb/hzmcj636PkgGaMRPpGSixTaOYDszr02YNtmSbQgS+K5wXCNyo7zPIAQkaBmrDIyXprhlPaq3Tzo7GjQPRhu1rxRFVS+1VOnqrW/UmG8rKtgwIDAQAB"));
    	rsaParams.add(new BasicNameValuePair("rsa",RsaString));
        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(rsaParams,HTTP.UTF_8);
		post.setEntity(formEntity);
            HttpResponse response=client.execute(post);  
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            	is = response.getEntity().getContent();
				result = inStream2String(is);
            }else{
            	// rsaParams holds only the encrypted field, so the plain parameters never reach
            	// the log.
            	Log.e(TAG, "post params:" + rsaParams + ",uri="+uri+";status code:" + response.getStatusLine().getStatusCode());
            	response.getEntity().consumeContent();
            }
        }catch(Exception e){  
            Log.e(TAG, "post params:" + rsaParams + ",uri="+uri, e);
        }finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG,"",e);
				}
			}
		}
        return result;  
    }   
	
	/**
	 * Reads to end of stream in 1024-byte chunks and decodes with the platform default charset; an
	 * empty stream yields "". Read errors propagate, so the caller's catch returns null.
	 */
	private static String inStream2String(InputStream is) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String str = null;
		byte[] buf = new byte[1024];
		int len = 0;
		while ((len = is.read(buf)) != -1) {
			baos.write(buf, 0, len);
		}
		try {
			str = new String(baos.toByteArray());
			baos.close();
		} catch (Exception e) {
			Log.e("httpUtilBaos", e.toString());
		}
		return str;
	}

	/**
	 * The caller owns the returned stream and must close it. Null is returned for a non-200
	 * status, an exception or a failed length check.
	 */
	public static InputStream getInputStreamFromURL(String uri) throws IOException {   
	HttpClient httpclient = HttpClientTemplate.getHttpClient();
		InputStream is = null; 
		HttpGet httpget = new HttpGet(uri);
		try {
			HttpResponse response = httpclient.execute(httpget);
			if (response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				is = response.getEntity().getContent();
				long contentLength = response.getEntity().getContentLength();
				// Without a Content-Length header (chunked transfer) there is nothing to compare.
				String headContentLength = response.getFirstHeader("Content-Length") == null ? null
						: response.getFirstHeader("Content-Length").getValue();
				Log.d(TAG, "contentLength:" + contentLength);
				Log.d(TAG, "headContentLength:" + headContentLength);
				// Accepts a known or unknown length (-1) unless it is 0, and requires it to match
				// any Content-Length header. For example, a length of 512 with header "512" is
				// accepted; a length of -1 with no header is accepted; a length of 0 is rejected
				// and the stream closed.
				if(contentLength!=0&&(headContentLength==null||String.valueOf(contentLength).equals(headContentLength))){
					return is;
				}else{
					Log.e(TAG, "file receive error.contentLength="+contentLength+",headContentLength="+headContentLength);
					is.close();
				}
			}else{
				Log.i(TAG,"get uri="+uri+";rsponse:"+response.getStatusLine().getStatusCode());
				response.getEntity().consumeContent();
			}
		} catch (Exception e) {
			Log.e(TAG,"get uri="+uri,e);
		}
		return null;
	}  
	
	/**
	 * Same flow as get, but the body must parse as a JSON array (starting with '['), or null is
	 * returned.
	 */
	public static JSONArray gets(String uri){
		HttpClient httpclient = HttpClientTemplate.getHttpClient();
		HttpGet httpget = new HttpGet(uri);
		InputStream is = null;
		try {
			HttpResponse response = httpclient.execute(httpget);
			if (response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				is = response.getEntity().getContent();
				String result = inStream2String(is);
				Log.d(TAG, "result: "+result);
				return new JSONArray(result);
			}else{
				Log.d(TAG, "get uri="+uri+"   status: "+response.getStatusLine().getStatusCode());
				response.getEntity().consumeContent();
				return null;
			}
		} catch (Exception e) {
			Log.e(TAG,"get uri="+uri,e);
			return null;
		}finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG,"",e);
				}
			}
		}
	}
}
