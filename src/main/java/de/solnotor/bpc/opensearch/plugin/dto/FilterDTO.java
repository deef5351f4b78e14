/*
 * Immutable value that pairs an index name with a flag for sending index events only when sources
 * were modified. It can be built from direct arguments, from a key/value map that is key-checked
 * before values are read, or from a transport stream. It is written back to a stream or to an
 * XContent object, and fromXContent reaches the map constructor through parser.map().
 */
package de.solnotor.bpc.opensearch.plugin.dto;

import de.solnotor.bpc.opensearch.plugin.utils.MapUtil;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.opensearch.core.common.io.stream.StreamInput;
import org.opensearch.core.common.io.stream.StreamOutput;
import org.opensearch.core.xcontent.ToXContent;
import org.opensearch.core.xcontent.XContentBuilder;
import org.opensearch.core.xcontent.XContentParser;

public class FilterDTO implements OpenSearchPluginDTO
{
    private final String index;

    private final boolean sendIndexEventsOnlyForModifiedSources;

    public FilterDTO(String index, boolean sendIndexEventsOnlyForModifiedSources) {
        Objects.requireNonNull(index, "'index' must not be null");

        this.index = index;
        this.sendIndexEventsOnlyForModifiedSources = sendIndexEventsOnlyForModifiedSources;
    }

    /**
     * The key check runs before any value is read. A missing index yields null and fails with
     * NullPointerException, while a missing flag defaults to false.
     */
    public FilterDTO(Map<String, Object> filterMap) {
        checkForWellKnownKeys(filterMap);
        this.index = Objects.requireNonNull(MapUtil.getValueAsString(filterMap, "index", null), "'index' must not be null");
        this.sendIndexEventsOnlyForModifiedSources = MapUtil.getValueAsBoolean(filterMap, "sendIndexEventsOnlyForModifiedSources", false);
    }

    private void checkForWellKnownKeys(Map<String, Object> filterMap) {
        MapUtil.checkForWellKnownKeys(filterMap, Set.of("index", "sendIndexEventsOnlyForModifiedSources"));
    }

    /**
     * Fields are read in the same order writeTo writes them (string, then boolean), so changing
     * either method requires the same change in the other.
     */
    public FilterDTO(StreamInput in) throws IOException {
        this.index = in.readString();
        this.sendIndexEventsOnlyForModifiedSources = in.readBoolean();
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
        out.writeString(this.index);
        out.writeBoolean(this.sendIndexEventsOnlyForModifiedSources);
    }

    @Override
    public XContentBuilder toXContent(XContentBuilder builder, ToXContent.Params params) throws IOException {
        // The emitted keys match the ones the map constructor reads, so fromXContent applied to
        // this output yields an equal FilterDTO.
        builder.startObject();
        builder.field("index", getIndex());
        builder.field("sendIndexEventsOnlyForModifiedSources", isSendIndexEventsOnlyForModifiedSources());
        builder.endObject();
        return builder;
    }

    public static FilterDTO fromXContent(XContentParser parser) throws IOException {
        return new FilterDTO(parser.map());
    }

    public String getIndex() {
        return index;
    }

    public boolean isSendIndexEventsOnlyForModifiedSources() {
        return sendIndexEventsOnlyForModifiedSources;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FilterDTO filterDTO = (FilterDTO) o;
        // Both fields take part, matching the fields hashed in hashCode, so equal instances hash
        // alike.
        return sendIndexEventsOnlyForModifiedSources == filterDTO.sendIndexEventsOnlyForModifiedSources && Objects.equals(index, filterDTO.index);
    }

    @Override
    public int hashCode() {
        return Objects.hash(index, sendIndexEventsOnlyForModifiedSources);
    }

    @Override
    public String toString() {
        return "FilterDTO{" +
                "index='" + index + '\'' +
                ", sendIndexEventsOnlyForModifiedSources=" + sendIndexEventsOnlyForModifiedSources +
                '}';
    }
}
