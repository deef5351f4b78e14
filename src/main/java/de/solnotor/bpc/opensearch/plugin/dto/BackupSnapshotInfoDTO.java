/*
 * Reports the result of a snapshot lookup in one of two forms: either snapshot details (name,
 * start time, state, a configuration-index flag and index names) or an error described as a
 * response map. hasException is true when that map is non-null and non-empty, and it selects the
 * form in writeTo and toXContent. A leading boolean in the stream tells the stream constructor
 * which branch to read. In error form the detail fields are null or false, and in detail form the
 * error map is null, in every constructor except the six-argument one, which stores whatever it is
 * given.
 */
package de.solnotor.bpc.opensearch.plugin.dto;

import de.solnotor.bpc.opensearch.plugin.utils.MapUtil;
import de.solnotor.bpc.opensearch.plugin.utils.TimestampUtil;

import java.io.IOException;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.opensearch.core.common.io.stream.StreamInput;
import org.opensearch.core.common.io.stream.StreamOutput;
import org.opensearch.core.xcontent.ToXContent;
import org.opensearch.core.xcontent.XContentBuilder;
import org.opensearch.core.xcontent.XContentParser;
import org.opensearch.snapshots.SnapshotState;

public class BackupSnapshotInfoDTO implements OpenSearchPluginDTO {

    private final String snapshotName;
    private final Instant startTime;
    private final SnapshotState state;
    private final boolean bpcConfigurationIndex;
    private final List<String> indices;
    private final Map<String, Object> exceptionAsResponseMap;
    
    /**
     * Factory for the error form, with every detail field null or false; if it is given an empty
     * map, the result's hasException is false.
     */
    public static BackupSnapshotInfoDTO createForExceptionAsResponseMap(Map<String, Object> exceptionAsResponseMap) {
        return new BackupSnapshotInfoDTO(null, null, null, false, null, exceptionAsResponseMap);
    }

    /**
     * No argument is checked, so callers decide which form they build.
     */
    public BackupSnapshotInfoDTO(String snapshotName, Instant startTime, SnapshotState state, boolean bpcConfigurationIndex, List<String> indices, Map<String, Object> exceptionAsResponseMap) {
        this.snapshotName = snapshotName;
        this.startTime = startTime;
        this.state = state;
        this.bpcConfigurationIndex = bpcConfigurationIndex;
        this.indices = indices;
        this.exceptionAsResponseMap = exceptionAsResponseMap; // do not do arg check for not null here, this should be possible to set here!
    }

    public BackupSnapshotInfoDTO(Map<String, Object> backupSnapshotInfoData) {
        // Unlike the sibling DTOs, the key check here runs before any value is read.
        checkForWellKnownKeys(backupSnapshotInfoData);
        Map<String, Object> exceptionAsResponseMap = MapUtil.getValueAsMap(backupSnapshotInfoData, "exceptionAsResponseMap", null);
        // Chooses the form. For example, {"exceptionAsResponseMap": {}, "snapshotName": "s1"}
        // takes this branch, stores "s1" and sets the error map to null.
        // {"exceptionAsResponseMap": {"error": "x"}, "snapshotName": "s1"} takes the else branch
        // and drops "s1".
        if (exceptionAsResponseMap == null || exceptionAsResponseMap.isEmpty()) {
            snapshotName = MapUtil.getValueAsString(backupSnapshotInfoData, "snapshotName", null);
            startTime = MapUtil.getValueAsInstant(backupSnapshotInfoData, "startTime", null);
            // A missing state falls back to byte 0 before SnapshotState.fromValue converts it; the
            // byte read here is what toXContent writes through state.value().
            state = SnapshotState.fromValue(MapUtil.getValueAsByte(backupSnapshotInfoData, "state", (byte) 0));
            bpcConfigurationIndex = MapUtil.getValueAsBoolean(backupSnapshotInfoData, "bpcConfigurationIndex", false);
            indices = MapUtil.getValueAsList(backupSnapshotInfoData, "indices", null);
            // Normalises an empty error map to null so that hasException and the stored fields
            // agree.
            this.exceptionAsResponseMap = null;
        } else {
            snapshotName = null;
            startTime = null;
            state = null;
            bpcConfigurationIndex = false;
            indices = null;
            this.exceptionAsResponseMap = exceptionAsResponseMap;
        }
    }

