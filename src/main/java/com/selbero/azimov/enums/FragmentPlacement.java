package com.selbero.azimov.enums;

/**
 * Where a fragment shows in DualPanelActivity: the master (list) pane or the slave (detail) pane.
 */
public enum FragmentPlacement {
    MASTER,
    SLAVE
}
