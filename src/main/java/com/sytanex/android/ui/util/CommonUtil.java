/*
 * Static helpers shared by the app's screens. They cover logging that masks login keys,
 * null-tolerant JSON and string readers, and regex and date validators. There are launchers for
 * dialer, speech, camera, album and crop intents, plus storage, file-size and bitmap downsampling
 * helpers. Network checks and dialogs, a preference flag and device queries complete the set. Most
 * readers return "", 0, null or a given default instead of throwing on missing input.
 * startPhotoZoom records its output in mTempImageUri so the caller can find the cropped image
 * later.
 */
package com.sytanex.android.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sytanex.android.data.object.ImageObject;
import com.sytanex.android.ui.activity.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonUtil {
	private final static String mTag = "CommonUtil";

	public enum LogType {
		sys, v, i, w, e
	}

	// 最后一次裁剪输出的图片
	public static Uri mTempImageUri = null;

	public static void systemOutLog(LogType type, String tag, String msg) {
		// A request URL's login key is never written to the log.
		msg = msg == null ? null : msg.replaceAll("loginkey=[^&]*", "loginkey=***");
		switch (type) {
		case sys:
			System.out.println(tag + " : " + msg);
			break;
		case v:
			// "" + msg turns a null message into the text "null" before it reaches Log.
			Log.v(tag, "" + msg);
			break;
		case i:
			Log.i(tag, "" + msg);
			break;
		case w:
			Log.w(tag, "" + msg);
			break;
		case e:
			Log.e(tag, "" + msg);
			break;
		}
	}

	/*------------JSON--------------*/
	// 取值，不存在或为null时返回""
	public static String getJsonString(String key, JSONObject json) {
		// isNull is checked first because optString turns JSONObject.NULL into the text "null".
		if (json == null || json.isNull(key)) {
			return "";
		}
		return json.optString(key, "");
	}

	public static int getJsonInt(String key, JSONObject json) {
		// Missing keys and values that cannot be read as a number give 0; numeric strings are
		// parsed.
		return json == null ? 0 : json.optInt(key, 0);
	}

	public static Object getJsonObject(String key, JSONObject json) {
		return json == null ? null : json.opt(key);
	}

	// true 或 "true" / "1" 为真
	public static boolean getJsonBoolean(String key, JSONObject json) {
		Object value = getJsonObject(key, json);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		// "true" in any case and "1" count as true; a missing key becomes "null", which is false.
		String str = String.valueOf(value);
		return "true".equalsIgnoreCase(str) || "1".equals(str);
	}

	public static String[] jsonToArray(JSONArray array) {
		if (array == null) {
			return new String[0];
		}
		String[] result = new String[array.length()];
		for (int i = 0; i < result.length; i++) {
			// Same rule as getJsonString: JSON null entries become "".
			result[i] = array.isNull(i) ? "" : array.optString(i, "");
		}
		return result;
	}

	/*------------集合--------------*/
	public static void listClear(List<?> list) {
		if (list != null) {
			list.clear();
		}
	}

	public static void mapClear(Map<?, ?> map) {
		if (map != null) {
			map.clear();
		}
	}

	public static boolean listIsNull(List<?> list) {
		return list == null || list.isEmpty();
	}

	/*------------字符串--------------*/
	// null、空白或"null"
	public static boolean isNull(String str) {
		// Returns true for null, " " and "NULL"; strIsNull below treats only null and "" as empty.
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	public static boolean strIsNull(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNumber(String str) {
		// Only ASCII digits, at least one; "" and "-1" are false.
		return str != null && str.matches("[0-9]+");
	}

	// 字母、汉字(含中文符号)、数字、下划线，不能以下划线开头和结尾
	public static boolean isAlphanumericCharacters(String str) {
		// (?!_) rejects a leading underscore and (?!.*_$) a trailing one. The ranges add CJK
		// ideographs, CJK symbols and punctuation, and full-width forms. "a_b" passes and "_ab"
		// fails.
		return str != null && str.matches("(?!_)(?!.*_$)[a-zA-Z0-9_\\u4e00-\\u9fa5\\u3000-\\u303f\\uff00-\\uffef]+");
	}

	// 金额：整数或最多两位小数
	public static boolean checkMoney(String str) {
		// "12", "12.5" and "12.50" pass; "12.", ".5" and "1.234" fail.
		return str != null && str.matches("[0-9]+(\\.[0-9]{1,2})?");
	}

	/**
	 * 检查时间(yyyy-MM-dd)
	 * -1 格式错误, 0 正确, 1 开始时间大于当前时间, 2 开始时间大于结束时间
	 */
	public static int checkStrTime(String startTime, String endTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Non-lenient parsing rejects impossible days such as February 30 instead of rolling them
		// into March.
		format.setLenient(false);
		Date start, end;
		try {
			start = format.parse(startTime);
			end = format.parse(endTime);
		} catch (ParseException e) {
			return -1;
		}
		// Checked before the end comparison, so a future start returns 1 even if it is also after
		// the end. Start parses to midnight, so today is never after now and passes.
		if (start.after(new Date())) {
			return 1;
		}
		if (start.after(end)) {
			return 2;
		}
		return 0;
	}

	// 去除标点符号
	public static String strRemoveMark(String str) {
		// \p{P} is the Unicode punctuation category, so full-width Chinese marks are removed too.
		return str == null ? null : str.replaceAll("\\p{P}", "");
	}

	// 去除空白
	public static String strRemoveBlank(String str) {
		// \s removes spaces, tabs and line breaks.
		return str == null ? null : str.replaceAll("\\s", "");
	}

	public static double strToDouble(String str, double defValue) {
		try {
			// Null or unparsable input falls back to defValue.
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	// "key::value::key::value" 转为 map
	public static HashMap<String, String> strToMap(String str, String split) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (str == null) {
			return map;
		}
		// split takes a regex: "a::1::b::2" with "::" gives {a=1, b=2}. A trailing key with no
		// value is dropped, and a repeated key keeps its last value.
		String[] items = str.split(split);
		for (int i = 0; i + 1 < items.length; i += 2) {
			map.put(items[i], items[i + 1]);
		}
		return map;
	}

	// 数字编码为36进制
	public static String NumberEncode(String number) {
		// "12345" becomes "9ix", and non-numeric strings come back unchanged. Digit strings beyond
		// Long's range throw NumberFormatException.
		return isNumber(number) ? Long.toString(Long.parseLong(number), 36) : number;
	}

	public static String getTimeStamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	/*------------调用系统功能--------------*/
	public static void startPhoneDial(Context context, String phone) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	public static void startVoiceCall(Activity activity, int requestCode) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			// Without a speech recognizer this only logs, and nothing is started.
			systemOutLog(LogType.w, mTag, "no speech recognizer");
		}
	}

	public static void startCameraCall(Activity activity, int requestCode, File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes the full-size photo to this file instead of returning a thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startAlbumCall(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 裁剪图片，结果写入 Constants.SDCARD_IMG_CUT_TEMP
	 * outputX/outputY 为0时不限定大小与比例
	 */
	public static void startPhotoZoom(Activity activity, int requestCode, Uri uri, int outputX, int outputY) {
		mTempImageUri = Uri.fromFile(new File(Constants.SDCARD_IMG_CUT_TEMP));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Both sizes must be positive to fix the output; the aspect ratio takes the same numbers,
		// so 300x300 crops square.
		if (outputX > 0 && outputY > 0) {
			intent.putExtra("aspectX", outputX);
			intent.putExtra("aspectY", outputY);
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
		}
		intent.putExtra("scale", true);
		// return-data false makes the crop write to mTempImageUri rather than return the bitmap in
		// the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempImageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, requestCode);
	}

	// 回车时隐藏软键盘
	public static View.OnKeyListener onKey = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Other keys go on to normal handling. Enter is consumed on both down and up, and the
			// keyboard is hidden on up.
			if (keyCode != KeyEvent.KEYCODE_ENTER) {
				return false;
			}
			if (event.getAction() == KeyEvent.ACTION_UP) {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return true;
		}
	};

	/*------------SD卡与文件--------------*/
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void builderSdcardDirectory() {
		// Without mounted external storage nothing is created.
		if (!hasSdcard()) {
			return;
		}
		String[] dirs = { Constants.SDCARD_PATH, Constants.SDCARD_IMG_PATH, Constants.SDCARD_IMG_2VM,
				Constants.SDCARD_IMG_2VM_TEMP, Constants.SDCARD_DOWNLOAD_PATH, Constants.IMG_CACHE_PATH };
		for (String dir : dirs) {
			File file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}

	public static boolean parentDirIsExists(String path) {
		File parent = new File(path).getParentFile();
		return parent != null && parent.exists();
	}

	public static boolean fileIsExists(String path) {
		return path != null && new File(path).exists();
	}

	// 文件或目录大小(字节)
	public static long getFileSize(File file) {
		// Missing paths count 0; directories are summed recursively, and a directory whose listing
		// is null adds 0.
		if (!file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] list = file.listFiles();
		if (list != null) {
			for (File f : list) {
				size += getFileSize(f);
			}
		}
		return size;
	}

	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Binary units: 1536 gives "1.50KB" and 1048576 gives "1.00MB".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1073741824) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "GB";
	}

	// 按比例缩小读取图片(不超过800x800)
	public static Bitmap getimage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubling keeps the sample a power of two: 3000x2000 needs 4, giving 750x500. If the size
		// could not be read, the loop is skipped and the second decode returns null.
		while (options.outWidth / sample > 800 || options.outHeight / sample > 800) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static ImageObject getImageObject(String sourcePath, String targetPath) {
		// Returns null when the file cannot be decoded; Url and Path keep the two paths as given.
		Bitmap bitmap = getimage(sourcePath);
		if (bitmap == null) {
			return null;
		}
		ImageObject obj = new ImageObject();
		obj.Url = sourcePath;
		obj.Path = targetPath;
		obj.ImgBitmap = bitmap;
		obj.Width = bitmap.getWidth();
		obj.Height = bitmap.getHeight();
		return obj;
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0,0) passes unspecified width and height, so each row takes its natural
			// size.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers fall only between rows: 3 rows of 50px with a 2px divider give 154.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/*------------网络--------------*/
	// 0 无网络, 1 移动网络, 2 WIFI
	public static int isWifiOrMoblie(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one not connected, gives 0; connected types other than Wi-Fi and
		// mobile also give 0.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 2;
		}
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 0;
	}

	public static boolean isOpenNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// 提示设置网络，取消则退出
	public static void setNetworkMethod(final Context context, final ApplicationUtil applicationUtil) {
		// Not cancelable, so Back cannot dismiss it; Cancel ends the app through
		// applicationUtil.onTerminate.
		new AlertDialog.Builder(dialogContext(context)).setTitle(R.string.Dialog_NetWork_Title)
				.setMessage(R.string.Dialog_NetWork_Message)
				.setPositiveButton(R.string.Dialog_NetWork_Settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton(R.string.Dialog_Button_Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						applicationUtil.onTerminate();
					}
				}).setCancelable(false).show();
	}

	// 标签页内的子activity需用父activity弹框
	private static Context dialogContext(Context context) {
		// An activity hosted inside another activity has a parent, and the parent is used as the
		// dialog's window.
		if (context instanceof Activity && ((Activity) context).getParent() != null) {
			return ((Activity) context).getParent();
		}
		return context;
	}

	/*------------推送绑定--------------*/
	public static void setBind(Context context, boolean flag) {
		// commit writes synchronously; hasBind reads false until setBind is first called.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("bind_flag", flag).commit();
	}

	public static boolean hasBind(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("bind_flag", false);
	}

	/*------------应用--------------*/
	// 读取 AndroidManifest 中 application 的 meta-data
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				// Returns null when the key is absent or its value is not a string.
				return ai.metaData.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			systemOutLog(LogType.e, mTag, "getMetaValue " + key);
		}
		return null;
	}

	public static String getDeviceId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getDeviceId();
			if (id != null) {
				// A null id, or a SecurityException, falls through to returning ANDROID_ID
				// instead.
				return id;
			}
		} catch (SecurityException e) {
			systemOutLog(LogType.w, mTag, "getDeviceId not permitted");
		}
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void exitSoftWare(Context context, final ApplicationUtil applicationUtil) {
		new AlertDialog.Builder(dialogContext(context)).setTitle(R.string.Dialog_Exit_Title)
				.setMessage(R.string.Dialog_Exit_Content)
				.setPositiveButton(R.string.Dialog_Button_Yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only Yes ends the app; No, with a null listener, just closes the dialog.
						applicationUtil.onTerminate();
					}
				}).setNegativeButton(R.string.Dialog_Button_No, null).show();
	}

	// 安装APK
	public static void insertSoftWare(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// NEW_TASK lets a non-activity context start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// 日期选择框，选择后以 yyyy-MM-dd 写入 view
	public static Dialog createDialog(Context context, final TextView view) {
		Calendar c = Calendar.getInstance();
		return new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int month, int day) {
				// DatePicker months start at 0, hence +1: month 0, day 5 writes "01-05" for MM-dd,
				// matching checkStrTime's format.
				view.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}
}
