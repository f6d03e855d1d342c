/*
 * Holds the title, body, icon and sound copied from a message's notification block.
 */
package com.draravan.app.feature.messaging;

public class NotificationContent {

    public String title;

    public String body;

    public String icon;

    public String sound;

}
