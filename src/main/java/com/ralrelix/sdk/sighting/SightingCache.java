/*
 * Holds sightings keyed by string in a HashMap that starts empty.
 */
package com.ralrelix.sdk.sighting;

import com.ralrelix.proximity.core.sighting.Sighting;

import java.util.HashMap;

public final class SightingCache {

    public HashMap<String, Sighting> sightings;
    
    
    public SightingCache() 
    { 
    	sightings=new HashMap<>(); 
    }

    
}
