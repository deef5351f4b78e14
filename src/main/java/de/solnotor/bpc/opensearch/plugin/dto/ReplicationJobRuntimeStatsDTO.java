/*
 * Holds runtime statistics for one replication job and converts them between three forms: a
 * generic map parsed from XContent, the OpenSearch transport stream, and XContent output. The
 * outer object carries a required id and name, an optional server UUID, and five optional
 * sections. Each section is a nested static class with the same three conversion paths. Each
 * stream constructor reads fields in exactly the order its writeTo writes them, so the two must
 * change together. XContent output uses the key names the map constructors read, so that output
 * parses back, except that disabled shadow-copy, tail-sync and consistency-check sections keep
 * only their enabled flag.
 */
package de.solnotor.bpc.opensearch.plugin.dto;

import de.solnotor.bpc.opensearch.plugin.utils.MapUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.opensearch.core.common.io.stream.StreamInput;
import org.opensearch.core.common.io.stream.StreamOutput;
import org.opensearch.core.xcontent.ToXContent;
import org.opensearch.core.xcontent.XContentBuilder;
import org.opensearch.core.xcontent.XContentParser;

/**
 * Only id and name are required. A null section means the section is absent: it is skipped in
 * XContent output and sent as an absent marker on the stream.
 */
public class ReplicationJobRuntimeStatsDTO implements OpenSearchPluginDTO {

    /**
     * Optional. It is written to XContent only when non-null, and hasServerUUID reports whether it
     * is set.
     */
    private final String serverUUID;
    /**
     * Never null after construction. The primary constructor checks it, and the stream constructor
     * reads it with readString.
     */
    private final String id;
    private final String name;
    private final Replication replication;
    private final ShadowCopy shadowCopy;
    private final TailSync tailSync;
    private final ConsistencyCheck consistencyCheck;
    /**
     * Read from and written under the key "joins", not under the field name.
     */
    private final LookupJoins lookupJoins;

    public ReplicationJobRuntimeStatsDTO(final String serverUUID, @NotNull final String id, @NotNull final String name,
                                         final Replication replication, final ShadowCopy shadowCopy, final TailSync tailSync,
                                         final ConsistencyCheck consistencyCheck, final LookupJoins lookupJoins) {
        this.serverUUID = serverUUID;
        // This check is what keeps writeTo's plain writeString call for id valid.
        this.id = Objects.requireNonNull(id, "'id' must not be null");
        this.name = Objects.requireNonNull(name, "'name' must not be null");
        this.replication = replication;
        this.shadowCopy = shadowCopy;
        this.tailSync = tailSync;
        this.consistencyCheck = consistencyCheck;
        this.lookupJoins = lookupJoins;
    }


    /**
     * Each section is built only when MapUtil.exists reports its key, and otherwise stays null.
     * Strings are read with a null default, so a map without "id" or "name" reaches requireNonNull
     * and throws. Example: {"id":"j1","name":"Job"} gives a DTO whose five sections are all null.
     */
    public ReplicationJobRuntimeStatsDTO(final Map<String, Object> dataMap) {
        this(
                MapUtil.getValueAsString(dataMap, "serverUUID", null),
                MapUtil.getValueAsString(dataMap, "id", null),
                MapUtil.getValueAsString(dataMap, "name", null),
                MapUtil.exists(dataMap, "replication") ? new Replication(MapUtil.getValueAsMap(dataMap, "replication", null)) : null,
                MapUtil.exists(dataMap, "shadowCopy") ? new ShadowCopy(MapUtil.getValueAsMap(dataMap, "shadowCopy", null)) : null,
                MapUtil.exists(dataMap, "tailSync") ? new TailSync(MapUtil.getValueAsMap(dataMap, "tailSync", null)) : null,
                MapUtil.exists(dataMap, "consistencyCheck") ? new ConsistencyCheck(MapUtil.getValueAsMap(dataMap, "consistencyCheck", null)) : null,
                MapUtil.exists(dataMap, "joins") ? new LookupJoins(MapUtil.getValueAsList(dataMap, "joins", null)) : null
        );
        // This runs only after the delegated constructor returns, because this(...) must be the
        // first statement. A map lacking "id" therefore fails with the NullPointerException before
        // the key check is reached, and all sections have already been built when the check runs.
        checkForWellKnownKeys(dataMap);
    }

    /**
     * The set must name every top-level key the map constructor reads, using "joins" rather than
     * the field name lookupJoins. A new section needs its key added here as well as in the map
     * constructor and toXContent.
     */
    private void checkForWellKnownKeys(Map<String, Object> dataMap) {
        MapUtil.checkForWellKnownKeys(dataMap, Set.of("serverUUID", "id", "name", "replication", "shadowCopy",
                "tailSync", "consistencyCheck", "joins"));
    }

    /**
     * Reads in exactly the order writeTo writes: optional server UUID, id, name, then the five
     * sections. Reordering either side misaligns every later field.
     */
    public ReplicationJobRuntimeStatsDTO(final StreamInput in) throws IOException {
        // readOptionalString reads a presence flag first, so a server UUID that was null on the
        // sending side arrives as null.
        this.serverUUID = in.readOptionalString();
        // readString never yields null, so id and name keep the non-null rule even though this
        // path skips requireNonNull.
        this.id = in.readString();
        this.name = in.readString();
        // readOptionalWriteable reads a presence flag and calls the section's stream constructor
        // only when the flag is set. Otherwise the field is null.
        this.replication = in.readOptionalWriteable(Replication::new);
        this.shadowCopy = in.readOptionalWriteable(ShadowCopy::new);
        this.tailSync = in.readOptionalWriteable(TailSync::new);
        this.consistencyCheck = in.readOptionalWriteable(ConsistencyCheck::new);
        this.lookupJoins = in.readOptionalWriteable(LookupJoins::new);
    }


    /**
     * Field order here is the wire format the stream constructor expects.
     */
    @Override
    public void writeTo(final StreamOutput out) throws IOException {
        out.writeOptionalString(this.serverUUID);
        // Plain writeString relies on id and name being non-null, which every constructor ensures.
        out.writeString(this.id);
        out.writeString(this.name);
        // writeOptionalWriteable writes the presence flag, then the section's own writeTo when it
        // is non-null.
        out.writeOptionalWriteable(this.replication);
        out.writeOptionalWriteable(this.shadowCopy);
        out.writeOptionalWriteable(this.tailSync);
        out.writeOptionalWriteable(this.consistencyCheck);
        out.writeOptionalWriteable(this.lookupJoins);
    }


