/*
 * Gathers per-server replication-job runtime statistics into one synchronized list and serialises
 * them as a single entries array. size, both add methods, forEach, writeTo, toXContent and
 * getForServerUUID each hold the list's own monitor, so iteration does not overlap with appends
 * made by other threads. Instances start empty from the public constructor or are filled from a
 * parsed map or from the transport stream. forEach and getForServerUUID read the collected entries
 * back.
 */
package de.solnotor.bpc.opensearch.plugin.dto;

import de.solnotor.bpc.opensearch.plugin.utils.MapUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.opensearch.core.common.io.stream.StreamInput;
import org.opensearch.core.common.io.stream.StreamOutput;
import org.opensearch.core.xcontent.ToXContent;
import org.opensearch.core.xcontent.XContentBuilder;
import org.opensearch.core.xcontent.XContentParser;

public class ReplicationJobsWithRuntimeStatsFromAllServersDTO implements OpenSearchPluginDTO {

  /**
   * Synchronizing on this list object shares the lock that the Collections.synchronizedList
   * wrapper uses internally, which is what keeps explicit iteration from overlapping with
   * concurrent add calls.
   */
  private final List<ReplicationJobsWithRuntimeStatsFromServerDTO> replicationJobsWithRuntimeStatsFromServers = Collections.synchronizedList(new ArrayList<>());

  public ReplicationJobsWithRuntimeStatsFromAllServersDTO() {
  }

  public ReplicationJobsWithRuntimeStatsFromAllServersDTO(Map<String, Object> dataMap) {
    this();
    // Keys are checked before the entries are converted, so a map with an unexpected key is
    // reported before any entry is built.
    checkForWellKnownKeys(dataMap);
    replicationJobsWithRuntimeStatsFromServers.addAll(
        MapUtil.getArrayValueAsListOfObjects(dataMap, "entries", ReplicationJobsWithRuntimeStatsFromServerDTO.class));
  }

  private void checkForWellKnownKeys(Map<String, Object> dataMap) {
    MapUtil.checkForWellKnownKeys(dataMap, Set.of("entries"));
  }

  public ReplicationJobsWithRuntimeStatsFromAllServersDTO(StreamInput in) throws IOException {
    this();
    replicationJobsWithRuntimeStatsFromServers.addAll(in.readList(ReplicationJobsWithRuntimeStatsFromServerDTO::new));
  }

  @Override
  public void writeTo(StreamOutput out) throws IOException {
    // Holding the lock for the whole write keeps the length that writeList writes first consistent
    // with the elements that follow it.
    synchronized (replicationJobsWithRuntimeStatsFromServers) {
      out.writeList(replicationJobsWithRuntimeStatsFromServers);
    }
  }

  @Override
  public XContentBuilder toXContent(XContentBuilder builder, ToXContent.Params params) throws IOException {
    synchronized (replicationJobsWithRuntimeStatsFromServers) {
      builder.startObject();
      {
        builder.startArray("entries");
        for (ReplicationJobsWithRuntimeStatsFromServerDTO replicationJobsWithRuntimeStatsFromServer : replicationJobsWithRuntimeStatsFromServers) {
          replicationJobsWithRuntimeStatsFromServer.toXContent(builder, params);
        }
        builder.endArray();
      }
      builder.endObject();
    }
    return builder;
  }

  public static ReplicationJobsWithRuntimeStatsFromAllServersDTO fromXContent(XContentParser parser) throws IOException {
    return new ReplicationJobsWithRuntimeStatsFromAllServersDTO(parser.map());
  }

  public int size() {
    synchronized (replicationJobsWithRuntimeStatsFromServers) {
      return replicationJobsWithRuntimeStatsFromServers.size();
    }
  }

  public void add(ReplicationJobsWithRuntimeStatsFromServerDTO fromServer) {
    synchronized (replicationJobsWithRuntimeStatsFromServers) {
      replicationJobsWithRuntimeStatsFromServers.add(fromServer);
    }
  }

  /**
   * Appends each entry of the other collection in its order without merging by server UUID, so the
   * same server can appear twice, and getForServerUUID then returns the earlier one.
   */
  public void add(ReplicationJobsWithRuntimeStatsFromAllServersDTO fromAllServers) {
    synchronized (replicationJobsWithRuntimeStatsFromServers) {
      for (ReplicationJobsWithRuntimeStatsFromServerDTO fromServer : fromAllServers.replicationJobsWithRuntimeStatsFromServers) {
        replicationJobsWithRuntimeStatsFromServers.add(fromServer);
      }
    }
  }

  /**
   * The processor runs while the lock is held, so other threads calling add wait until iteration
   * ends. A processor that adds to this same collection changes the list while it is being
   * iterated.
   */
  public void forEach(Processor processor) {
    synchronized (replicationJobsWithRuntimeStatsFromServers) {
      for (ReplicationJobsWithRuntimeStatsFromServerDTO replicationJobsWithRuntimeStatsFromServer : replicationJobsWithRuntimeStatsFromServers) {
        processor.process(replicationJobsWithRuntimeStatsFromServer);
      }
    }
  }

  /**
   * A null UUID is rejected up front with NullPointerException; otherwise this returns the first
   * entry for that UUID, or null when none matches.
   */
  public ReplicationJobsWithRuntimeStatsFromServerDTO getForServerUUID(String serverUUID) {
    Objects.requireNonNull(serverUUID, "'serverUUID' must not be null");
    synchronized (replicationJobsWithRuntimeStatsFromServers) {
      for (ReplicationJobsWithRuntimeStatsFromServerDTO replicationJobsWithRuntimeStatsFromServer : replicationJobsWithRuntimeStatsFromServers) {
        if (serverUUID.equals(replicationJobsWithRuntimeStatsFromServer.getServerUUID())) {
          return replicationJobsWithRuntimeStatsFromServer;
        }
      }
    }
    return null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ReplicationJobsWithRuntimeStatsFromAllServersDTO that = (ReplicationJobsWithRuntimeStatsFromAllServersDTO) o;
    return Objects.equals(replicationJobsWithRuntimeStatsFromServers, that.replicationJobsWithRuntimeStatsFromServers);
  }

  @Override
  public int hashCode() {
    return Objects.hash(replicationJobsWithRuntimeStatsFromServers);
  }

  @Override
  public String toString() {
    return "ReplicationJobsWithRuntimeStatsFromAllServersDTO{" + "replicationJobsWithRuntimeStatsFromServers=" + replicationJobsWithRuntimeStatsFromServers + '}';
  }

  /**
   * Callback for forEach, invoked once per collected entry in list order.
   */
  @FunctionalInterface
  public interface Processor {

    void process(ReplicationJobsWithRuntimeStatsFromServerDTO replicationJobsWithRuntimeStatsFromServer);
  }
}
