/*
 * Declares an empty marker interface with no members.
 */
package app.api

interface ApiClientFactory
