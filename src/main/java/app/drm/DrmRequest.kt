/*
 * An empty DRM request type with no fields or methods.
 */
package app.drm

class DrmRequest
