/*
 * Turns image files into Base64 text for data URLs and checks image file names. A file that cannot
 * be read is logged at debug level and returns null, so callers must expect null rather than an
 * exception. validate accepts only names ending in jpg, png or bmp, in any letter case.
 * validateType accepts whatever extension it is given.
 */
package com.evsaro.util;

import java.io.File;
import java.io.IOException;
import java.util.Base64;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Image files as the views show them: Base64 text for a data:image/&lt;type&gt; URL.
 */
public class ImagingUtil {

	protected static Logger logger = Logger.getLogger("controller");

	/**
	 * The whole name must match: non-space characters, a dot and the extension. So logo.PNG
	 * passes, while my logo.png and logo.png.txt fail.
	 */
	private static final Pattern IMAGE_NAME = Pattern.compile("[^\\s]+\\.(jpg|png|bmp)", Pattern.CASE_INSENSITIVE);

	public static String processImage2Base64(String path, String type) {
		return processImage2Base64(new File(path), type);
	}

	public static String processImage2Base64(File imageFile, String type) {
		try {
			return Base64.getEncoder().encodeToString(FileUtils.readFileToByteArray(imageFile));
		} catch (IOException e) {
			logger.debug("Image " + imageFile + " of type " + type + " could not be read: " + e.getMessage());
			return null;
		}
	}

	/* true for a jpg, png or bmp file name */
	public static boolean validate(String filename) {
		return filename != null && IMAGE_NAME.matcher(filename).matches();
	}

	public static boolean validateType(String filename, String ext) {
		// For filename logo.PNG and ext png, both sides are lowercased and the name ends with
		// .png, so the result is true. A null ext throws a NullPointerException.
		return filename != null && filename.toLowerCase().endsWith("." + ext.toLowerCase());
	}
}
