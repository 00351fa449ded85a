/*
 * The start: runs the app as Android would, under Robolectric. MainActivity is created and
 * resumed with the stand-ins in place, its folder picker is answered with the stand-in storage's
 * folder, and the paired stand-in device is listed. Prints the texts on the screen and writes a
 * PNG of it to target/start.png. Run: mvn -q test -Dtest=StartApp
 */
package com.valrorel.gfm_v3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host host = new Host();
        MainActivity main = host.startMain().get();
        host.row(main);
        host.run(300);
        View screen = main.getWindow().getDecorView();
        System.out.println(Host.texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
    }
}
