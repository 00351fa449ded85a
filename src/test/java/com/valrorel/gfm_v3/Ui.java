/*
 * Helpers that act on the screen as a person would: they find the dialog on top, click one of its
 * buttons and let the main thread catch up, or search a view tree for the first view of a given
 * class.
 */
package com.valrorel.gfm_v3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import android.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

/** What a person does on a screen: answer the dialog on top, find a view of a kind. */
class Ui {
    /**
     * Returns null unless the latest dialog is an AlertDialog that is still showing.
     */
    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static void answer(int button) {
        // Needs an AlertDialog to be showing when it is called.
        dialog().getButton(button).performClick();
        // Runs the work the click posted to the main looper, so a dialog it opens is showing when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first search that checks the root before its children, in child order; returns the
     * first match, or null if none matches.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
