/*
 * Marker interface with no members.
 */
package app.settings

interface ConfigSource
