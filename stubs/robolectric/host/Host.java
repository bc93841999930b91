// Part of the Robolectric host that stands in for a device: used by the start (AppStart) and the
// tests to lay out external storage and the media store before the app runs.
package host;

import android.Manifest;
import android.app.Application;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

public class Host {

    /**
     * Makes the folder the device's external storage and serves it through the media store.
     */
    public static void useStorage(File storage) {
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * What the user's "Allow" on the storage request gives.
     */
    public static void grantStorage() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
