/*
 * An edit text that gives its inflated attributes to a LocalizedViewHelper and delegates all four
 * LocalizedView methods to it, including hint updates, so the widget adds no localization state of
 * its own.
 */
package com.draravan.m.feature.locale.lang.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import localize.LocalizedView
import localize.LocalizedViewHelper

class EditText : AppCompatEditText, LocalizedView {
  private val helper = LocalizedViewHelper()

  /**
   * Without an explicit style, this uses the AppCompat edit text style attribute, the same default
   * an inflated view would get.
   */
  constructor(context: Context, set: AttributeSet? = null) : this(context, set, androidx.appcompat.R.attr.editTextStyle)

  constructor(context: Context, set: AttributeSet?, defStyle: Int) : super(context, set, defStyle) {
    helper.initFromAttributes(this, set)
  }

  override fun setLocalizedAttrs(phraseId: Int, metaResId: Int) = helper.applyAttributes(phraseId, metaResId)

  override fun setHintById(phraseId: Int) = helper.setHintResource(phraseId)

  override fun setTextById(phraseId: Int) = helper.setTextResource(phraseId)

  override fun setTextWithString(value: String?) = helper.setTextValue(value)
}
