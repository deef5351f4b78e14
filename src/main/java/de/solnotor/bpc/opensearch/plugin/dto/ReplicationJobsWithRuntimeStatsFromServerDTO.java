/*
 * Holds the runtime statistics of replication jobs reported for one server, identified by a server
 * UUID that every public constructor requires. Instances come from plain values, from a parsed map
 * via fromXContent, or from the transport stream, and can grow afterwards through add. writeTo and
 * toXContent emit the UUID followed by the job list, and hasReplicationJob scans that list by id.
 */
package de.solnotor.bpc.opensearch.plugin.dto;

import de.solnotor.bpc.opensearch.plugin.utils.MapUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.opensearch.core.common.io.stream.StreamInput;
import org.opensearch.core.common.io.stream.StreamOutput;
import org.opensearch.core.xcontent.ToXContent;
import org.opensearch.core.xcontent.XContentBuilder;
import org.opensearch.core.xcontent.XContentParser;

public class ReplicationJobsWithRuntimeStatsFromServerDTO implements OpenSearchPluginDTO {

  private final String serverUUID;
  private final List<ReplicationJobRuntimeStatsDTO> replicationJobs;

  private ReplicationJobsWithRuntimeStatsFromServerDTO() {
    serverUUID = null;
    replicationJobs = new ArrayList<>();
  }

  public ReplicationJobsWithRuntimeStatsFromServerDTO(String serverUUID) {
    this(serverUUID, new ArrayList<>());
  }

  /**
   * Rejects a null UUID with NullPointerException and copies the given jobs into a fresh list,
   * treating a null list as empty, so the caller's list is never shared.
   */
  public ReplicationJobsWithRuntimeStatsFromServerDTO(String serverUUID, List<ReplicationJobRuntimeStatsDTO> replicationJobs) {
    this.serverUUID = Objects.requireNonNull(serverUUID, "'serverUUID' must not be null");
    this.replicationJobs = new ArrayList<>();
    if (replicationJobs != null) {
      this.replicationJobs.addAll(replicationJobs);
    }
  }

  /**
   * A map without serverUUID yields the null fallback and fails in the constructor above before
   * the key check runs.
   */
  public ReplicationJobsWithRuntimeStatsFromServerDTO(Map<String, Object> dataMap) {
    this(
        MapUtil.getValueAsString(dataMap, "serverUUID", null),
        MapUtil.getArrayValueAsListOfObjects(dataMap, "replicationJobs", ReplicationJobRuntimeStatsDTO.class));
    checkForWellKnownKeys(dataMap);
  }

  private void checkForWellKnownKeys(Map<String, Object> dataMap) {
    MapUtil.checkForWellKnownKeys(dataMap, Set.of("serverUUID", "replicationJobs"));
  }

  /**
   * Reads the UUID and then the list, mirroring writeTo. The UUID comes from the non-optional
   * read, matching writeString on the sending side.
   */
  public ReplicationJobsWithRuntimeStatsFromServerDTO(StreamInput in) throws IOException {
    serverUUID = in.readString();
    replicationJobs = new ArrayList<>();
    replicationJobs.addAll(in.readList(ReplicationJobRuntimeStatsDTO::new));
  }


  @Override
  public void writeTo(StreamOutput out) throws IOException {
    out.writeString(serverUUID);
    out.writeList(replicationJobs);
  }

  @Override
  public XContentBuilder toXContent(XContentBuilder builder, ToXContent.Params params) throws IOException {
    builder.startObject();
    {
      builder.field("serverUUID", serverUUID);
      builder.startArray("replicationJobs");
      for (ReplicationJobRuntimeStatsDTO replicationJobRuntimeStats : replicationJobs) {
        replicationJobRuntimeStats.toXContent(builder, params);
      }
      builder.endArray();
    }
    builder.endObject();
    return builder;
  }

  public static ReplicationJobsWithRuntimeStatsFromServerDTO fromXContent(XContentParser parser) throws IOException {
    return new ReplicationJobsWithRuntimeStatsFromServerDTO(parser.map());
  }

  /**
   * Changes this instance in place without any locking, so concurrent callers must coordinate
   * themselves.
   */
  public void add(ReplicationJobRuntimeStatsDTO replicationJobRuntimeStats) {
    this.replicationJobs.add(replicationJobRuntimeStats);
  }

  public String getServerUUID() {
    return serverUUID;
  }

  /**
   * Returns the internal list itself rather than a copy, so a caller's changes show up in this
   * object, in its serialised output and in equals.
   */
  public List<ReplicationJobRuntimeStatsDTO> getReplicationJobs() {
    return replicationJobs;
  }

  /**
   * replicationJobId must be non-null because equals is called on it; a job whose id is null never
   * matches.
   */
  public boolean hasReplicationJob(String replicationJobId) {
    for (ReplicationJobRuntimeStatsDTO replicationJob : replicationJobs) {
      if (replicationJobId.equals(replicationJob.getId())) {
        return true;
      }
    }

    return false;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ReplicationJobsWithRuntimeStatsFromServerDTO that = (ReplicationJobsWithRuntimeStatsFromServerDTO) o;
    return Objects.equals(serverUUID, that.serverUUID) && Objects.equals(replicationJobs, that.replicationJobs);
  }

  @Override
  public int hashCode() {
    return Objects.hash(serverUUID, replicationJobs);
  }

  @Override
  public String toString() {
    return "ReplicationJobsWithRuntimeStatsFromServerDTO{" + "serverUUID='" + serverUUID + '\'' + ", replicationJobs=" + replicationJobs + '}';
  }
}
