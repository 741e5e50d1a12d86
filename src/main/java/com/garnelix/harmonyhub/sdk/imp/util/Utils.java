/*
 * Collects stateless static helpers used across the hub SDK: version comparison and firmware
 * gating, hex, Base64 and Unicode-escape conversions, GZIP and bitmap storage in the app's private
 * files, password-based token encryption, hashing, locale lookups and asset reading. Several
 * methods work in pairs: compressStringToFile with readData, saveBitmapToFile with getBitmap,
 * encryptToken with decryptToken, and encodeNonAsciiCharacters with decodeNonAsciiCharacters.
 * Helpers that touch files, assets or settings without taking a Context parameter use
 * SDKManager.getContext(), so that context must be available before they run. All fields are
 * static final constants, so there is no mutable shared state.
 */
package com.garnelix.harmonyhub.sdk.imp.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.data.FavoriteModel;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.ui.setup.VideoCacher;
import com.garnelix.harmonyhub.util.ViewUtil;

import org.jivesoftware.smack.util.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import json.JsonException;
import json.JsonObject;

public class Utils
{

	/**
	 * Charset used both to encode text before compressStringToFile compresses it and to decode it
	 * after readData inflates it, so the two must stay in step or written text will not read back.
	 */
	private static final String ZIP_CHARSET = "UTF-8";
	/**
	 * Zero padding lets isBaseVersionLowerOrSame compare versions as plain strings; the array
	 * below, read as 4.5.34, is the firmware threshold that getLocalTransport passes to it.
	 */
	private static final String VERSION_FORMAT = "%03d.%03d.%03d"; // Version formatted with 3 digit integer
																	// example 2.2.54 will be returned as 002.002.054
	private static final int [] ARR_MIN_FW_VER_SUPPORT_WEB_SOCKET = {4, 5, 34};

	/**
	 * Lowercase digits, indexed by nibble value in bytesToHex.
	 */
	private final static char[] hexArray = "0123456789abcdef".toCharArray();

	/**
	 * Appends to existingList in place each entry of newList not already there; because the list
	 * grows during the loop, a value repeated in newList is added once, e.g. existing [a] with new
	 * [b, a, b] gives [a, b].
	 */
	public static void addUniqueValues(ArrayList<String> existingList, ArrayList<String> newList)
	{
		for (String iterator : newList)
		{
			if (!existingList.contains(iterator))
				existingList.add(iterator);
		}
	}

	/**
	 * Produces the same lowercase two-digits-per-byte hex as bytesToHex; %02x prints a negative
	 * byte as its unsigned value, so (byte)0xF0 gives "f0".
	 */
	private static String byteToHex(final byte[] hash)
	{
		Formatter formatter = new Formatter();
		for (byte b : hash) 
		{
			formatter.format("%02x", b);
		}
		String result = formatter.toString();
		formatter.close();
		return result;
	}

