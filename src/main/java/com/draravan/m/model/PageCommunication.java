/*
 * Immutable event that pairs an action name with the script text to deliver; both values are fixed
 * at construction and exposed only through getters.
 */
package com.draravan.m.model;

/**
 * EventBus event carrying a script from one page to the others (action base_pageCommunication).
 */
public class PageCommunication {
    private final String action;
    private final String jsContent;

    public PageCommunication(String action, String jsContent) {
        this.action = action;
        this.jsContent = jsContent;
    }

    public String getAction() {
        return action;
    }

    public String getJsContent() {
        return jsContent;
    }
}
