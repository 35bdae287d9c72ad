package com.l231116.aicalorie;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README "Start"): starts the backend stand-in, runs the app from its launcher
 * to the first screen, prints the activity in front and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        backend.BackendServer.start();
        Activity front = AppHost.startFromLauncher(3000, 60000);
        File png = new File("target/start-screen.png");
        AppHost.screenshot(front, png);
        System.out.println("Front activity: " + front.getClass().getName());
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
