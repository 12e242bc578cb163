/*
 * Declares the DRM operations a player-side bridge must supply: opening and releasing sessions,
 * key requests, restoring and removing keys, status and limit queries, and certificate parsing.
 */
package app.media

import app.drm.DrmInfo
import app.drm.DrmRequest
import app.security.CertificateInfo

// ExoPlayer's ExoMediaDrm as the merged classes implement it.
interface DrmCallback {
    fun requiresSecureDecoder(mimeType: String?, sessionId: ByteArray?): Boolean
    fun queryKeyStatus(sessionId: ByteArray?): Map<String, String>
    fun openSession(): ByteArray
    fun releaseSession(sessionId: ByteArray?)
    fun signRequest(sessionId: ByteArray?, args: ByteArray?): ByteArray
    fun removeKeys(sessionId: ByteArray?)
    fun getDrmInfo(): DrmInfo
    fun restoreKeys(sessionId: ByteArray?, keySetId: ByteArray?)
    fun setCallback(handler: DrmEventHandler?)
    /**
     * The list and map arguments are untyped, so the compiler does not check their element types;
     * callers and implementations must agree on them.
     */
    fun createKeyRequest(scope: ByteArray?, init: List<*>?, callback: Int, args: HashMap<*, *>?): DrmRequest
    fun getMaxSessions(): Int
    fun parseCertificate(bytes: ByteArray?): CertificateInfo
}
