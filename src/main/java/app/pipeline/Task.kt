/*
 * Marker interface with no members; RequestImpl implements it and Requester returns it.
 */
package app.pipeline

interface Task
