/*
 * Requests the list of backup job infos and carries only a communication id, which is either given
 * or generated. The id travels as one string on the stream and as the single "communicationId" key
 * in JSON.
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

public class BackupJobInfosGetActionDTO implements OpenSearchPluginDTO {

	private final String communicationId;


	public BackupJobInfosGetActionDTO() {
		// The id is the current System.nanoTime value as a decimal string; it changes between
		// calls only as far as that timer does and has no wall-clock meaning.
		this.communicationId = String.valueOf(System.nanoTime());
	}

	public BackupJobInfosGetActionDTO(String communicationId) {
		// A null or empty id is refused through StringUtil.requireNotNullNorEmpty with the given
		// message.
		this.communicationId = StringUtil.requireNotNullNorEmpty(communicationId, "The 'communicationId' cannot be null or empty");
	}

	public BackupJobInfosGetActionDTO(Map<String, Object> jobMap) {
		// A map without "communicationId" yields null here, so it fails the check in the string
		// constructor before the key check runs.
		this(MapUtil.getValueAsString(jobMap, "communicationId", null));
		checkForWellKnownKeys(jobMap);
	}

	private void checkForWellKnownKeys(Map<String, Object> jobMap) {
		MapUtil.checkForWellKnownKeys(jobMap, Set.of("communicationId"));
	}

	public BackupJobInfosGetActionDTO(StreamInput in) throws IOException {
		// Unlike the other constructors, this one takes the string as read, without the non-empty
		// check.
		this.communicationId = in.readString();
	}

	@Override
	public void writeTo(StreamOutput out) throws IOException {
		out.writeString(communicationId);
	}

	@Override
	public XContentBuilder toXContent(XContentBuilder builder, ToXContent.Params params) throws IOException {
		builder.startObject();
		builder.field("communicationId", communicationId);
		builder.endObject();
		return builder;
	}


	public static BackupJobInfosGetActionDTO fromXContent(XContentParser parser) throws IOException {
		return new BackupJobInfosGetActionDTO(parser.map());
	}


	public String getCommunicationId() {
		return communicationId;
	}


	@Override
	public boolean equals(Object o) {
		if (o == null || getClass() != o.getClass()) return false;
		BackupJobInfosGetActionDTO that = (BackupJobInfosGetActionDTO) o;
		return Objects.equals(communicationId, that.communicationId);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(communicationId);
	}

	@Override
	public String toString() {
		return "BackupJobInfosGetActionDTO{" +
		       "communicationId='" + communicationId + '\'' +
		       '}';
	}
}
