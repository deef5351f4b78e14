package de.solnotor.bpc.opensearch.plugin.dto;

import org.opensearch.core.common.io.stream.Writeable;
import org.opensearch.core.xcontent.ToXContent;

/**
 * Marker interface for the plugin's Data Transfer Objects, which can be written to streams
 * and rendered as XContent (e.g. JSON).
 */
public interface OpenSearchPluginDTO extends ToXContent, Writeable {
}
