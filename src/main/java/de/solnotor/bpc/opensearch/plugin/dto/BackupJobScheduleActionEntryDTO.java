/*
 * Carries one scheduled backup action: a required job identifier and a free-form settings map. It
 * can be built directly, from a parsed JSON-style map, or from a transport stream. It goes back
 * out through writeTo for the stream and toXContent for JSON, and the stream reader and writer
 * must keep the same field order. Map input is checked against the two accepted key names only
 * after both values have been read and null-checked.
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

public class BackupJobScheduleActionEntryDTO implements OpenSearchPluginDTO {

    private final String backupJobIdentifier;
    /**
     * Holds nested setting values as given; equals and hashCode compare it by map contents.
     */
    private final Map<String, Object> backupSetting;

    /**
     * Both arguments are required, and a null fails here with a NullPointerException naming the
     * parameter.
     */
    public BackupJobScheduleActionEntryDTO(String backupJobIdentifier, Map<String, Object> backupSetting) {
        this.backupJobIdentifier = Objects.requireNonNull(backupJobIdentifier, "backupJobIdentifier cannot be null");
        this.backupSetting = Objects.requireNonNull(backupSetting, "backupSetting cannot be null");
    }

    public BackupJobScheduleActionEntryDTO(Map<String, Object> actionMap) {
        this(
                MapUtil.getValueAsString(actionMap, "backupJobIdentifier", null),
                MapUtil.getValueAsMap(actionMap, "backupSetting", null)
        );
        // Runs only after the delegated constructor has succeeded, so a null identifier or
        // settings map is reported before any unexpected key.
        checkForWellKnownKeys(actionMap);
    }

    private void checkForWellKnownKeys(Map<String, Object> actionMap) {
        MapUtil.checkForWellKnownKeys(actionMap, Set.of("backupJobIdentifier", "backupSetting"));
    }

    /**
     * Reads in the order writeTo writes, identifier string then map; this path applies no null
     * checks.
     */
    public BackupJobScheduleActionEntryDTO(StreamInput in) throws IOException {
        backupJobIdentifier = in.readString();
        backupSetting = in.readMap();
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
        out.writeString(backupJobIdentifier);
        out.writeMap(backupSetting);
    }

    @Override
    public XContentBuilder toXContent(XContentBuilder builder, ToXContent.Params params) throws IOException {
        builder.startObject();
        builder.field("backupJobIdentifier", backupJobIdentifier);
        builder.field("backupSetting", backupSetting);
        builder.endObject();
        return builder;
    }

    /**
     * Builds a fresh instance from the parser's next object map; the receiver's own fields play no
     * part.
     */
    public BackupJobScheduleActionEntryDTO fromXContent(XContentParser parser) throws IOException {
        return new BackupJobScheduleActionEntryDTO(parser.map());
    }

    public String getBackupJobIdentifier() {
        return backupJobIdentifier;
    }

    public Map<String, Object> getBackupSetting() {
        return backupSetting;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BackupJobScheduleActionEntryDTO that = (BackupJobScheduleActionEntryDTO) o;
        return Objects.equals(backupJobIdentifier, that.backupJobIdentifier) && Objects.equals(backupSetting, that.backupSetting);
    }

    @Override
    public int hashCode() {
        return Objects.hash(backupJobIdentifier, backupSetting);
    }

    @Override
    public String toString() {
        return "BackupJobScheduleActionEntryDTO{" +
                "backupJobIdentifier='" + backupJobIdentifier + '\'' +
                ", backupSetting=" + backupSetting +
                '}';
    }
}
