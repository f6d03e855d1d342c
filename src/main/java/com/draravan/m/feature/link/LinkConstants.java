/*
 * An empty final class with no members.
 */
package com.draravan.m.feature.link;

public final class LinkConstants {

}
