/*
 * Carries the single communicationId of a replication-job stats request. It can be generated
 * locally, passed explicitly, parsed from a JSON map, or read from a transport stream. toXContent
 * writes exactly the one key checkForWellKnownKeys allows, and writeTo writes the one string the
 * stream constructor reads.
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
import org.opensearch.core.xcontent.XContentParser;

public class ReplicationJobStatsGetActionDTO implements OpenSearchPluginDTO {

    private final String communicationId;

    /**
     * Builds the id from System.nanoTime, so a reading of 123456789012 gives "123456789012". Two
     * instances created on the same tick share an id and therefore compare equal. This constructor
     * skips requireNotNullNorEmpty.
     */
    public ReplicationJobStatsGetActionDTO() {
        communicationId = String.valueOf(System.nanoTime());
    }

    /**
     * The value passes through StringUtil.requireNotNullNorEmpty with a message stating null or
     * empty is not allowed.
     */
    public ReplicationJobStatsGetActionDTO(final String communicationId) {
        this.communicationId = StringUtil.requireNotNullNorEmpty(communicationId, "The 'communicationId' cannot be null or empty");
    }

    /**
     * The delegated call must come first, so the id check sees the map value, or null when the key
     * is absent, before the keys are examined.
     */
    public ReplicationJobStatsGetActionDTO(final Map<String, Object> jobMap) {
        this(
                MapUtil.getValueAsString(jobMap, "communicationId", null)
        );
        checkForWellKnownKeys(jobMap);
    }

    private void checkForWellKnownKeys(final Map<String, Object> jobMap) {
        MapUtil.checkForWellKnownKeys(jobMap, Set.of("communicationId"));
    }

    /**
     * Reads the one string that writeTo writes. The check of the explicit constructor is not
     * applied.
     */
    public ReplicationJobStatsGetActionDTO(final StreamInput in) throws IOException {
        communicationId = in.readString();
    }

    @Override
    public void writeTo(final StreamOutput out) throws IOException {
        out.writeString(communicationId);
    }

    @Override
    public XContentBuilder toXContent(final XContentBuilder builder, final ToXContent.Params params) throws IOException {
        builder.startObject();
        builder.field("communicationId", communicationId);
        builder.endObject();
        return builder;
    }

    public static ReplicationJobStatsGetActionDTO fromXContent(final XContentParser parser) throws IOException {
        return new ReplicationJobStatsGetActionDTO(parser.map());
    }

    ///////////////////////////////////
    // Getter

    public String getCommunicationId() {
        return communicationId;
    }

    /////////////////////////////////////
    // Equals, Hashcode, toString

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ReplicationJobStatsGetActionDTO that = (ReplicationJobStatsGetActionDTO) o;
        // Equality rests on communicationId alone, so two requests with the same id are
        // interchangeable as map keys or set members.
        return Objects.equals(communicationId, that.communicationId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(communicationId);
    }

    @Override
    public String toString() {
        return "ReplicationJobStatsGetActionDTO{" +
                "communicationId='" + communicationId + '\'' +
                '}';
    }
}
