package com.pritelor.library.feature.discover.view.attendeejourney

/**
 * Where an activity's status buttons are laid out: on a checklist card or across the details
 * screen's footer (each button takes an equal share of the width).
 */
enum class ButtonLayout { CARD, DETAILS }
