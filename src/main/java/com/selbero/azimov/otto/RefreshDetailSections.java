package com.selbero.azimov.otto;

/**
 * Bus event: the details sections should be built again (their data changed).
 */
public class RefreshDetailSections {
}
