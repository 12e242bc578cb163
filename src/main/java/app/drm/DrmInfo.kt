/*
 * An empty DRM type: no fields or methods, only its identity.
 */
package app.drm

class DrmInfo
