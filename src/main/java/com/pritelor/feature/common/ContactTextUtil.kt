package com.pritelor.feature.common

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString

private const val URL_TAG = "URL"
private val URL_PATTERN = Regex("""(https?://|www\.)[^\s]+""", RegexOption.IGNORE_CASE)
private val LINKEDIN_VANITY = Regex("""linkedin\.com/(?:in|company)/([^/?#\s]+)""", RegexOption.IGNORE_CASE)

/** "Title, Company" of a contact card; either part alone when the other is blank, "" for neither. */
fun buildPositionCompany(title: String, company: String): String =
    listOf(title, company).filter { it.isNotBlank() }.joinToString(", ")

/** The member name of a LinkedIn profile URL (".../in/jane-doe/" gives "jane-doe"); null for another URL. */
fun extractLinkedinVanityName(linkedinUrl: String): String? =
    LINKEDIN_VANITY.find(linkedinUrl)?.groupValues?.get(1)

/** [text] with each web address in it styled with [linkStyle] and annotated with the address to open. */
fun annotateUrls(text: String, linkStyle: SpanStyle): AnnotatedString = buildAnnotatedString {
    append(text)
    URL_PATTERN.findAll(text).forEach { match ->
        val url = match.value.trimEnd('.', ',', ')', ';', ':', '!', '?')
        val end = match.range.first + url.length
        addStyle(linkStyle, match.range.first, end)
        val target = if (url.startsWith("www.", ignoreCase = true)) "https://$url" else url
        addStringAnnotation(URL_TAG, target, match.range.first, end)
    }
}

/** Hands the address annotated at [offset] of [text] to [onUrl]; nothing when no address is there. */
fun urlAt(text: AnnotatedString, offset: Int, onUrl: (String) -> Unit) {
    text.getStringAnnotations(URL_TAG, offset, offset).firstOrNull()?.let { onUrl(it.item) }
}
