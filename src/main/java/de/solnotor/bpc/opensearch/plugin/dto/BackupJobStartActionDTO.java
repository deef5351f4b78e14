/*
 * Describes a request to start a backup job: a correlation id, the job identifier, the server the
 * request came from and, optionally, the user who started it. Instances come from arguments, from
 * a parsed map or from a transport stream, and leave through writeTo or toXContent. The stream
 * reader and writer must list the four fields in the same order. Only the user field may be null;
 * the other three are enforced by the four-argument constructor that every non-stream path goes
 * through.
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

public class BackupJobStartActionDTO implements OpenSearchPluginDTO {

    /**
     * Correlation value; the three-argument constructor fills it with System.nanoTime() rendered
     * as decimal digits, so a reading of 123456789012 becomes "123456789012".
     */
    private final String communicationId;
    private final String backupJobIdentifier;
    private final String initiatedOnServerUUID;
    private final String initiatedByUser;

    /**
     * Delegates so that the generated id passes through the same null checks as the other
     * arguments.
     */
    public BackupJobStartActionDTO(String backupJobIdentifier, String initiatedOnServerUUID, String initiatedByUser) {
        this(String.valueOf(System.nanoTime()), backupJobIdentifier, initiatedOnServerUUID, initiatedByUser);
    }

    public BackupJobStartActionDTO(String communicationId, String backupJobIdentifier, String initiatedOnServerUUID, String initiatedByUser) {
        this.communicationId = Objects.requireNonNull(communicationId, "communicationId cannot be null");
        this.backupJobIdentifier = Objects.requireNonNull(backupJobIdentifier, "backupJobIdentifier cannot be null");
        this.initiatedOnServerUUID = Objects.requireNonNull(initiatedOnServerUUID, "initiatedOnServerUUID cannot be null");
        // No null check here, because a missing user is allowed and marks the request as not
        // started by a user.
        this.initiatedByUser = initiatedByUser;
    }

    public BackupJobStartActionDTO(Map<String, Object> actionMap) {
        this(
                MapUtil.getValueAsString(actionMap, "communicationId", null),
                MapUtil.getValueAsString(actionMap, "backupJobIdentifier", null),
                MapUtil.getValueAsString(actionMap, "initiatedOnServerUUID", null),
                MapUtil.getValueAsString(actionMap, "initiatedByUser", null)
        );
        // The key check follows the delegated constructor, so if MapUtil yields the null default
        // for a missing required key, the NullPointerException surfaces first.
        checkForWellKnownKeys(actionMap);
    }

    private void checkForWellKnownKeys(Map<String, Object> actionMap) {
        MapUtil.checkForWellKnownKeys(actionMap, Set.of(
                "communicationId",
                "backupJobIdentifier",
                "initiatedOnServerUUID",
                "initiatedByUser")
        );
    }

    public BackupJobStartActionDTO(StreamInput in) throws IOException {
        communicationId = in.readString();
        backupJobIdentifier = in.readString();
        initiatedOnServerUUID = in.readString();
        // Optional read pairs with writeOptionalString, which writes a presence flag before the
        // value so that a null user survives the round trip.
        initiatedByUser = in.readOptionalString();
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
        out.writeString(communicationId);
        out.writeString(backupJobIdentifier);
        out.writeString(initiatedOnServerUUID);
        out.writeOptionalString(initiatedByUser);
    }

    @Override
    public XContentBuilder toXContent(XContentBuilder builder, ToXContent.Params params) throws IOException {
        builder.startObject();
        builder.field("communicationId", communicationId);
        builder.field("backupJobIdentifier", backupJobIdentifier);
        builder.field("initiatedOnServerUUID", initiatedOnServerUUID);
        // Written even when null, so the JSON output carries all four keys.
        builder.field("initiatedByUser", initiatedByUser);
        builder.endObject();
        return builder;
    }

    /**
     * Parses a new instance from the parser's map and does not read this instance's fields.
     */
    public BackupJobStartActionDTO fromXContent(XContentParser parser) throws IOException {
        return new BackupJobStartActionDTO(parser.map());
    }

    public String getCommunicationId() {
        return communicationId;
    }

    public String getBackupJobIdentifier() {
        return backupJobIdentifier;
    }

    public String getInitiatedOnServerUUID() {
        return initiatedOnServerUUID;
    }

    /**
     * Returns the negation of StringUtil.isNullOrEmpty on the user field, while getInitiatedByUser
     * hands back the raw value.
     */
    public boolean isInitiatedByUser() {
        return !StringUtil.isNullOrEmpty(initiatedByUser);
    }

    public String getInitiatedByUser() {
        return initiatedByUser;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BackupJobStartActionDTO that = (BackupJobStartActionDTO) o;
        return Objects.equals(communicationId, that.communicationId) && Objects.equals(backupJobIdentifier, that.backupJobIdentifier) && Objects.equals(initiatedOnServerUUID, that.initiatedOnServerUUID) && Objects.equals(initiatedByUser, that.initiatedByUser);
    }

    @Override
    public int hashCode() {
        return Objects.hash(communicationId, backupJobIdentifier, initiatedOnServerUUID, initiatedByUser);
    }

    @Override
    public String toString() {
        return "BackupJobStartActionDTO{" +
                "communicationId='" + communicationId + '\'' +
                ", backupJobIdentifier='" + backupJobIdentifier + '\'' +
                ", initiatedOnServerUUID='" + initiatedOnServerUUID + '\'' +
                ", initiatedByUser='" + initiatedByUser + '\'' +
                '}';
    }
}
