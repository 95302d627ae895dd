package com.pritelor.integration.linkedin.data

import com.pritelor.integration.linkedin.data.entities.LinkedInList
import com.pritelor.integration.linkedin.data.entities.Person
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

/**
 * Adapts the person returned by the LinkedIn V2 profile API (if person is asked to return projected
 * fields):
 *
 * {
 *   "id": "<id>",
 *   "firstName": {
 *     "localized": {"en_US": "<first name>", "es_ES": "<first name>"},
 *     "preferredLocale": {"country": "US", "language": "en"}
 *   },
 *   "lastName": {
 *     "localized": {"en_US": "<last name>", "es_ES": "<last name>"},
 *     "preferredLocale": {"country": "US", "language": "en"}
 *   },
 *   "profilePicture": {
 *     "displayImage~": {
 *       "paging": {
 *         "count": 10,
 *         "start": 0,
 *         "links": []
 *       },
 *       "elements": [
 *          {
 *           "artifact": "urn:li:digitalmediaMediaArtifact:(urn:li:digitalmediaAsset:<asset>,urn:li:digitalmediaMediaArtifactClass:profile-displayphoto-shrink_20_20)",
 *           "authorizationMethod": "PUBLIC",
 *           "data": {
 *             "com.linkedin.digitalmedia.mediaartifact.StillImage": {
 *               "displaySize": {
 *                 "width": 20.0,
 *                 "uom": "PX",
 *                 "height": 20.0
 *               },
 *               "storageSize": {
 *                 "width": 120,
 *                 "height": 120
 *               },
 *               "storageAspectRatio": {
 *                 "width": 1.0,
 *                 "formatted": "1.00:1.00",
 *                 "height": 1.0
 *               },
 *               "mediaType": "image/jpeg",
 *               "rawCodecSpec": {
 *                 "type": "com.linkedin.digitalmedia.codec.Jpeg",
 *                 "name": "jpeg"
 *               },
 *               "displaySizeWithKnownAspectRatio": {
 *                 "displaySize": {
 *                   "uom": "PX",
 *                   "height": 20,
 *                   "width": 20
 *                 },
 *                 "aspectRatio": {
 *                   "formatted": "1:1",
 *                   "width": 1,
 *                   "height": 1
 *                 }
 *               },
 *               "storageAspectRatioWithKnownAspectRatio": {
 *                 "aspectRatio": {
 *                   "formatted": "1:1",
 *                   "width": 1,
 *                   "height": 1
 *                 },
 *                 "storageAspectRatio": {
 *                   "formatted": "1.00:1.00",
 *                   "width": 1,
 *                   "height": 1
 *                 }
 *               }
 *             }
 *           },
 *           "identifiers": [
 *             {
 *               "mediaType": "image/jpeg",
 *               "identifier": "<image url>",
 *               "index": 0,
 *               "file": "urn:li:digitalmediaFile:(urn:li:digitalmediaAsset:<asset>,urn:li:digitalmediaMediaArtifactClass:profile-displayphoto-shrink_20_20,0)",
 *               "identifierType": "EXTERNAL_URL",
 *               "identifierExpiresInSeconds": 1488931200
 *             }
 *           ],
 *           "mediaType": "image/jpeg",
 *           "identifiersExpiresInSeconds": 1488931200
 *        } ...
 *      }
 *   }
 *}
 */
internal class PersonV2Deserializer : JsonDeserializer<Person> {

    /**
     * Holds one element of the display image, reduced to the fields needed to pick profile
     * pictures.
     */
    private data class DigitalMediaAsset(
        val identifier: String,
        val authorization: String,
        val mediaType: String,
        val width: Int,
        val height: Int
    )

    /**
     * A missing "id" throws and fails the whole person. Names and pictures may come back null
     * instead.
     */
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Person {

        /**
         * The "id" member is required; "firstName", "lastName" and "profilePicture" may each be
         * absent.
         */
        val root = json.asJsonObject

        /**
         * Extract basic properties
         */
        val id = root.get("id").asString

        /**
         * This is null when "firstName" is absent. It is also null when "localized" is empty and
         * no locale matches.
         */
        val firstName = root.getAsMultiLocaleString("firstName")

        val lastName = root.getAsMultiLocaleString("lastName")

        /**
         * Extract profile pictures and order by size descending
         */
        val profilePictureUrls = root
            .getAsJsonObject("profilePicture")
            .getProfilePictures()

        /**
         * The list is sorted largest first, so this is the biggest square public image. It is null
         * when there are no pictures, and also when the list is empty.
         */
        val profilePictureUrl = profilePictureUrls?.firstOrNull()
        /**
         * A null list is passed through when "profilePicture" or its elements are missing.
         */
        val profilePictureUrlList = LinkedInList(profilePictureUrls)

        return Person(
            id,
            pictureUrl = profilePictureUrl,
            firstName = firstName,
            lastName = lastName,
            pictureUrls = profilePictureUrlList
        )
    }

