/*
 * Stand-in for the SwipeLayout view of com.zerobranch, which no registry here serves; written from
 * this app's callers. The last child is the surface: dragging it left far enough keeps it moved
 * aside over the views on the right and reports direction 1, dragging it right uncovers the views
 * on the left and reports direction 2. Dragging back, or a tap on the open surface, closes it.
 */
package com.zerobranch.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public interface SwipeActionsListener {
        void onOpen(int direction, boolean isContinuous);

        void onClose();
    }

    private final int touchSlop;
    private SwipeActionsListener listener;
    private float downX, startTranslation;
    private boolean dragging;
    private int openDirection;

    public SwipeLayout(Context context, AttributeSet attrs) {
        // The library's own attributes, such as draggedItem and swipeDirection, are ignored here;
        // the last child is always the surface.
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnActionsListener(SwipeActionsListener listener) {
        this.listener = listener;
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    // How far the surface moves to uncover the widest view on the side that the direction opens.
    private int openDistance(int direction) {
        int distance = 0;
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            boolean onRight = child.getLeft() + child.getRight() > getWidth();
            if (onRight == (direction == 1)) {
                distance = Math.max(distance, child.getWidth());
            }
        }
        return distance;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startTranslation = surface().getTranslationX();
                dragging = false;
                // While open, a touch on the surface belongs to the layout: it drags or closes.
                View surface = surface();
                return openDirection != 0 && downX >= surface.getLeft() + surface.getTranslationX()
                        && downX < surface.getRight() + surface.getTranslationX();
            case MotionEvent.ACTION_MOVE:
                return startDragging(event);
        }
        return false;
    }

    private boolean startDragging(MotionEvent event) {
        if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (startDragging(event)) {
                    float translation = startTranslation + event.getX() - downX;
                    surface().setTranslationX(Math.max(-openDistance(1), Math.min(openDistance(2), translation)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float translation = surface().getTranslationX();
                if (dragging && translation < 0 && -translation * 2 > openDistance(1)) {
                    open(1);
                } else if (dragging && translation > 0 && translation * 2 > openDistance(2)) {
                    open(2);
                } else {
                    close();
                }
                dragging = false;
                break;
        }
        return true;
    }

    private void open(int direction) {
        // The surface jumps straight into place here, where the library slides it with an
        // animation.
        surface().setTranslationX(direction == 1 ? -openDistance(1) : openDistance(2));
        openDirection = direction;
        if (listener != null) {
            listener.onOpen(direction, false);
        }
    }

    private void close() {
        surface().setTranslationX(0);
        if (openDirection != 0 && listener != null) {
            listener.onClose();
        }
        openDirection = 0;
    }
}
