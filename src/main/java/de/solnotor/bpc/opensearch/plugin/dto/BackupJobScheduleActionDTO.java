/*
 * Carries a request to schedule backup jobs: the UUID of the server where it started, an optional
 * user, and a list of per-job entries keyed by backup job identifier. The list is filled from a
 * map's "entries" array, from the stream, or through setEntry, which replaces the first entry with
 * the same identifier instead of adding a second one. writeTo and the stream constructor share one
 * field order, and toXContent writes the keys the map constructor reads.
 */
package de.solnotor.bpc.opensearch.plugin.dto;

import de.solnotor.bpc.opensearch.plugin.utils.MapUtil;
import de.solnotor.bpc.opensearch.plugin.utils.StringUtil;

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

public class BackupJobScheduleActionDTO implements OpenSearchPluginDTO, Iterable<BackupJobScheduleActionEntryDTO> {

	private final String initiatedOnServerUUID;
	private final String initiatedByUser;
	private final List<BackupJobScheduleActionEntryDTO> entries;


	/**
	 * Only the server UUID is mandatory; entries start empty and are added afterwards by the other
	 * constructors or by setEntry.
	 */
	public BackupJobScheduleActionDTO(String initiatedOnServerUUID, String initiatedByUser) {
		this.initiatedOnServerUUID = Objects.requireNonNull(initiatedOnServerUUID, "initiatedOnServerUUID cannot be null");
		this.initiatedByUser = initiatedByUser;
		this.entries = new ArrayList<>();
	}

	public BackupJobScheduleActionDTO(Map<String, Object> actionMap) {
		this(MapUtil.getValueAsString(actionMap, "initiatedOnServerUUID", null),
		     MapUtil.getValueAsString(actionMap, "initiatedByUser", null));
		checkForWellKnownKeys(actionMap);
		// Entries are added after the key check and after this(...) has created the empty list;
		// they do not pass through setEntry, so repeated identifiers in the map are kept as they
		// are.
		entries.addAll(MapUtil.getArrayValueAsListOfObjects(actionMap, "entries", BackupJobScheduleActionEntryDTO.class));
	}

	private void checkForWellKnownKeys(Map<String, Object> actionMap) {
		MapUtil.checkForWellKnownKeys(actionMap, Set.of("initiatedOnServerUUID",
		                                                "initiatedByUser",
		                                                "entries"));
	}

	public BackupJobScheduleActionDTO(StreamInput in) throws IOException {
		// Java evaluates arguments left to right, so the server UUID is read before the optional
		// user, matching writeTo.
		this(in.readString(), in.readOptionalString());
		entries.addAll(in.readList(BackupJobScheduleActionEntryDTO::new));
	}

	@Override
	public void writeTo(StreamOutput out) throws IOException {
		out.writeString(this.initiatedOnServerUUID);
		out.writeOptionalString(initiatedByUser);
		// Each entry writes itself, and the stream constructor reads it back with
		// BackupJobScheduleActionEntryDTO's stream constructor.
		out.writeList(entries);
	}

	@Override
	public XContentBuilder toXContent(XContentBuilder builder, ToXContent.Params params) throws IOException {
		builder.startObject();
		builder.field("initiatedOnServerUUID", initiatedOnServerUUID);
		builder.field("initiatedByUser", initiatedByUser);
		builder.startArray("entries");
		for (BackupJobScheduleActionEntryDTO entry : entries) {
			entry.toXContent(builder, params);
		}
		builder.endArray();
		builder.endObject();
		return builder;
	}

	public BackupJobScheduleActionDTO fromXContent(XContentParser parser) throws IOException {
		return new BackupJobScheduleActionDTO(parser.map());
	}


	public boolean isEmpty() {
		return entries.isEmpty();
	}

	public int size() {
		return entries.size();
	}

	public BackupJobScheduleActionEntryDTO get(int index) {
		return entries.get(index);
	}

	public List<BackupJobScheduleActionEntryDTO> getEntries() {
		return new ArrayList<>(entries);
	}

	/**
	 * Returns the first entry whose identifier equals the given one, or null for a null argument
	 * or no match; entries with a null identifier are never found.
	 */
	public BackupJobScheduleActionEntryDTO getEntryForBackupJobIdentifier(String backupJobIdentifier) {
		if(backupJobIdentifier != null) {
			for (BackupJobScheduleActionEntryDTO entry : entries) {
				if(backupJobIdentifier.equals(entry.getBackupJobIdentifier())) {
					return entry;
				}
			}
		}
		return null;
	}

	/**
	 * Builds an entry from the identifier and settings map and hands it to the overload below.
	 */
	public void setEntry(String backupJobIdentifier, Map<String, Object> backupSetting) {
		setEntry(new BackupJobScheduleActionEntryDTO(backupJobIdentifier, backupSetting));
	}

	public void setEntry(BackupJobScheduleActionEntryDTO entry) {
		if(entry != null) {
			BackupJobScheduleActionEntryDTO existingEntry = getEntryForBackupJobIdentifier(entry.getBackupJobIdentifier());
			// An equal entry already present is left in place, so the list order stays the same.
			if(existingEntry != null && existingEntry.equals(entry)) {
				// already set
			} else {
				// A different entry with the same identifier is removed and the new one appended
				// at the end: with [A1, B1], setting A2 gives [B1, A2], which also affects equals
				// because list order counts.
				if(existingEntry != null) {
					entries.remove(existingEntry);
				}
				entries.add(entry);
			}
		}
	}

	public String getInitiatedOnServerUUID() {
		return initiatedOnServerUUID;
	}

	/**
	 * True only for a non-null, non-empty user; "" gives false.
	 */
	public boolean isInitiatedByUser() {
		return !StringUtil.isNullOrEmpty(this.initiatedByUser);
	}

	public String getInitiatedByUser() {
		return initiatedByUser;
	}


	@Override
	public Iterator<BackupJobScheduleActionEntryDTO> iterator() {
		return entries.iterator();
	}


	@Override
	public boolean equals(Object o) {
		if (o == null || getClass() != o.getClass()) return false;
		BackupJobScheduleActionDTO that = (BackupJobScheduleActionDTO) o;
		return Objects.equals(this.initiatedOnServerUUID, that.initiatedOnServerUUID) &&
		       Objects.equals(this.initiatedByUser, that.initiatedByUser) &&
		       Objects.equals(entries, that.entries);
	}

	@Override
	public int hashCode() {
		return Objects.hash(initiatedOnServerUUID, initiatedByUser, entries);
	}

	@Override
	public String toString() {
		return "BackupJobScheduleActionDTO{" +
		       "initiatedOnServerUUID='" + initiatedOnServerUUID + '\'' +
		       ", initiatedByUser='" + initiatedByUser + '\'' +
		       ", entries=" + entries +
		       '}';
	}
}
