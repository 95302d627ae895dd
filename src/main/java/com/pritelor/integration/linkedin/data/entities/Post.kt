/*
 * Gson-mapped LinkedIn share: comment text, linked content and a visibility code, nested as the
 * JSON expects.
 */
package com.pritelor.integration.linkedin.data.entities

import com.google.gson.annotations.SerializedName

data class Post(
  @SerializedName("comment")
  val comment: String,
  @SerializedName("content")
  val content: Content,
  @SerializedName("visibility")
  val visibility: Visibility
) {
  data class Content(
    @SerializedName("title")
    val title: String,
    @SerializedName("submitted-url")
    val url: String,
    @SerializedName("submitted-image-url")
    val pictureUrl: String?,
    @SerializedName("description")
    val description: String
  )

  data class Visibility(
    @SerializedName("code")
    val code: String
  )
}