    /**
     * Handles the special representation of multi-locale strings in LinkedIn API V2
     *
     * @param memberName the name of the JSON element to extract
     * @return extracted multi-locale string or null if no translation was found
     */
    private fun JsonObject.getAsMultiLocaleString(memberName: String): String? {

        // Once the member is present, "localized" must exist. Otherwise keySet() throws.
        return getAsJsonObject(memberName)?.let { nameObject ->

            val localized = nameObject.getAsJsonObject("localized")
            val preferredLocale = nameObject.getAsJsonObject("preferredLocale")

            // Gson keeps keys in document order, so the first locale is the first one listed.
            val locales = localized.keySet()
            val firstLocale = locales.firstOrNull()

            // Looks up the translated text for a locale key
            val valueOf = { locale: String ->
                localized.get(locale)?.takeIf { value -> value.isJsonPrimitive }?.asString
            }

            // Without "preferredLocale", or when no key matches, the first localized value is
            // used.
            preferredLocale?.let {

                // Might be null for country

                val country = preferredLocale.get("country")?.asString
                // Only "country" may be absent. A missing "language" throws.
                val language = preferredLocale.get("language").asString

                // Try to find the exact match, this will only happen if the element has both
                // language and country set

                val preferredLanguage = country?.let { "${language}_${country}" } ?: language

                // For language "en" and country "US" the exact key is "en_US". If that fails, take
                // the first key starting with "en". For example, "es" with no country picks
                // "es_ES".
                localized.get(preferredLanguage)?.asString

                    // Try to find a partially matching one, e.g. a matching language with any country

                    ?: (locales
                        .filter { it.startsWith(language) }
                        .filter { it.contains(preferredLanguage) }
                        .firstOrNull()
                        ?: locales
                            .filter { it.startsWith(language) }
                            .firstOrNull())
                        ?.let(valueOf)

            }

                // Otherwise default back to the first locale, this might be an arbitrary value

                ?: firstLocale?.let(valueOf)
        }
    }

    /**
     * Traverses the digital media assets for a given picture profile member object and returns
     * a list of URLs to the referred assets. Only publicly accessible, square images (most
     * suitable for profile pictures) are kept, ordered by image size descending.
     */
    private fun JsonObject?.getProfilePictures(): List<String>? {

        return this?.let {
            // A missing "displayImage~" or "elements" gives null, not an empty list. Elements that
            // cannot be read as image assets are dropped.
            val listOfAssets = it.getAsJsonObject("displayImage~")
                ?.getAsJsonArray("elements")
                ?.map { element -> element.asJsonObject }
                ?.mapNotNull { obj -> obj.asDigitalMediaAsset() }

            // Only square images are kept, so width alone orders by size. Widths 200, 800 and 100
            // come out as 800, 200, 100. If no asset qualifies the result is an empty list, not
            // null.
            listOfAssets
                ?.filter { asset -> asset.authorization == "PUBLIC" }
                ?.filter { asset -> asset.width == asset.height }
                ?.sortedByDescending { asset -> asset.width }
                ?.map { it.identifier }
        }
    }

    /**
     * Extracts the relevant information from the digital media asset representation for image assets
     */
    private fun JsonObject.asDigitalMediaAsset(): DigitalMediaAsset? {

        // An element without "data" or "identifiers" is skipped rather than failing the person.
        val data = getAsJsonObject("data") ?: return null

        val identifiers = getAsJsonArray("identifiers") ?: return null

        // Only the first identifier's URL is used. An empty "identifiers" array throws here.
        val identifier = identifiers
            .first()
            .asJsonObject
            .get("identifier")
            ?.asString ?: return null

        // From here on, missing members throw instead of skipping the element.
        val authorizationMethod = get("authorizationMethod").asString

        val stillImage = data.getAsJsonObject("com.linkedin.digitalmedia.mediaartifact.StillImage")
        val mediaType = stillImage.get("mediaType").asString
        val displaySize = stillImage.getAsJsonObject("displaySize")

        // Sizes are sent as decimals such as 20.0. asInt reads them as 20.
        val width = displaySize.get("width").asInt
        val height = displaySize.get("height").asInt

        return DigitalMediaAsset(
            identifier,
            authorizationMethod,
            mediaType,
            width,
            height
        )
    }
}
