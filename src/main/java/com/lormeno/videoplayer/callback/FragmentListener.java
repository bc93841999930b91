/*
 * Callbacks that hand over the calling fragment and a list position when a video or folder is
 * chosen or its selection flag changes.
 */
package com.lormeno.videoplayer.callback;

import android.support.v4.app.Fragment;

public interface FragmentListener {
    void onVideoSelected(Fragment fragment, int position);

    void onVideoSelectedChanged(Fragment fragment, int position, boolean enabled);

    void onFolderSelected(Fragment fragment, int position);

    void onFolderSelectedChanged(Fragment fragment, int position, boolean enabled);
}
