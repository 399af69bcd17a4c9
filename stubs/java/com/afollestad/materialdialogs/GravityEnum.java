// Replacement for material-dialogs' GravityEnum (com.afollestad:material-dialogs).
package com.afollestad.materialdialogs;

/**
 * Only CENTER; the library also has START and END.
 */
public enum GravityEnum {
    CENTER
}
