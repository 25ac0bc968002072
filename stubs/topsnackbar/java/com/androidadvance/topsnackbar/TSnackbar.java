/*
 * Stand-in for the TSnackbar library (com.androidadvance.topsnackbar), which no package registry
 * serves: only the members the app calls. It shows its message in a bar at the top of the given
 * view and takes the bar away when its duration has passed.
 */
package com.androidadvance.topsnackbar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TSnackbar {

    /** Durations are in milliseconds. */
    public static final int LENGTH_SHORT = 1500;

    private final ViewGroup parent;
    private final View view;
    private final int duration;

    private TSnackbar(ViewGroup parent, View view, int duration) {
        this.parent = parent;
        this.view = view;
        this.duration = duration;
    }

    public static TSnackbar make(View view, String text, int duration) {
        // Unlike the library, which seeks a CoordinatorLayout or content frame, this uses the view
        // or its parent.
        ViewGroup parent = view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getParent();
        View bar = LayoutInflater.from(view.getContext()).inflate(R.layout.tsnackbar_layout, parent, false);
        ((TextView) bar.findViewById(R.id.snackbar_text)).setText(text);
        return new TSnackbar(parent, bar, duration);
    }

    /** The bar of this stand-in has no action button, so there is no action text to colour. */
    public TSnackbar setActionTextColor(int color) {
        return this;
    }

    public View getView() {
        return view;
    }

    public void show() {
        parent.addView(view);
        view.postDelayed(() -> parent.removeView(view), duration);
    }
}
