/*
 * Records that one server, identified by UUID, acknowledged a start, stop or restart style action
 * on a replication job, with an optional transaction id and a UTC timestamp. Instances come from
 * explicit values, from a parsed map delegating to the validating constructor, or from a transport
 * stream read in the same order writeTo writes. The job id, server UUID, action and timestamp are
 * required, and only the transaction id may be null.
 */
package de.solnotor.bpc.opensearch.plugin.dto;

import de.solnotor.bpc.opensearch.plugin.utils.MapUtil;
import de.solnotor.bpc.opensearch.plugin.utils.StringUtil;
import de.solnotor.bpc.opensearch.plugin.utils.TimestampUtil;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.opensearch.core.common.io.stream.StreamInput;
import org.opensearch.core.common.io.stream.StreamOutput;
import org.opensearch.core.xcontent.XContentBuilder;
import org.opensearch.core.xcontent.XContentParser;

public class ReplicationJobActionAcknowledgementDTO implements OpenSearchPluginDTO {

    private final String replicationJobId;
    private final String acknowledgedOnServerUUID;
    private final ReplicationJobAction action;
    private final String transactionId;
    private final Instant timestampInUtc;

    /**
     * Validates before assigning: an empty or null job id or server UUID, or a null action or
     * timestamp, fails construction with the given message.
     */
    public ReplicationJobActionAcknowledgementDTO(String replicationJobId, String acknowledgedOnServerUUID, ReplicationJobAction action, String transactionId, Instant timestampInUtc) {
        this.replicationJobId = StringUtil.requireNotNullNorEmpty(replicationJobId, "'replicationJobId' must not be null or empty");
        this.acknowledgedOnServerUUID = StringUtil.requireNotNullNorEmpty(acknowledgedOnServerUUID, "'acknowledgedOnServerUUID' must not be null or empty");
        this.action = Objects.requireNonNull(action, "'action' must not be null");
        this.transactionId = transactionId;
        this.timestampInUtc = Objects.requireNonNull(timestampInUtc, "'timestampInUtc' must not be null");
    }

    public ReplicationJobActionAcknowledgementDTO(Map<String, Object> actionMap) {
        // A map without an action passes null to Enum.valueOf, which throws NullPointerException
        // before the validating constructor is reached. A missing timestamp falls back to the
        // current UTC time.
        this(
                MapUtil.getValueAsString(actionMap, "replicationJobId", null),
                MapUtil.getValueAsString(actionMap, "acknowledgedOnServerUUID", null),
                ReplicationJobAction.valueOf(MapUtil.getValueAsString(actionMap, "action", null)),
                MapUtil.getValueAsString(actionMap, "transactionId", null),
                MapUtil.getValueAsInstant(actionMap, "timestamp", TimestampUtil.nowInUtc())
        );
        // Unlike IndexOperationDTO, the key check runs only after the values have been read and
        // validated, so a bad value fails before an unknown key is reported.
        checkForWellKnownKeys(actionMap);
    }

    private void checkForWellKnownKeys(Map<String, Object> actionMap) {
        MapUtil.checkForWellKnownKeys(actionMap, Set.of("replicationJobId", "acknowledgedOnServerUUID", "action", "transactionId", "timestamp"));
    }

    /**
     * Skips the null checks and trusts the stream, since writeTo only ever writes values that
     * passed them; only the transaction id is read as optional.
     */
    public ReplicationJobActionAcknowledgementDTO(StreamInput in) throws IOException {
        this.replicationJobId = in.readString();
        this.acknowledgedOnServerUUID = in.readString();
        this.action = in.readEnum(ReplicationJobAction.class);
        this.transactionId = in.readOptionalString();
        this.timestampInUtc = in.readInstant();
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
        out.writeString(replicationJobId);
        out.writeString(acknowledgedOnServerUUID);
        out.writeEnum(action);
        out.writeOptionalString(transactionId);
        out.writeInstant(timestampInUtc);
    }

    @Override
    public XContentBuilder toXContent(XContentBuilder builder, Params params) throws IOException {
        builder.startObject();
        builder.field("replicationJobId", replicationJobId);
        builder.field("acknowledgedOnServerUUID", acknowledgedOnServerUUID);
        builder.field("action", action.name());
        // The transaction id may be null here.
        builder.field("transactionId", transactionId);
        builder.field("timestamp", TimestampUtil.formatAsIsoInstantString(timestampInUtc));
        builder.endObject();
        return builder;
    }

    public static ReplicationJobActionAcknowledgementDTO fromXContent(XContentParser parser) throws IOException {
        return new ReplicationJobActionAcknowledgementDTO(parser.map());
    }

    public String getReplicationJobId() {
        return replicationJobId;
    }

    public String getAcknowledgedOnServerUUID() {
        return acknowledgedOnServerUUID;
    }

    public ReplicationJobAction getAction() {
        return action;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public Instant getTimestampInUtc() {
        return timestampInUtc;
    }

    public LocalDateTime getTimestampInLocalDateTime() {
        return TimestampUtil.asLocalDateTime(timestampInUtc);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReplicationJobActionAcknowledgementDTO that = (ReplicationJobActionAcknowledgementDTO) o;
        return Objects.equals(replicationJobId, that.replicationJobId) && Objects.equals(acknowledgedOnServerUUID, that.acknowledgedOnServerUUID) && action == that.action && Objects.equals(transactionId, that.transactionId) && Objects.equals(timestampInUtc, that.timestampInUtc);
    }

    @Override
    public int hashCode() {
        return Objects.hash(replicationJobId, acknowledgedOnServerUUID, action, transactionId, timestampInUtc);
    }

    @Override
    public String toString() {
        return "ReplicationJobActionAcknowledgementDTO{" +
                "replicationJobId='" + replicationJobId + '\'' +
                ", acknowledgedOnServerUUID='" + acknowledgedOnServerUUID + '\'' +
                ", action=" + action +
                ", transactionId='" + transactionId + '\'' +
                ", timestampInUtc=" + timestampInUtc +
                '}';
    }

    /**
     * Carried over the transport by ordinal through writeEnum and readEnum, so the order of these
     * constants is part of the wire format.
     */
    public enum ReplicationJobAction {
        START,
        STOP,
        FORCED_START,
        RESTART,
        TAILSYNC_MANUAL_START
    }

}
