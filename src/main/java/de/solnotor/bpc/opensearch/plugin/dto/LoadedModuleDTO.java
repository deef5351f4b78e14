/*
 * Holds the id of one loaded module. It is built either from a parsed map, which may only hold a
 * non-empty "id", or from a transport stream. The stream constructor must read exactly what
 * writeTo writes, and toXContent renders the object as {"id": ...}.
 */
package de.solnotor.bpc.opensearch.plugin.dto;

import de.solnotor.bpc.opensearch.plugin.utils.MapUtil;
import de.solnotor.bpc.opensearch.plugin.utils.StringUtil;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.opensearch.core.common.io.stream.StreamInput;
import org.opensearch.core.common.io.stream.StreamOutput;
import org.opensearch.core.xcontent.ToXContent;
import org.opensearch.core.xcontent.XContentBuilder;

/**
 * A module loaded by the BPC, identified by its module ID.
 */
public class LoadedModuleDTO implements OpenSearchPluginDTO {

    private final String id;

    public LoadedModuleDTO(Map<String, Object> moduleMap) {
        // The key check runs first, so {"id":"a","x":1} fails with a message naming [x] before the
        // id is read.
        checkForWellKnownKeys(moduleMap);
        // The value is turned into text with toString, so a numeric id 7 becomes "7"; a missing,
        // null or empty id throws.
        this.id = StringUtil.requireNotNullNorEmpty(MapUtil.getValueAsString(moduleMap, "id", null), "The 'id' cannot be null or empty");
    }

    private void checkForWellKnownKeys(Map<String, Object> moduleMap) {
        MapUtil.checkForWellKnownKeys(moduleMap, Set.of("id"));
    }

    public LoadedModuleDTO(StreamInput in) throws IOException {
        // Reads the single string written by writeTo; the emptiness check is not repeated here.
        this.id = in.readString();
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
        out.writeString(this.id);
    }

    @Override
    public XContentBuilder toXContent(XContentBuilder builder, ToXContent.Params params) throws IOException {
        builder.startObject();
        builder.field("id", getId());
        builder.endObject();
        return builder;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LoadedModuleDTO that = (LoadedModuleDTO) o;
        // Equality and hashCode depend only on the id.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        return "LoadedModuleDTO{" +
                "id='" + id + '\'' +
                '}';
    }
}
