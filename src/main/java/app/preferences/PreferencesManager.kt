/*
 * Lets app.preferences code name preferences.PreferencesManager; both names denote one type.
 */
package app.preferences

typealias PreferencesManager = preferences.PreferencesManager
