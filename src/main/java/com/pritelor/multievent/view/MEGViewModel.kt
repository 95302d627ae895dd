package com.pritelor.multievent.view

/**
 * An entry of the multi-event guide's (MEG) event picker, as the picker's list shows it.
 */
interface MEGViewModel
