package zendesk.support.guide;

import android.content.Context;
import android.util.Log;

import zendesk.commonui.UiConfig;

/**
 * Stand-in for the Zendesk Support SDK's help center (the support-desk SDK is not served by any
 * registry). There is no help desk to show, so show() opens nothing; it only logs the request.
 */
public class HelpCenterActivity {

    private static final String TAG = "HelpCenterActivity";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        public void show(Context context, UiConfig... configs) {
            Log.i(TAG, "Help center requested; no help desk is available (" + configs.length + " config(s))");
        }
    }
}
