/*
 * An empty final holder class with no members.
 */
package com.draravan.m.tool.image;

public final class ImageUtils {
}
