/*
 * Lets rows be swiped only to the left, with no dragging, and paints a red strip in the space the
 * row uncovers while it moves. Subclasses decide what a finished swipe does.
 */
package com.dalvolin.srvme.utills;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvolin.srvme.R;

/**
 * Lets a row be swiped left, drawing a red strip behind it; the subclass handles onSwiped.
 */
public abstract class SwipeToDeleteCallback extends ItemTouchHelper.Callback {

    private final Paint background = new Paint();

    protected SwipeToDeleteCallback(Context context) {
        background.setColor(ContextCompat.getColor(context, R.color.red));
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags of 0 turn off drag and drop; LEFT is the only swipe direction.
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Never asked to reorder, since no drag direction is enabled.
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View item = viewHolder.itemView;
        // dX is negative while the row moves left; e.g. right edge 1080 and dX of -300 fill from
        // 780 to 1080.
        if (dX < 0) {
            c.drawRect(item.getRight() + dX, item.getTop(), item.getRight(), item.getBottom(), background);
        }
        // Called after the strip is painted so the row, drawn offset by dX, lies over it.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
