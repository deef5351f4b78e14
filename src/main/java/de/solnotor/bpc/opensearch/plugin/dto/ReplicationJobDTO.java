/*
 * Describes a replication job by id, enabled flag and a hash of its settings, built from values, a
 * parsed map or a transport stream. The id must be non-empty and the settings hash must be
 * present. writeTo and the StreamInput constructor share the same field order.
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
import org.opensearch.core.xcontent.XContentBuilder;
import org.opensearch.core.xcontent.XContentParser;

public class ReplicationJobDTO implements OpenSearchPluginDTO {

    private final String id;
    private final boolean enabled;
    private final int settingsHash;

    /**
     * The hash is accepted as Integer so that a value missing from the map arrives as null and is
     * rejected here with a clear message instead of failing on unboxing.
     */
    public ReplicationJobDTO(String id, boolean enabled, Integer settingsHash) {
        this.id = StringUtil.requireNotNullNorEmpty(id, "The 'id' cannot be null or empty");
        this.enabled = enabled;
        this.settingsHash = Objects.requireNonNull(settingsHash, "settingsHash must not be null");
    }

    /**
     * A missing "enabled" defaults to false, but a missing "id" or "settingsHash" makes the
     * delegated constructor throw.
     */
    public ReplicationJobDTO(Map<String, Object> jobMap) {
        this(
                MapUtil.getValueAsString(jobMap, "id", null),
                MapUtil.getValueAsBoolean(jobMap, "enabled", false),
                MapUtil.getValueAsInteger(jobMap, "settingsHash", null)
        );
        // Runs after validation, so a missing id or hash is reported before any unknown key.
        checkForWellKnownKeys(jobMap);
    }

    private void checkForWellKnownKeys(Map<String, Object> jobMap) {
        MapUtil.checkForWellKnownKeys(jobMap, Set.of("id", "enabled", "settingsHash"));
    }

    public ReplicationJobDTO(StreamInput in) throws IOException {
        this.id = in.readString();
        this.enabled = in.readBoolean();
        // Must read with readVInt to match the writeVInt in writeTo; mixing fixed and variable
        // ints would shift every later field.
        this.settingsHash = in.readVInt();
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
        out.writeString(id);
        out.writeBoolean(enabled);
        out.writeVInt(settingsHash);
    }

    @Override
    public XContentBuilder toXContent(XContentBuilder builder, Params params) throws IOException {
        builder.startObject();
        builder.field("id", id);
        builder.field("enabled", enabled);
        builder.field("settingsHash", settingsHash);
        builder.endObject();
        return builder;
    }

    public static ReplicationJobDTO fromXContent(XContentParser parser) throws IOException {
        return new ReplicationJobDTO(parser.map());
    }

    public String getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getSettingsHash() {
        return this.settingsHash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReplicationJobDTO that = (ReplicationJobDTO) o;
        // The settings hash takes part in equality, so the same job with changed settings compares
        // unequal.
        return enabled == that.enabled && settingsHash == that.settingsHash && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, enabled, settingsHash);
    }

    @Override
    public String toString() {
        return "ReplicationJobDTO{" +
                "id='" + id + '\'' +
                ", enabled=" + enabled +
                ", settingsHash='" + settingsHash + '\'' +
                '}';
    }
}
