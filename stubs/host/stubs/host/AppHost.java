/*
 * The start command's host (README): runs the app on the Robolectric device stand-in from the
 * manifest's launcher activity, with the stand-in servers and the game stand-in, prints what the
 * game receives and writes a PNG of the screen shown to target/screen.png.
 */
package stubs.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

import stubs.game.Game;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        StubServers.start();
        Device.launchApp();
        Device.await(() -> Game.received.stream().anyMatch(c -> c.startsWith("onInit")), 20000);
        Device.run(3000);
        Activity shown = Device.current();
        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("host: " + shown.getClass().getName() + " shown, screen written to target/screen.png");
        System.out.println("host: the game received " + Game.received);
    }
}
