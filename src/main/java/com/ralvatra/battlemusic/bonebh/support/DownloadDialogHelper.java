package com.ralvatra.battlemusic.bonebh.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Environment;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.Random;

/**
 * Holds shared static state. Callers set downloadUri, title and message before asking for the
 * dialog, and the listeners read downloadUri when clicked.
 */
public class DownloadDialogHelper {
	
	public static Uri downloadUri;
	
	public static String title;

	public static String message;
	
	private static final String downloadDir = Environment.getExternalStorageDirectory() + "/MP3MusicDownload/";

	private static Random random = new Random();
	
	private static boolean					charsetsReady	= false;
	private static CharsetEncoder			latin1Encoder	= Charset.forName("ISO-8859-1")
			.newEncoder();
	private static CharsetDecoder			gbkDecoder		= Charset.forName("GBK")
			.newDecoder();

	// Creates a dialog to help users to download file from Internet by browser
	public static Dialog createDownloadDialog(Activity activity)  {
		// Without a link there is nothing to offer, so callers get null here and must check for
		// it.
		if (downloadUri == null) {
			return null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title).setMessage(message);
		builder.setPositiveButton("Download", new OpenLinkListener(activity));
		builder.setNegativeButton("Later", new DismissDialogListener(activity));
		return builder.create();
	}

	// Reinterprets text whose bytes were read as ISO-8859-1 as GBK text
	public static String recodeText(String text) {
		try {
			// ISO-8859-1 maps each char 0–255 to one byte, recovering the raw bytes. A char above
			// 255, or bytes that are not valid GBK, makes this throw, and the text comes back
			// unchanged.
			ByteBuffer rawBytes = latin1Encoder.encode(CharBuffer.wrap(text));
			text = gbkDecoder.decode(rawBytes).toString();
		} catch (Exception e) {
			// Keep the original text if it cannot be recoded
		}
		return text;
	}
	
	
}
