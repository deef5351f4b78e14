/*
 * Holds the status of one backup job: its identifier, whether it is enabled, the interval, the
 * index names to back up, the latest and next backup timestamps, queued and scheduled flags, and
 * when the next check starts. Instances come from the constructor, a key/value map or a transport
 * stream, and are written with writeTo or toXContent. The stream constructor and writeTo must read
 * and write the nine fields in the same order, and toXContent emits the keys that the map
 * constructor reads back.
 */
package de.solnotor.bpc.opensearch.plugin.dto;

import de.solnotor.bpc.opensearch.plugin.utils.MapUtil;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.opensearch.common.util.set.Sets;
import org.opensearch.core.common.io.stream.StreamInput;
import org.opensearch.core.common.io.stream.StreamOutput;
import org.opensearch.core.xcontent.ToXContent;
import org.opensearch.core.xcontent.XContentBuilder;
import org.opensearch.core.xcontent.XContentParser;

public class BackupJobInfoDTO implements OpenSearchPluginDTO {

	private final String backupJobIdentifier;
	private final boolean enabled;
	private final long intervalInSeconds;
	/**
	 * Never null after construction, because each constructor either builds a new HashSet or falls
	 * back to an empty one.
	 */
	private final Set<String> indicesToBackup;
	private final long timestampOfLastestBackup;
	private final long timestampOfNextBackup;
	private final boolean queued;
	private final boolean scheduled;
	private final long nextCheckStartsInSeconds;


	public BackupJobInfoDTO(String backupJobIdentifier,
	                        boolean enabled,
	                        long intervalInSeconds,
	                        Set<String> indicesToBackup,
	                        long timestampOfLastestBackup,
	                        long timestampOfNextBackup,
	                        boolean queued,
	                        boolean scheduled,
	                        long nextCheckStartsInSeconds)
	{
		this.backupJobIdentifier = backupJobIdentifier;
		this.enabled = enabled;
		this.intervalInSeconds = intervalInSeconds;
		// A null set becomes an empty set, and a non-null one is copied, so later changes to the
		// caller's set do not reach this object.
		this.indicesToBackup = indicesToBackup != null ? new HashSet<>(indicesToBackup) : new HashSet<>();
		this.timestampOfLastestBackup = timestampOfLastestBackup;
		this.timestampOfNextBackup = timestampOfNextBackup;
		this.queued = queued;
		this.scheduled = scheduled;
		this.nextCheckStartsInSeconds = nextCheckStartsInSeconds;
	}

	public BackupJobInfoDTO(Map<String, Object> backupJobInfoData) {
		// Here the key check runs before any value is read, since no this(...) call has to come
		// first.
		checkForWellKnownKeys(backupJobInfoData);
		// Absent keys get defaults: identifier null, flags false, interval 0, and -1 for both
		// timestamps and nextCheckStartsInSeconds; a map holding only an identifier gives
		// enabled=false, interval 0 and timestamps of -1.
		this.backupJobIdentifier = MapUtil.getValueAsString(backupJobInfoData, "backupJobIdentifier", null);
		this.enabled = MapUtil.getValueAsBoolean(backupJobInfoData, "enabled", false);
		this.intervalInSeconds = MapUtil.getValueAsLong(backupJobInfoData, "intervalInSeconds", 0L);
		// The given empty HashSet is the fallback when the key is absent.
		this.indicesToBackup = MapUtil.getValueAsSet(backupJobInfoData, "indicesToBackup", new HashSet<>());
		this.timestampOfLastestBackup = MapUtil.getValueAsLong(backupJobInfoData, "timestampOfLastestBackup", -1L);
		this.timestampOfNextBackup = MapUtil.getValueAsLong(backupJobInfoData, "timestampOfNextBackup", -1L);
		this.queued = MapUtil.getValueAsBoolean(backupJobInfoData, "queued", false);
		this.scheduled = MapUtil.getValueAsBoolean(backupJobInfoData, "scheduled", false);
		this.nextCheckStartsInSeconds = MapUtil.getValueAsLong(backupJobInfoData, "nextCheckStartsInSeconds", -1L);
	}

	private void checkForWellKnownKeys(Map<String, Object> backupJobInfoData) {
		// Lists all nine field keys; these must stay in step with the names written in toXContent.
		MapUtil.checkForWellKnownKeys(backupJobInfoData, Set.of("backupJobIdentifier",
		                                                        "enabled",
		                                                        "intervalInSeconds",
		                                                        "indicesToBackup",
		                                                        "timestampOfLastestBackup",
		                                                        "timestampOfNextBackup",
		                                                        "queued",
		                                                        "scheduled",
		                                                        "nextCheckStartsInSeconds"));
	}

