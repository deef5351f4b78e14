/*
 * Asks to remove every change filter of one server, carrying only its UUID. The value is required
 * and moves between arguments, a parsed map, a transport stream and JSON.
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

public class ChangesFilterRemoveAllActionDTO implements OpenSearchPluginDTO {

    private final String serverUUID;

    public ChangesFilterRemoveAllActionDTO(String serverUUID) {
        // A null UUID throws a NullPointerException naming the parameter.
        this.serverUUID = Objects.requireNonNull(serverUUID, "serverUUID cannot be null");
    }

    public ChangesFilterRemoveAllActionDTO(Map<String, Object> actionMap) {
        this(
                MapUtil.getValueAsString(actionMap, "serverUUID", null)
        );
        // Checks keys after the UUID has passed the null check; "serverUUID" is the only accepted
        // key.
        checkForWellKnownKeys(actionMap);
    }

    private void checkForWellKnownKeys(Map<String, Object> actionMap) {
        MapUtil.checkForWellKnownKeys(actionMap, Set.of("serverUUID"));
    }

    public ChangesFilterRemoveAllActionDTO(StreamInput in) throws IOException {
        // Reads the single string that writeTo writes, with no null check on this path.
        serverUUID = in.readString();
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
        out.writeString(serverUUID);
    }

    @Override
    public XContentBuilder toXContent(XContentBuilder builder, ToXContent.Params params) throws IOException {
        builder.startObject();
        builder.field("serverUUID", serverUUID);
        builder.endObject();
        return builder;
    }

    /**
     * Creates a new instance from the parser's map without reading this one.
     */
    public ChangesFilterRemoveAllActionDTO fromXContent(XContentParser parser) throws IOException {
        return new ChangesFilterRemoveAllActionDTO(parser.map());
    }

    public String getServerUUID() {
        return serverUUID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        var that = (ChangesFilterRemoveAllActionDTO) o;
        // Equality and the hash depend on the UUID alone.
        return Objects.equals(serverUUID, that.serverUUID);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serverUUID);
    }

    @Override
    public String toString() {
        return "ChangesFilterRemoveAllActionDTO{" +
                "serverUUID='" + serverUUID + '\'' +
                '}';
    }
}
