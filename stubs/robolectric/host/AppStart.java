// The start: runs the app's launcher under Robolectric, the host that stands in for a device,
// over the folder named by -Dstorage as external storage, and prints what the screen shows.
// mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dstorage=/path/to/folder
package host;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lormeno.hdmxplayer.R;
import com.lormeno.videoplayer.util.PermissionUtils;
import com.lormeno.videoplayer.view.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Host.useStorage(new File(System.getProperty("storage", ".")).getAbsoluteFile());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The app has asked for storage (request 123); the user allows it.
        Host.grantStorage();
        int[] granted = new int[PermissionUtils.storagePermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        home.onRequestPermissionsResult(123, PermissionUtils.storagePermissions, granted);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + home.getTitle());
        System.out.println("[" + ((TextView) home.findViewById(R.id.tvVideos)).getText() + "]");
        System.out.println("[" + ((TextView) home.findViewById(R.id.tvRecentlyPlayed)).getText() + "]");
        RecyclerView folders = home.findViewById(R.id.rvMusicFolders);
        for (int row = 0; row < folders.getChildCount(); row++) {
            System.out.println("  " + ((TextView) folders.getChildAt(row).findViewById(R.id.folderName)).getText()
                    + " - " + ((TextView) folders.getChildAt(row).findViewById(R.id.folderTot)).getText());
        }
    }
}
