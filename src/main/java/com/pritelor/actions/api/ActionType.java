package com.pritelor.actions.api;

/**
 * Identifies a kind of action; its name keys detail sections, analytics and the active-state
 * predicates.
 */
public interface ActionType {

    String getName();
}
