/*
 * Wraps android.util.Log so that each call is dropped unless the package-private debug flag is
 * true; the flag starts false, so nothing logs by default.
 */
package com.ralvatra.battlemusic.bonebh.support;

import android.util.Log;

public class Logger {
	/**
	 * A boxed Boolean is unboxed in every check, so setting it to null would make each logging
	 * call throw a NullPointerException.
	 */
	static Boolean debug=false;
	public static void logError(String tag,String msg){
	    if (debug){
		Log.e(tag,msg);
	    }
	}
	public static void logError(String tag,String msg,Exception e){
	    if (debug){
		Log.e(tag,msg,e);
	    }
	}
	public static void logVerbose(String tag,String msg){
	    if (debug){
		Log.v(tag,msg);
	    }
	}
	public static void logDebug(String tag,String msg){
	    if (debug){
		Log.d(tag,msg);
	    }
	}
	public static void logDebug(String tag,String msg,Exception e){
	    if (debug){
		Log.d(tag,msg,e);
	    }
	}
	public static void logWarning(String tag,String msg){
	    if (debug){
		Log.w(tag,msg);
	    }
	}
	public static void logWarning(String tag,String msg,Exception e){
	    if (debug){
		Log.w(tag,msg,e);
	    }
	}
}
