package com.garmerel.agent.util;

/**
 * Marker for the entities that discovery keeps.
 */
public interface ArtifactMapEntity {
}
