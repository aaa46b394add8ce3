/*
 * Launches the app on a Phone under Robolectric with native graphics and reports the screen it
 * reaches. The test prints the current activity's class name and every text the Phone reads from
 * it. It then draws the window's decor view into a bitmap and writes that to target/start.png.
 * main runs the test through JUnitCore, so it can be started as a plain program.
 */
package com.belsabex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.GameServer;

/**
 * Starts the app as a phone would, against the game server stand-in, and shows the screen it
 * waits on: its texts here and a picture in target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Phone phone = new Phone().launch();
        System.out.println("Screen: " + phone.current.getClass().getSimpleName());
        for (String text : phone.texts()) {
            System.out.println("  " + text);
        }
        View screen = phone.current.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and quality 100 has no effect on the
        // lossless PNG format.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The game server is stopped before exit, and the exit status is 0 only when the test
        // passed.
        GameServer.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
