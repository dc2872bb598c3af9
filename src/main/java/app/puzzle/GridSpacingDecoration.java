/*
 * Gives every grid item a margin of spacePx on all four sides and fills that margin with one
 * color. The item views are drawn over this color.
 */
package app.puzzle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves spacePx around every grid item and paints the gaps in color.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacePx;
    private final Paint paint = new Paint();

    public GridSpacingDecoration(int spacePx, int color) {
        this.spacePx = spacePx;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Every side gets the same offset, so neighbouring items end up 2 × spacePx apart, while
        // an item at the list edge keeps only spacePx. For example, with spacePx 4 the inner gaps
        // are 8 px and the outer edge is 4 px.
        outRect.set(spacePx, spacePx, spacePx, spacePx);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The painted band reaches spacePx beyond each child. The top and bottom strips span
            // its full width, corners included, and the side strips only span the child's height,
            // so no corner is painted twice.
            float left = child.getLeft() - spacePx, top = child.getTop() - spacePx;
            float right = child.getRight() + spacePx, bottom = child.getBottom() + spacePx;
            canvas.drawRect(left, top, right, child.getTop(), paint);
            canvas.drawRect(left, child.getBottom(), right, bottom, paint);
            canvas.drawRect(left, child.getTop(), child.getLeft(), child.getBottom(), paint);
            canvas.drawRect(child.getRight(), child.getTop(), right, child.getBottom(), paint);
        }
    }
}
