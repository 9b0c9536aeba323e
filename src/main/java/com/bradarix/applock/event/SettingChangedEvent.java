/*
 * Empty class with no fields or methods, so an instance carries only its type.
 */
package com.bradarix.applock.event;

public class SettingChangedEvent {
}
