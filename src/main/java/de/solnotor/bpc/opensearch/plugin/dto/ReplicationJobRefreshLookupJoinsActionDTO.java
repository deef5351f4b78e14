/*
 * Carries a request to refresh the lookup joins of one replication job: job id, initiating server
 * UUID and an optional user. It is created from explicit values, from a parsed JSON map, or from a
 * transport stream written by writeTo. The validation in the explicit constructor covers the first
 * two paths but not the stream path. toXContent writes the same three keys the map constructor
 * accepts.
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

public class ReplicationJobRefreshLookupJoinsActionDTO implements OpenSearchPluginDTO {

    private final String replicationJobId;
    private final String initiatedOnServerUUID;
    private final String initiatedByUser;

    /**
     * Both ids go through StringUtil.requireNotNullNorEmpty with a message naming the field. The
     * user is kept unchecked and may be null or empty.
     */
    public ReplicationJobRefreshLookupJoinsActionDTO(final String replicationJobId, final String initiatedOnServerUUID, final String initiatedByUser) {
        this.replicationJobId = StringUtil.requireNotNullNorEmpty(replicationJobId, "The 'replicationJobId' cannot be null or empty");
        this.initiatedOnServerUUID = StringUtil.requireNotNullNorEmpty(initiatedOnServerUUID, "The 'initiatedOnServerUUID' cannot be null or empty");
        this.initiatedByUser = initiatedByUser;
    }

    /**
     * The delegated constructor must run first under Java rules, so the id checks see the map's
     * values before checkForWellKnownKeys looks at the keys. An absent key arrives there as null.
     */
    public ReplicationJobRefreshLookupJoinsActionDTO(final Map<String, Object> actionMap) {
        this(
                MapUtil.getValueAsString(actionMap, "replicationJobId", null),
                MapUtil.getValueAsString(actionMap, "initiatedOnServerUUID", null),
                MapUtil.getValueAsString(actionMap, "initiatedByUser", null)
        );
        checkForWellKnownKeys(actionMap);
    }

    /**
     * Keep this set equal to the keys read above and written in toXContent, or valid output of
     * toXContent would be rejected on the way back.
     */
    private void checkForWellKnownKeys(final Map<String, Object> actionMap) {
        MapUtil.checkForWellKnownKeys(actionMap, Set.of("replicationJobId", "initiatedOnServerUUID", "initiatedByUser"));
    }

    /**
     * Reads in writeTo's order: two plain strings, then an optional one. Changing the order on one
     * side alone corrupts every field after it. The explicit constructor's checks are not applied
     * here.
     */
    public ReplicationJobRefreshLookupJoinsActionDTO(final StreamInput in) throws IOException {
        replicationJobId = in.readString();
        initiatedOnServerUUID = in.readString();
        initiatedByUser = in.readOptionalString();
    }

    /**
     * The optional write marks whether a user is present, since that field alone can be null.
     */
    @Override
    public void writeTo(final StreamOutput out) throws IOException {
        out.writeString(replicationJobId);
        out.writeString(initiatedOnServerUUID);
        out.writeOptionalString(initiatedByUser);
    }

    /**
     * initiatedByUser is written even when null, so readers always find the key.
     */
    @Override
    public XContentBuilder toXContent(final XContentBuilder builder, final ToXContent.Params params) throws IOException {
        builder.startObject();
        builder.field("replicationJobId", replicationJobId);
        builder.field("initiatedOnServerUUID", initiatedOnServerUUID);
        builder.field("initiatedByUser", initiatedByUser);
        builder.endObject();
        return builder;
    }

    /**
     * parser.map() turns the current JSON object into a map, and the map constructor validates it.
     */
    public static ReplicationJobRefreshLookupJoinsActionDTO fromXContent(final XContentParser parser) throws IOException {
        return new ReplicationJobRefreshLookupJoinsActionDTO(parser.map());
    }

    /////////////////////////////////////
    // Getter

    public String getReplicationJobId() {
        return replicationJobId;
    }

    public String getInitiatedOnServerUUID() {
        return initiatedOnServerUUID;
    }

    /**
     * Derived rather than stored, because a null or empty user is accepted at construction. Check
     * this before using getInitiatedByUser.
     */
    public boolean isInitiatedByUser() {
        return !StringUtil.isNullOrEmpty(initiatedByUser);
    }

    public String getInitiatedByUser() {
        return initiatedByUser;
    }

    /////////////////////////////////////////
    // equals, hashCode, toString

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // The getClass test keeps subclasses unequal. Objects.equals handles a null user on either
        // side.
        if (o == null || getClass() != o.getClass()) return false;
        final ReplicationJobRefreshLookupJoinsActionDTO that = (ReplicationJobRefreshLookupJoinsActionDTO) o;
        return Objects.equals(replicationJobId, that.replicationJobId)
                && Objects.equals(initiatedOnServerUUID, that.initiatedOnServerUUID)
                && Objects.equals(initiatedByUser, that.initiatedByUser);
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields compared in equals, keeping hashCode consistent with it.
        return Objects.hash(replicationJobId, initiatedOnServerUUID, initiatedByUser);
    }

    @Override
    public String toString() {
        // A null field prints as 'null' in quotes.
        return "ReplicationJobRefreshLookupJoinsActionDTO{" +
                "replicationJobId='" + replicationJobId + '\'' +
                ", initiatedOnServerUUID='" + initiatedOnServerUUID + '\'' +
                ", initiatedByUser='" + initiatedByUser + '\'' +
                '}';
    }
}
