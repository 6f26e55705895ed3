/*
 * Runs under Robolectric to check the ad code. The first test checks the interstitial's retry
 * budget and failure reporting: callbacks are counted through dynamic proxies, and a later fetch
 * is wrapped to count each failed request. The second test builds the search screen under three
 * screen qualifiers. It checks the banner's size for each, then uses the main looper's clock to
 * check that a refresh message is queued every 30 s and only while the activity is resumed.
 */
package com.ralvatra.battlemusic.bonebh;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.millennialmedia.android.RequestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	@Test
	public void interstitialRetriesThenFailsOnce() {
		// One-element arrays let the proxy lambdas change the counts.
		int[] failures = { 0 };
		AdBuilder builder = new AdBuilder(RuntimeEnvironment.getApplication()).setApid("x");
		// The proxy counts only onAdFailed and answers every other callback with null.
		builder.listener = (AdCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { AdCallback.class },
				(p, m, a) -> m.getName().equals("onAdFailed") ? failures[0]++ : null);
		AdManager manager = builder.build();
		// Under Robolectric the fetch and all its retries fail before build returns, leaving this
		// shared state at 4 and one reported failure.
		assertEquals(4, AdManager.state);
		assertEquals(1, failures[0]);

		// The wrapping proxy counts each requestFailed and then forwards the call to a real
		// AdListener, so the retry behaviour is unchanged.
		RequestListener app = new AdListener(manager);
		int[] fetches = { 0 };
		manager.interstitial.setListener((RequestListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { RequestListener.class },
				(p, m, a) -> {
					fetches[0] += m.getName().equals("requestFailed") ? 1 : 0;
					return m.invoke(app, a);
				}));
		manager.interstitial.fetch();
		// A maxRetries of 3 means one failed fetch plus three retries, so four failures are
		// counted, and the callback hears of the failure once more.
		assertEquals("a later fetch gets the full retry budget", 1 + manager.maxRetries, fetches[0]);
		assertEquals(2, failures[0]);

		// Building with no callback must not throw, and it reaches the same state.
		new AdBuilder(RuntimeEnvironment.getApplication()).build(); // no callback set
		assertEquals(4, AdManager.state);
	}

	@Test
	public void bannerFitsTheScreenAndRefreshesWhileShown() {
		// Each qualifier string is paired with the banner width and height expected at the same
		// index of sizes.
		String[] screens = { "w411dp-h731dp-xhdpi", "w480dp-h800dp-mdpi", "w728dp-h1000dp-hdpi" };
		int[][] sizes = { { 640, 100 }, { 480, 60 }, { 1092, 135 } };
		ActivityController<SearchActivity> controller = null;
		for (int i = 0; i < screens.length; i++) {
			RuntimeEnvironment.setQualifiers(screens[i]);
			controller = Robolectric.buildActivity(SearchActivity.class).setup();
			ViewGroup ads = controller.get().findViewById(R.id.AdsView);
			assertEquals(1, ads.getChildCount());
			assertEquals(sizes[i][0], ads.getChildAt(0).getLayoutParams().width);
			assertEquals(sizes[i][1], ads.getChildAt(0).getLayoutParams().height);
		}
		AdRefreshHandler handler = SearchActivity.adRefreshHandler;
		ShadowLooper looper = shadowOf(getMainLooper());
		assertTrue(handler.hasMessages(4));
		// Records when the pending refresh is due, so the next one can be expected exactly 30000
		// ms later.
		long next = looper.getLastScheduledTaskTime().toMillis();
		looper.idleFor(30, SECONDS);
		assertTrue(handler.hasMessages(4));
		assertEquals("asked again 30 s later", next + 30000, looper.getLastScheduledTaskTime().toMillis());
		// Pausing must cancel the refresh, and resuming must queue it again.
		controller.pause();
		assertFalse(handler.hasMessages(4));
		controller.resume();
		assertTrue(handler.hasMessages(4));
	}
}
