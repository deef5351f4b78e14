/*
 * Carries one document-level write or delete (target index and its aliases, document id,
 * operation, version, timestamp and document source) between nodes and to and from XContent. It
 * can be built from explicit values, from a parsed map or from a transport stream, and writeTo
 * emits fields in exactly the order the StreamInput constructor reads them. All fields are final,
 * so an instance is fixed once built, but the alias set and source map are stored as given rather
 * than copied.
 */
package de.solnotor.bpc.opensearch.plugin.dto;

import de.solnotor.bpc.opensearch.plugin.utils.MapUtil;
import de.solnotor.bpc.opensearch.plugin.utils.TimestampUtil;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.opensearch.core.common.io.stream.StreamInput;
import org.opensearch.core.common.io.stream.StreamOutput;
import org.opensearch.core.xcontent.XContentBuilder;
import org.opensearch.core.xcontent.XContentParser;

public class IndexOperationDTO implements OpenSearchPluginDTO {

    private final String index;
    private final Set<String> aliasesOfIndex;
    private final String id;
    private final Operation operation;
    private final long version;
    private final Instant timestampInUtc;
    private final Map<String, Object> source;

    /**
     * Stamps the operation with the current UTC time, so two otherwise identical operations built
     * at different moments are not equal.
     */
    public IndexOperationDTO(String index, Set<String> aliasesOfIndex, String id, Operation operation, long version, Map<String, Object> source) {
        this.index = index;
        this.aliasesOfIndex = aliasesOfIndex;
        this.id = id;
        this.operation = operation;
        this.version = version;
        this.timestampInUtc = TimestampUtil.nowInUtc();
        this.source = source;
    }

    /**
     * Takes the timestamp as given; nothing here rejects null, and a null timestamp still streams
     * through writeOptionalInstant.
     */
    public IndexOperationDTO(String index, Set<String> aliasesOfIndex, String id, Operation operation, long version, Map<String, Object> source, Instant timestampInUtc) {
        this.index = index;
        this.aliasesOfIndex = aliasesOfIndex;
        this.id = id;
        this.operation = operation;
        this.version = version;
        this.timestampInUtc = timestampInUtc;
        this.source = source;
    }

    /**
     * Builds the DTO from a parsed map such as the one fromXContent produces; the key check runs
     * before any field is read.
     */
    public IndexOperationDTO(Map<String, Object> indexOperationMap) {
        checkForWellKnownKeys(indexOperationMap);
        this.index = MapUtil.getValueAsString(indexOperationMap, "index", null);
        this.aliasesOfIndex = MapUtil.getValueAsSet(indexOperationMap, "aliasesOfIndex", null);
        this.id = MapUtil.getValueAsString(indexOperationMap, "id", null);
        // A missing operation falls back to INDEX through the default passed in, while a name that
        // is not an Operation constant makes Enum.valueOf throw IllegalArgumentException.
        this.operation = Operation.valueOf(MapUtil.getValueAsString(indexOperationMap, "operation", Operation.INDEX.name()));
        // A version of -1 stands for a version that the map did not supply.
        this.version = MapUtil.getValueAsLong(indexOperationMap, "version", -1L);
        // The fallback time is computed on every call, even when the map does carry a timestamp.
        this.timestampInUtc = MapUtil.getValueAsInstant(indexOperationMap, "timestamp", TimestampUtil.nowInUtc());
        this.source = MapUtil.getValueAsMap(indexOperationMap, "source", null);
    }

    private void checkForWellKnownKeys(Map<String, Object> indexOperationMap) {
        MapUtil.checkForWellKnownKeys(indexOperationMap, Set.of("index", "aliasesOfIndex", "id", "operation", "version", "timestamp", "source"));
    }

