/*
 * Implements the empty factory interface without adding members or state.
 */
package app.api

class OkHttpApiClientFactory : ApiClientFactory
