/*
 * Stand-in for the device's cookie store (android.webkit.CookieManager), as a Robolectric shadow
 * (src/test/resources/robolectric.properties). A device keeps cookies for addresses with a host and
 * ignores the rest (a "javascript:" address a page runs); Robolectric's store throws on those instead.
 * This one ignores them and keeps the others as Robolectric's does.
 */
package standin.host;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;
import android.webkit.ValueCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(CookieManager.class)
public class HostCookieManager {
	private static CookieManager sStore;

	@Implementation
	protected static synchronized CookieManager getInstance() {
		if (sStore == null) {
			sStore = new Store();
		}
		return sStore;
	}

	@Resetter
	public static synchronized void reset() {
		sStore = null;
	}

	private static class Store extends RoboCookieManager {
		private static boolean hasHost(String url) {
			return url != null && Uri.parse(url).getHost() != null;
		}

		@Override
		public void setCookie(String url, String value) {
			if (hasHost(url)) {
				super.setCookie(url, value);
			}
		}

		@Override
		public void setCookie(String url, String value, ValueCallback<Boolean> callback) {
			if (hasHost(url)) {
				super.setCookie(url, value, callback);
			} else if (callback != null) {
				callback.onReceiveValue(false);
			}
		}
	}
}
