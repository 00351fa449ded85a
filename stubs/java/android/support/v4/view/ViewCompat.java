/*
 * Stand-in for the old support library's ViewCompat (com.android.support:support-v4, not served
 * here), with only the member that GraphView 4.2.2 calls; it hands on to androidx.core.
 */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static void postInvalidateOnAnimation(View view) {
        androidx.core.view.ViewCompat.postInvalidateOnAnimation(view);
    }
}
