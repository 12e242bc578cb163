/*
 * Exposes the settings config updater under the config package.
 */
package config

typealias ConfigUpdater = app.settings.ConfigUpdater
