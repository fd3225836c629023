/*
 * Checks how TextDrawableHelper caches text width. getTextWidth measures once and returns the
 * cached value for any text until the width is marked dirty, either directly or by a new text
 * appearance or a font event. The delegate reports the pressed state and counts size-change and
 * state-change callbacks, so tests can see how many times the helper notified it.
 */
package com.google.android.material.internal

import android.graphics.Typeface
import com.google.android.material.resources.TextAppearance
import com.google.android.material.resources.TextAppearanceFontCallback
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TextWidthTest {
    private val context = RuntimeEnvironment.getApplication()
    private val pressed = intArrayOf(android.R.attr.state_pressed)
    private var changed = 0
    private var stateChanges = 0
    /**
     * Counts callbacks and always reports the pressed state, which the helper copies onto its
     * paint.
     */
    private val callback = object : TextDrawableHelper.TextDrawableDelegate {
        override fun onTextSizeChange() { changed++ }
        override fun getState(): IntArray = pressed
        override fun onStateChange(state: IntArray): Boolean = true.also { stateChanges++ }
    }
    private val helper = TextDrawableHelper(callback)

    @Test
    fun widthIsCachedUntilMarkedStale() {
        val short = helper.getTextWidth("ab")
        assertTrue(short > 0)
        // A longer string still returns the width cached for "ab", so the text argument is ignored
        // until the width is marked dirty.
        assertEquals(short, helper.getTextWidth("abcdef"), 0f)
        helper.setTextWidthDirty(true)
        assertTrue(helper.getTextWidth("abcdef") > short)
    }

    @Test
    fun textAppearanceUpdatesThePaintAndTellsTheCallback() {
        val short = helper.getTextWidth("ab")
        val appearance = TextAppearance(context, android.R.style.TextAppearance_Large)
        helper.setTextAppearance(appearance, context)
        assertSame(appearance, helper.textAppearance)
        assertEquals(appearance.textSize, helper.textPaint.textSize, 0f)
        // Applying an appearance copies the delegate's state onto the paint and notifies the
        // delegate once for size and once for state.
        assertArrayEquals(pressed, helper.textPaint.drawableState)
        assertEquals(listOf(1, 1), listOf(changed, stateChanges))
        assertNotEquals(short, helper.getTextWidth("abcdef"), 0f)
        // Setting the same appearance again triggers no further callbacks.
        helper.setTextAppearance(appearance, context)
        assertEquals(listOf(1, 1), listOf(changed, stateChanges))
    }

    @Test
    fun fontEventsMarkTheWidthStaleUnlessSkipped() {
        // fontCallback is private, so reflection is used to reach it.
        val fonts = TextDrawableHelper::class.java.getDeclaredField("fontCallback").apply { isAccessible = true }.get(helper) as TextAppearanceFontCallback
        val short = helper.getTextWidth("ab")
        // A retrieval flagged true keeps the cached width and does not notify the delegate. The
        // false flag below marks the width dirty and notifies.
        fonts.onFontRetrieved(Typeface.DEFAULT, true)
        assertEquals(short, helper.getTextWidth("abcdef"), 0f)
        assertEquals(0, changed)
        fonts.onFontRetrieved(Typeface.DEFAULT, false)
        assertEquals(1, changed)
        val long = helper.getTextWidth("abcdef")
        assertTrue(long > short)
        // A failed retrieval also marks the width dirty and notifies. Measuring "ab" again then
        // gives the original width.
        fonts.onFontRetrievalFailed(1)
        assertEquals(2, changed)
        assertEquals(short, helper.getTextWidth("ab"), 0f)
    }
}
