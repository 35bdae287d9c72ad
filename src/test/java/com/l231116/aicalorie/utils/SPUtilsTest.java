/*
 * Checks that SPUtils stores each value by its runtime type and reads it back by the type of the
 * default passed. A plain Application replaces the app's own.
 */
package com.l231116.aicalorie.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SPUtilsTest {

    @Test
    public void storesByValueTypeAndReadsByDefaultType() {
        Context ctx = RuntimeEnvironment.getApplication();
        SPUtils.put(ctx, "count", 3);
        SPUtils.put(ctx, "first", false);
        SPUtils.put(ctx, "weight", 61.5f);
        assertEquals(3, SPUtils.get(ctx, "count", 0));
        assertEquals(false, SPUtils.get(ctx, "first", true));
        assertEquals(61.5f, SPUtils.get(ctx, "weight", 0f));
        // Once the key is removed, get falls back to the default.
        SPUtils.remove(ctx, "count");
        assertEquals(7, SPUtils.get(ctx, "count", 7));
    }
}