    /**
     * Emits one object. serverUUID and each section appear only when non-null, while id and name
     * always appear. The keys match what the map constructor reads.
     */
    @Override
    public XContentBuilder toXContent(final XContentBuilder builder, final ToXContent.Params params) throws IOException {
        builder.startObject();
        if (this.serverUUID != null) {
            builder.field("serverUUID", this.serverUUID);
        }
        builder.field("id", this.id);
        builder.field("name", this.name);
        if (this.replication != null) {
            // Passing a section as the value makes the builder call that section's toXContent,
            // which opens and closes its own object.
            builder.field("replication", this.replication);
        }
        if (this.shadowCopy != null) {
            builder.field("shadowCopy", this.shadowCopy);
        }
        if (this.tailSync != null) {
            builder.field("tailSync", this.tailSync);
        }
        if (this.consistencyCheck != null) {
            builder.field("consistencyCheck", this.consistencyCheck);
        }
        if (this.lookupJoins != null) {
            // LookupJoins renders as an array, so this yields "joins": [...]. A non-null but empty
            // LookupJoins still writes "joins": [].
            builder.field("joins", this.lookupJoins);
        }
        builder.endObject();
        return builder;
    }

    /**
     * parser.map() reads the object at the parser's position into a map. The map constructor then
     * applies the null checks and the well-known-key check.
     */
    public static ReplicationJobRuntimeStatsDTO fromXContent(final XContentParser parser) throws IOException {
        return new ReplicationJobRuntimeStatsDTO(parser.map());
    }

    /**
     * True exactly when getServerUUID would return non-null.
     */
    public boolean hasServerUUID() {
        return this.serverUUID != null;
    }

    public String getServerUUID() {
        return this.serverUUID;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }


    public Replication getReplication() {
        return this.replication;
    }

    public ShadowCopy getShadowCopy() {
        return this.shadowCopy;
    }

    public TailSync getTailSync() {
        return this.tailSync;
    }

    public ConsistencyCheck getConsistencyCheck() {
        return this.consistencyCheck;
    }

    public LookupJoins getLookupJoins() {
        return this.lookupJoins;
    }

    /**
     * Compares all eight fields, and sections by their own equals. The getClass check means an
     * instance of a subclass never equals an instance of this class.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ReplicationJobRuntimeStatsDTO that = (ReplicationJobRuntimeStatsDTO) o;
        return Objects.equals(this.serverUUID, that.serverUUID)
                && Objects.equals(this.id, that.id)
                && Objects.equals(this.name, that.name)
                && Objects.equals(this.replication, that.replication)
                && Objects.equals(this.shadowCopy, that.shadowCopy)
                && Objects.equals(this.tailSync, that.tailSync)
                && Objects.equals(this.consistencyCheck, that.consistencyCheck)
                && Objects.equals(this.lookupJoins, that.lookupJoins);
    }

    /**
     * Uses the same eight fields as equals, so equal instances produce equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
                this.serverUUID,
                this.id,
                this.name,
                this.replication,
                this.shadowCopy,
                this.tailSync,
                this.consistencyCheck,
                this.lookupJoins
        );
    }

    /**
     * Absent sections print as "null". Section contents come from each section's own toString.
     */
    @Override
    public String toString() {
        return "ReplicationJobRuntimeStatsDTO{" +
                "serverUUID='" + this.serverUUID + '\'' +
                ", id='" + this.id + '\'' +
                ", name='" + this.name + '\'' +
                ", replication=" + this.replication +
                ", shadowCopy=" + this.shadowCopy +
                ", tailSync=" + this.tailSync +
                ", consistencyCheck=" + this.consistencyCheck +
                ", lookupJoins=" + this.lookupJoins +
                '}';
    }

    /**
     * Unlike the other sections, toXContent writes every field whether or not the section is
     * enabled, so a map round trip keeps all values. Counts are int and go over the stream as
     * VInt.
     */
    public static class Replication implements OpenSearchPluginDTO {
        private final boolean enabled;
        /**
         * Exposed through isRunning and stored under the key "isRunning" in both map input and
         * XContent output.
         */
        private final boolean running;
        private final int replicationInterval;
        private final int runCount;
        private final int errorCount;
        /**
         * May be null. It is sent as an optional string and written to XContent as a JSON null.
         */
        private final String currentErrorMessage;
        private final String oldestDataSet;
        private final String currentLowerDateLimit;
        private final String lastRunStart;
        private final String lastRunEnd;
        private final String lastUpdateTimestampOnRestart;
        /**
         * An int here, unlike the long record counts in TailSync.
         */
        private final int replicatedRecords;
        private final String rdmsDataSourceName;
        /**
         * Read from and written under the key "rdmsDataSourceRegisteredWithKaraf". When the key is
         * absent from a map, it defaults to false.
         */
        private final boolean rdmsDataSourceRegisteredWithKaraf;

        /**
         * Stores every argument as given, with no validation. Any string may be null and any count
         * may be negative.
         */
        public Replication(
                final boolean enabled,
                final boolean running,
                final int replicationInterval,
                final int runCount,
                final int errorCount,
                final String currentErrorMessage,
                final String oldestDataSet,
                final String currentLowerDateLimit,
                final String lastRunStart,
                final String lastRunEnd,
                final String lastUpdateTimestampOnRestart,
                final int replicatedRecords,
                final String rdmsDataSourceName,
                final boolean rdmsDataSourceRegisteredWithKaraf) {
            this.enabled = enabled;
            this.running = running;
            this.replicationInterval = replicationInterval;
            this.runCount = runCount;
            this.errorCount = errorCount;
            this.currentErrorMessage = currentErrorMessage;
            this.oldestDataSet = oldestDataSet;
            this.currentLowerDateLimit = currentLowerDateLimit;
            this.lastRunStart = lastRunStart;
            this.lastRunEnd = lastRunEnd;
            this.lastUpdateTimestampOnRestart = lastUpdateTimestampOnRestart;
            this.replicatedRecords = replicatedRecords;
            this.rdmsDataSourceName = rdmsDataSourceName;
            this.rdmsDataSourceRegisteredWithKaraf = rdmsDataSourceRegisteredWithKaraf;
        }

