package unnamed;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * Added to the resolver's WebViews as WebAppJSI. Page script sees only its annotated methods.
 */
public class WebJsBridge {
	Context mContext;

	/** Instantiate the interface and set the context */
	WebJsBridge(Context c) {
		mContext = c;
	}

	@JavascriptInterface
	public void parseJson(String json) {
	}
}
