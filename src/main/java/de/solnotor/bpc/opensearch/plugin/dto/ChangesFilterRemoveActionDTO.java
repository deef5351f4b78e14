/*
 * Asks to remove the change filter for one index on one server. Both values are required. The
 * class converts between constructor arguments, a parsed map, a transport stream and JSON, and
 * writeTo and the stream constructor keep server before index.
 */
package de.solnotor.bpc.opensearch.plugin.dto;

import de.solnotor.bpc.opensearch.plugin.utils.MapUtil;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.opensearch.core.common.io.stream.StreamInput;
import org.opensearch.core.common.io.stream.StreamOutput;
import org.opensearch.core.xcontent.ToXContent;
import org.opensearch.core.xcontent.XContentBuilder;
import org.opensearch.core.xcontent.XContentParser;

public class ChangesFilterRemoveActionDTO implements OpenSearchPluginDTO {

    private final String serverUUID;
    private final String index;

    /**
     * A null for either argument fails here with a NullPointerException.
     */
    public ChangesFilterRemoveActionDTO(String serverUUID, String index) {
        this.serverUUID = Objects.requireNonNull(serverUUID, "serverUUID cannot be null");
        this.index = Objects.requireNonNull(index, "index cannot be null");
    }

    public ChangesFilterRemoveActionDTO(Map<String, Object> actionMap) {
        this(
                MapUtil.getValueAsString(actionMap, "serverUUID", null),
                MapUtil.getValueAsString(actionMap, "index", null)
        );
        // Runs after the null checks in the delegated constructor; only "serverUUID" and "index"
        // are passed as accepted keys.
        checkForWellKnownKeys(actionMap);
    }

    private void checkForWellKnownKeys(Map<String, Object> actionMap) {
        MapUtil.checkForWellKnownKeys(actionMap, Set.of("serverUUID", "index"));
    }

    /**
     * Mirrors writeTo, server UUID first and then index; both are plain strings, so swapping the
     * order would mix them up without an error.
     */
    public ChangesFilterRemoveActionDTO(StreamInput in) throws IOException {
        serverUUID = in.readString();
        index = in.readString();
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
        out.writeString(serverUUID);
        out.writeString(index);
    }

    @Override
    public XContentBuilder toXContent(XContentBuilder builder, ToXContent.Params params) throws IOException {
        builder.startObject();
        builder.field("serverUUID", serverUUID);
        builder.field("index", index);
        builder.endObject();
        return builder;
    }

    /**
     * Builds a fresh instance from parser.map(); the receiver's fields are not used.
     */
    public ChangesFilterRemoveActionDTO fromXContent(XContentParser parser) throws IOException {
        return new ChangesFilterRemoveActionDTO(parser.map());
    }

    public String getServerUUID() {
        return serverUUID;
    }

    public String getIndex() {
        return index;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        var that = (ChangesFilterRemoveActionDTO) o;
        // Equal only when both the server UUID and the index match.
        return Objects.equals(serverUUID, that.serverUUID) && Objects.equals(index, that.index);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serverUUID, index);
    }

    @Override
    public String toString() {
        return "ChangesFilterRemoveActionDTO{" +
                "serverUUID='" + serverUUID + '\'' +
                ", index='" + index + '\'' +
                '}';
    }
}