        /**
         * A missing key yields false, 0 or null. The running flag comes from "isRunning". Example:
         * {"enabled":true,"runCount":4} gives enabled true, running false, runCount 4, errorCount
         * 0 and all strings null.
         */
        public Replication(final Map<String, Object> dataMap) {
            this(
                    MapUtil.getValueAsBoolean(dataMap, "enabled", false),
                    MapUtil.getValueAsBoolean(dataMap, "isRunning", false),
                    MapUtil.getValueAsInt(dataMap, "replicationInterval", 0),
                    MapUtil.getValueAsInt(dataMap, "runCount", 0),
                    MapUtil.getValueAsInt(dataMap, "errorCount", 0),
                    MapUtil.getValueAsString(dataMap, "currentErrorMessage", null),
                    MapUtil.getValueAsString(dataMap, "oldestDataSet", null),
                    MapUtil.getValueAsString(dataMap, "currentLowerDateLimit", null),
                    MapUtil.getValueAsString(dataMap, "lastRunStart", null),
                    MapUtil.getValueAsString(dataMap, "lastRunEnd", null),
                    MapUtil.getValueAsString(dataMap, "lastUpdateTimestampOnRestart", null),
                    MapUtil.getValueAsInt(dataMap, "replicatedRecords", 0),
                    MapUtil.getValueAsString(dataMap, "rdmsDataSourceName", null),
                    MapUtil.getValueAsBoolean(dataMap, "rdmsDataSourceRegisteredWithKaraf", false)
            );
        }

        /**
         * The order must match writeTo exactly: two booleans, three VInts, six optional strings, a
         * VInt, an optional string and a boolean.
         */
        public Replication(final StreamInput in) throws IOException {
            this.enabled = in.readBoolean();
            this.running = in.readBoolean();
            // VInt matches writeVInt on the sending side. Switching one side to a fixed-width int
            // would corrupt everything read after it.
            this.replicationInterval = in.readVInt();
            this.runCount = in.readVInt();
            this.errorCount = in.readVInt();
            this.currentErrorMessage = in.readOptionalString();
            this.oldestDataSet = in.readOptionalString();
            this.currentLowerDateLimit = in.readOptionalString();
            this.lastRunStart = in.readOptionalString();
            this.lastRunEnd = in.readOptionalString();
            this.lastUpdateTimestampOnRestart = in.readOptionalString();
            // replicatedRecords sits after the six strings, not next to the other counts, because
            // that is where writeTo puts it.
            this.replicatedRecords = in.readVInt();
            this.rdmsDataSourceName = in.readOptionalString();
            this.rdmsDataSourceRegisteredWithKaraf = in.readBoolean();
        }

        /**
         * Optional strings carry a presence flag, so null fields survive the stream.
         */
        @Override
        public void writeTo(final StreamOutput out) throws IOException {
            out.writeBoolean(this.enabled);
            out.writeBoolean(this.running);
            // VInt encoding uses fewer bytes for small non-negative values.
            out.writeVInt(this.replicationInterval);
            out.writeVInt(this.runCount);
            out.writeVInt(this.errorCount);
            out.writeOptionalString(this.currentErrorMessage);
            out.writeOptionalString(this.oldestDataSet);
            out.writeOptionalString(this.currentLowerDateLimit);
            out.writeOptionalString(this.lastRunStart);
            out.writeOptionalString(this.lastRunEnd);
            out.writeOptionalString(this.lastUpdateTimestampOnRestart);
            out.writeVInt(this.replicatedRecords);
            out.writeOptionalString(this.rdmsDataSourceName);
            out.writeBoolean(this.rdmsDataSourceRegisteredWithKaraf);
        }

