/*
 * A fixed set of stream service commands: connect, play, pause and toggle.
 */
package com.pritelor.mediastream.feature.service

sealed interface MediaStreamServiceCommand {

    object Connect: MediaStreamServiceCommand


    object Play : MediaStreamServiceCommand

    object Pause : MediaStreamServiceCommand


    object Toggle : MediaStreamServiceCommand
}
