/*
 * Holds the load state of one slider image. It keeps the source JSON and a load key derived as the
 * lowercase hex SHA-1 of that JSON's string form. It also stores the target URL and view, the raw
 * loaded bytes, a lazily decoded bitmap, error text and timing fields. getBitmap decodes
 * loadedData on first use and caches the result until recycleBitmap clears it. Adapters use the
 * load key to keep per-item extras apart in their shared map.
 */
package com.fenvozo.stovesdk.control.slider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import java.security.MessageDigest;

public class LoaderInfo {
	
	public enum LoadType {
		URL,
		FILE,
		CACHE,
		UNKNOWN
	};
	
	protected String loadKey = "";
	protected String targetUrl = "";
	protected JsonObject targetInfo = null;
	protected ImageView targetView = null;
	
	/**
	 * Raw image bytes; while this is null, getBitmap returns null without decoding.
	 */
	protected byte[] loadedData = null;
	protected Bitmap bitmap = null;
	
	protected String errorCode = "";
	protected String errorMessage = "";
	
	protected long loadStartTime = 0;
	protected long loadEndTime = 0;
	protected long elapsedTime = 0;
	
	protected LoadType recentLoadType = LoadType.URL;

	public LoaderInfo(JsonObject targetInfo) {
		super();
		this.targetInfo = targetInfo;
		// Equal JSON strings always give the same key; if hashing throws, the key is null rather
		// than the empty default.
		this.loadKey = SHA1(targetInfo.toString()); 
	}
	
	public String getLoadKey() {
		return loadKey;
	}

	public Bitmap getBitmap() {
		if(loadedData == null) {
			return null;
		}
		if(bitmap == null) {
			// Decoded once and cached, so replacing loadedData later does not change the returned
			// bitmap until recycleBitmap clears it; bytes that fail to decode leave the field null
			// and are retried on the next call.
			bitmap = BitmapFactory.decodeByteArray(loadedData, 0, loadedData.length);
		}
		return bitmap;
	}

	/**
	 * The field is cleared after recycling, so a later getBitmap decodes again.
	 */
	public void recycleBitmap() {
		if(bitmap != null) {
			if(!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = null;
		}
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
	
	public byte[] getLoadedData() {
		return loadedData;
	}

	public void setLoadedData(byte[] loadedData) {
		this.loadedData = loadedData;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public long getLoadStartTime() {
		return loadStartTime;
	}

	public void setLoadStartTime(long loadStartTime) {
		this.loadStartTime = loadStartTime;
	}

	public long getLoadEndTime() {
		return loadEndTime;
	}

	public void setLoadEndTime(long loadEndTime) {
		this.loadEndTime = loadEndTime;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	public LoadType getRecentLoadType() {
		return recentLoadType;
	}

	public JsonObject getTargetInfo() {
		return targetInfo;
	}

	public void setTargetInfo(JsonObject targetInfo) {
		this.targetInfo = targetInfo;
	}

	public ImageView getTargetView() {
		return targetView;
	}

	public void setTargetView(ImageView targetView) {
		this.targetView = targetView;
	}

	private static String convertToHex(byte[] data) { 
        StringBuilder buf = new StringBuilder(); 
        for (byte aData : data) {
            // Writes each byte as two lowercase hex digits, high nibble first: the do-while runs
            // twice via two_halfs, switching halfbyte to the low nibble after the first digit, so
            // 0x3A gives "3a".
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    private static String SHA1(String text) {
        String sha1 = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // Hashes the UTF-8 bytes so the key does not depend on the platform charset; the
            // 20-byte digest becomes 40 hex characters.
            byte[] textBytes = text.getBytes("UTF-8");
            md.update(textBytes, 0, textBytes.length);
            byte[] sha1hash = md.digest();
            sha1 = convertToHex(sha1hash);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sha1;
    }
}
