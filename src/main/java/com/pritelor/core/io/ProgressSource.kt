package com.pritelor.core.io

import kotlinx.coroutines.channels.Channel
import okio.Buffer
import okio.ForwardingSource
import okio.Source

/**
 * A source that reports, on [progress], how many of its [bytesTotal] bytes (-1: unknown) have
 * been read; the channel closes when the source is exhausted or closed.
 */
class ProgressSource(
    delegate: Source,
    val bytesTotal: Long
) : ForwardingSource(delegate) {

    val progress: Channel<Progress> = Channel(Channel.CONFLATED)

    private var bytesRead = 0L

    override fun read(sink: Buffer, byteCount: Long): Long {
        val read = super.read(sink, byteCount)
        if (read == -1L) {
            progress.close()
        } else {
            bytesRead += read
            progress.trySend(Progress(bytesRead, bytesTotal))
        }
        return read
    }

    override fun close() {
        super.close()
        progress.close()
    }
}
