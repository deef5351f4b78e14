/*
 * Carries a request to manually start the tailsync of one replication job, along with the server
 * UUID it came from and an optional user. Instances are built directly, from a parsed map
 * (fromXContent leads to the map constructor, which delegates to the primary constructor) or from
 * a transport stream. The direct and map paths require a non-empty job id and server UUID.
 * toXContent writes the same three keys the map constructor reads back, and writeTo must keep the
 * field order the stream constructor reads.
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

import static de.solnotor.bpc.opensearch.plugin.utils.MapUtil.getValueAsString;
import static de.solnotor.bpc.opensearch.plugin.utils.StringUtil.isNullOrEmpty;
import static de.solnotor.bpc.opensearch.plugin.utils.StringUtil.requireNotNullNorEmpty;

/**
 * Action to manually start the tailsync of a replication job, with the server it was initiated on and the initiating user.
 */
public class TailsyncManualStartActionDTO implements OpenSearchPluginDTO {

    // well known keys for the backing map
    static final String KEY_REPLICATION_JOB_ID = "replicationJobId";
    static final String KEY_INITIATED_ON_SERVER_UUID = "initiatedOnServerUUID";
    static final String KEY_INITIATED_BY_USER = "initiatedByUser";

    private final String replicationJobId;
    private final String initiatedOnServerUUID;
    private final String initiatedByUser;

    public TailsyncManualStartActionDTO(String replicationJobId, String initiatedOnServerUUID, String initiatedByUser) {
        // Both required values pass through requireNotNullNorEmpty, so null and "" are rejected
        // here for direct and map construction alike.
        this.replicationJobId = requireNotNullNorEmpty(replicationJobId, "'replicationJobId' must not be null or empty");
        this.initiatedOnServerUUID = requireNotNullNorEmpty(initiatedOnServerUUID, "'initiatedOnServerUUID' must not be null or empty");
        // The user is not validated; null or empty marks a request that was not initiated by a
        // user, see isInitiatedByUser.
        this.initiatedByUser = initiatedByUser;
    }

    public TailsyncManualStartActionDTO(Map<String, Object> actionMap) {
        // A missing key yields the null default, which the primary constructor then rejects, so a
        // map without replicationJobId fails before the key check below.
        this(getValueAsString(actionMap, TailsyncManualStartActionDTO.KEY_REPLICATION_JOB_ID, null),
                getValueAsString(actionMap, TailsyncManualStartActionDTO.KEY_INITIATED_ON_SERVER_UUID, null),
                getValueAsString(actionMap, TailsyncManualStartActionDTO.KEY_INITIATED_BY_USER, null)
        );
        // Java requires the delegating this(...) call first, so unknown keys are only checked
        // after the required values have passed validation.
        checkForWellKnownKeys(actionMap);
    }

    private void checkForWellKnownKeys(Map<String, Object> actionMap) {
        MapUtil.checkForWellKnownKeys(actionMap, Set.of(
                KEY_REPLICATION_JOB_ID,
                KEY_INITIATED_ON_SERVER_UUID,
                KEY_INITIATED_BY_USER));
    }

    /**
     * Creates a new instance from a stream
     *
     * @param in incoming stream
     * @throws IOException if reading from the stream fails
     */
    public TailsyncManualStartActionDTO(StreamInput in) throws IOException {
        // No non-empty check runs on this path; the values are taken exactly as writeTo wrote
        // them.
        this.replicationJobId = in.readString();
        this.initiatedOnServerUUID = in.readString();
        this.initiatedByUser = in.readOptionalString();
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
        // The job id and UUID use the non-optional writeString, which works because the validating
        // constructors never leave them null.
        out.writeString(this.replicationJobId);
        out.writeString(this.initiatedOnServerUUID);
        // The user is written as optional because it may be null, matching readOptionalString in
        // the stream constructor.
        out.writeOptionalString(this.initiatedByUser);
    }

    @Override
    public XContentBuilder toXContent(XContentBuilder builder, ToXContent.Params params) throws IOException {
        builder.startObject();

        builder.field(KEY_REPLICATION_JOB_ID, replicationJobId);
        builder.field(KEY_INITIATED_ON_SERVER_UUID, initiatedOnServerUUID);
        builder.field(KEY_INITIATED_BY_USER, initiatedByUser);

        builder.endObject();
        return builder;
    }

    /**
     * Creates an instance of this class from the map read by the given parser.
     *
     * @param parser parser to read the values from
     * @return new instance read from the parser
     * @throws IOException if reading from the parser fails
     */
    public static TailsyncManualStartActionDTO fromXContent(XContentParser parser) throws IOException {

        return new TailsyncManualStartActionDTO(parser.map());
    }

    public String getReplicationJobId() {
        return replicationJobId;
    }

    public String getInitiatedOnServerUUID() {
        return initiatedOnServerUUID;
    }

    public boolean isInitiatedByUser() {
        // null gives false, "" gives false, and any non-empty name such as "admin" gives true.
        return !isNullOrEmpty(initiatedByUser);
    }

    public String getInitiatedByUser() {
        return initiatedByUser;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TailsyncManualStartActionDTO that = (TailsyncManualStartActionDTO) o;
        // The user takes part in equality, so two requests for the same job and server from
        // different users are not equal.
        return Objects.equals(replicationJobId, that.replicationJobId) && Objects.equals(initiatedOnServerUUID, that.initiatedOnServerUUID) && Objects.equals(initiatedByUser, that.initiatedByUser);
    }

    @Override
    public int hashCode() {
        return Objects.hash(replicationJobId, initiatedOnServerUUID, initiatedByUser);
    }

    @Override
    public String toString() {
        return "TailsyncManualStartActionDTO{" +
                "replicationJobId='" + replicationJobId + '\'' +
                ", initiatedOnServerUUID='" + initiatedOnServerUUID + '\'' +
                ", initiatedByUser='" + initiatedByUser + '\'' +
                '}';
    }
}
