package com.draravan.m.model;

/**
 * EventBus event: the network connection changed. The pages read the new state themselves.
 */
public class NetworkEvent {
}
