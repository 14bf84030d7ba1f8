/*
 * ViewHolder that sets text on a child view by id and returns itself so calls can chain.
 */
package com.elmemex.weather.base.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseRecyclerHolder extends RecyclerView.ViewHolder {

    public BaseRecyclerHolder(View itemView) {
        super(itemView);
    }

    /**
     * Throws if the id is not found or the view is not a TextView.
     */
    public BaseRecyclerHolder setText(int viewId, CharSequence text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
        return this;
    }
}
