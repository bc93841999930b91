package com.lormeno.videoplayer.callback;

import android.support.v4.app.f;

/**
 * Each callback receives the sender and the item position. The Changed variants also pass an
 * enabled flag.
 */
public interface FragmentListener {
    void onItemRemoved(f fragment, int position);

    void onItemRemovedChanged(f fragment, int position, boolean enabled);

    void onItemSelected(f fragment, int position);

    void onItemSelectedChanged(f fragment, int position, boolean enabled);
}