        /**
         * Every field is written even when enabled is false. Null strings appear as JSON null
         * rather than being skipped, so the output always has all fourteen keys.
         */
        @Override
        public XContentBuilder toXContent(final XContentBuilder builder, final ToXContent.Params params) throws IOException {
            builder.startObject();
            builder.field("enabled", this.enabled);
            // The key is "isRunning", matching what the map constructor reads.
            builder.field("isRunning", this.running);
            builder.field("replicationInterval", this.replicationInterval);
            builder.field("runCount", this.runCount);
            builder.field("errorCount", this.errorCount);
            builder.field("currentErrorMessage", this.currentErrorMessage);
            builder.field("oldestDataSet", this.oldestDataSet);
            builder.field("currentLowerDateLimit", this.currentLowerDateLimit);
            builder.field("lastRunStart", this.lastRunStart);
            builder.field("lastRunEnd", this.lastRunEnd);
            builder.field("lastUpdateTimestampOnRestart", this.lastUpdateTimestampOnRestart);
            builder.field("replicatedRecords", this.replicatedRecords);
            builder.field("rdmsDataSourceName", this.rdmsDataSourceName);
            builder.field("rdmsDataSourceRegisteredWithKaraf", this.rdmsDataSourceRegisteredWithKaraf);
            builder.endObject();
            return builder;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public boolean isRunning() {
            return this.running;
        }

        public int getReplicationInterval() {
            return this.replicationInterval;
        }

        public int getRunCount() {
            return this.runCount;
        }

        public int getErrorCount() {
            return this.errorCount;
        }

        public String getCurrentErrorMessage() {
            return this.currentErrorMessage;
        }

        public String getOldestDataSet() {
            return this.oldestDataSet;
        }

        public String getCurrentLowerDateLimit() {
            return this.currentLowerDateLimit;
        }

        public String getLastRunStart() {
            return this.lastRunStart;
        }

        public String getLastRunEnd() {
            return this.lastRunEnd;
        }

        public String getLastUpdateTimestampOnRestart() {
            return this.lastUpdateTimestampOnRestart;
        }

        public int getReplicatedRecords() {
            return this.replicatedRecords;
        }

        public String getRdmsDataSourceName() {
            return this.rdmsDataSourceName;
        }

        public boolean isRdmsDataSourceRegisteredWithKaraf() {
            return this.rdmsDataSourceRegisteredWithKaraf;
        }

        /**
         * Compares the seven primitive fields first, then the seven strings with null-safe
         * Objects.equals.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final Replication that = (Replication) o;
            return this.enabled == that.enabled
                    && this.running == that.running
                    && this.replicationInterval == that.replicationInterval
                    && this.runCount == that.runCount
                    && this.errorCount == that.errorCount
                    && this.replicatedRecords == that.replicatedRecords
                    && this.rdmsDataSourceRegisteredWithKaraf == that.rdmsDataSourceRegisteredWithKaraf
                    && Objects.equals(this.currentErrorMessage, that.currentErrorMessage)
                    && Objects.equals(this.oldestDataSet, that.oldestDataSet)
                    && Objects.equals(this.currentLowerDateLimit, that.currentLowerDateLimit)
                    && Objects.equals(this.lastRunStart, that.lastRunStart)
                    && Objects.equals(this.lastRunEnd, that.lastRunEnd)
                    && Objects.equals(this.lastUpdateTimestampOnRestart, that.lastUpdateTimestampOnRestart)
                    && Objects.equals(this.rdmsDataSourceName, that.rdmsDataSourceName);
        }

        /**
         * Covers the same fourteen fields as equals.
         */
        @Override
        public int hashCode() {
            return Objects.hash(
                    this.enabled,
                    this.running,
                    this.replicationInterval,
                    this.runCount,
                    this.errorCount,
                    this.currentErrorMessage,
                    this.oldestDataSet,
                    this.currentLowerDateLimit,
                    this.lastRunStart,
                    this.lastRunEnd,
                    this.lastUpdateTimestampOnRestart,
                    this.replicatedRecords,
                    this.rdmsDataSourceName,
                    this.rdmsDataSourceRegisteredWithKaraf
            );
        }

        @Override
        public String toString() {
            return "Replication{" +
                    "enabled=" + this.enabled +
                    ", running=" + this.running +
                    ", replicationInterval=" + this.replicationInterval +
                    ", runCount=" + this.runCount +
                    ", errorCount=" + this.errorCount +
                    ", currentErrorMessage='" + this.currentErrorMessage + '\'' +
                    ", oldestDataSet='" + this.oldestDataSet + '\'' +
                    ", currentLowerDateLimit='" + this.currentLowerDateLimit + '\'' +
                    ", lastRunStart='" + this.lastRunStart + '\'' +
                    ", lastRunEnd='" + this.lastRunEnd + '\'' +
                    ", lastUpdateTimestampOnRestart='" + this.lastUpdateTimestampOnRestart + '\'' +
                    ", replicatedRecords=" + this.replicatedRecords +
                    ", rdmsDataSourceName='" + this.rdmsDataSourceName + '\'' +
                    ", rdmsDataSourceRegisteredWithKaraf=" + this.rdmsDataSourceRegisteredWithKaraf +
                    '}';
        }
    }

    /**
     * When enabled is false, toXContent writes only the enabled flag, so parsing that output back
     * loses the other five values. equals still compares all six fields.
     */
    public static class ShadowCopy implements OpenSearchPluginDTO {
        private final boolean enabled;
        private final boolean running;
        /**
         * Kept as an unparsed string. Nothing here checks its syntax.
         */
        private final String cronPattern;
        /**
         * Read with default 0 and sent as a VInt.
         */
        private final int keepCopiesCount;
        private final String lastRunStart;
        private final String lastRunEnd;

        /**
         * Stores the arguments unchecked. Strings may be null.
         */
        public ShadowCopy(
                final boolean enabled,
                final boolean running,
                final String cronPattern,
                final int keepCopiesCount,
                final String lastRunStart,
                final String lastRunEnd) {
            this.enabled = enabled;
            this.running = running;
            this.cronPattern = cronPattern;
            this.keepCopiesCount = keepCopiesCount;
            this.lastRunStart = lastRunStart;
            this.lastRunEnd = lastRunEnd;
        }

        /**
         * A missing key defaults to false, 0 or null. The running flag comes from "isRunning".
         */
        public ShadowCopy(final Map<String, Object> dataMap) {
            this(
                    MapUtil.getValueAsBoolean(dataMap, "enabled", false),
                    MapUtil.getValueAsBoolean(dataMap, "isRunning", false),
                    MapUtil.getValueAsString(dataMap, "cronPattern", null),
                    MapUtil.getValueAsInt(dataMap, "keepCopiesCount", 0),
                    MapUtil.getValueAsString(dataMap, "lastRunStart", null),
                    MapUtil.getValueAsString(dataMap, "lastRunEnd", null)
            );
        }

        /**
         * Mirrors writeTo: two booleans, optional cronPattern, VInt count, then two optional
         * strings.
         */
        public ShadowCopy(final StreamInput in) throws IOException {
            this.enabled = in.readBoolean();
            this.running = in.readBoolean();
            this.cronPattern = in.readOptionalString();
            this.keepCopiesCount = in.readVInt();
            this.lastRunStart = in.readOptionalString();
            this.lastRunEnd = in.readOptionalString();
        }

        @Override
        public void writeTo(final StreamOutput out) throws IOException {
            out.writeBoolean(this.enabled);
            out.writeBoolean(this.running);
            out.writeOptionalString(this.cronPattern);
            out.writeVInt(this.keepCopiesCount);
            out.writeOptionalString(this.lastRunStart);
            out.writeOptionalString(this.lastRunEnd);
        }

