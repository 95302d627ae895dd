/*
 * Carries the data for sharing a link with commentary and media details. Without @SerializedName,
 * Gson would use the property names as keys.
 */
package com.pritelor.integration.linkedin.data.entities

data class ShareUrl(
        val author: String,
        val shareCommentary: String,
        val mediaTitle: String,
        val mediaDescription: String,
        val mediaUrl: String,
        val visibility: Visibility
) {
    enum class Visibility {
        CONNECTIONS;
    }
}
