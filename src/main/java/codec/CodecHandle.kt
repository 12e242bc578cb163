/*
 * An empty marker class with no state or behavior.
 */
package codec

class CodecHandle