	public BackupJobInfoDTO(StreamInput in) throws IOException {
		// Order matches writeTo field by field; swapping two reads of the same type, such as the
		// two timestamps, would not fail but would silently mix up the values.
		this.backupJobIdentifier = in.readString();
		this.enabled = in.readBoolean();
		this.intervalInSeconds = in.readLong();
		// writeStringCollection writes a length followed by each string, which readStringArray
		// reads back as an array; Sets.newHashSet turns it into a mutable set and drops
		// duplicates.
		this.indicesToBackup = Sets.newHashSet(in.readStringArray());
		this.timestampOfLastestBackup = in.readLong();
		this.timestampOfNextBackup = in.readLong();
		this.queued = in.readBoolean();
		this.scheduled = in.readBoolean();
		this.nextCheckStartsInSeconds = in.readLong();
	}

	@Override
	public void writeTo(StreamOutput out) throws IOException {
		out.writeString(backupJobIdentifier);
		out.writeBoolean(enabled);
		out.writeLong(intervalInSeconds);
		// Set iteration order decides the order on the wire; the reader rebuilds a set, so that
		// order does not matter.
		out.writeStringCollection(indicesToBackup);
		out.writeLong(timestampOfLastestBackup);
		out.writeLong(timestampOfNextBackup);
		out.writeBoolean(queued);
		out.writeBoolean(scheduled);
		out.writeLong(nextCheckStartsInSeconds);
	}

	@Override
	public XContentBuilder toXContent(XContentBuilder builder, ToXContent.Params params) throws IOException {
		builder.startObject();
		builder.field("backupJobIdentifier", backupJobIdentifier);
		builder.field("enabled", enabled);
		builder.field("intervalInSeconds", intervalInSeconds);
		// The set is written as a JSON array of strings.
		builder.field("indicesToBackup", indicesToBackup);
		builder.field("timestampOfLastestBackup", timestampOfLastestBackup);
		builder.field("timestampOfNextBackup", timestampOfNextBackup);
		builder.field("queued", queued);
		builder.field("scheduled", scheduled);
		builder.field("nextCheckStartsInSeconds", nextCheckStartsInSeconds);
		builder.endObject();
		return builder;
	}


	/**
	 * Static factory that turns the parser's current object into a map and reuses the map
	 * constructor, including its key check and defaults.
	 */
	public static BackupJobInfoDTO fromXContent(XContentParser parser) throws IOException {
		return new BackupJobInfoDTO(parser.map());
	}


	public String getBackupJobIdentifier() {
		return backupJobIdentifier;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public long getIntervalInSeconds() {
		return intervalInSeconds;
	}

	/**
	 * Returns the held set itself, not a copy, so changes made through it alter equals, hashCode
	 * and serialized output.
	 */
	public Set<String> getIndicesToBackup() {
		return indicesToBackup;
	}

	public long getTimestampOfLastestBackup() {
		return timestampOfLastestBackup;
	}

	public long getTimestampOfNextBackup() {
		return timestampOfNextBackup;
	}

	public boolean isQueued() {
		return queued;
	}

	public boolean isScheduled() {
		return scheduled;
	}

	public long getNextCheckStartsInSeconds() {
		return nextCheckStartsInSeconds;
	}


	@Override
	public boolean equals(Object o) {
		if (o == null || getClass() != o.getClass()) return false;
		BackupJobInfoDTO that = (BackupJobInfoDTO) o;
		// All nine fields take part here, and hashCode uses the same nine, which keeps the two
		// consistent.
		return enabled == that.enabled &&
		       intervalInSeconds == that.intervalInSeconds &&
		       timestampOfLastestBackup == that.timestampOfLastestBackup &&
		       timestampOfNextBackup == that.timestampOfNextBackup &&
		       queued == that.queued &&
		       scheduled == that.scheduled &&
		       nextCheckStartsInSeconds == that.nextCheckStartsInSeconds &&
		       Objects.equals(backupJobIdentifier, that.backupJobIdentifier) &&
		       Objects.equals(indicesToBackup, that.indicesToBackup);
	}

	@Override
	public int hashCode() {
		return Objects.hash(backupJobIdentifier,
		                    enabled,
		                    intervalInSeconds,
		                    indicesToBackup,
		                    timestampOfLastestBackup,
		                    timestampOfNextBackup,
		                    queued,
		                    scheduled,
		                    nextCheckStartsInSeconds);
	}

	@Override
	public String toString() {
		return "BackupJobInfoDTO{" +
		       "backupJobIdentifier='" + backupJobIdentifier + '\'' +
		       ", enabled=" + enabled +
		       ", intervalInSeconds=" + intervalInSeconds +
		       ", indicesToBackup=" + indicesToBackup +
		       ", timestampOfLastestBackup=" + timestampOfLastestBackup +
		       ", timestampOfNextBackup=" + timestampOfNextBackup +
		       ", queued=" + queued +
		       ", scheduled=" + scheduled +
		       ", nextCheckStartsInSeconds=" + nextCheckStartsInSeconds +
		       '}';
	}
}
