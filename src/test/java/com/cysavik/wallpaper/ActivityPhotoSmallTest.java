package com.cysavik.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivityPhotoSmallTest extends AppTestBase {

    @Test
    public void startListsTheFoldersHoldingPhotos() throws Exception {
        photo("Pictures/a.jpg");
        photo("Camera/b.jpg");
        ActivityPhotoSmall a = Robolectric.buildActivity(ActivityPhotoSmall.class).setup().get();
        assertTrue(waitFor(() -> ActivityPhotoSmallStatic.rowPhotoSmall.size() >= 3));
        settle(200);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (RowPhotoSmall r : ActivityPhotoSmallStatic.rowPhotoSmall)
            names.add(r.fileBigPhoto == null ? r.name : r.fileBigPhoto.getName());
        System.out.println(names);
    }
}
