package com.lormeno.videoplayer.callback;

import android.support.v4.app.Fragment;

/**
 * Each callback receives the sender and the item position. The Changed variants also pass an
 * enabled flag.
 */
public interface FragmentListener {
    void onItemRemoved(Fragment fragment, int position);

    void onItemRemovedChanged(Fragment fragment, int position, boolean enabled);

    void onItemSelected(Fragment fragment, int position);

    void onItemSelectedChanged(Fragment fragment, int position, boolean enabled);
}
