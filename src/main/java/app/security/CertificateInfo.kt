/*
 * A class with no members; its instances carry no state.
 */
package app.security

class CertificateInfo
