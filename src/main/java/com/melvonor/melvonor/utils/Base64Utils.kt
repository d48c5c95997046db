package com.melvonor.melvonor.utils

object Base64Utils {
    private val BASE64 = Regex("^[A-Za-z0-9+/]+={0,2}$")

    /** True for a plain (not data-URI) base64 string, e.g. an inline image. */
    fun isBase64(value: String): Boolean {
        val compact = value.filterNot { it.isWhitespace() }
        // Whitespace is ignored and the length must be a multiple of 4. "QUJD" passes, "QUJ"
        // fails, and empty fails the pattern.
        return compact.length % 4 == 0 && BASE64.matches(compact)
    }
}
