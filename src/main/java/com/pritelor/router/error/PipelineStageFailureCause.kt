package com.pritelor.router.error

/**
 * Why a pipeline stage failed a deep link.
 */
sealed class PipelineStageFailureCause(message: String) : Exception(message) {
    /** The deep link's event is not open (yet). */
    class EventIsNotActive(eventCode: String) : PipelineStageFailureCause("Event $eventCode is not active")
}
