package com.selbero.azimov.services;

/**
 * Fetches the documents of the event.
 */
public class GetDocumentsRequest {
}