        /**
         * Example: enabled false, running true, keepCopiesCount 3 produces {"enabled":false}. The
         * map constructor turns that into running false, keepCopiesCount 0 and null strings, which
         * is not equal to the original.
         */
        @Override
        public XContentBuilder toXContent(final XContentBuilder builder, final ToXContent.Params params) throws IOException {
            builder.startObject();
            builder.field("enabled", this.enabled);
            // Only an enabled section exposes its details. A disabled one is reduced to the flag.
            if (this.enabled) {
                builder.field("isRunning", this.running);
                builder.field("cronPattern", this.cronPattern);
                builder.field("keepCopiesCount", this.keepCopiesCount);
                builder.field("lastRunStart", this.lastRunStart);
                builder.field("lastRunEnd", this.lastRunEnd);
            }
            builder.endObject();
            return builder;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public boolean isRunning() {
            return this.running;
        }

        public String getCronPattern() {
            return this.cronPattern;
        }

        public int getKeepCopiesCount() {
            return this.keepCopiesCount;
        }

        public String getLastRunStart() {
            return this.lastRunStart;
        }

        public String getLastRunEnd() {
            return this.lastRunEnd;
        }

        /**
         * All fields take part, so two disabled instances with different hidden values differ even
         * though their XContent output is identical.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final ShadowCopy that = (ShadowCopy) o;
            return this.enabled == that.enabled
                    && this.running == that.running
                    && this.keepCopiesCount == that.keepCopiesCount
                    && Objects.equals(this.cronPattern, that.cronPattern)
                    && Objects.equals(this.lastRunStart, that.lastRunStart)
                    && Objects.equals(this.lastRunEnd, that.lastRunEnd);
        }

        /**
         * Uses the same six fields as equals.
         */
        @Override
        public int hashCode() {
            return Objects.hash(this.enabled, this.running, this.cronPattern, this.keepCopiesCount, this.lastRunStart, this.lastRunEnd);
        }

        @Override
        public String toString() {
            return "ShadowCopy{" +
                    "enabled=" + this.enabled +
                    ", running=" + this.running +
                    ", cronPattern='" + this.cronPattern + '\'' +
                    ", keepCopiesCount=" + this.keepCopiesCount +
                    ", lastRunStart='" + this.lastRunStart + '\'' +
                    ", lastRunEnd='" + this.lastRunEnd + '\'' +
                    '}';
        }
    }

    /**
     * Counts are long and travel as VLong. As with ShadowCopy, a disabled section's XContent
     * output holds only the enabled flag.
     */
    public static class TailSync implements OpenSearchPluginDTO {
        private final boolean enabled;
        private final boolean running;
        /**
         * A long here, while Replication's runCount is an int. The map constructor uses
         * getValueAsLong accordingly.
         */
        private final long runCount;
        private final long errorCount;
        private final String cronPattern;
        /**
         * The three relative dates are kept as unparsed strings.
         */
        private final String relativeStartDate;
        private final String relativeEndDate;
        private final String relativeDeleteOlderThanDate;
        private final String lastRunStart;
        private final String lastRunEnd;
        private final long newRecords;
        private final long updatedRecords;
        private final long deletedRecords;

        /**
         * Stores all thirteen arguments unchecked.
         */
        public TailSync(
                final boolean enabled,
                final boolean running,
                final long runCount,
                final long errorCount,
                final String cronPattern,
                final String relativeStartDate,
                final String relativeEndDate,
                final String relativeDeleteOlderThanDate,
                final String lastRunStart,
                final String lastRunEnd,
                final long newRecords,
                final long updatedRecords,
                final long deletedRecords) {
            this.enabled = enabled;
            this.running = running;
            this.runCount = runCount;
            this.errorCount = errorCount;
            this.cronPattern = cronPattern;
            this.relativeStartDate = relativeStartDate;
            this.relativeEndDate = relativeEndDate;
            this.relativeDeleteOlderThanDate = relativeDeleteOlderThanDate;
            this.lastRunStart = lastRunStart;
            this.lastRunEnd = lastRunEnd;
            this.newRecords = newRecords;
            this.updatedRecords = updatedRecords;
            this.deletedRecords = deletedRecords;
        }

        /**
         * A missing key defaults to false, 0 or null. Counts are read as long, and the running
         * flag comes from "isRunning".
         */
        public TailSync(final Map<String, Object> dataMap) {
            this(
                    MapUtil.getValueAsBoolean(dataMap, "enabled", false),
                    MapUtil.getValueAsBoolean(dataMap, "isRunning", false),
                    MapUtil.getValueAsLong(dataMap, "runCount", 0),
                    MapUtil.getValueAsLong(dataMap, "errorCount", 0),
                    MapUtil.getValueAsString(dataMap, "cronPattern", null),
                    MapUtil.getValueAsString(dataMap, "relativeStartDate", null),
                    MapUtil.getValueAsString(dataMap, "relativeEndDate", null),
                    MapUtil.getValueAsString(dataMap, "relativeDeleteOlderThanDate", null),
                    MapUtil.getValueAsString(dataMap, "lastRunStart", null),
                    MapUtil.getValueAsString(dataMap, "lastRunEnd", null),
                    MapUtil.getValueAsLong(dataMap, "newRecords", 0),
                    MapUtil.getValueAsLong(dataMap, "updatedRecords", 0),
                    MapUtil.getValueAsLong(dataMap, "deletedRecords", 0)
            );
        }

        /**
         * Mirrors writeTo: two booleans, two VLongs, six optional strings, three VLongs.
         */
        public TailSync(final StreamInput in) throws IOException {
            this.enabled = in.readBoolean();
            this.running = in.readBoolean();
            this.runCount = in.readVLong();
            this.errorCount = in.readVLong();
            this.cronPattern = in.readOptionalString();
            this.relativeStartDate = in.readOptionalString();
            this.relativeEndDate = in.readOptionalString();
            this.relativeDeleteOlderThanDate = in.readOptionalString();
            this.lastRunStart = in.readOptionalString();
            this.lastRunEnd = in.readOptionalString();
            this.newRecords = in.readVLong();
            this.updatedRecords = in.readVLong();
            this.deletedRecords = in.readVLong();
        }

        /**
         * OpenSearch's writeVLong rejects negative values, so every count must be zero or more
         * before this section can be sent over the stream.
         */
        @Override
        public void writeTo(final StreamOutput out) throws IOException {
            out.writeBoolean(this.enabled);
            out.writeBoolean(this.running);
            out.writeVLong(this.runCount);
            out.writeVLong(this.errorCount);
            out.writeOptionalString(this.cronPattern);
            out.writeOptionalString(this.relativeStartDate);
            out.writeOptionalString(this.relativeEndDate);
            out.writeOptionalString(this.relativeDeleteOlderThanDate);
            out.writeOptionalString(this.lastRunStart);
            out.writeOptionalString(this.lastRunEnd);
            out.writeVLong(this.newRecords);
            out.writeVLong(this.updatedRecords);
            out.writeVLong(this.deletedRecords);
        }

