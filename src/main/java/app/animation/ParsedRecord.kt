/*
 * Holds one decoded NDEF record: type tag, payload and optional MIME type.
 */
package app.animation

data class ParsedRecord(val dataType: Int, val data: Any, val mimeType: String? = null)
