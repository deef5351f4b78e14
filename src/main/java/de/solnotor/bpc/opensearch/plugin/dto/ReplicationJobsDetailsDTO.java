/*
 * Holds a snapshot of replication servers and jobs together with an equallyDistributed flag, and
 * converts it between three forms: a parsed map, the OpenSearch transport stream and XContent
 * output. The top-level object owns two lists that only its constructors fill. The nested Server
 * and Job entries have only final fields, and each can be built from plain values, from a map or
 * from a stream. Map input arrives through fromXContent and stream input through the StreamInput
 * constructors, while writeTo and toXContent produce the reverse. Lookup and counting helpers scan
 * the job and server lists one element at a time.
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

public class ReplicationJobsDetailsDTO implements OpenSearchPluginDTO {

  /**
   * Starts as false; the private constructor leaves it that way, and both value-taking paths
   * overwrite it.
   */
  private boolean equallyDistributed = false;
  /**
   * Both lists belong to this object. Constructors copy into them and the getters hand out fresh
   * copies, so outside code cannot change them after construction.
   */
  private final List<Server> servers = new ArrayList<>();
  private final List<Job> jobs = new ArrayList<>();

  private ReplicationJobsDetailsDTO() {}

  public ReplicationJobsDetailsDTO(boolean equallyDistributed, List<Server> servers, List<Job> jobs) {
    this();
    this.equallyDistributed = equallyDistributed;
    // A null list leaves the matching list empty instead of failing.
    if (servers != null) {
      this.servers.addAll(servers);
    }
    if (jobs != null) {
      this.jobs.addAll(jobs);
    }
  }

  /**
   * Builds from a parsed map. The flag is read with false as the fallback argument, and the two
   * arrays go to MapUtil together with the Server and Job classes to convert them into.
   */
  public ReplicationJobsDetailsDTO(Map<String, Object> detailsMap) {
    this(
        MapUtil.getValueAsBoolean(detailsMap, "equallyDistributed", false),
        MapUtil.getArrayValueAsListOfObjects(detailsMap, "servers", Server.class),
        MapUtil.getArrayValueAsListOfObjects(detailsMap, "jobs", Job.class));
    // The key check runs only after all three values have been read and copied, so an exception
    // from converting the arrays surfaces before any complaint about the set of keys.
    checkForWellKnownKeys(detailsMap);
  }

  private void checkForWellKnownKeys(Map<String, Object> detailsMap) {
    MapUtil.checkForWellKnownKeys(detailsMap, Set.of("equallyDistributed", "servers", "jobs"));
  }

  /**
   * Reads the fields in exactly the order writeTo writes them (flag, servers, jobs); changing one
   * side without the other misreads every field that follows.
   */
  public ReplicationJobsDetailsDTO(StreamInput in) throws IOException {
    this();
    equallyDistributed = in.readBoolean();
    servers.addAll(in.readList(Server::new));
    jobs.addAll(in.readList(Job::new));
  }

  @Override
  public void writeTo(StreamOutput out) throws IOException {
    out.writeBoolean(equallyDistributed);
    out.writeList(servers);
    out.writeList(jobs);
  }

  @Override
  public XContentBuilder toXContent(XContentBuilder builder, ToXContent.Params params) throws IOException {
    // Uses the same three keys that checkForWellKnownKeys lists, so this output has the shape the
    // map constructor expects.
    builder.startObject();
    {
      builder.field("equallyDistributed", equallyDistributed);
      builder.startArray("servers");
      for (Server server : servers) {
        server.toXContent(builder, params);
      }
      builder.endArray();
      builder.startArray("jobs");
      for (Job job : jobs) {
        job.toXContent(builder, params);
      }
      builder.endArray();
    }
    builder.endObject();
    return builder;
  }

  public static ReplicationJobsDetailsDTO fromXContent(XContentParser parser) throws IOException {
    // Reads the current object into a map first, so all key handling and conversion happen in the
    // map constructor.
    return new ReplicationJobsDetailsDTO(parser.map());
  }

  public boolean isEquallyDistributed() {
    return equallyDistributed;
  }

  // ======= SERVERS
  public Server getServerByUUID(String serverUUID) {
    if (serverUUID != null) {
      for (Server server : servers) {
        if (serverUUID.equals(server.getServerUUID())) {
          return server;
        }
      }
    }
    return null;
  }

  public List<Server> getServers() {
    return new ArrayList<>(servers);
  }

  // ========= JOBS
  public List<Job> getJobs() {
    return new ArrayList<>(jobs);
  }

  /**
   * Returns the first job with that id. A null jobID never matches, not even a job whose id is
   * null, because the null check guards the equals call on the argument.
   */
  public Job getJobByID(String jobID) {
    for (Job job : jobs) {
      if (jobID != null && jobID.equals(job.getId())) {
        return job;
      }
    }

    return null;
  }

  /**
   * Returns true only when every listed id names an existing job in exactly the given state; a
   * null or empty set gives true. For example, ids {a, b} with state "running", where a is running
   * and b is absent, returns false once b is reached. Objects.equals lets a null state match jobs
   * whose state is null.
   */
  public boolean areAllOfThisReplicationJobsInState(
      Set<String> replicationJobIDs, String state) {
    if (replicationJobIDs != null) {
      for (String replicationJobID : replicationJobIDs) {
        Job job = getJobByID(replicationJobID);
        if (job == null || !Objects.equals(job.getState(), state)) {
          return false;
        }
      }
    }

    return true;
  }

  public int getTotalNumberOfJobs() {
    return jobs.size();
  }

  /**
   * Each job counts in exactly one of this loop and the one in getNumberOfDisabledJobs, so the
   * enabled and disabled counts always add up to getTotalNumberOfJobs.
   */
  public int getNumberOfEnabledJobs() {
    int numberOfEnabledJobs = 0;
    for (Job job : jobs) {
      if (job.isEnabled()) {
        numberOfEnabledJobs++;
      }
    }

    return numberOfEnabledJobs;
  }

  public int getNumberOfDisabledJobs() {
    int numberOfDisabledJobs = 0;
    for (Job job : jobs) {
      if (!job.isEnabled()) {
        numberOfDisabledJobs++;
      }
    }

    return numberOfDisabledJobs;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ReplicationJobsDetailsDTO that = (ReplicationJobsDetailsDTO) o;
    // List equality depends on order, so the same servers or jobs in a different order make two
    // instances unequal.
    return equallyDistributed == that.equallyDistributed
        && Objects.equals(servers, that.servers)
        && Objects.equals(jobs, that.jobs);
  }

  @Override
  public int hashCode() {
    return Objects.hash(equallyDistributed, servers, jobs);
  }

  @Override
  public String toString() {
    return "ReplicationJobsDetailsDTO{"
        + "equallyDistributed="
        + equallyDistributed
        + ", servers="
        + servers
        + ", jobs="
        + jobs
        + '}';
  }

  /**
   * One server entry: a UUID, a usable-for-replication flag and a job count. When it is read from
   * a map, the fallback arguments passed to MapUtil are null for the UUID, true for the flag and 0
   * for the count.
   */
  public static class Server implements OpenSearchPluginDTO {

    private final String serverUUID;
    private final boolean usableForReplication;
    private final int jobs;

    public Server(String serverUUID, boolean usableForReplication, int jobs) {
      this.serverUUID = serverUUID;
      this.usableForReplication = usableForReplication;
      this.jobs = jobs;
    }

    public Server(Map<String, Object> serverMap) {
      this(
          MapUtil.getValueAsString(serverMap, "serverUUID", null),
          MapUtil.getValueAsBoolean(serverMap, "usableForReplication", true),
          MapUtil.getValueAsInt(serverMap, "jobs", 0));
    }

    /**
     * Stream order is UUID, flag, count, and it must mirror writeTo. The UUID uses the
     * non-optional string calls, so it has to be set before serialising, and the count uses a
     * variable-length int.
     */
    public Server(StreamInput in) throws IOException {
      serverUUID = in.readString();
      usableForReplication = in.readBoolean();
      jobs = in.readVInt();
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
      out.writeString(serverUUID);
      out.writeBoolean(usableForReplication);
      out.writeVInt(jobs);
    }

    @Override
    public XContentBuilder toXContent(XContentBuilder builder, ToXContent.Params params) throws IOException {
      builder.startObject();
      {
        builder.field("serverUUID", serverUUID);
        builder.field("usableForReplication", usableForReplication);
        builder.field("jobs", jobs);
      }
      builder.endObject();
      return builder;
    }

    public String getServerUUID() {
      return serverUUID;
    }

    public boolean isUsableForReplication() {
      return usableForReplication;
    }

    public int getJobs() {
      return jobs;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      Server server = (Server) o;
      return usableForReplication == server.usableForReplication
          && jobs == server.jobs
          && Objects.equals(serverUUID, server.serverUUID);
    }

    @Override
    public int hashCode() {
      return Objects.hash(serverUUID, usableForReplication, jobs);
    }

    @Override
    public String toString() {
      return "Server{"
          + "serverUUID='"
          + serverUUID
          + '\''
          + ", usableForReplication="
          + usableForReplication
          + ", jobs="
          + jobs
          + '}';
    }
  }

  /**
   * One job entry, carrying an id, an enabled flag, a settings hash, a server UUID and a state.
   * When it is read from a map, the fallback arguments are true for enabled, -1 for settingsHash
   * and null for the three strings.
   */
  public static class Job implements OpenSearchPluginDTO {

    private final String id;
    private final boolean enabled;
    private final int settingsHash;
    private final String serverUUID;
    private final String state;

    public Job(String id, boolean enabled, int settingsHash, String serverUUID, String state) {
      this.id = id;
      this.enabled = enabled;
      this.settingsHash = settingsHash;
      this.serverUUID = serverUUID;
      this.state = state;
    }

    public Job(Map<String, Object> jobMap) {
      this(
          MapUtil.getValueAsString(jobMap, "id", null),
          MapUtil.getValueAsBoolean(jobMap, "enabled", true),
          MapUtil.getValueAsInt(jobMap, "settingsHash", -1),
          MapUtil.getValueAsString(jobMap, "serverUUID", null),
          MapUtil.getValueAsString(jobMap, "state", null));
    }

    /**
     * Reads in the order writeTo writes. serverUUID and state go through the optional-string pair
     * and may be null, while id uses the plain call. The -1 settings fallback still round-trips
     * through the variable-length int, though negative values take its longest encoding.
     */
    public Job(StreamInput in) throws IOException {
      id = in.readString();
      enabled = in.readBoolean();
      settingsHash = in.readVInt();
      serverUUID = in.readOptionalString();
      state = in.readOptionalString();
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
      out.writeString(id);
      out.writeBoolean(enabled);
      out.writeVInt(settingsHash);
      out.writeOptionalString(serverUUID);
      out.writeOptionalString(state);
    }

    @Override
    public XContentBuilder toXContent(XContentBuilder builder, ToXContent.Params params) throws IOException {
      builder.startObject();
      {
        builder.field("id", id);
        builder.field("enabled", enabled);
        builder.field("settingsHash", settingsHash);
        builder.field("serverUUID", serverUUID);
        builder.field("state", state);
      }
      builder.endObject();
      return builder;
    }

    public String getId() {
      return id;
    }

    public boolean isEnabled() {
      return enabled;
    }

    public int getSettingsHash() {
      return settingsHash;
    }

    public String getServerUUID() {
      return serverUUID;
    }

    public String getState() {
      return state;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      Job job = (Job) o;
      // Compares all five fields, including settingsHash, so two entries for the same id differ
      // when any setting or the state differs.
      return enabled == job.enabled
          && settingsHash == job.settingsHash
          && Objects.equals(id, job.id)
          && Objects.equals(serverUUID, job.serverUUID)
          && Objects.equals(state, job.state);
    }

    @Override
    public int hashCode() {
      return Objects.hash(id, enabled, settingsHash, serverUUID, state);
    }

    @Override
    public String toString() {
      return "Job{"
          + "id='"
          + id
          + '\''
          + ", enabled="
          + enabled
          + ", settingsHash="
          + settingsHash
          + ", serverUUID='"
          + serverUUID
          + '\''
          + ", state='"
          + state
          + '\''
          + '}';
    }
  }
}