        /**
         * When disabled, only "enabled" is written and the other twelve fields are dropped.
         * Parsing the output back then yields zeros and nulls for them.
         */
        @Override
        public XContentBuilder toXContent(final XContentBuilder builder, final ToXContent.Params params) throws IOException {
            builder.startObject();
            builder.field("enabled", this.enabled);
            // Every field inside this block is written unconditionally, so null strings appear as
            // JSON null.
            if (this.enabled) {
                builder.field("isRunning", this.running);
                builder.field("runCount", this.runCount);
                builder.field("errorCount", this.errorCount);
                builder.field("cronPattern", this.cronPattern);
                builder.field("relativeStartDate", this.relativeStartDate);
                builder.field("relativeEndDate", this.relativeEndDate);
                builder.field("relativeDeleteOlderThanDate", this.relativeDeleteOlderThanDate);
                builder.field("lastRunStart", this.lastRunStart);
                builder.field("lastRunEnd", this.lastRunEnd);
                builder.field("newRecords", this.newRecords);
                builder.field("updatedRecords", this.updatedRecords);
                builder.field("deletedRecords", this.deletedRecords);
            }
            builder.endObject();
            return builder;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public boolean isRunning() {
            return this.running;
        }

        public long getRunCount() {
            return this.runCount;
        }

        public long getErrorCount() {
            return this.errorCount;
        }

        public String getCronPattern() {
            return this.cronPattern;
        }

        public String getRelativeStartDate() {
            return this.relativeStartDate;
        }

        public String getRelativeEndDate() {
            return this.relativeEndDate;
        }

        public String getRelativeDeleteOlderThanDate() {
            return this.relativeDeleteOlderThanDate;
        }

        public String getLastRunStart() {
            return this.lastRunStart;
        }

        public String getLastRunEnd() {
            return this.lastRunEnd;
        }

        public long getNewRecords() {
            return this.newRecords;
        }

        public long getUpdatedRecords() {
            return this.updatedRecords;
        }

        public long getDeletedRecords() {
            return this.deletedRecords;
        }

        /**
         * Compares the seven primitive fields first, then the six strings null-safely.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final TailSync tailSync = (TailSync) o;
            return this.enabled == tailSync.enabled
                    && this.running == tailSync.running
                    && this.runCount == tailSync.runCount
                    && this.errorCount == tailSync.errorCount
                    && this.newRecords == tailSync.newRecords
                    && this.updatedRecords == tailSync.updatedRecords
                    && this.deletedRecords == tailSync.deletedRecords
                    && Objects.equals(this.cronPattern, tailSync.cronPattern)
                    && Objects.equals(this.relativeStartDate, tailSync.relativeStartDate)
                    && Objects.equals(this.relativeEndDate, tailSync.relativeEndDate)
                    && Objects.equals(this.relativeDeleteOlderThanDate, tailSync.relativeDeleteOlderThanDate)
                    && Objects.equals(this.lastRunStart, tailSync.lastRunStart)
                    && Objects.equals(this.lastRunEnd, tailSync.lastRunEnd);
        }

        /**
         * Uses the same thirteen fields as equals.
         */
        @Override
        public int hashCode() {
            return Objects.hash(
                    this.enabled,
                    this.running,
                    this.runCount,
                    this.errorCount,
                    this.cronPattern,
                    this.relativeStartDate,
                    this.relativeEndDate,
                    this.relativeDeleteOlderThanDate,
                    this.lastRunStart,
                    this.lastRunEnd,
                    this.newRecords,
                    this.updatedRecords,
                    this.deletedRecords
            );
        }

        @Override
        public String toString() {
            return "TailSync{" +
                    "enabled=" + this.enabled +
                    ", running=" + this.running +
                    ", runCount=" + this.runCount +
                    ", errorCount=" + this.errorCount +
                    ", cronPattern='" + this.cronPattern + '\'' +
                    ", relativeStartDate='" + this.relativeStartDate + '\'' +
                    ", relativeEndDate='" + this.relativeEndDate + '\'' +
                    ", relativeDeleteOlderThanDate='" + this.relativeDeleteOlderThanDate + '\'' +
                    ", lastRunStart='" + this.lastRunStart + '\'' +
                    ", lastRunEnd='" + this.lastRunEnd + '\'' +
                    ", newRecords=" + this.newRecords +
                    ", updatedRecords=" + this.updatedRecords +
                    ", deletedRecords=" + this.deletedRecords +
                    '}';
        }
    }

    /**
     * Like ShadowCopy and TailSync, toXContent hides everything but the enabled flag when
     * disabled. Unlike them, a missing sourceAndTargetConsistent key defaults to true rather than
     * false.
     */
    public static class ConsistencyCheck implements OpenSearchPluginDTO {
        private final boolean enabled;
        /**
         * Defaults to true when absent from a map. A disabled section read back from its own
         * XContent output therefore reports consistent, whatever the original value was.
         */
        private final boolean sourceAndTargetConsistent;
        /**
         * An int sent as a VInt. It defaults to 0.
         */
        private final int consistencyCheckFrequency;
        private final boolean running;
        private final long runCount;
        private final long errorCount;
        private final String lastRunStart;
        private final String lastRunEnd;
        /**
         * The two document counts are longs sent as VLong, so they must not be negative.
         */
        private final long lastRunSourceDocsCount;
        private final long lastRunTargetDocsCount;

        /**
         * Stores all ten arguments unchecked.
         */
        public ConsistencyCheck(
                final boolean enabled,
                final boolean sourceAndTargetConsistent,
                final int consistencyCheckFrequency,
                final boolean running,
                final long runCount,
                final long errorCount,
                final String lastRunStart,
                final String lastRunEnd,
                final long lastRunSourceDocsCount,
                final long lastRunTargetDocsCount) {
            this.enabled = enabled;
            this.sourceAndTargetConsistent = sourceAndTargetConsistent;
            this.consistencyCheckFrequency = consistencyCheckFrequency;
            this.running = running;
            this.runCount = runCount;
            this.errorCount = errorCount;
            this.lastRunStart = lastRunStart;
            this.lastRunEnd = lastRunEnd;
            this.lastRunSourceDocsCount = lastRunSourceDocsCount;
            this.lastRunTargetDocsCount = lastRunTargetDocsCount;
        }

