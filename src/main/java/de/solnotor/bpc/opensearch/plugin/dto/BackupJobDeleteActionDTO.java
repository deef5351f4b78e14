/*
 * Carries the request to delete one backup job: the job identifier, the UUID of the server the
 * request started on, and an optional user name. It can be built directly, from a parsed key/value
 * map, or from a transport stream, and it is written out again with writeTo or toXContent. writeTo
 * and the stream constructor must keep the same field order, and toXContent uses the key names
 * that the map constructor reads, so output can be read back by either path.
 */
package de.solnotor.bpc.opensearch.plugin.dto;

import de.solnotor.bpc.opensearch.plugin.utils.MapUtil;
import de.solnotor.bpc.opensearch.plugin.utils.StringUtil;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.opensearch.core.common.io.stream.StreamInput;
import org.opensearch.core.common.io.stream.StreamOutput;
import org.opensearch.core.xcontent.ToXContent;
import org.opensearch.core.xcontent.XContentBuilder;
import org.opensearch.core.xcontent.XContentParser;

public class BackupJobDeleteActionDTO implements OpenSearchPluginDTO {

	private final String backupJobIdentifier;
	private final String initiatedOnServerUUID;
	private final String initiatedByUser;


	/**
	 * The identifier and server UUID are mandatory and fail at once with a NullPointerException
	 * that names the field; initiatedByUser may be null.
	 */
	public BackupJobDeleteActionDTO(String backupJobIdentifier, String initiatedOnServerUUID, String initiatedByUser) {
		this.backupJobIdentifier = Objects.requireNonNull(backupJobIdentifier, "backupJobIdentifier cannot be null");
		this.initiatedOnServerUUID = Objects.requireNonNull(initiatedOnServerUUID, "initiatedOnServerUUID cannot be null");
		this.initiatedByUser = initiatedByUser;
	}


	public BackupJobDeleteActionDTO(Map<String, Object> actionMap) {
		// Values are read before the key check because the delegating this(...) call must come
		// first, so a missing identifier or UUID fails in the null checks before any key check
		// runs.
		this(MapUtil.getValueAsString(actionMap, "backupJobIdentifier", null),
		     MapUtil.getValueAsString(actionMap, "initiatedOnServerUUID", null),
		     MapUtil.getValueAsString(actionMap, "initiatedByUser", null));
		checkForWellKnownKeys(actionMap);
	}

	private void checkForWellKnownKeys(Map<String, Object> actionMap) {
		// Hands MapUtil the three key names this object accepts.
		MapUtil.checkForWellKnownKeys(actionMap, Set.of("backupJobIdentifier",
		                                                "initiatedOnServerUUID",
		                                                "initiatedByUser"));
	}

	/**
	 * Reads in the exact order writeTo writes: two required strings, then the optional user, which
	 * may come back as null.
	 */
	public BackupJobDeleteActionDTO(StreamInput in) throws IOException {
		this.backupJobIdentifier = in.readString();
		this.initiatedOnServerUUID = in.readString();
		this.initiatedByUser = in.readOptionalString();
	}

	@Override
	public void writeTo(StreamOutput out) throws IOException {
		out.writeString(backupJobIdentifier);
		out.writeString(initiatedOnServerUUID);
		out.writeOptionalString(initiatedByUser);
	}

	@Override
	public XContentBuilder toXContent(XContentBuilder builder, ToXContent.Params params) throws IOException {
		builder.startObject();
		builder.field("backupJobIdentifier", backupJobIdentifier);
		builder.field("initiatedOnServerUUID", initiatedOnServerUUID);
		// The user field is written even when it is null.
		builder.field("initiatedByUser", initiatedByUser);
		builder.endObject();
		return builder;
	}

	/**
	 * Builds a new object from the parser's map, passing through the same null and key checks as
	 * the map constructor.
	 */
	public BackupJobDeleteActionDTO fromXContent(XContentParser parser) throws IOException {
		return new BackupJobDeleteActionDTO(parser.map());
	}


	public String getBackupJobIdentifier() {
		return backupJobIdentifier;
	}

	public String getInitiatedOnServerUUID() {
		return initiatedOnServerUUID;
	}

	/**
	 * True only for a non-null, non-empty user: "" gives false while getInitiatedByUser still
	 * returns "".
	 */
	public boolean isInitiatedByUser() {
		return !StringUtil.isNullOrEmpty(this.initiatedByUser);
	}

	public String getInitiatedByUser() {
		return initiatedByUser;
	}


	@Override
	public boolean equals(Object o) {
		// Uses getClass rather than instanceof, so a subclass instance never equals a plain one.
		if (o == null || getClass() != o.getClass()) return false;
		BackupJobDeleteActionDTO that = (BackupJobDeleteActionDTO) o;
		return Objects.equals(this.backupJobIdentifier, that.backupJobIdentifier) &&
		       Objects.equals(this.initiatedOnServerUUID, that.initiatedOnServerUUID) &&
		       Objects.equals(this.initiatedByUser, that.initiatedByUser);
	}

	@Override
	public int hashCode() {
		return Objects.hash(backupJobIdentifier,
		                    initiatedOnServerUUID,
		                    initiatedByUser);
	}

	@Override
	public String toString() {
		return "BackupJobDeleteActionDTO{" +
		       "backupJobIdentifier='" + backupJobIdentifier + '\'' +
		       ", initiatedOnServerUUID='" + initiatedOnServerUUID + '\'' +
		       ", initiatedByUser='" + initiatedByUser + '\'' +
		       '}';
	}
}
