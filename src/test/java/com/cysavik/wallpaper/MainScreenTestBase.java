package com.cysavik.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main screen started as the launcher does, with the ways a user works it. */
public abstract class MainScreenTestBase extends AppTestBase {
    ActivityPhotoSmall activity;
    ActivityController<ActivityPhotoSmall> controller;

    protected void start(Intent intent) throws Exception {
        if (controller != null)
            close();
        controller = Robolectric.buildActivity(ActivityPhotoSmall.class, intent).setup();
        activity = controller.get();
        settle(300);
    }

    /** Leaves the app as a user does, so that its statics start afresh. */
    @After
    public void close() {
        activity.finish();
        controller.pause().stop().destroy();
    }

    /** Starts on the folder list, then opens the folder Pictures (a.jpg 64x48 older, b.jpg 32x32 newer). */
    protected void startInPictures() throws Exception {
        photo("Pictures/a.jpg", 64, 48, 0xffff0000);
        photo("Pictures/b.jpg", 32, 32, 0xff00ff00);
        new File(storage, "Pictures/b.jpg").setLastModified(System.currentTimeMillis() + 5000);
        start(null);
        tap(row("Pictures"));
    }

    View screen() {
        return activity.getWindow().getDecorView();
    }

    void tap(int position) throws Exception {
        GridView grid = views(screen(), GridView.class).get(0);
        grid.performItemClick(null, position, position);
        settle(300);
    }

    void longTap(int position) throws Exception {
        GridView grid = views(screen(), GridView.class).get(0);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        settle(300);
    }

    void key(int code) throws Exception {
        activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        settle(300);
    }

    /** Clicks the view, or the row that holds it when the row takes the click. */
    void click(View v) throws Exception {
        (v.hasOnClickListeners() ? v : (View) v.getParent()).performClick();
        settle(600);
    }

    /** The grid's rows by name, a folder or photo by its file's name. */
    static List<String> rows() {
        List<String> names = new ArrayList<>();
        for (RowPhotoSmall r : ActivityPhotoSmallStatic.rowPhotoSmall)
            names.add(r.name.length() > 0 || r.fileBigPhoto == null ? r.name : r.fileBigPhoto.getName());
        return names;
    }

    static int row(String name) {
        return rows().indexOf(name);
    }

    String info() {
        return withText(screen(), rows().get(ActivityPhotoSmall.nowPosition)).getText().toString();
    }

    int bigWidth() {
        return ((BitmapDrawable) activity.bigImage.getDrawable()).getBitmap().getWidth();
    }

}
