/*
 * Single-method callback that receives a clicked view and an integer position.
 */
package net.evberen.app.reggiotv.common;

import android.view.View;

public interface RecyclerViewClickListener {
    void onClick(View view, int position);
}