	public static String bytesToHex(byte[] bytes)
	{
		// Each byte becomes exactly two characters.
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++)
		{
			// Masking turns a negative byte such as (byte)0x9C into 156, so the shift and mask
			// below index 9 and c instead of going out of range.
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * compareVersions - compares two dotted version strings part by part.
	 * Missing parts count as 0, non-numeric parts as -1.
	 *
	 * @param version1 first version
	 * @param version2 second version
	 * @return -2 if either argument is null or blank, 0 if both are equal,
	 *         -1 if version1 is higher, 1 if version2 is higher
	 */
	public static int compareVersions(String version1, String version2)
	{
		if (version1 == null || version2 == null || version1.trim().equals("") || version2.trim().equals(""))
		{
			return -2;
		}

		// Identical strings return early; strings differing only in trailing zero parts, such as
		// "4.0" and "4.0.0", still reach the padded comparison and return 0.
		if (version1.equals(version2))
		{
			return 0;
		}

		int[] firstArr = stringIntArray(version1);
        int[] secondArr = stringIntArray(version2);

        // Padding makes a missing part compare as 0, e.g. "4.0" against "4.0.1" becomes [4,0,0]
        // against [4,0,1], so the loop returns 1 at the third part.
        if (firstArr.length > secondArr.length)
        {
            //Pad the second one with zeros to the length of the first
            secondArr = Arrays.copyOf(secondArr, firstArr.length);
        }
        else if (firstArr.length < secondArr.length)
        {
            //Otherwise pad the first one with zeros to the length of the second
           firstArr = Arrays.copyOf(firstArr, secondArr.length);
        }

        for (int i = 0; i < firstArr.length; i++)
        {
            if (firstArr[i] != secondArr[i])
            {
                // A larger part in version1 yields -1; non-numeric parts arrive as -1 from
                // stringIntArray, so "4.x" sorts below "4.0".
                return firstArr[i] > secondArr[i] ? -1 : 1;
            }
        }
        return  0;
	}
	

	/**
	 * Compresses a string with GZIP and writes it to a private file.
	 *
	 * @param strValue
	 *            String to be compressed and written in the file.
	 * @param fileName
	 *            Name of the file in the application's private storage
	 * @param context
	 *            Current context
	 */
	public static void compressStringToFile(String strValue, String fileName, Context context)
	{
		// Without a context nothing is written; strValue must be non-null since getBytes is called
		// on it.
		if(context == null)
		{
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gzos = null;
		OutputStream gzipFileStream = null;
		try
		{
			// Compresses fully into memory first, so the file is opened only once the whole
			// payload is ready.
			gzos = new GZIPOutputStream(baos);			
			gzos.write(strValue.getBytes(ZIP_CHARSET));
			gzos.flush();
			// finish writes the GZIP trailer; without it the bytes taken from baos would be
			// incomplete and readData could not inflate them.
			gzos.finish();
			
			byte[] compressedData = baos.toByteArray();
			// MODE_PRIVATE replaces any earlier file of that name in the app's files directory,
			// which is where readData opens it.
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			gzipFileStream = fos;
			gzipFileStream.write(compressedData);
			gzipFileStream.flush();
		}
		catch (IOException e)
		{
			Logger.error("Utils", "compressStringToFile", "Error compressing file" + e.getLocalizedMessage(), e);
			// Logged and then rethrown as an AssertionError, an Error, so callers catching
			// Exception will not intercept it.
			throw new AssertionError(e);			
		}
		finally
		{
			try
			{
				baos.close();
				if(gzos != null)
				{
					gzos.close();
				}
				if(gzipFileStream != null)
				{
					gzipFileStream.close();
				}
				
			}
			catch (IOException e)
			{
				Logger.debug("Utils", "compressStringToFile", "closing the streams"+ e.getLocalizedMessage());
			}
		}
		
	}
	
	/**
	 * Linear scan; args and its elements must be non-null, while a null arg simply gives false.
	 */
	public static boolean contains(String[] args, String arg, boolean ignoreCase)
	{
		for (String str : args)
		{
			if(ignoreCase)
			{
				if (str.equalsIgnoreCase(arg))
				{
					return true;
				}
			}
			else
			{
				if (str.equals(arg))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public static Bitmap createScaledBitmap(Resources resources, int id, int imageHeight, int imageWidth)
	{
		Drawable mainDrawable = ViewUtil.getDrawable(resources, id);
		// The resource must resolve to a BitmapDrawable or the cast throws ClassCastException;
		// this method takes height before width while Bitmap.createScaledBitmap takes width first,
		// and the call below passes them in that order.
		Bitmap mainImage = ((BitmapDrawable) mainDrawable).getBitmap();
		// true enables bilinear filtering for smoother scaling.
		return Bitmap.createScaledBitmap(mainImage, imageWidth, imageHeight, true);
	}
	
	public static Drawable createScaledDrawable(Resources resources, int id, int imageHeight, int imageWidth)
	{
		Drawable mainDrawable = ViewUtil.getDrawable(resources, id);
		// Same scaling as createScaledBitmap, wrapped back into a drawable tied to the given
		// resources.
		Bitmap mainImage = ((BitmapDrawable) mainDrawable).getBitmap();
		Bitmap newDrawable = Bitmap.createScaledBitmap(mainImage, imageWidth, imageHeight, true);
		return new BitmapDrawable(resources, newDrawable);
	}
	
	public static String createURL(String URLFormat, Object... arguments)
	{
		// Placeholders are {0}, {1} and so on; MessageFormat treats single quotes as escapes and
		// formats numbers by locale, so 1234 appears as "1,234" in an English locale unless passed
		// as a string.
		MessageFormat messageFormat = new MessageFormat(URLFormat);
		return messageFormat.format(arguments);
	}
	
	public static String decodeNonAsciiCharacters(String src)
	{
		// Matches a literal backslash-u and four alphanumerics, the form encodeNonAsciiCharacters
		// emits; the four characters must be hex digits for parseInt below to succeed.
		Pattern decodePattern = Pattern.compile("\\\\u([a-zA-Z0-9]{4})");
		Matcher decodeMatcher = decodePattern.matcher(src);
		StringBuffer sb = new StringBuffer(src.length());
		while (decodeMatcher.find())
		{
			int charCode = Integer.parseInt(decodeMatcher.group(1), 16);
			String repStr = "" + (char) charCode;
			decodeMatcher.appendReplacement(sb, repStr);
		}
		// Copies the text after the last match; without it the tail would be dropped.
		decodeMatcher.appendTail(sb);
		return sb.toString();
	}
	
	/**
	 * Shared by encryptToken and decryptToken; both must use the same iteration count and salt, or
	 * a token made by one cannot be read by the other.
	 */
	private static final int iterationCount = 19;
	private static final byte[] salt = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

	public static String decryptToken(String key, String property)
	{
		// Starts as the input, so any failure returns the Base64 text unchanged and callers cannot
		// tell a failed decrypt from success.
		String decryptedProperty = property;
		try
		{
			// Derives the key exactly as encryptToken does, so decryptToken(k, encryptToken(k, s))
			// returns s.
			KeySpec keyspec = new PBEKeySpec(key.toCharArray(), salt, iterationCount);
			SecretKey skeySpec = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keyspec);
			Cipher cipher = Cipher.getInstance(skeySpec.getAlgorithm());
	
			AlgorithmParameterSpec ps = new PBEParameterSpec(salt, iterationCount);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ps);
			// NO_WRAP matches the single-line encoding produced by encryptToken.
			byte[] decrypt = Base64.decode(property, Base64.NO_WRAP);
			decryptedProperty = new String(cipher.doFinal(decrypt), "UTF8");
		}
		catch (Exception e)
		{
			Logger.error("HubInfo", "decryptToken", e.getMessage(), e);
		}
		return decryptedProperty;
	}

	/**
	 * configType 0 looks favorites up by accountId, 1 to 3 by deviceId; any other type, a null
	 * fileName or a null list returns without deleting anything.
	 */
	public static void deleteAllFavIcons(int configType, String fileName, String accountId, String deviceId)
	{
		if (fileName == null)
		{
			return;
		}

		ArrayList<FavoriteModel> list = null;
		switch (configType)
		{
			case 0:
			{
				list = DBManager.getFavorites(fileName, accountId);
			}
			break;
			case 1:
			case 2:
			case 3:
			{
				list = DBManager.getFavoritesByDeviceId(fileName, deviceId);
			}
			break;
		}

		if (list == null)
		{
			return;
		}

		for (FavoriteModel model : list)
		{
			// Favorites without an image file are skipped; a file already gone just makes
			// deleteBitmap return false.
			if (model.channelImageFile != null)
			{
				deleteBitmap(model.channelImageFile);
			}
		}
	}

	public static boolean deleteBitmap(String strFileName)
	{
		// Deletes from the app's private files directory; false when the file does not exist or
		// could not be removed.
		return SDKManager.getContext().deleteFile(strFileName);
	}
	
	private static final char[] HEX =
	{
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};
	
	/**
	 * Converts non USASCII characters to their unicode value
	 * @param src	String to be encoded
	 * @return		Unicode
	 */
	public static String encodeNonAsciiCharacters(String src)
	{
		StringBuilder encodedString = new StringBuilder();
		for (int index = 0; index < src.length(); index++)
		{
			char ch = src.charAt(index);
			// Works per UTF-16 code unit, so a character outside the Basic Multilingual Plane
			// becomes two escapes, one per surrogate.
			if (ch > 127) // Non ASCII
			{
				int value = ch;
				encodedString.append("\\u");
				char[] buffer = new char[4];
				for (int zeroIndex = 0; zeroIndex < buffer.length; zeroIndex++)
				{
					// Fills the buffer right to left one nibble at a time: é is 0xE9, giving 9, E,
					// 0, 0 from the right, i.e. "00E9"; four digits cover every char value.
					buffer[buffer.length - zeroIndex - 1] = HEX[value & 0x0F];
					value >>= 4;
				}
				encodedString.append(buffer);
			}
			else
			{
				encodedString.append(ch);
			}
		}
		return encodedString.toString();
	}

	public static String encryptAccountName(String name)
	{
		MessageDigest sha = null;
		String hash = "";
		try
		{
			// Hashes the UTF-8 bytes of name with SHA-1, giving 40 lowercase hex characters; if
			// the algorithm or charset is unavailable the initial hash value is returned.
			sha = MessageDigest.getInstance("SHA-1");

			sha.reset();

			byte[] sha1hash = null;
			sha1hash = sha.digest(name.getBytes("UTF-8"));

			hash = byteToHex(sha1hash);
		}
		catch (NoSuchAlgorithmException | UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return hash;
	}

	public static String encryptToken(String password, String property)
	{
		// On any failure the plaintext is returned unchanged, logged under the "HubInfo" tag.
		String encryptedProperty = property;
        try
        {
            KeySpec keyspec = new PBEKeySpec(password.toCharArray(), salt, iterationCount);
            SecretKey skeySpec = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keyspec);

            Cipher cipher = Cipher.getInstance(skeySpec.getAlgorithm());
            AlgorithmParameterSpec ps = new PBEParameterSpec(salt, iterationCount);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ps);
            // Ciphertext is Base64 with NO_WRAP, one line that decryptToken decodes with the same
            // flag.
            encryptedProperty = Base64.encodeToString(cipher.doFinal(property.getBytes("UTF8")), Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            Logger.error("HubInfo", "encryptToken", e.getMessage(), e);
        }
		return encryptedProperty;
	}

	public static String formatTime(long time)
	{
		// Example 3,725,000 ms: 3725 s, sec 5, minutes 62, hours 1, temp 2 + 60 = 62, giving "62 :
		// 05".
		long timeInSec = time / 1000;
		long sec = timeInSec % 60;
		long minutes = timeInSec / 60;
		long hours = minutes / 60;
		long temp = minutes % 60;

		if (hours > 0)
		{
			// Adding hours back as minutes makes temp equal total minutes, so no hour field is
			// shown.
			temp += (hours * 60);
		}
		String timeSec = String.valueOf(sec);
		String timeMin = String.valueOf(temp);
		// Pads single digits, e.g. 5 becomes "05"; 100 minutes or more simply use more digits.
		if (sec < 10)
		{
			timeSec = "0" + sec;
		}
		if (temp < 10)
		{
			timeMin = "0" + temp;
		}
		return timeMin + " : " + timeSec;
	}

	/**
	 * The system language is only logged; the English raw resource id is returned for every
	 * language.
	 */
	public static int getBTVideoUri()
	{
		Logger.debug("Utils", "getBTVideoUri", "language :" + Resources.getSystem().getConfiguration().locale.getLanguage());
		return R.raw.connecthub_animation_en;
	}
	
	/**
	 * Fetch the Bitmap from stream/
	 * 
	 * @param strFileName
	 *            {@link String} value
	 * @return {@link Bitmap}
	 */
	public static Bitmap getBitmap(String strFileName)
	{
		FileInputStream fis = null;
		try
		{
			// Opens the private file written by saveBitmapToFile; null when it cannot be opened,
			// and decodeStream itself returns null for data it cannot decode.
			Context context = SDKManager.getContext();
			fis = context.openFileInput(strFileName);

			return BitmapFactory.decodeStream(fis);
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}
	
	public static String getCallerMethodName() 
	{
		// Index 4 skips the stack-trace frames, this method and its direct caller, so the result
		// names the caller's caller; the depth depends on how many frames the runtime reports.
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		if(stackTrace.length > 4)
		{
			return stackTrace[4].getClassName() + ":" + stackTrace[4].getMethodName();
		}
		else
		{
			return stackTrace[4].getClassName() + ":" + stackTrace[0].getMethodName();
		}
	}

	public static String getCompatibilityJSON()
	{
		String json = null;
		try
		{
			// Returns null, after logging, when the min_app.json asset cannot be read.
			json = readJSONFromAsset("min_app.json");
		}
		catch (IOException e)
		{
			Logger.error("Utils", "getCompatibilityJSON", "Error reading Compatibility file" + e.getLocalizedMessage(), e);
		}
		return json;
	}

	/**
	 * Builds a Base64 payload from a hex position plus two 16-bit hex coordinates; position must
	 * have even length because getUTF_8 reads it two digits at a time.
	 */
	public static String getEncodedPosition(String position, int x, int y)
	{
		// A position starting "20" with both coordinates zero is encoded alone, without coordinate
		// bytes.
		if (position.startsWith("20") && x == 0 && y == 0)
		{
			return StringUtils.encodeBase64(getUTF_8(position));
		}

		String xValue;
		String yValue;
		if (x < 0)
		{
			// Negative values become 16-bit two's complement: x = -1 gives 1 ^ 0xFFFF = 0xFFFE,
			// plus 1 is 0xFFFF, "ffff"; x = -256 gives 0xFEFF + 1 = 0xFF00, "ff00".
			xValue = String.format("%s", Integer.toHexString((-x ^ 0xFFFF) + 1));
		}
		else
		{
			// Non-negative values are zero-padded to four digits, e.g. 10 gives "000a", so each
			// coordinate adds two characters after getUTF_8.
			xValue = String.format("%04x", x);
		}

		if (y < 0)
		{
			yValue = String.format("%s", Integer.toHexString((-y ^ 0xFFFF) + 1));
		}
		else
		{
			yValue = String.format("%04x", y);
		}

		StringBuilder sb = new StringBuilder();
		// Each part is turned from hex into one char per byte before joining, then Smack's
		// StringUtils Base64-encodes the result.
		sb.append(getUTF_8(position)).append(getUTF_8(xValue)).append(getUTF_8(yValue));
		try
		{
			return StringUtils.encodeBase64(sb.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	public static Spanned getHtmlText(String string)
	{
		// FROM_HTML_MODE_LEGACY requires API level 24 or higher.
		return Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY);
	}
	
	public static String getLanguage()
	{
		// Only the six languages below are returned as-is; any other code falls back to "en".
		String language = Resources.getSystem().getConfiguration().locale.getLanguage();

		// list of the Supported Languages
		switch (language)
		{
			case "en":
			case "de":
			case "fr":
			case "it":
			case "nl":
			case "es":
				{
					return language;
				}
		}
		return "en";
	}
	
	/**
	 * Each supported language gets one fixed country joined by separator, e.g. '_' gives "de_DE"
	 * and '-' gives "de-DE"; other languages yield en, separator, US.
	 */
	public static String getLanguageWithCountry(char separator)
	{
		String language = Resources.getSystem().getConfiguration().locale.getLanguage();
		switch (language)
		{
			case "en":
				{
					return "en" + separator + "US";
				}
			case "de":
				{
					return "de" + separator + "DE";
				}
			case "fr":
				{
					return "fr" + separator + "FR";
				}
			case "it":
				{
					return "it" + separator + "IT";
				}
			case "nl":
				{
					return "nl" + separator + "NL";
				}
			case "es":
				{
					return "es" + separator + "ES";
				}
		}
		return "en" + separator + "US";
	}

	/**
	 * 101 when the firmware version is empty or at least 4.5.34, otherwise 100, e.g. for 4.5.33 or
	 * 3.0.
	 */
	public static int getLocalTransport(String fwVersion)
	{
		if (TextUtils.isEmpty(fwVersion)) {
			return 101;
		} else if (isBaseVersionLowerOrSame(ARR_MIN_FW_VER_SUPPORT_WEB_SOCKET, fwVersion)) {
			return 101;
		} else {
			return 100;
		}
	}
	
	public static String getModelName() {
		StringBuffer buffer = new StringBuffer();
		String deviceId = Settings.Secure.getString(SDKManager.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		// When ANDROID_ID is unavailable a fresh random UUID is used, so the result then differs
		// on every call.
		if(deviceId == null || deviceId.equals("") ) {
			deviceId = UUID.randomUUID().toString();
		}
		// Result has the form id#product#model, all lowercased.
		buffer.append(deviceId).append("#" + Build.PRODUCT).append("#" + Build.MODEL);
		return buffer.toString().toLowerCase();
	}
	
	/**
	 * Joins the setupurl.json asset lines without separators and parses them, using the platform
	 * default charset; null on read or parse failure.
	 */
	public static JsonObject getSetupUrls(Context context) {
		JsonObject jsonObject = null;
		BufferedReader reader = null;
		try {
			AssetManager loader = context.getAssets();
			StringBuilder result = new StringBuilder();
			reader = new BufferedReader(new InputStreamReader(loader.open("setupurl.json")));
			String line = null;
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
			jsonObject = new JsonObject(result.toString());
			return jsonObject;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JsonException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonObject;
	}

	public static Thread getThreadByName(String threadName)
	{
		if(threadName==null)
		{
			return null;
		}
		Thread[] threadArray = null;
		Thread found = null;
	    // Scans every live thread known to getAllStackTraces; with several matching names the last
	    // one in the array wins, following the set's unspecified order.
	    Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
	    threadArray = threadSet.toArray(new Thread[threadSet.size()]);
	    for (int i=0; i<threadArray.length; i++) 
	    {
	        if (threadArray[i].getName().equals(threadName)) 
	        {
	        	found = threadArray[i];
	        }
	    }
	    return found;
	}
	
	public static long getTimeDifference(long lastTimeInMillisec) {
		// Elapsed milliseconds since the given epoch time; negative when it lies in the future.
		return Calendar.getInstance().getTimeInMillis() - lastTimeInMillisec;
	}

	/**
	 * Converts a hex string to a string with one character per hex byte
	 * @param position hex string
	 * @return decoded string
	 */
	private static String getUTF_8(String position)
	{
		StringBuilder output = new StringBuilder();
		// Each pair of hex digits becomes the char with that code, e.g. "2041" gives a space and
		// 'A'; an odd length makes substring throw and non-hex digits make parseInt throw.
		for (int i = 0; i < position.length(); i += 2)
		{
			String str = position.substring(i, i + 2);
			output.append(Character.toString((char) Integer.parseInt(str, 16)));
		}
		return output.toString();
	}
	
	/**
	 * Returns a new list keeping the first occurrence of each value in original order; the input
	 * is left as it is.
	 */
	public static ArrayList<String> getUniqueIdList(ArrayList<String> list)
	{
		ArrayList<String> resultList = new ArrayList<>();
		for (String item : list)
		{
			if (!resultList.contains(item))
			{
				resultList.add(item);
			}
		}
		return resultList;

	}
	
	/**
	 * Inverse of bytesToHex, e.g. "0aff" gives {0x0A, (byte)0xFF}; s must have even length, as the
	 * last pair reads index i + 1.
	 */
	public static byte[] hexStringToByteArray(String s)
	{
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2)
		{
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * Computes the HMAC-SHA1 of a value.
	 *
	 * @param value data to sign
	 * @param passPhrase HMAC key
	 * @return String lowercase hex HMAC
	 *
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 */
	public static String hmacSha1(String value, String passPhrase) throws InvalidKeyException,
		NoSuchAlgorithmException
	{
		// getBytes() uses the platform default charset, UTF-8 on Android, for key and data alike.
		SecretKeySpec key = new SecretKeySpec((passPhrase).getBytes(), "HmacSHA1");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(key);

		final byte[] rawHmac = mac.doFinal(value.getBytes());
		// A 20-byte SHA-1 MAC gives 40 lowercase hex characters.
		return bytesToHex(rawHmac);
	}

	public static boolean isBaseVersionLowerOrSame(int[] minSupportedHubFwVersion, String currentHubFwVer)
	{
		// True only when the current version is at least the minimum, which needs three parts;
		// false for empty input or any exception.
		if (TextUtils.isEmpty(currentHubFwVer)) {
			return false;
		}

		try {
			String[] verArray = currentHubFwVer.split("\\.", 3);
			int[] intVersionArray = new int[3];
			int index = 0;
			for (String element : verArray) {
				try
				{
					intVersionArray[index] = Integer.valueOf(element);
				} catch (Exception ex) {
					intVersionArray[index] = 0;
				}
				index++;
			}

			// Missing parts count as zero, so "4.5" compares as 4.5.0.
			for (; index < intVersionArray.length; index++) {
				intVersionArray[index] = 0;
			}

			String minSuppVerStr = String.format(VERSION_FORMAT, minSupportedHubFwVersion[0],
																minSupportedHubFwVersion[1],
																minSupportedHubFwVersion[2]);

			String currHubVerStr = String.format(VERSION_FORMAT, intVersionArray[0],
																intVersionArray[1],
																intVersionArray[2]);

			// Padded strings order like numbers while each part is 0 to 999: min 4.5.34 is
			// "004.005.034", current 4.15.2 is "004.015.002", and '0' before '1' at the sixth
			// character gives a negative result, so true.
			int result = minSuppVerStr.compareTo(currHubVerStr);
			if (result <= 0)
				return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}
	
	public static boolean isFileExists(String strFileName)
	{
		Context context = SDKManager.getContext();
		// Resolves the name in the app's private files directory, where saveBitmapToFile and
		// compressStringToFile write.
		File file = context.getFileStreamPath(strFileName);
		return file != null && file.exists();
	}

	public static boolean isNumeric(String str)
	{
		if (str == null || str.trim().length() == 0)
		{
			return false;
		}
		try
		{
			// Accepts whatever Double.parseDouble does, including "1e3", "NaN", "Infinity" and
			// surrounding whitespace.
			Double.parseDouble(str);
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		return true;
	}
	
	public static boolean isOlderFirmware(String currentHubFwVer) {
		// True only when 4.0.0 is higher: "3.9" pads to [3,9,0] and gives -1; null or blank gives
		// -2 and "4.0" gives 0, both false.
		return compareVersions("4.0.0", currentHubFwVer) == -1;
	}

	public static boolean isThreadRunning(String threadName)
	{
		if (threadName == null)
		{
			return false;
		}
		// With duplicate names only the thread getThreadByName picks is checked.
		Thread t = getThreadByName(threadName);
		return t != null && t.isAlive();
	}

	public static String jsonEncoder(String strData)
	{
		// Escapes for use inside a JSON string literal without adding the quotes; null or empty
		// gives an empty result.
		if (strData == null || strData.length() == 0)
		{
			return "";
		}

		char c;
		int i;
		int len = strData.length();
		StringBuilder sb = new StringBuilder(len + 4);
		String t;

		for (i = 0; i < len; i += 1)
		{
			c = strData.charAt(i);

			switch (c)
			{
				case '"':
				case '\\':
				// Forward slash is escaped too, which JSON allows but does not require.
				case '/':
				{
					sb.append('\\');
					sb.append(c);
				}
				break;
				case '\b':
				{
					sb.append("\\b");
				}
				break;
				case '\t':
				{
					sb.append("\\t");
				}
				break;
				case '\n':
				{
					sb.append("\\n");
				}
				break;
				case '\f':
				{
					sb.append("\\f");
				}
				break;
				case '\r':
				{
					sb.append("\\r");
				}
				break;
				default:
					if (c < ' ')
					{
						t = "000" + Integer.toHexString(c);
						sb.append("\\u" + t.substring(t.length() - 4));
					}
					else
					{
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	public static String loadSetupBTConfiguration(Context context)
	{

		TypedArray configArray = context.getResources().obtainTypedArray(R.array.setup_BT);
		// The first entry of setup_BT is appended to the base URL; the typed array is recycled
		// only after it has been read.
		Uri uri = Uri.parse(String.format("%s/%s", context.getString(R.string.setup_BT_base_url), configArray.getString(0)));

        configArray.recycle();

		/*
		 * Use the cached video if it is available
		 */
		String urlString = uri.toString();
		Uri videoUri;
		// The cached copy is used only when present and below its failure threshold; otherwise the
		// bundled raw animation is used.
		boolean hasVideoInCache = VideoCacher.hasVideoInCache(urlString) && !VideoCacher.hasReachedFailureThreshold(urlString);
		String cachedVideoLocation = null;
		if (hasVideoInCache)
		{
			cachedVideoLocation = VideoCacher.getVideoLocation(urlString);
			File videoFile = new File(cachedVideoLocation);
			// Joins the files directory path with the cached file's absolute path as VideoCacher
			// returned it.
			videoUri = Uri.parse("file://" + context.getFilesDir() + videoFile.getAbsolutePath());
		}
		else
		{
			// android.resource URI from the package name and the raw id that getBTVideoUri
			// returns.
			videoUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + getBTVideoUri());
		}

		return videoUri.toString();
	}
	
	/**
	 * Reads a GZIP compressed file from private storage and decompresses it
	 * 
	 * @param fileName
	 * @return String decompressed content, or null on error
	 */
	public static String readData(String fileName)
	{
		// Inflates the file written by compressStringToFile in 8 KB chunks; null if the file is
		// missing or not valid GZIP.
		byte[] temp = new byte[8 * 1024];
		String jsonData = null;
		
		FileInputStream fis = null;
		GZIPInputStream gzis = null;
		
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		try
		{
			fis = SDKManager.getContext().openFileInput(fileName);
			
			gzis = new GZIPInputStream(fis);
			
			while (true)
			{
				int rlen = gzis.read(temp);
				// read returns -1 at end of stream, which ends the loop.
				if (rlen <= 0)
				{
					break;
				}
				bs.write(temp, 0, rlen);
			}
			bs.flush();
			jsonData = new String(bs.toByteArray(), ZIP_CHARSET);
		}
		catch (IOException e)
		{
			// Both branches log the same message, and the result stays null either way.
			if (e instanceof FileNotFoundException)
			{
				Logger.debug("Utils", "decompressStringFromFile", "Error uncompressing file" + e.getLocalizedMessage());
			}
			else
			{
				Logger.debug("Utils", "decompressStringFromFile", "Error uncompressing file" + e.getLocalizedMessage());
			}
		}
		finally
		{
			try
			{
				bs.close();
				if(gzis != null)
				{
					gzis.close();
				}
				if (fis != null)
				{
					fis.close();
				}
			}
			catch (IOException e)
			{
			}
		}

		return jsonData;
	}
	
	public static String readJSONFromAsset(String filename) throws IOException
	{
		String json = "";
		AssetManager loader = SDKManager.getContext().getAssets();

		StringBuilder result = new StringBuilder();
		InputStreamReader inputStreamReader = null;
		BufferedReader reader = null;
		try
		{
			// Lines are joined without separators, which keeps JSON meaning since line breaks
			// there are whitespace; read failures reach the caller.
			inputStreamReader = new InputStreamReader(loader.open(filename), Charset.forName("UTF-8"));
			reader = new BufferedReader(inputStreamReader);

			String line = "";

			while ((line = reader.readLine()) != null)
			{
				result.append(line);
			}
			json = result.toString();
		}
		catch (IOException e)
		{
			throw e;
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (inputStreamReader != null)
			{
				try
				{
					inputStreamReader.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return json;
	}
	
	/**
	 * Saves Bitmap to local storage
	 * @param bitmap		{@link Bitmap}
	 * @param strFileName	{@link String}
	 */
	public static void saveBitmapToFile(Bitmap bitmap, String strFileName)
	{
		FileOutputStream fos = null;
		try
		{
			Context context = SDKManager.getContext();
			fos = context.openFileOutput(strFileName, Context.MODE_PRIVATE);
			// PNG is lossless, so quality 100 is ignored; the file replaces any earlier one and
			// getBitmap reads it back.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		}
		catch (IOException e)
		{
			// Rethrown as an AssertionError, which ordinary catch (Exception) blocks do not
			// intercept.
			throw new AssertionError(e);
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}
	
	public static void sleep(long mTime)
	{
		try
		{
			// An interrupt ends the wait early and is swallowed, so the method returns normally.
			Thread.sleep(mTime);
		}
		catch (InterruptedException e)
		{
		}
	}

	private static int[] stringIntArray(String version)
	{
		// "2.x.5" gives [2, -1, 5]; split drops trailing empty parts, so "4.0." gives [4, 0].
		String[] verArr = version.split("\\.");
		int[] intVerArr = new int[verArr.length];

		for (int i = 0; i < verArr.length; i++)
		{
			try
			{
				intVerArr[i] = Integer.parseInt(verArr[i]);
			}
			catch (NumberFormatException ex)
			{
				intVerArr[i] = -1;
			}
		}
		return intVerArr;
	}

	private static void writeToFile(String fileName, String strData)
	{
	}
}
