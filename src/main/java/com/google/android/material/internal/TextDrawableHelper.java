package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.lang.ref.WeakReference;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

/**
 * Holds one TextPaint and caches the width it last measured. textWidthDirty marks that width
 * stale, and every event here that changes the paint sets it back to true.
 */
public class TextDrawableHelper {
    // Marks the cached width stale and notifies the callback on font events.
    private final TextAppearanceFontCallback fontCallback = new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int reason) {
            // A font event makes the cached width stale so the next getTextWidth() measures again.
            TextDrawableHelper.this.textWidthDirty = true;
            TextDrawableDelegate callback = TextDrawableHelper.this.delegate.get();
            if (callback != null) {
                callback.onTextSizeChange();
            }
        }

        @Override
        public void onFontRetrieved(Typeface typeface, boolean skip) {
            // When skip is true the typeface event is ignored: the cached width stays and the
            // callback is not notified.
            if (skip) {
                return;
            }
            TextDrawableHelper.this.textWidthDirty = true;
            TextDrawableDelegate callback = TextDrawableHelper.this.delegate.get();
            if (callback != null) {
                callback.onTextSizeChange();
            }
        }
    };
    private TextAppearance textAppearance;
    private WeakReference<TextDrawableDelegate> delegate = new WeakReference<>(null);
    private float textWidth;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private boolean textWidthDirty = true;

    public interface TextDrawableDelegate {
        void onTextSizeChange();

        int[] getState();

        boolean onStateChange(int[] state);
    }

    public TextDrawableHelper(TextDrawableDelegate callback) {
        setDelegate(callback);
    }

    private float calculateTextWidth(CharSequence charSequence) {
        return charSequence == null ? 0.0f : this.textPaint.measureText(charSequence, 0, charSequence.length());
    }

    public TextAppearance getTextAppearance() {
        return this.textAppearance;
    }

    public TextPaint getTextPaint() {
        return this.textPaint;
    }

    // Returns the cached text width, measuring again only when it is stale.
    public float getTextWidth(String text) {
        // The cache is not keyed by text. A different string gets the old width back until
        // setTextWidthDirty(true), a font event or setTextAppearance() marks it stale.
        if (!this.textWidthDirty) {
            return this.textWidth;
        }
        float width = calculateTextWidth(text);
        this.textWidth = width;
        this.textWidthDirty = false;
        return width;
    }

    public void setDelegate(TextDrawableDelegate callback) {
        // The callback is held weakly. Once it is collected, every notification in this class
        // silently stops.
        this.delegate = new WeakReference<>(callback);
    }

    public void setTextAppearance(TextAppearance appearance, Context context) {
        // Passing the current appearance again does nothing. Passing null clears it but still
        // notifies the callback.
        if (this.textAppearance != appearance) {
            this.textAppearance = appearance;
            if (appearance != null) {
                appearance.updateMeasureState(context, this.textPaint, this.fontCallback);
                TextDrawableDelegate stateCallback = this.delegate.get();
                if (stateCallback != null) {
                    // The callback's drawable state is copied onto the paint after updateMeasureState()
                    // and before updateDrawState(), so updateDrawState() runs with it.
                    this.textPaint.drawableState = stateCallback.getState();
                }
                appearance.updateDrawState(context, this.textPaint, this.fontCallback);
                this.textWidthDirty = true;
            }
            TextDrawableDelegate callback = this.delegate.get();
            if (callback != null) {
                callback.onTextSizeChange();
                callback.onStateChange(callback.getState());
            }
        }
    }

    public void setTextWidthDirty(boolean dirty) {
        this.textWidthDirty = dirty;
    }

    public void updateTextPaintDrawState(Context context) {
        // This needs setTextAppearance() to have set a non-null appearance first; otherwise it
        // throws NullPointerException.
        this.textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
    }
}
