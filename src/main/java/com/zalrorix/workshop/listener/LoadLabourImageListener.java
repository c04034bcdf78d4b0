/*
 * Receives the outcome of loading labour images, and on success hands over the grid image adapter.
 */
package com.zalrorix.workshop.listener;

import com.zalrorix.workshop.adapter.GridViewImageAdapter;

public interface LoadLabourImageListener {
    public void onLoadLabourImageSuccess(GridViewImageAdapter adapter);
    public void onLoadLabourImageFailure();
}