    public IndexOperationDTO(StreamInput in) throws IOException {
        this.index = in.readOptionalString();
        // The boolean flag tells whether a list follows. Because writeTo sends an empty alias set
        // as absent, an empty set read back from the stream becomes null.
        if (in.readBoolean()) this.aliasesOfIndex = new HashSet<>(in.readStringList());
        else this.aliasesOfIndex = null;
        this.id = in.readOptionalString();
        this.operation = in.readEnum(Operation.class);
        this.version = in.readOptionalLong();
        this.timestampInUtc = in.readOptionalInstant();
        if (in.readBoolean()) this.source = in.readMap();
        else this.source = null;
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
        out.writeOptionalString(index);
        // Null and empty alias sets are both written as false, which is the only place the two
        // cases merge.
        var hasAliasesOfIndex = aliasesOfIndex != null && !aliasesOfIndex.isEmpty();
        out.writeBoolean(hasAliasesOfIndex);
        if (hasAliasesOfIndex) out.writeStringCollection(aliasesOfIndex);
        out.writeOptionalString(id);
        out.writeEnum(operation);
        out.writeOptionalLong(version);
        out.writeOptionalInstant(timestampInUtc);

        // Unlike the aliases, an empty source map is still written and read back as an empty map.
        var hasSource = source != null;
        out.writeBoolean(hasSource);
        if (hasSource) out.writeMap(source);
    }

    @Override
    public XContentBuilder toXContent(XContentBuilder builder, Params params) throws IOException {
        builder.startObject();
        builder.field("index", index);
        builder.field("aliasesOfIndex", aliasesOfIndex);
        builder.field("id", id);
        builder.field("operation", operation.name());
        builder.field("version", version);
        builder.field("timestamp", TimestampUtil.formatAsIsoInstantString(timestampInUtc));
        builder.field("source", source);
        builder.endObject();
        return builder;
    }

    public static IndexOperationDTO fromXContent(XContentParser parser) throws IOException {
        return new IndexOperationDTO(parser.map());
    }

    public String getIndex() {
        return index;
    }

    public Set<String> getAliasesOfIndex() {
        return aliasesOfIndex;
    }

    /**
     * Returns a new set holding the union of the aliases and the index name, skipping nulls; for
     * index "logs-1" with aliases {"logs"} the result is {"logs", "logs-1"}, and with both null it
     * is an empty set.
     */
    public Set<String> getIndexAndAliasNames() {
        var result = new HashSet<String>();
        if (aliasesOfIndex != null) result.addAll(aliasesOfIndex);
        if (index != null) result.add(index);
        return result;
    }

    public String getDocumentId() {
        return id;
    }

    public Operation getOperation() {
        return operation;
    }

    public Instant getTimestampInUtc() {
        return timestampInUtc;
    }

    public LocalDateTime getTimestampInLocalDateTime() {
        return TimestampUtil.asLocalDateTime(timestampInUtc);
    }

    public long getVersion() {
        return version;
    }

    public Map<String, Object> getSource() {
        return source;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check keeps equality symmetric if subclasses ever exist.
        if (o == null || getClass() != o.getClass()) return false;
        IndexOperationDTO that = (IndexOperationDTO) o;
        return version == that.version
                && Objects.equals(index, that.index) && Objects.equals(aliasesOfIndex, that.aliasesOfIndex)
                && Objects.equals(id, that.id) && operation == that.operation
                && Objects.equals(timestampInUtc, that.timestampInUtc) && Objects.equals(source, that.source);
    }

    @Override
    public int hashCode() {
        return Objects.hash(index, aliasesOfIndex, id, operation, version, timestampInUtc, source);
    }

    @Override
    public String toString() {
        // The source map is left out of the text, so log output does not grow with document size.
        return "IndexOperationDTO{" +
                "index='" + index + '\'' +
                ", aliasesOfIndex=" + aliasesOfIndex +
                ", id='" + id + '\'' +
                ", operation=" + operation +
                ", version=" + version +
                ", timestampInUtc=" + timestampInUtc +
                ", source=..." +
                '}';
    }

    /**
     * Stream serialisation uses writeEnum and readEnum, which go by ordinal, so reordering or
     * inserting constants changes the meaning of operations exchanged between nodes.
     */
    public enum Operation {
        INDEX, // index a new or existing document
        CREATE, // create a new document
        DELETE // delete an existing document by document id
    }
}
