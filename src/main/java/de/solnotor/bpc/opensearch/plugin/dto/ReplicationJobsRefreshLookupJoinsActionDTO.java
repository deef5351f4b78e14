/*
 * Holds the two values of a refresh-lookup-joins action on replication jobs: the UUID of the
 * server it was started on, which the value constructor checks, and an optional user name. It can
 * be built from values, from a parsed map via fromXContent, or from the transport stream. writeTo
 * and toXContent write it back out using the same two keys the map constructor accepts.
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

public class ReplicationJobsRefreshLookupJoinsActionDTO implements OpenSearchPluginDTO {

  private final String initiatedOnServerUUID;
  private final String initiatedByUser;

  public ReplicationJobsRefreshLookupJoinsActionDTO(String initiatedOnServerUUID, String initiatedByUser) {
    // Only the server UUID goes through StringUtil.requireNotNullNorEmpty, whose message says it
    // cannot be null or empty; the user name is stored as given and may be null.
    this.initiatedOnServerUUID = StringUtil.requireNotNullNorEmpty(initiatedOnServerUUID, "The 'initiatedOnServerUUID' cannot be null or empty");
    this.initiatedByUser = initiatedByUser;
  }

  /**
   * Goes through the value constructor, so a map without initiatedOnServerUUID passes the null
   * fallback into that check before the key check runs.
   */
  public ReplicationJobsRefreshLookupJoinsActionDTO(Map<String, Object> actionMap) {
    this(MapUtil.getValueAsString(actionMap, "initiatedOnServerUUID", null), MapUtil.getValueAsString(actionMap, "initiatedByUser", null));
    checkForWellKnownKeys(actionMap);
  }

  private void checkForWellKnownKeys(Map<String, Object> actionMap) {
    MapUtil.checkForWellKnownKeys(actionMap, Set.of("initiatedOnServerUUID", "initiatedByUser"));
  }

  /**
   * Skips the constructor check. The UUID comes from the non-optional read, matching writeString
   * on the sending side, while the user name uses the optional-string pair and may be null.
   */
  public ReplicationJobsRefreshLookupJoinsActionDTO(StreamInput in) throws IOException {
    initiatedOnServerUUID = in.readString();
    initiatedByUser = in.readOptionalString();
  }

  @Override
  public void writeTo(StreamOutput out) throws IOException {
    out.writeString(initiatedOnServerUUID);
    out.writeOptionalString(initiatedByUser);
  }

  @Override
  public XContentBuilder toXContent(XContentBuilder builder, ToXContent.Params params) throws IOException {
    builder.startObject();
    {
      builder.field("initiatedOnServerUUID", initiatedOnServerUUID);
      builder.field("initiatedByUser", initiatedByUser);
    }
    builder.endObject();
    return builder;
  }

  public static ReplicationJobsRefreshLookupJoinsActionDTO fromXContent(XContentParser parser) throws IOException {
    return new ReplicationJobsRefreshLookupJoinsActionDTO(parser.map());
  }

  public String getInitiatedOnServerUUID() {
    return initiatedOnServerUUID;
  }

  /**
   * Derived from the stored name rather than kept as a separate flag, so any name that
   * StringUtil.isNullOrEmpty accepts, including null, counts as not initiated by a user.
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
    ReplicationJobsRefreshLookupJoinsActionDTO that = (ReplicationJobsRefreshLookupJoinsActionDTO) o;
    return Objects.equals(initiatedOnServerUUID, that.initiatedOnServerUUID) && Objects.equals(initiatedByUser, that.initiatedByUser);
  }

  @Override
  public int hashCode() {
    return Objects.hash(initiatedOnServerUUID, initiatedByUser);
  }

  @Override
  public String toString() {
    return "ReplicationJobsRefreshLookupJoinsActionDTO{" + "initiatedOnServerUUID='" + initiatedOnServerUUID + '\'' + ", initiatedByUser='"
        + initiatedByUser + '\'' + '}';
  }
}
