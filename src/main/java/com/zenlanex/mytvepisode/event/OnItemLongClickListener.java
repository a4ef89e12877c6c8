/*
 * Callback receiving a long-pressed item's position and its View.
 */
package com.zenlanex.mytvepisode.event;

import android.view.View;

public interface OnItemLongClickListener {

    void onLongClick(int position, View view);
}
