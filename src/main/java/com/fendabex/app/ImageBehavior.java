/*
 * Moves and resizes a CircularImageView as the Toolbar it depends on moves inside a
 * CoordinatorLayout. The first callback caches the anchor, center, inset and size values in
 * captureInitialValues, and later calls reuse them. onDependentViewChanged turns the toolbar's Y
 * into a progress value and interpolates the image's position and square size from it.
 */
package com.fendabex.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.fendabex.R;
import com.pkmmte.view.CircularImageView;

public class ImageBehavior extends CoordinatorLayout.Behavior<CircularImageView> {
    private final Context context;
    /**
     * These cached values use zero to mean not captured yet, so a value that really is zero is
     * read again on the next callback.
     */
    private int smallWidth;
    private int halfAnchorHeight;
    private int anchorY;
    private int centerX;
    private float centerY;
    private int insetX;
    private int imageHeight;
    private float imageWidth;

    public ImageBehavior(Context context, AttributeSet attrs) {
        this.context = context;
        init();
    }

    private void init() {
        loadImageWidth();
    }

    @SuppressLint("PrivateResource")
    private void captureInitialValues(CircularImageView child, View dependency) {
        if (anchorY == 0) {
            anchorY = (int) dependency.getY();
        }

        if (halfAnchorHeight == 0) {
            halfAnchorHeight = dependency.getHeight() / 2;
        }

        if (imageHeight == 0) {
            imageHeight = child.getHeight();
        }

        if (smallWidth == 0) {
            smallWidth = context.getResources().getDimensionPixelOffset(R.dimen.image_small_width);
        }

        if (centerX == 0) {
            centerX = (int) (child.getX() + child.getWidth() / 2);
        }

        if (insetX == 0) {
            // The toolbar content inset plus half the small width, so a small image centered here
            // has its left edge at the inset.
            insetX = context.getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_content_inset_material) + (smallWidth / 2);
        }

        if (this.centerY == 0.0f) {
            this.centerY = dependency.getY() + (dependency.getHeight() / 2);
        }
    }

    private void loadImageWidth() {
        imageWidth = context.getResources().getDimension(R.dimen.image_width);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, CircularImageView child, View dependency) {
        // Only a Toolbar triggers onDependentViewChanged for this image.
        return dependency instanceof Toolbar;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform status_bar_height dimension by name and returns 0 when that
        // resource is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, CircularImageView child, View dependency) {
        captureInitialValues(child, dependency);

        // The distance from the status bar to the toolbar's first captured vertical center; the
        // toolbar's current Y is divided by it.
        int totalScrollRange = (int) (centerY- getStatusBarHeight());

        // Example: a toolbar Y of 150 over a range of 300 gives progress 0.5. At 0 the image is
        // centered on (insetX, halfAnchorHeight) at smallWidth size. At 1 it is centered on
        // (centerX, anchorY) at full height.
        float progress = dependency.getY() / totalScrollRange;
        float offsetY = (anchorY - halfAnchorHeight) * (1-progress) + child.getHeight()/2;
        float offsetX = (centerX - insetX) * (1 - progress) + child.getWidth() / 2;
        // With imageHeight 200 and smallWidth 80, progress 0.5 gives an imageChange of 60, so the
        // image becomes 140 by 140.
        float imageChange = (imageHeight - smallWidth) * (1 - progress);

        child.setY(anchorY-offsetY);
        child.setX(centerX - offsetX);
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        lp.width= (int) (imageHeight-imageChange);
        lp.height=(int)(imageHeight-imageChange);
        child.setLayoutParams(lp);
        return true;
    }
}
