/*
 * A CharSequence subtype that declares no members of its own.
 */
package app.text

interface TaggedText : CharSequence
