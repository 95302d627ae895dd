/*
 * Gson-mapped outgoing LinkedIn message: a list of recipients, each wrapping a person reference,
 * plus subject and body text.
 */
package com.pritelor.integration.linkedin.data.entities

import com.google.gson.annotations.SerializedName

data class Message(
  @SerializedName("recipients")
  val recipients: LinkedInList<Recipient>,
  @SerializedName("subject")
  val subject: String,
  @SerializedName("body")
  val body: String
) {
  data class Recipient(
    @SerializedName("person")
    val person: PersonRecipient
  )

  /**
   * Gson skips the "_path" key when path is null, because nulls are not serialized by default.
   */
  data class PersonRecipient(
    @SerializedName("_path")
    val path: String? = null
  )
}
