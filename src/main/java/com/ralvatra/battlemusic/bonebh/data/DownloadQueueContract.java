package com.ralvatra.battlemusic.bonebh.data;

import android.content.res.Resources;
import android.net.Uri;
import android.provider.BaseColumns;

import com.ralvatra.battlemusic.bonebh.R;

/**
 * Defines the download queue's content URI and sorts the integer status codes stored in its rows
 * into groups. Waiting is 190 or 191, redirect is 192 or 193, success is 2xx and error is 4xx or
 * 5xx. getStatusMessage turns an error status into a string from the app resources.
 */
public class DownloadQueueContract implements BaseColumns {
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.ralvatra.battlemusic.bonebh.mdq/mdq");
	
	public static boolean isWaitingStatus(int sta) {
		return sta == 191 || sta == 190;
	}

	public static boolean isRedirectStatus(int sta) {
		return sta == 192 || sta == 193;
	}

	public static boolean isSuccessStatus(int sta) {
		return sta >= 200 && sta < 300;
	}

	public static boolean isErrorStatus(int sta) {
		return sta >= 400 && sta < 600;
	}

	public static boolean isServerErrorStatus(int sta) {
		return sta >= 500 && sta < 600;
	}

	/**
	 * Completed means finished either way, as a success or as an error. So 200 and 404 both count
	 * as completed, while 190 does not.
	 */
	public static boolean isCompletedStatus(int sta) {
		return sta >= 200 && sta < 300 || sta >= 400 && sta < 600;
	}

	/**
	 * Server errors are checked before the switch, so any status from 500 to 599 gets the single
	 * server-error string. A 4xx code that is not listed, such as 404, and any non-error code fall
	 * to the literal fallback, which is not taken from resources.
	 */
	public static String getStatusMessage(Resources res, int status) {
		if (isServerErrorStatus(status)) {
			return res.getString(R.string.SERVER_ERROR);
		}
		switch (status) {

		case 400:
			return res.getString(R.string.STATUS_BAD_REQUEST);
		case 406:
			return res.getString(R.string.STATUS_NOT_ACCEPTABLE);
		case 411:
			return res.getString(R.string.STATUS_LENGTH_REQUIRED);
		case 412:
			return res.getString(R.string.STATUS_PRECONDITION_FAILED);
		case 490:
			return res.getString(R.string.STATUS_CANCELED);
		case 491:
			return res.getString(R.string.STATUS_UNKNOWN_ERROR);
		case 492:
			return res.getString(R.string.STATUS_FILE_ERROR);
		case 493:
			return res.getString(R.string.STATUS_UNHANDLED_REDIRECT);
		case 494:
			return res.getString(R.string.STATUS_UNHANDLED_HTTP_CODE);
		case 495:
			return res.getString(R.string.STATUS_HTTP_DATA_ERROR);
		case 496:
			return res.getString(R.string.STATUS_HTTP_EXCEPTION);
		case 497:
			return res.getString(R.string.STATUS_TOO_MANY_REDIRECTS);
		default:
			return "Fatal Error";
		}
	}
}
