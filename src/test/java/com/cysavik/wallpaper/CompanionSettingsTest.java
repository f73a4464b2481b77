/*
 * Tests the auto-change and widget settings screens the same way: a helper drives one screen by
 * taps, bar drags and a folder dialog, leaves it, and returns the text of its settings file. The
 * two tests on that helper compare the text with the exact key=value format. The last test shows
 * that opening and leaving a screen without any input creates no settings file. Each test gets
 * fresh storage from AppTestBase, so no file carries over from an earlier test.
 */
package com.cysavik.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The settings screens that the companion apps open. */
public class CompanionSettingsTest extends AppTestBase {

    /**
     * Turns the power on, sets 2 h 30 min, picks the folder Holiday, leaves the screen; returns the
     * settings file's text. No companion app is installed, so none is launched.
     */
    String set(Class<? extends Activity> screen, File settings) throws Exception {
        // Creates the Holiday folder with a photo so the folder dialog has it to list.
        photo("Holiday/a.jpg");
        org.robolectric.android.controller.ActivityController<? extends Activity> screenController = Robolectric.buildActivity(screen).setup();
        Activity a = screenController.get();
        settle(200);
        View root = a.getWindow().getDecorView();
        ((View) withText(root, "Power").getParent()).performClick();
        // The first bar sets hours and the second sets minutes: 2 and 30.
        drag(views(root, SeekBar.class).get(0), 2);
        drag(views(root, SeekBar.class).get(1), 30);
        ((View) withText(root, "Folder").getParent()).performClick();
        settle(200);
        ListView list = views(dialog(), ListView.class).get(0);
        // The list position is taken from the view showing "Holiday", so the click does not depend
        // on how the folders are ordered.
        list.performItemClick(null, list.getPositionForView(withText(dialog(), "Holiday")), 0);
        withText(dialog(), "Use this folder").performClick();
        settle(200);
        // The file is read only after leaving the screen, so the settings must be written by the
        // time it is destroyed.
        a.finish();
        screenController.pause().stop().destroy();
        settle(200);
        assertNull(shadowOf(a).getNextStartedActivity());
        return new String(Files.readAllBytes(settings.toPath()));
    }

    /** Moves a bar as a finger does: the framework's own call with fromUser set. */
    static void drag(SeekBar bar, int progress) {
        // setProgressInternal(progress, fromUser true, animate false) is called by reflection, so
        // listeners that act only on user changes also see the change.
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
                ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
    }

    @Test
    public void autoChangeSavesPowerIntervalAndFolder() throws Exception {
        String saved = set(ActivityAutoChange.class, ActivityPhotoSmall.getFileSettingsAutoChange());
        // Two hours and thirty minutes are 2·3600 + 30·60 = 9000 seconds; the folder is stored as
        // its absolute path, and each pair ends in ";".
        assertEquals("power=on;interval=9000;path=" + new File(storage, "Holiday") + ";", saved);
    }

    @Test
    public void widgetSavesPowerIntervalAndFolder() throws Exception {
        String saved = set(ActivityWidget.class, ActivityPhotoSmall.getFileSettingsWidget());
        assertEquals("power=on;interval=9000;path=" + new File(storage, "Holiday") + ";", saved);
    }

    /** Opening a settings screen and leaving it without a touch writes no settings. */
    @Test
    public void openingAndLeavingWritesNothing() throws Exception {
        // Both screens run in one test, since storage is fresh only per test.
        for (Class<? extends Activity> screen : Arrays.asList(ActivityAutoChange.class, ActivityWidget.class)) {
            org.robolectric.android.controller.ActivityController<? extends Activity> screenController = Robolectric.buildActivity(screen).setup();
            screenController.get().finish();
            screenController.pause().stop().destroy();
            settle(200);
        }
        assertFalse(ActivityPhotoSmall.getFileSettingsAutoChange().exists());
        assertFalse(ActivityPhotoSmall.getFileSettingsWidget().exists());
    }
}
