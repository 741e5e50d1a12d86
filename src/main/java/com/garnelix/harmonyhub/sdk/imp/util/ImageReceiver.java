/*
 * Loads bitmaps on a dedicated thread that runs its own Looper. Callers post Messages whose obj is
 * an ImageParams and whose arg1 is a position. The handler either gets a bitmap from Utils by hash
 * or downloads the URL, then hands the result, possibly null, to the request's IStoreImage
 * callback on this thread. The thread must be started and its handler created first: until then
 * sendMessage and sendMessageDelayed drop messages, and sendMessageAtFront needs the handler to
 * exist. getIcon separately decodes Base64 text, ungzipping it when needed.
 */
package com.garnelix.harmonyhub.sdk.imp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.garnelix.harmonyhub.sdk.Logger;

import org.jivesoftware.smack.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class ImageReceiver extends Thread{
	private Handler mImageHandler;
	
	private final String IMAGES_DIR_NAME = "images";
	public static String IMAGES_PATH;
	public static int ICONS_TO_PRE_POPULATE = 8;
	
	public interface IStoreImage{
		public void storeBitmap(String metaData,String iHash,Bitmap bitmap,
                                int position);
	}
	
	public ImageReceiver(Context context){
		File obj = new File(context.getFilesDir().getAbsolutePath()+"/"+IMAGES_DIR_NAME);
		if(!obj.exists()){
			//Need to handle
		}
		// IMAGES_PATH is static, so each new instance overwrites the value for all of them.
		IMAGES_PATH = obj.getAbsolutePath();
	}
	
    @Override
    public void run() {
       super.run();
       // Looper.prepare must come before the Handler is created so the handler binds to this
       // thread's queue; Looper.loop then blocks here until quitLoop quits the looper.
       Looper.prepare();
       mImageHandler = new Handler(){
    	  @Override
        	public void handleMessage(Message msg) {
        		ImageParams param = (ImageParams)msg.obj;
        		if(param != null){
	        		// A request with a null path or one not starting with "http" is ignored, and
	        		// its callback is never called; the position comes from msg.arg1, not
	        		// ImageParams.mPosition.
	        		if(param.mPath == null || !param.mPath.startsWith("http"))
	        			return;
	        		getIconFromServer(param.mPath, param.mImageHash, param.mStoreImage,msg.arg1);
        		}
        	}
        };
        Looper.loop(); 
    }
    
    /**
     * Quitting the looper lets run return; clearing the handler turns later sendMessage and
     * sendMessageDelayed calls into no-ops.
     */
    public void quitLoop() {
        if (mImageHandler != null) {
            mImageHandler.getLooper().quit();
            mImageHandler = null;
        }
    }
    
    public void sendMessage(Message msg){
    	if(mImageHandler!=null){
    		mImageHandler.sendMessage(msg);
    	}
    }
    
    public void sendMessageDelayed(Message msg){
    	if(mImageHandler!=null){
    		// The delay is fixed at 100 ms.
    		mImageHandler.sendMessageDelayed(msg, 100);
    	}
    }
    
    public void sendMessageAtFront(Message msg){
    	mImageHandler.sendMessageAtFrontOfQueue(msg);
    }

    /**
     * A non-empty hash skips the network: the bitmap comes from Utils.getBitmap, stays null if
     * that throws, and goes to the callback either way. Otherwise the URL is fetched with GET, and
     * only a 200 or 201 body is decoded. Any other status, a failed decode, or a
     * MalformedURLException or IOException delivers null, so each request reaching here gets one
     * callback unless a runtime exception escapes. The connection is always disconnected in
     * finally.
     */
    private void getIconFromServer(String path,String imageHash,IStoreImage storeListner,int position)
    {
    	boolean loagImageFromServer = true;

    	HttpURLConnection conn = null;
    	try {
    	    if(!TextUtils.isEmpty(imageHash)){
    	    	Bitmap bitmap = null;
    	    	try{
    	    		bitmap = Utils.getBitmap(imageHash);
    	    	}catch(Exception e){
    	    		Logger.error("ImageReceiver", "getIconFromServer", "Error getting Bitmap"+e.getLocalizedMessage(), e);
    	    	}
				storeListner.storeBitmap(path, imageHash, bitmap,position);
    	    	loagImageFromServer = false; 
    	    }
    	    
    	    if(loagImageFromServer){
			conn = (HttpURLConnection) new URL(path).openConnection();  
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			conn.connect();
		    Bitmap bitmap=null;
		    int responseCode = conn.getResponseCode();
		    if(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                bitmap = BitmapFactory.decodeStream(conn.getInputStream(),null,null);
            }
		    storeListner.storeBitmap(path, imageHash, bitmap,position);
    	    }
		    
		} catch (MalformedURLException e) {
			e.printStackTrace();
			storeListner.storeBitmap(path, imageHash, null,position);
		} catch (IOException e) {
			e.printStackTrace();
			storeListner.storeBitmap(path, imageHash, null,position);
		} finally {
			if(conn != null)
				conn.disconnect();
		}
    }
    
    /**
     * Turns Base64 text into image bytes, gunzips them when they start with the gzip magic number,
     * and decodes a Bitmap from the result.
     */
    public Bitmap getIcon(String imageToUnGzip){
    	BitmapFactory.Options option = new BitmapFactory.Options();
    	option.inJustDecodeBounds = true;
    	//Base64 decode the input; null on a bad input character
    	byte[] source;
    	try {
    		// Encoding with UTF-8 explicitly keeps the byte form independent of the platform
    		// default; the fallback uses the default charset.
    		source = imageToUnGzip.getBytes("UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		source = imageToUnGzip.getBytes();
    	}
    	byte[] byteData = Base64.decode(source, 0, source.length, Base64.NO_OPTIONS);
    	//If gz file then ungzip
    	if(byteData != null && byteData.length>=4){
    		// The gzip magic is read little-endian, byte 0 as the low byte and byte 1 as the high
    		// byte, matching how GZIPInputStream.GZIP_MAGIC is defined.
    		int magic = (byteData[0] & 0xff) | ((byteData[1] << 8 & 0xff00));
    		if(GZIPInputStream.GZIP_MAGIC == magic ){
    			GZIPInputStream gzipIs =null;
    			ByteArrayOutputStream os =null;
    			ByteArrayInputStream in=null;
				try {
					
	                int numBytesRead;
	                final int BUF_SIZE = 2048;
	                byte[] buf = new byte[BUF_SIZE];
					os = new ByteArrayOutputStream();
					in = new ByteArrayInputStream(byteData); 
					gzipIs = new GZIPInputStream(in);
					// Copies in 2048-byte chunks until read returns -1 at the end of the stream.
					while((numBytesRead=gzipIs.read(buf))>=0){
	                    		os.write(buf,0,numBytesRead);
	                }
					byteData = os.toByteArray();
				} catch (IOException e) {
					//Keep the undecompressed data
				}finally {
					if (os !=null) {    
						try{
							os.close();
						}catch (Exception e) {
						}
					}

					if (gzipIs != null) {
						try{
							gzipIs.close();
						}catch(Exception e){}
					}

					if (in != null) {
						try{
							in.close();
						}catch(Exception e){}
					}
				}
    			
    		}
    	}
    	// The bounds-only pass fills option's outWidth and outHeight without allocating pixels;
    	// clearing the flag makes the second pass decode the full bitmap.
    	BitmapFactory.decodeByteArray(byteData, 0, byteData.length, option);
    	
    	option.inJustDecodeBounds = false;
    	return BitmapFactory.decodeByteArray(byteData, 0, byteData.length, option);
    }
}
