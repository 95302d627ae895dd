package com.selbero.azimov.otto;

/**
 * Bus event: the tasks run on a newly opened schedule database have finished.
 */
public class DbInitTaskedFinished {
}
