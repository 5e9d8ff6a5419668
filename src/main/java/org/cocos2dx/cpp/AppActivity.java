// The app's main activity, the one Android launches. In the real app the game engine's activity and its
// view (the C++ game) fill it; that engine is not rebuilt here, so it stays a plain Activity.
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class AppActivity extends Activity {
    /**
     * Most recently created instance; it is null until onCreate has run, and getContext returns it
     * as a Context.
     */
    public static AppActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A later launch replaces the earlier instance here.
        mainActivity = this;
    }

    public static Context getContext() {
        return mainActivity;
    }
}
