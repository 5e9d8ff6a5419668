/*
 * Checks that the manifest makes AppActivity the launcher activity and that launching it through
 * that intent publishes the instance in AppActivity.mainActivity.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void launcherStartsAppActivityAsMainActivity() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager resolves this from the manifest's MAIN and LAUNCHER entry; without
        // one it returns null and the next line fails.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());

        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        // Identity, not equality: the static must hold this very instance.
        assertSame(activity, AppActivity.mainActivity);
    }
}
