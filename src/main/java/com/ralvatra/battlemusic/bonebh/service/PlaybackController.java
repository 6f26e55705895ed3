/*
 * Connects screens to PlaybackService. Each bindToService call wraps the caller's connection in a
 * ServiceBinder, which stores the service in the static field before forwarding the event. Callers
 * such as PlayerActivity can therefore use PlaybackController.service from their own
 * onServiceConnected. playAll is a shortcut that opens and plays a list entry.
 */
package com.ralvatra.battlemusic.bonebh.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds screens to the PlaybackService and keeps the bound service in service.
 */
public class PlaybackController {
	/**
	 * Set once a binding connects; null before.
	 */
	public static PlaybackService service;

	/**
	 * Binds to the service; callback, if any, hears of the connection after service is set.
	 * Gives the connection to unbind with, or null when the service can't be bound.
	 */
	public static ServiceConnection bindToService(Context context, ServiceConnection callback) {
		ServiceConnection connection = new ServiceBinder(callback);
		// BIND_AUTO_CREATE starts the service if it is not running; a false result means no
		// connection will ever arrive.
		if (context.bindService(new Intent(context, PlaybackService.class), connection, Context.BIND_AUTO_CREATE)) {
			return connection;
		}
		return null;
	}

	/**
	 * Opens the MediaStore audio id at position of list and plays it.
	 */
	public static void playAll(Context context, long[] list, int position, boolean forceShuffle) {
		// Does nothing while unbound or when open fails; forceShuffle plays no part.
		if (service != null && service.open(list, position)) {
			service.play();
		}
	}

	static class ServiceBinder implements ServiceConnection {
		private final ServiceConnection callback;

		ServiceBinder(ServiceConnection callback) {
			this.callback = callback;
		}

		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The cast holds only for a binding within the same process, where onBind returns the
			// LocalBinder itself.
			service = ((PlaybackService.LocalBinder) binder).getService();
			if (callback != null) {
				callback.onServiceConnected(className, binder);
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			service = null;
			if (callback != null) {
				callback.onServiceDisconnected(className);
			}
		}
	}
}
