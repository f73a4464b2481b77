package com.cysavik.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The app's start under Robolectric, its host here (see README): the photos of the folder named by
 * -Dphotos are put on the device's storage, ActivityPhotoSmall is launched as the launcher does,
 * and what it shows once loaded is saved as a PNG (-Dscreenshot). The image search goes to
 * -Dsearch (the search stand-in on this machine by default). Not a test: run by name only.
 */
@Config(qualifiers = "ru-w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        File photos = new File(System.getProperty("photos", "photos")).getAbsoluteFile();
        Path target = new File(storage, photos.getName()).toPath();
        try (Stream<Path> files = Files.walk(photos.toPath())) {
            for (Path p : (Iterable<Path>) files::iterator)
                if (!Files.isDirectory(p)) {
                    Path to = target.resolve(photos.toPath().relativize(p).toString());
                    Files.createDirectories(to.getParent());
                    Files.copy(p, to);
                }
        }
        ActivityPhotoSmall.DOMEN_SEARCH = System.getProperty("search", "http://127.0.0.1:18081/");
        ActivityPhotoSmall activity = Robolectric.buildActivity(ActivityPhotoSmall.class).setup().get();
        settle(Long.getLong("settle", 3000));
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File out = new File(System.getProperty("screenshot", "target/start.png")).getAbsoluteFile();
        try (FileOutputStream o = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Screenshot: " + out);
    }
}
