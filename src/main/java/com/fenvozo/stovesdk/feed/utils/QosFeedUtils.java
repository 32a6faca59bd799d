package com.fenvozo.stovesdk.feed.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Patterns;

import com.fenvozo.stovesdk.feed.imagegallery.PhotoItem;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * Static helpers of the feed and community views: the user's and game's numbers, string and list
 * checks, tag lists, token expiry dates, the temporary upload image and the community URL.
 */
public class QosFeedUtils {
	private static final String TAG = QosFeedUtils.class.getSimpleName();
	private static final int DEFAULT_IMAGE_QUALITY = 70;

	private static File tempImageFile;
	private static String communityUrl;

	public static String getGameNo() {
		return OnlineSetting.getInstance().getGameId();
	}

	public static long getMemberNo() {
		return Stove.getMemberNo();
	}

	public static String getStoveAccessToken(Context context) {
		return Stove.getAccessToken(context);
	}

	public static boolean isValidStoveAccessToken(Context context) {
		return Stove.isValidAccessToken(context);
	}

	public static boolean isEmptyOrNullString(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmptyOrNullString(String str) {
		return !isEmptyOrNullString(str);
	}

	public static boolean isNotEmptyOrNullList(List<?> list) {
		return list != null && list.size() > 0;
	}

	/**
	 * The web URLs found in the text, in order.
	 */
	public static ArrayList<String> isMatchedUrl(String text) {
		ArrayList<String> urls = new ArrayList<String>();
		if (text != null) {
			Matcher matcher = Patterns.WEB_URL.matcher(text);
			while (matcher.find()) {
				urls.add(matcher.group());
			}
		}
		return urls;
	}

	/**
	 * The items joined by single spaces.
	 */
	public static String streamString(List<String> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (String item : list) {
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(item);
			}
		}
		return sb.toString();
	}

	/**
	 * The text split at the separator, without empty items.
	 */
	public static ArrayList<String> streamArrayList(String text, String separator) {
		ArrayList<String> list = new ArrayList<String>();
		if (isNotEmptyOrNullString(text)) {
			for (String item : text.split(java.util.regex.Pattern.quote(separator))) {
				if (item.trim().length() > 0) {
					list.add(item.trim());
				}
			}
		}
		return list;
	}

	/**
	 * The local date and time the given number of seconds from now, "yyyy-MM-dd HH:mm:ss".
	 */
	public static String afterSeconds(long seconds) {
		Date date = new Date(System.currentTimeMillis() + seconds * 1000);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	/**
	 * A JPEG copy of the image at the given quality in the cache folder, removed by
	 * deleteTempImageFile. A file that is no image is returned as it is.
	 */
	public static File compressImageFile(Context context, String path, int quality) {
		File source = new File(path);
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return source;
		}
		deleteTempImageFile();
		File temp = new File(context.getCacheDir(), "qos_feed_upload_" + System.currentTimeMillis() + ".jpg");
		OutputStream out = null;
		try {
			out = new FileOutputStream(temp);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			tempImageFile = temp;
			return temp;
		} catch (Exception e) {
			StoveLogger.e(TAG, "", e);
			return source;
		} finally {
			bitmap.recycle();
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				StoveLogger.e(TAG, "", e);
			}
		}
	}

	public static void deleteTempImageFile() {
		if (tempImageFile != null) {
			tempImageFile.delete();
			tempImageFile = null;
		}
	}

	/**
	 * The file at the path, or null if there is none.
	 */
	public static File getFile(String path) {
		if (isEmptyOrNullString(path)) {
			return null;
		}
		File file = new File(path);
		return file.exists() ? file : null;
	}

	public static boolean isExceedFile(long limit, File file) {
		return file.length() > limit;
	}

	/**
	 * The image to upload: a drive item is copied from its content Uri into the cache folder, a
	 * local one is compressed.
	 */
	public static File openFileFromPathOrUri(Context context, String path, PhotoItem photoItem) {
		if (photoItem != null && photoItem.isGoogleDrive()) {
			deleteTempImageFile();
			File temp = new File(context.getCacheDir(), "qos_feed_upload_" + System.currentTimeMillis());
			InputStream in = null;
			OutputStream out = null;
			try {
				in = context.getContentResolver().openInputStream(Uri.parse(path));
				out = new FileOutputStream(temp);
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				tempImageFile = temp;
				return temp;
			} catch (Exception e) {
				StoveLogger.e(TAG, "", e);
				return null;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
					StoveLogger.e(TAG, "", e);
				}
			}
		}
		return compressImageFile(context, path, DEFAULT_IMAGE_QUALITY);
	}

	public static void setCommunityUrl(String url) {
		communityUrl = url;
	}

	/**
	 * The URL the community window was opened with; the same for every ui.
	 */
	public static String getCommunityUrl(int uiId) {
		return communityUrl;
	}

	/**
	 * True for the browsing UIs (board 200, feed 201, instance feed 203, guest book 206), false
	 * for the upload UIs and for no ui.
	 */
	public static boolean isCommunityMode(int uiId) {
		return uiId == 200 || uiId == 201 || uiId == 203 || uiId == 206;
	}
}
