package com.pritelor.library.feature.discover

import com.pritelor.library.feature.discover.data.DefaultDiscoverRepository
import com.pritelor.library.feature.discover.data.DiscoverRequest
import com.pritelor.library.feature.discover.data.DiscoverResponse
import com.pritelor.library.feature.discover.data.local.DiscoverLocalDataSource
import com.pritelor.library.feature.discover.data.model.DiscoverContainerDTO
import com.pritelor.library.feature.discover.data.model.DiscoverScreenDTO
import com.pritelor.library.feature.discover.data.remote.DiscoverRemoteDataSource
import com.pritelor.library.feature.discover.domain.DefaultGetDiscoverUseCase
import com.pritelor.library.feature.discover.domain.transform.DiscoverTransformer
import com.pritelor.library.feature.discover.view.model.container.ContainerType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiscoverDataTest {

    private fun container(id: String, type: String, sortOrder: Int) = DiscoverContainerDTO(
        id, type, sortOrder, "Title $id", null, null, 3, null, null, null, null, null, null, null, null,
        false, null, null, null, null
    )

    /** A cache in memory that counts what the repository asks of it. */
    private class Local(var stored: DiscoverScreenDTO? = null, var expired: Boolean = true) : DiscoverLocalDataSource {
        var expiryUpdates = 0
        override suspend fun getAll() = stored?.let { DiscoverResponse.Data(it) } ?: DiscoverResponse.NotFound
        override suspend fun getCount() = if (stored == null) 0 else 1
        override suspend fun get(id: String) = getAll()
        override suspend fun save(values: DiscoverScreenDTO, discoverSequenceID: String) { stored = values; expired = false }
        override suspend fun clearAll() { expired = true }
        override fun isCacheExpired(sequenceId: String) = expired
        override fun updateCacheExpire(sequenceId: String) { expiryUpdates++; expired = false }
    }

    @Test
    fun discoverScreenFromTheServiceIsCachedAndShownInContainerOrderWithoutUnknownTypes() = runBlocking {
        val screen = DiscoverScreenDTO(
            "seq", "Home", null,
            listOf(container("b", "up_next", 2), container("x", "not_a_type", 0), container("a", "welcome", 1))
        )
        val local = Local()
        val remote = object : DiscoverRemoteDataSource {
            override suspend fun get(currentSequenceId: String) = DiscoverResponse.Data(screen)
        }
        val useCase = DefaultGetDiscoverUseCase(
            discoverConfig = java.lang.reflect.Proxy.newProxyInstance(
                javaClass.classLoader, arrayOf(com.pritelor.library.feature.discover.config.DiscoverConfig::class.java)
            ) { _, method, _ -> throw UnsupportedOperationException(method.name) } as com.pritelor.library.feature.discover.config.DiscoverConfig,
            repository = DefaultDiscoverRepository(local, remote),
            transformer = DiscoverTransformer(),
        )

        val discover = useCase.getDiscoverData("seq")

        assertEquals(screen, local.stored)
        assertEquals(listOf(ContainerType.WELCOME, ContainerType.UP_NEXT), discover.containers.map { it.type })
    }

    @Test
    fun notModifiedAnswerKeepsTheCacheAndOnlyRenewsItsExpiry() = runBlocking {
        val cached = DiscoverScreenDTO("seq", "Cached", null, emptyList())
        val local = Local(stored = cached, expired = true)
        val remote = object : DiscoverRemoteDataSource {
            override suspend fun get(currentSequenceId: String) = DiscoverResponse.NotModified
        }

        val response = DefaultDiscoverRepository(local, remote).getDiscoverItems(DiscoverRequest.Find("seq"))

        assertEquals(DiscoverResponse.Data(cached), response)
        assertEquals(1, local.expiryUpdates)
    }
}