    private void checkForWellKnownKeys(Map<String, Object> backupSnapshotInfoData) {
        MapUtil.checkForWellKnownKeys(backupSnapshotInfoData, Set.of(
                "snapshotName",
                "startTime",
                "state",
                "bpcConfigurationIndex",
                "indices",
                "exceptionAsResponseMap")
        );
    }

    public BackupSnapshotInfoDTO(StreamInput in) throws IOException {
        // Reads the discriminator that writeTo always writes first.
        var hasException = in.readBoolean();
        if (hasException) {
            this.snapshotName = null;
            this.startTime = null;
            this.state = null;
            this.bpcConfigurationIndex = false;
            this.indices = null;
            this.exceptionAsResponseMap = in.readMap();
        } else {
            this.snapshotName = in.readString();
            this.startTime = in.readInstant();
            // The stream carries the enum through readEnum, not through the byte value used in
            // JSON, so the two encodings are independent.
            this.state = in.readEnum(SnapshotState.class);
            this.bpcConfigurationIndex = in.readBoolean();
            this.indices = in.readStringList();
            this.exceptionAsResponseMap = null;
        }
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
        // Writes the flag first, so the reader knows which fields follow.
        if (hasException()) {
            out.writeBoolean(true);
            out.writeMap(exceptionAsResponseMap);
        } else {
            out.writeBoolean(false);
            out.writeString(snapshotName);
            out.writeInstant(startTime);
            out.writeEnum(state);
            out.writeBoolean(bpcConfigurationIndex);
            out.writeStringCollection(indices);
        }
    }

    public XContentBuilder toXContent(XContentBuilder builder, ToXContent.Params params) throws IOException {
        builder.startObject();
        if (hasException()) {
            builder.field("exceptionAsResponseMap", exceptionAsResponseMap);
        } else {
            builder.field("snapshotName", snapshotName);
            // Start time leaves as an ISO instant string and is read back by
            // MapUtil.getValueAsInstant in the map constructor.
            builder.field("startTime", TimestampUtil.formatAsIsoInstantString(startTime));
            builder.field("state", state.value());
            builder.field("bpcConfigurationIndex", bpcConfigurationIndex);
            builder.field("indices", indices);
        }
        builder.endObject();
        return builder;
    }

    /**
     * Static here, and reads one object map from the parser.
     */
    public static BackupSnapshotInfoDTO fromXContent(XContentParser parser) throws IOException {
        return new BackupSnapshotInfoDTO(parser.map());
    }

    public String getSnapshotName() {
        return snapshotName;
    }

    public Instant getStartTime() {
        return startTime;
    }

    public SnapshotState getState() {
        return state;
    }

    public boolean isBpcConfigurationIndex() {
        return bpcConfigurationIndex;
    }

    public List<String> getIndices() {
        return indices;
    }
    
    /**
     * An empty map counts as no error, matching the branch test in the map constructor.
     */
    public boolean hasException() {
        return exceptionAsResponseMap != null && !exceptionAsResponseMap.isEmpty();
    }

    public Map<String, Object> getExceptionAsResponseMap() {
        return exceptionAsResponseMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BackupSnapshotInfoDTO that = (BackupSnapshotInfoDTO) o;
        // Compares every field, so for objects from the map or stream constructor in error form,
        // equality rests on the error map alone, because the rest are null or false.
        return bpcConfigurationIndex == that.bpcConfigurationIndex && Objects.equals(snapshotName, that.snapshotName) && Objects.equals(startTime, that.startTime) && state == that.state && Objects.equals(indices, that.indices) && Objects.equals(exceptionAsResponseMap, that.exceptionAsResponseMap);
    }

    @Override
    public int hashCode() {
        return Objects.hash(snapshotName, startTime, state, bpcConfigurationIndex, indices, exceptionAsResponseMap);
    }

    @Override
    public String toString() {
        return "BackupSnapshotInfoDTO{" +
                "snapshotName='" + snapshotName + '\'' +
                ", startTime=" + startTime +
                ", state=" + state +
                ", bpcConfigurationIndex=" + bpcConfigurationIndex +
                ", indices=" + indices +
                ", exceptionAsResponseMap=" + exceptionAsResponseMap +
                '}';
    }
}
