/*
 * Reloads a banner view every 30 seconds by posting messages to itself. startRefresh posts one at
 * once, each handled message calls getAd and reposts itself with a delay, and cancelRefresh
 * removes any pending ones.
 */
package com.ralvatra.battlemusic.bonebh;

import android.os.Handler;
import android.os.Message;

import com.millennialmedia.android.MMAdView;

import java.lang.ref.WeakReference;

public class AdRefreshHandler extends Handler
{
	private static final int MSG_PERIOD_REFRESH_DEFAULT_AD = 4;
	private static final long AD_SHOW_TIME_INTERVAL = 30000L;

	/**
	 * Held weakly so the handler does not keep the view alive; once the view is collected, no
	 * further message is posted and the loop ends.
	 */
	private WeakReference<MMAdView> adViewRef;

	public AdRefreshHandler(MMAdView adView)
	{
		adViewRef = new WeakReference<>(adView);
	}

	/**
	 * 开始定时刷新
	 */
	public void startRefresh()
	{
		this.sendEmptyMessage(MSG_PERIOD_REFRESH_DEFAULT_AD);
	}

	/**
	 * 停止定时刷新
	 */
	public void cancelRefresh()
	{
		this.removeMessages(MSG_PERIOD_REFRESH_DEFAULT_AD);
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case MSG_PERIOD_REFRESH_DEFAULT_AD:

			if (adViewRef != null)
			{
				MMAdView adView = adViewRef.get();
				if (adView != null)
				{
					adView.getAd();
					// 发送一条延时消息，循环设置广告
					this.sendEmptyMessageDelayed(MSG_PERIOD_REFRESH_DEFAULT_AD,
							AD_SHOW_TIME_INTERVAL);
				}
			}
			break;

		}
	}
}
