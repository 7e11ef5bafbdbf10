package com.velravia.codebusters.drop;

import android.view.View;

/**
 * Interface defining an object that can originate a drag.
 */
public interface DragSource {

    /**
     * Set which DragController to use when a drag is initiated.
     */
    public void setDragController(DragController dragger);

    /**
     * @return true if a drag may start from this source
     */
    public boolean allowDrag();

    /**
     * Called when the drop of the dragged view has finished.
     * 
     * @param view the dragged view
     * @param success If drop occurs in a DropTarget
     */
    public void onDropCompleted(View view, boolean success);
}
