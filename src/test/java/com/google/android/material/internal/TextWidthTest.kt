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
    private val callback = object : q_2.b_2 {
        override fun a() { changed++ }
        override fun getState(): IntArray = pressed
        override fun onStateChange(state: IntArray): Boolean = true.also { stateChanges++ }
    }
    private val helper = q_2(callback)

    @Test
    fun widthIsCachedUntilMarkedStale() {
        val short = helper.f("ab")
        assertTrue(short > 0)
        assertEquals(short, helper.f("abcdef"), 0f)
        helper.i(true)
        assertTrue(helper.f("abcdef") > short)
    }

    @Test
    fun textAppearanceUpdatesThePaintAndTellsTheCallback() {
        val short = helper.f("ab")
        val appearance = TextAppearance(context, android.R.style.TextAppearance_Large)
        helper.h(appearance, context)
        assertSame(appearance, helper.d())
        assertEquals(appearance.textSize, helper.e().textSize, 0f)
        assertArrayEquals(pressed, helper.e().drawableState)
        assertEquals(listOf(1, 1), listOf(changed, stateChanges))
        assertNotEquals(short, helper.f("abcdef"), 0f)
        helper.h(appearance, context)
        assertEquals(listOf(1, 1), listOf(changed, stateChanges))
    }

    @Test
    fun fontEventsMarkTheWidthStaleUnlessSkipped() {
        val fonts = q_2::class.java.getDeclaredField("b").apply { isAccessible = true }.get(helper) as TextAppearanceFontCallback
        val short = helper.f("ab")
        fonts.onFontRetrieved(Typeface.DEFAULT, true)
        assertEquals(short, helper.f("abcdef"), 0f)
        assertEquals(0, changed)
        fonts.onFontRetrieved(Typeface.DEFAULT, false)
        assertEquals(1, changed)
        val long = helper.f("abcdef")
        assertTrue(long > short)
        fonts.onFontRetrievalFailed(1)
        assertEquals(2, changed)
        assertEquals(short, helper.f("ab"), 0f)
    }
}
