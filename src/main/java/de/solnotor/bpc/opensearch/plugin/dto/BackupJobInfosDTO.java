/*
 * Wraps an ordered list of backup job status objects so the whole list can cross the transport
 * layer or be rendered as one JSON object with a "backupJobs" array. The private no-arg
 * constructor creates the list, and each public constructor calls it first and then fills the
 * list.
 */
package de.solnotor.bpc.opensearch.plugin.dto;

import de.solnotor.bpc.opensearch.plugin.utils.MapUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.opensearch.core.common.io.stream.StreamInput;
import org.opensearch.core.common.io.stream.StreamOutput;
import org.opensearch.core.xcontent.ToXContent;
import org.opensearch.core.xcontent.XContentBuilder;

public class BackupJobInfosDTO implements OpenSearchPluginDTO, Iterable<BackupJobInfoDTO> {

	private final List<BackupJobInfoDTO> backupJobInfos;


	private BackupJobInfosDTO() {
		this.backupJobInfos = new ArrayList<>();
	}

	/**
	 * Copies the given elements into this object's own list, so later changes to the caller's list
	 * are not seen; null gives an empty wrapper.
	 */
	public BackupJobInfosDTO(List<BackupJobInfoDTO> backupJobInfos) {
		this();
		if(backupJobInfos != null) {
			this.backupJobInfos.addAll(backupJobInfos);
		}
	}

	public BackupJobInfosDTO(Map<String, Object> backupJobInfosData) {
		this();
		checkForWellKnownKeys(backupJobInfosData);
		// Reads the "backupJobs" array, the same key toXContent writes, as BackupJobInfoDTO
		// objects.
		this.backupJobInfos.addAll(MapUtil.getArrayValueAsListOfObjects(backupJobInfosData, "backupJobs", BackupJobInfoDTO.class));
	}

	private void checkForWellKnownKeys(Map<String, Object> backupJobInfosData) {
		MapUtil.checkForWellKnownKeys(backupJobInfosData, Set.of("backupJobs"));
	}

	public BackupJobInfosDTO(StreamInput in) throws IOException {
		this();
		// Each element is read with BackupJobInfoDTO's stream constructor, mirroring writeList,
		// where each element writes itself.
		backupJobInfos.addAll(in.readList(BackupJobInfoDTO::new));
	}

	@Override
	public void writeTo(StreamOutput out) throws IOException {
		out.writeList(backupJobInfos);
	}

	@Override
	public XContentBuilder toXContent(XContentBuilder builder, ToXContent.Params params) throws IOException {
		builder.startObject();
		builder.startArray("backupJobs");
		for (BackupJobInfoDTO backupJob : backupJobInfos) {
			backupJob.toXContent(builder, params);
		}
		builder.endArray();
		builder.endObject();
		return builder;
	}


	public boolean isEmpty() {
		return backupJobInfos.isEmpty();
	}

	public int size() {
		return backupJobInfos.size();
	}

	public BackupJobInfoDTO get(int index) {
		return backupJobInfos.get(index);
	}

	public List<BackupJobInfoDTO> getBackupJobInfos() {
		// Returns a new list holding the same element objects, so adding or removing through it
		// does not change this wrapper.
		return new ArrayList<>(backupJobInfos);
	}

	/**
	 * Duplicate identifiers collapse to one entry, so the set can be smaller than size(); for jobs
	 * "a", "b", "a" it holds two.
	 */
	public Set<String> getBackupJobIdentifiers() {
		Set<String> result = new HashSet<>();
		for (BackupJobInfoDTO backupJobInfo : backupJobInfos) {
			result.add(backupJobInfo.getBackupJobIdentifier());
		}
		return result;
	}

	public void sortByBackupJobIdentifier() {
		// Sorts in place by natural String order, which is case-sensitive, so "B" comes before
		// "a"; a null identifier makes compareTo throw a NullPointerException. Because equals
		// compares lists in order, sorting can change the result of equals.
		backupJobInfos.sort(new Comparator<BackupJobInfoDTO>() {
			@Override
			public int compare(BackupJobInfoDTO o1, BackupJobInfoDTO o2) {
				return o1.getBackupJobIdentifier().compareTo(o2.getBackupJobIdentifier());
			}
		});
	}


	@Override
	public Iterator<BackupJobInfoDTO> iterator() {
		return backupJobInfos.iterator();
	}


	@Override
	public boolean equals(Object o) {
		if (o == null || getClass() != o.getClass()) return false;
		BackupJobInfosDTO that = (BackupJobInfosDTO) o;
		return Objects.equals(backupJobInfos, that.backupJobInfos);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(backupJobInfos);
	}

	@Override
	public String toString() {
		return "BackupJobInfosDTO{" +
		       "backupJobInfos=" + backupJobInfos +
		       '}';
	}
}
