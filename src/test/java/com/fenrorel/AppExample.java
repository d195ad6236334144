package com.fenrorel;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches MainActivity as Android does, with the URI given as -Duri, and prints the
 * log so that what reached Unity shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String uri = System.getProperty("uri");
        if (uri != null && !uri.isEmpty()) {
            intent.setData(Uri.parse(uri));
        }
        Robolectric.buildActivity(MainActivity.class, intent).setup();
    }
}