        /**
         * Example: {"enabled":false} gives enabled false, sourceAndTargetConsistent true,
         * frequency 0, running false, counts 0 and null timestamps.
         */
        public ConsistencyCheck(final Map<String, Object> dataMap) {
            this(
                    MapUtil.getValueAsBoolean(dataMap, "enabled", false),
                    MapUtil.getValueAsBoolean(dataMap, "sourceAndTargetConsistent", true),
                    MapUtil.getValueAsInt(dataMap, "consistencyCheckFrequency", 0),
                    MapUtil.getValueAsBoolean(dataMap, "isRunning", false),
                    MapUtil.getValueAsLong(dataMap, "runCount", 0),
                    MapUtil.getValueAsLong(dataMap, "errorCount", 0),
                    MapUtil.getValueAsString(dataMap, "lastRunStart", null),
                    MapUtil.getValueAsString(dataMap, "lastRunEnd", null),
                    MapUtil.getValueAsLong(dataMap, "lastRunSourceDocsCount", 0),
                    MapUtil.getValueAsLong(dataMap, "lastRunTargetDocsCount", 0)
            );
        }

        /**
         * Order is enabled, consistent flag, frequency, running, then the counts and timestamps,
         * matching writeTo exactly.
         */
        public ConsistencyCheck(final StreamInput in) throws IOException {
            this.enabled = in.readBoolean();
            this.sourceAndTargetConsistent = in.readBoolean();
            this.consistencyCheckFrequency = in.readVInt();
            this.running = in.readBoolean();
            this.runCount = in.readVLong();
            this.errorCount = in.readVLong();
            this.lastRunStart = in.readOptionalString();
            this.lastRunEnd = in.readOptionalString();
            this.lastRunSourceDocsCount = in.readVLong();
            this.lastRunTargetDocsCount = in.readVLong();
        }

        /**
         * The same rule holds as in TailSync: writeVLong needs the four long counts to be
         * non-negative.
         */
        @Override
        public void writeTo(final StreamOutput out) throws IOException {
            out.writeBoolean(this.enabled);
            out.writeBoolean(this.sourceAndTargetConsistent);
            out.writeVInt(this.consistencyCheckFrequency);
            out.writeBoolean(this.running);
            out.writeVLong(this.runCount);
            out.writeVLong(this.errorCount);
            out.writeOptionalString(this.lastRunStart);
            out.writeOptionalString(this.lastRunEnd);
            out.writeVLong(this.lastRunSourceDocsCount);
            out.writeVLong(this.lastRunTargetDocsCount);
        }

        /**
         * When disabled, only "enabled" appears. Example: enabled false with
         * sourceAndTargetConsistent false writes {"enabled":false}, which parses back as
         * consistent true.
         */
        @Override
        public XContentBuilder toXContent(final XContentBuilder builder, final ToXContent.Params params) throws IOException {
            builder.startObject();
            builder.field("enabled", this.enabled);
            if (this.enabled) {
                builder.field("sourceAndTargetConsistent", this.sourceAndTargetConsistent);
                builder.field("consistencyCheckFrequency", this.consistencyCheckFrequency);
                builder.field("isRunning", this.running);
                builder.field("runCount", this.runCount);
                builder.field("errorCount", this.errorCount);
                builder.field("lastRunStart", this.lastRunStart);
                builder.field("lastRunEnd", this.lastRunEnd);
                builder.field("lastRunSourceDocsCount", this.lastRunSourceDocsCount);
                builder.field("lastRunTargetDocsCount", this.lastRunTargetDocsCount);
            }
            builder.endObject();
            return builder;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public boolean isSourceAndTargetConsistent() {
            return this.sourceAndTargetConsistent;
        }

        public int getConsistencyCheckFrequency() {
            return this.consistencyCheckFrequency;
        }

        public boolean isRunning() {
            return this.running;
        }

        public long getRunCount() {
            return this.runCount;
        }

        public long getErrorCount() {
            return this.errorCount;
        }

        public String getLastRunStart() {
            return this.lastRunStart;
        }

        public String getLastRunEnd() {
            return this.lastRunEnd;
        }

        public long getLastRunSourceDocsCount() {
            return this.lastRunSourceDocsCount;
        }

        public long getLastRunTargetDocsCount() {
            return this.lastRunTargetDocsCount;
        }

        /**
         * Compares every field, including those hidden from XContent when disabled.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final ConsistencyCheck that = (ConsistencyCheck) o;
            return this.enabled == that.enabled
                    && this.sourceAndTargetConsistent == that.sourceAndTargetConsistent
                    && this.consistencyCheckFrequency == that.consistencyCheckFrequency
                    && this.running == that.running
                    && this.runCount == that.runCount
                    && this.errorCount == that.errorCount
                    && this.lastRunSourceDocsCount == that.lastRunSourceDocsCount
                    && this.lastRunTargetDocsCount == that.lastRunTargetDocsCount
                    && Objects.equals(this.lastRunStart, that.lastRunStart)
                    && Objects.equals(this.lastRunEnd, that.lastRunEnd);
        }

        /**
         * Uses the same ten fields as equals.
         */
        @Override
        public int hashCode() {
            return Objects.hash(
                    this.enabled,
                    this.sourceAndTargetConsistent,
                    this.consistencyCheckFrequency,
                    this.running,
                    this.runCount,
                    this.errorCount,
                    this.lastRunStart,
                    this.lastRunEnd,
                    this.lastRunSourceDocsCount,
                    this.lastRunTargetDocsCount
            );
        }

        @Override
        public String toString() {
            return "ConsistencyCheck{" +
                    "enabled=" + this.enabled +
                    ", sourceAndTargetConsistent=" + this.sourceAndTargetConsistent +
                    ", consistencyCheckFrequency=" + this.consistencyCheckFrequency +
                    ", running=" + this.running +
                    ", runCount=" + this.runCount +
                    ", errorCount=" + this.errorCount +
                    ", lastRunStart='" + this.lastRunStart + '\'' +
                    ", lastRunEnd='" + this.lastRunEnd + '\'' +
                    ", lastRunSourceDocsCount=" + this.lastRunSourceDocsCount +
                    ", lastRunTargetDocsCount=" + this.lastRunTargetDocsCount +
                    '}';
        }
    }

