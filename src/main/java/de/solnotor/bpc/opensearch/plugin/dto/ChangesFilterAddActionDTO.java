/*
 * Asks for a change filter on one index for one server, with a flag saying whether index events
 * should be sent only for modified sources. Server UUID and index are required, and the flag is a
 * primitive, so it is always set. Objects come from arguments, a parsed map or a transport stream,
 * and are emitted by writeTo and toXContent. Both stream methods keep the order server, index,
 * flag.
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

public class ChangesFilterAddActionDTO implements OpenSearchPluginDTO {

    private final String serverUUID;
    private final String index;
    /**
     * When the key is missing from map input, this becomes false, the default handed to
     * MapUtil.getValueAsBoolean.
     */
    private final boolean sendIndexEventsOnlyForModifiedSources;

    /**
     * A null server UUID or index throws a NullPointerException with the parameter name.
     */
    public ChangesFilterAddActionDTO(String serverUUID, String index, boolean sendIndexEventsOnlyForModifiedSources) {
        this.serverUUID = Objects.requireNonNull(serverUUID, "serverUUID cannot be null");
        this.index = Objects.requireNonNull(index, "index cannot be null");
        this.sendIndexEventsOnlyForModifiedSources = sendIndexEventsOnlyForModifiedSources;
    }

    public ChangesFilterAddActionDTO(Map<String, Object> actionMap) {
        this(
                MapUtil.getValueAsString(actionMap, "serverUUID", null),
                MapUtil.getValueAsString(actionMap, "index", null),
                MapUtil.getValueAsBoolean(actionMap, "sendIndexEventsOnlyForModifiedSources", false)
        );
        // The key check runs after the values are read and validated, so a null required value is
        // reported ahead of an unknown key.
        checkForWellKnownKeys(actionMap);
    }

    private void checkForWellKnownKeys(Map<String, Object> actionMap) {
        MapUtil.checkForWellKnownKeys(actionMap, Set.of("serverUUID", "index", "sendIndexEventsOnlyForModifiedSources"));
    }

    /**
     * Order must mirror writeTo; both leading fields are strings, so reading them out of order
     * would swap them silently instead of failing.
     */
    public ChangesFilterAddActionDTO(StreamInput in) throws IOException {
        serverUUID = in.readString();
        index = in.readString();
        sendIndexEventsOnlyForModifiedSources = in.readBoolean();
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
        out.writeString(serverUUID);
        out.writeString(index);
        out.writeBoolean(sendIndexEventsOnlyForModifiedSources);
    }

    @Override
    public XContentBuilder toXContent(XContentBuilder builder, ToXContent.Params params) throws IOException {
        builder.startObject();
        builder.field("serverUUID", serverUUID);
        builder.field("index", index);
        builder.field("sendIndexEventsOnlyForModifiedSources", sendIndexEventsOnlyForModifiedSources);
        builder.endObject();
        return builder;
    }

    /**
     * Returns a new instance built from the parser's map without consulting this instance.
     */
    public ChangesFilterAddActionDTO fromXContent(XContentParser parser) throws IOException {
        return new ChangesFilterAddActionDTO(parser.map());
    }

    public String getServerUUID() {
        return serverUUID;
    }

    public String getIndex() {
        return index;
    }

    public boolean isSendIndexEventsOnlyForModifiedSources() {
        return sendIndexEventsOnlyForModifiedSources;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        var that = (ChangesFilterAddActionDTO) o;
        // Two requests for the same server and index but with different flags are unequal.
        return sendIndexEventsOnlyForModifiedSources == that.sendIndexEventsOnlyForModifiedSources && Objects.equals(serverUUID, that.serverUUID) && Objects.equals(index, that.index);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serverUUID, index, sendIndexEventsOnlyForModifiedSources);
    }

    @Override
    public String toString() {
        return "ChangesFilterAddActionDTO{" +
                "serverUUID='" + serverUUID + '\'' +
                ", index='" + index + '\'' +
                ", sendIndexEventsOnlyForModifiedSources=" + sendIndexEventsOnlyForModifiedSources +
                '}';
    }
}
