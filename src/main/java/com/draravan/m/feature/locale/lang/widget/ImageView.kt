/*
 * An image view that tracks which resource ids produced its current image and background, reading
 * them first from the layout attributes and then from later setter calls. A per-slot flag lets a
 * resource setter mark the drawable call that follows it, so only drawables set directly clear the
 * tracked id. The view registers itself with the LocaleHelper singleton, and reapplyResources sets
 * the tracked ids again.
 */
package com.draravan.m.feature.locale.lang.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.draravan.m.feature.locale.lang.LocaleChangeListener
import com.draravan.m.feature.locale.lang.LocaleHelper

/**
 * Remembers the image and background resource ids so that
 * [reapplyResources] can set them again.
 */
class ImageView : AppCompatImageView, LocaleChangeListener {
  /**
   * An id of 0 means there is nothing to reapply. Each flag is true only between a resource setter
   * and the drawable call that consumes it.
   */
  private var backgroundResId: Int = 0
  private var backgroundResSet: Boolean = false
  private var imageResId: Int = 0
  private var imageResSet: Boolean = false

  constructor(context: Context, set: AttributeSet? = null) : this(context, set, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    if (attrs != null) {
      // Resource references come as "@<id>"; the leading character is skipped
      val srcAttributeValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "src")
      // Values of length one or less are skipped. A value that is not numeric after the first
      // character leaves an id of 0, which reapplyResources ignores.
      if (srcAttributeValue != null && srcAttributeValue.length > 1) {
        var id: Int
        try {
          id = Integer.valueOf(srcAttributeValue.substring(1, srcAttributeValue.length))
        } catch (ignored: NumberFormatException) {
          id = 0
        }

        imageResId = id
      }
      val backgroundAttributeValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background")
      if (backgroundAttributeValue != null && backgroundAttributeValue.length > 1) {
        var id: Int
        try {
          id = Integer.valueOf(backgroundAttributeValue.substring(1, backgroundAttributeValue.length))
        } catch (ignored: NumberFormatException) {
          id = 0
        }

        backgroundResId = id
      }
    }
    // Registration happens once per instance in the constructor.
    LocaleHelper.getInstance().addListener(this)
  }

  override fun setImageResource(resId: Int) {
    imageResId = resId
    imageResSet = true
    super.setImageResource(resId)
  }

  override fun setImageDrawable(drawable: Drawable?) {
    // If the flag is set, the drawable came from setImageResource, so the id is kept and the flag
    // is reset. Otherwise the drawable was set directly and the id is dropped, so a later reapply
    // won't replace it.
    if (!imageResSet) {
      imageResId = 0
    } else {
      imageResSet = false
    }
    super.setImageDrawable(drawable)
  }

  override fun setBackgroundResource(resId: Int) {
    backgroundResId = resId
    backgroundResSet = true
    super.setBackgroundResource(resId)
  }

  override fun setBackground(background: Drawable?) {
    // This follows the same flag rule as setImageDrawable, for the background slot.
    if (!backgroundResSet) {
      backgroundResId = 0
    } else {
      backgroundResSet = false
    }
    super.setBackground(background)
  }

  override fun reapplyResources() {
    // Any exception, such as a resource that no longer resolves, is swallowed, leaving the current
    // image or background as it was.
    try {
      if (imageResId > 0) {
        setImageResource(imageResId)
      }
      if (backgroundResId > 0) {
        setBackgroundResource(backgroundResId)
      }
    } catch (ignored: Exception) {
    }

  }
}
