/*
 * Field-less event type; only its class tells it apart from others.
 */
package com.zenlanex.mytvepisode.event;

public class SelectSettingsPageEvent {
}