    /**
     * Wraps an ordered list of LookupJoin. Its XContent form is a bare array, so it can only be
     * written as the value of a field such as "joins". Unlike the other sections it is mutable
     * through add.
     */
    public static class LookupJoins implements OpenSearchPluginDTO {
        /**
         * Initialized here, so every constructor starts from an empty list and the list is never
         * null. Insertion order is kept on the stream and in XContent.
         */
        private final List<LookupJoin> entries = new ArrayList<>();

        public LookupJoins() {
            super();
        }

        /**
         * A null list yields an empty LookupJoins. Each element goes through LookupJoin's map
         * constructor, so an element missing "key" or "lookup" throws a NullPointerException and
         * stops the whole build.
         */
        public LookupJoins(final List<Map<String, Object>> dataList) {
            this();
            if (dataList != null) {
                for (final Map<String, Object> entryMap : dataList) {
                    this.entries.add(new LookupJoin(entryMap));
                }
            }
        }

        /**
         * readList reads a count, then one LookupJoin per entry through its stream constructor. It
         * pairs with writeList in writeTo.
         */
        public LookupJoins(final StreamInput in) throws IOException {
            this();
            this.entries.addAll(in.readList(LookupJoin::new));
        }

        @Override
        public void writeTo(final StreamOutput out) throws IOException {
            // writeList writes the size, then each entry's writeTo in list order.
            out.writeList(this.entries);
        }

        @Override
        public XContentBuilder toXContent(final XContentBuilder builder, final ToXContent.Params params) throws IOException {
            // Each entry opens its own object inside the array. An empty list gives [].
            builder.startArray();
            for (final LookupJoin entry : this.entries) {
                entry.toXContent(builder, params);
            }
            builder.endArray();
            return builder;
        }

        /**
         * Appends to the internal list. This changes what equals and hashCode return, so an
         * instance must not be modified while it is a key in a hash-based collection.
         */
        public void add(final LookupJoin lookupJoin) {
            this.entries.add(lookupJoin);
        }

        public boolean isEmpty() {
            return this.entries.isEmpty();
        }

        public int size() {
            return this.entries.size();
        }

        /**
         * Reads the internal list directly and throws IndexOutOfBoundsException for an index
         * outside 0 to size()-1.
         */
        public LookupJoin get(final int index) {
            return this.entries.get(index);
        }

        /**
         * Returns a new list each time, so changes to the returned list never reach this object.
         * The LookupJoin elements themselves are the same instances.
         */
        public List<LookupJoin> getEntries() {
            return new ArrayList<>(this.entries);
        }

        /**
         * List equality is order-sensitive, so the same joins in a different order are not equal.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final LookupJoins that = (LookupJoins) o;
            return Objects.equals(this.entries, that.entries);
        }

        /**
         * Hashes the list contents, which keeps it consistent with the list-based equals.
         */
        @Override
        public int hashCode() {
            return Objects.hash(this.entries);
        }

        @Override
        public String toString() {
            return "LookupJoins{" +
                    "entries=" + this.entries +
                    '}';
        }
    }

    /**
     * One join entry. key and lookup are required and keyValuesSeparator is optional, both in the
     * constructors and on the stream.
     */
    public static class LookupJoin implements OpenSearchPluginDTO {
        private final String key;
        /**
         * The only nullable field. It travels as an optional string.
         */
        private final String keyValuesSeparator;
        private final String lookup;

        public LookupJoin(@NotNull final String key, final String keyValuesSeparator, @NotNull final String lookup) {
            this.key = Objects.requireNonNull(key, "key must not be null");
            this.keyValuesSeparator = keyValuesSeparator;
            this.lookup = Objects.requireNonNull(lookup, "lookup must not be null");
        }

        /**
         * A map without "key" or "lookup" gets null from the defaults and fails in the primary
         * constructor. A missing separator stays null.
         */
        public LookupJoin(final Map<String, Object> dataMap) {
            this(
                    MapUtil.getValueAsString(dataMap, "key", null),
                    MapUtil.getValueAsString(dataMap, "keyValuesSeparator", null),
                    MapUtil.getValueAsString(dataMap, "lookup", null)
            );
        }

        /**
         * readString cannot yield null, so key and lookup stay non-null on this path too. The
         * order matches writeTo.
         */
        public LookupJoin(final StreamInput in) throws IOException {
            this.key = in.readString();
            this.keyValuesSeparator = in.readOptionalString();
            this.lookup = in.readString();
        }

        @Override
        public void writeTo(final StreamOutput out) throws IOException {
            // Plain writeString for key and lookup relies on the constructor checks. The separator
            // between them uses the optional form.
            out.writeString(this.key);
            out.writeOptionalString(this.keyValuesSeparator);
            out.writeString(this.lookup);
        }

        @Override
        public XContentBuilder toXContent(final XContentBuilder builder, final ToXContent.Params params) throws IOException {
            // All three keys are always written, and a null separator appears as JSON null.
            builder.startObject();
            builder.field("key", this.key);
            builder.field("keyValuesSeparator", this.keyValuesSeparator);
            builder.field("lookup", this.lookup);
            builder.endObject();
            return builder;
        }

        public String getKey() {
            return this.key;
        }

        public String getKeyValuesSeparator() {
            return this.keyValuesSeparator;
        }

        public String getLookup() {
            return this.lookup;
        }

        /**
         * Compares all three fields null-safely.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final LookupJoin that = (LookupJoin) o;
            return Objects.equals(this.key, that.key)
                    && Objects.equals(this.keyValuesSeparator, that.keyValuesSeparator)
                    && Objects.equals(this.lookup, that.lookup);
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.key, this.keyValuesSeparator, this.lookup);
        }

        @Override
        public String toString() {
            return "LookupJoin{" +
                    "key='" + this.key + '\'' +
                    ", keyValuesSeparator='" + this.keyValuesSeparator + '\'' +
                    ", lookup='" + this.lookup + '\'' +
                    '}';
        }
    }
}
