/* Stand-in for utilcode's SpanUtils: each style applies to the text appended last. */
package com.blankj.utilcode.util

import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.*

class SpanUtils {
    private val builder = SpannableStringBuilder()
    private var start = 0

    fun a(text: String) = apply {
        start = builder.length
        builder.append(text)
    }

    fun a(size: Int, isSp: Boolean) = span(AbsoluteSizeSpan(size, isSp))

    fun g(color: Int) = span(ForegroundColorSpan(color))

    fun d() = span(StyleSpan(Typeface.BOLD))

    fun b(size: Int) = a(" ").span(ImageSpan(ColorDrawable().apply { setBounds(0, 0, size, 0) }))

    fun b(): CharSequence = builder

    private fun span(what: Any) = apply { builder.setSpan(what, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
}
