/*
 * Holds an ordered list of ReplicationJobDTO entries and converts it to and from JSON of the form
 * {"entries":[...]} and the transport stream. Each element is written by its own toXContent or
 * writeTo and rebuilt by its stream constructor or, for JSON, by MapUtil from the map. The list is
 * mutable and handed out live through getReplicationJobs and iterator.
 */
package de.solnotor.bpc.opensearch.plugin.dto;

import de.solnotor.bpc.opensearch.plugin.utils.MapUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.opensearch.core.common.io.stream.StreamInput;
import org.opensearch.core.common.io.stream.StreamOutput;
import org.opensearch.core.xcontent.ToXContent;
import org.opensearch.core.xcontent.XContentBuilder;
import org.opensearch.core.xcontent.XContentParser;

public class ReplicationJobsDTO implements OpenSearchPluginDTO, Iterable<ReplicationJobDTO> {

    /**
     * Final and created once; the constructors and add only append to it.
     */
    private final List<ReplicationJobDTO> replicationJobs = new ArrayList<>();

    public ReplicationJobsDTO() {
        // default constructor
    }

    /**
     * Because the delegate takes no arguments, the key check can run before any entry is
     * converted. An unknown top-level key is examined before "entries" is read.
     */
    public ReplicationJobsDTO(final Map<String, Object> replicationJobsMap) {
        this();
        checkForWellKnownKeys(replicationJobsMap);
        replicationJobs.addAll(MapUtil.getArrayValueAsListOfObjects(replicationJobsMap, "entries", ReplicationJobDTO.class));
    }

    private void checkForWellKnownKeys(final Map<String, Object> replicationJobsMap) {
        MapUtil.checkForWellKnownKeys(replicationJobsMap, Set.of("entries"));
    }

    /**
     * readList with the ReplicationJobDTO stream constructor mirrors writeList in writeTo. The
     * element count comes from the stream.
     */
    public ReplicationJobsDTO(final StreamInput in) throws IOException {
        this();
        replicationJobs.addAll(in.readList(ReplicationJobDTO::new));
    }

    @Override
    public void writeTo(final StreamOutput out) throws IOException {
        out.writeList(replicationJobs);
    }

    /**
     * An empty list yields {"entries":[]}, which contains only the key checkForWellKnownKeys
     * allows.
     */
    @Override
    public XContentBuilder toXContent(final XContentBuilder builder, final ToXContent.Params params) throws IOException {
        builder.startObject();
        builder.startArray("entries");
        for (final ReplicationJobDTO replicationJob : replicationJobs) {
            replicationJob.toXContent(builder, params);
        }
        builder.endArray();
        builder.endObject();
        return builder;
    }

    public static ReplicationJobsDTO fromXContent(final XContentParser parser) throws IOException {
        return new ReplicationJobsDTO(parser.map());
    }

    /**
     * Returns the live list, so callers can change this DTO directly and bypass the null filter in
     * add.
     */
    public List<ReplicationJobDTO> getReplicationJobs() {
        return replicationJobs;
    }

    /**
     * A null job is dropped without error.
     */
    public void add(final ReplicationJobDTO replicationJob) {
        if (replicationJob != null) {
            replicationJobs.add(replicationJob);
        }
    }

    @Override
    public Iterator<ReplicationJobDTO> iterator() {
        return replicationJobs.iterator();
    }

    /////////////////////////////////
    // equals, hashCode, toString

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ReplicationJobsDTO that = (ReplicationJobsDTO) o;
        // List equality depends on order, so the same jobs in a different order are unequal.
        return Objects.equals(replicationJobs, that.replicationJobs);
    }

    @Override
    public int hashCode() {
        return Objects.hash(replicationJobs);
    }

    @Override
    public String toString() {
        return "ReplicationJobsDTO{" +
                "replicationJobs=" + replicationJobs +
                '}';
    }
}
