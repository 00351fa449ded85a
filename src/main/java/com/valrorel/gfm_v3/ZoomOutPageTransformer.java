/*
 * Shrinks and fades each ViewPager2 page by its offset from the centre, shifting the shrunken page
 * back toward the centre.
 */
package com.valrorel.gfm_v3;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Page transformer for Viewer_GFM: a page zooms out and fades as it slides away.
 */
public class ZoomOutPageTransformer implements ViewPager2.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(@NonNull View view, float position) {
        // position is the page's offset in page widths: 0 is centred, and -1 or 1 is fully off one
        // side.
        if (position < -1 || position > 1) {
            // Далеко за экраном
            view.setAlpha(0f);
            return;
        }
        // At position 0.1 the factor is 0.9; at 0.5 it is clamped to 0.85.
        float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float verticalMargin = view.getHeight() * (1 - scaleFactor) / 2;
        float horizontalMargin = view.getWidth() * (1 - scaleFactor) / 2;
        view.setTranslationX(position < 0 ? horizontalMargin - verticalMargin / 2 : -horizontalMargin + verticalMargin / 2);
        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);
        // Maps scale 0.85..1 linearly onto alpha 0.5..1: scale 0.9 gives 0.5 + (0.05 / 0.15) * 0.5
        // ≈ 0.667.
        view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
