/*
 * Robolectric shadow that routes MediaStore.Images.Media.getBitmap to the real framework method,
 * so tests decode the actual file contents.
 */
package com.dravomex.camera.pro;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Robolectric's own shadow returns a blank 100x100 bitmap; this one runs Android's real decoding. */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaStoreMedia {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try {
            return Shadow.directlyOn(MediaStore.Images.Media.class, "getBitmap",
                    ClassParameter.from(ContentResolver.class, resolver), ClassParameter.from(Uri.class, uri));
        } catch (RuntimeException e) {
            // directlyOn calls by reflection and wraps checked exceptions in a RuntimeException.
            // An IOException cause is unwrapped so callers still see the declared IOException;
            // anything else is rethrown as is.
            if (e.getCause() instanceof IOException) throw (IOException) e.getCause();
            throw e;
        }
    }
}
