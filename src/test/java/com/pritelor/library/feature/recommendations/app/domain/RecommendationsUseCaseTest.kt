package com.pritelor.library.feature.recommendations.app.domain

import com.pritelor.library.feature.recommendations.app.RecommendationsConfig
import com.pritelor.library.feature.recommendations.app.data.Recommendation
import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType
import com.pritelor.library.feature.recommendations.app.data.RecommendationsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecommendationsUseCaseTest {

    private val sessionType = RecommendationObjectType("e", "session")

    private val repository = object : RecommendationsRepository {
        val stored = listOf(
            Recommendation("1", sessionType, "similar"),
            Recommendation("2", sessionType, "unknown"),
        )
        override fun getRecommendations(source: String?, objectTypes: List<RecommendationObjectType>): Flow<List<Recommendation>> = flowOf(stored)
        override suspend fun getRecommendationsRemote(source: String?, objectTypes: List<RecommendationObjectType>) = stored
        override suspend fun getRecommendationsLocal(source: String?, objectTypes: List<RecommendationObjectType>) = stored
    }

    private val config = object : RecommendationsConfig() {
        override fun matchMapping() = mapOf("e:::similar" to "tile")
    }

    @Test
    fun filteredRecommendationsKeepOnlyMappedTypesRenamedToTheMatchType() = runBlocking {
        val useCase = DefaultFilteredRecommendationsUseCase(
            DefaultRecommendationsUseCase(config, repository, RecommendationDTOTransformer())
        )

        val responses = useCase.getRecommendations(
            FilteredRequest("proxy", listOf(ObjectTypeDTO("e", "session")), Filter(), false)
        ).toList()

        assertEquals(1, responses.size)
        assertEquals(listOf("1"), responses[0].recommendations.map { it.objectId })
        assertEquals("tile", responses[0].recommendations[0].recommendationType)
    }
}
