package com.selbero.azimov.fragments.notes.view.model

/**
 * A row of a generic (MVI) list.
 */
interface GenericViewModel
