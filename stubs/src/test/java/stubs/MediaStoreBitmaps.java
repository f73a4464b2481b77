/*
 * The platform's own MediaStore.Images.Media.getBitmap for the host: Robolectric's stand-in hands
 * back a made-up bitmap for any address, so an app that is not installed would seem to answer.
 * This reads the address through the content resolver as the platform does, so an absent
 * provider fails as on a device.
 */
package stubs;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaStore.Images.Media.class)
public class MediaStoreBitmaps {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri address) throws IOException {
        try (InputStream in = resolver.openInputStream(address)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
