package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.lang.ref.WeakReference;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

/**
 * Holds one TextPaint and caches the width it last measured. d marks that width stale, and every
 * event here that changes the paint sets it back to true.
 */
public class q_2 {
    // Marks the cached width stale and notifies the callback on font events.
    private final TextAppearanceFontCallback b = new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int i) {
            // A font event makes the cached width stale so the next f() measures again.
            q_2.this.d = true;
            b_2 callback = q_2.this.e.get();
            if (callback != null) {
                callback.a();
            }
        }

        @Override
        public void onFontRetrieved(Typeface typeface, boolean skip) {
            // When skip is true the typeface event is ignored: the cached width stays and the
            // callback is not notified.
            if (skip) {
                return;
            }
            q_2.this.d = true;
            b_2 callback = q_2.this.e.get();
            if (callback != null) {
                callback.a();
            }
        }
    };
    private TextAppearance f;
    private WeakReference<b_2> e = new WeakReference<>(null);
    private float c;
    private final TextPaint a = new TextPaint(1);
    private boolean d = true;

    public interface b_2 {
        void a();

        int[] getState();

        boolean onStateChange(int[] state);
    }

    public q_2(b_2 callback) {
        g(callback);
    }

    private float c(CharSequence charSequence) {
        return charSequence == null ? 0.0f : this.a.measureText(charSequence, 0, charSequence.length());
    }

    public TextAppearance d() {
        return this.f;
    }

    public TextPaint e() {
        return this.a;
    }

    // Returns the cached text width, measuring again only when it is stale.
    public float f(String text) {
        // The cache is not keyed by text. A different string gets the old width back until
        // i(true), a font event or h() marks it stale.
        if (!this.d) {
            return this.c;
        }
        float width = c(text);
        this.c = width;
        this.d = false;
        return width;
    }

    public void g(b_2 callback) {
        // The callback is held weakly. Once it is collected, every notification in this class
        // silently stops.
        this.e = new WeakReference<>(callback);
    }

    public void h(TextAppearance appearance, Context context) {
        // Passing the current appearance again does nothing. Passing null clears f but still
        // notifies the callback.
        if (this.f != appearance) {
            this.f = appearance;
            if (appearance != null) {
                appearance.updateMeasureState(context, this.a, this.b);
                b_2 stateCallback = this.e.get();
                if (stateCallback != null) {
                    // The callback's drawable state is copied onto the paint after updateMeasureState()
                    // and before updateDrawState(), so updateDrawState() runs with it.
                    this.a.drawableState = stateCallback.getState();
                }
                appearance.updateDrawState(context, this.a, this.b);
                this.d = true;
            }
            b_2 callback = this.e.get();
            if (callback != null) {
                callback.a();
                callback.onStateChange(callback.getState());
            }
        }
    }

    public void i(boolean dirty) {
        this.d = dirty;
    }

    public void j(Context context) {
        // This needs h() to have set a non-null appearance first; otherwise it throws
        // NullPointerException.
        this.f.updateDrawState(context, this.a, this.b);
    }
}
