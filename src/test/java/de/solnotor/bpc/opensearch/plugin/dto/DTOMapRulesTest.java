/*
 * Pins, one rule per test, how the DTOs read a parsed JSON body. Unknown keys are refused by name,
 * and required ids may be neither missing nor empty. Numbers may come as Integer, Long or text,
 * and ISO timestamps keep their precision. Missing keys give the defaults. The bodies are parsed
 * with the DTOTestSupport helpers and passed to fromXContent or to a Map constructor.
 */
package de.solnotor.bpc.opensearch.plugin.dto;

import static de.solnotor.bpc.opensearch.plugin.dto.DTOTestSupport.json;
import static de.solnotor.bpc.opensearch.plugin.dto.DTOTestSupport.map;
import static de.solnotor.bpc.opensearch.plugin.dto.DTOTestSupport.parser;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.opensearch.snapshots.SnapshotState;

/**
 * The rules of reading a parsed JSON body that all DTOs rest on.
 */
class DTOMapRulesTest {

    @Test
    void unknownKeysAreRefusedByName() {
        // 'sendIndexEvents' is not a key of FilterDTO, and the message must name it.
        IllegalArgumentException unknown = assertThrows(IllegalArgumentException.class,
                () -> FilterDTO.fromXContent(parser("{'index': 'orders', 'sendIndexEvents': true}")));
        assertTrue(unknown.getMessage().contains("sendIndexEvents"), unknown.getMessage());

        IllegalArgumentException nested = assertThrows(IllegalArgumentException.class,
                () -> ReplicationJobsDTO.fromXContent(parser("{'entries': [{'id': 'orders', 'settingsHash': 1, 'state': 'RUNNING'}]}")));
        // For a list entry with the unknown 'state' key, the message naming it sits three causes
        // below the thrown exception, under the wrappers added while the entry is created.
        assertTrue(nested.getCause().getCause().getCause().getMessage().contains("state"));
        // 'version' is refused for LoadedModuleDTO, which takes only 'id' in the bodies here.
        assertThrows(IllegalArgumentException.class, () -> new LoadedModuleDTO(map("{'id': 'backup', 'version': '1.0'}")));
    }

    @Test
    void requiredIdsMustNotBeNullNorEmpty() {
        // An empty id and a missing id are refused alike.
        assertThrows(IllegalArgumentException.class, () -> ReplicationJobDTO.fromXContent(parser("{'id': '', 'settingsHash': 1}")));
        assertThrows(IllegalArgumentException.class, () -> ReplicationJobDTO.fromXContent(parser("{'settingsHash': 1}")));
        assertThrows(IllegalArgumentException.class, () -> new LoadedModuleDTO(map("{}")));
    }

    @Test
    void numbersGivenAsIntegerLongOrTextAreRead() throws Exception {
        // 5000000000 exceeds Integer.MAX_VALUE (2147483647), so the parser gives a Long; 86400
        // fits and comes as an Integer; the check interval is given as text.
        Map<String, Object> backupJob = map("{'backupJobIdentifier': 'daily', 'intervalInSeconds': 5000000000, 'timestampOfNextBackup': 86400,"
                + " 'nextCheckStartsInSeconds': '30', 'indicesToBackup': []}");
        assertEquals(Long.class, backupJob.get("intervalInSeconds").getClass());
        assertEquals(Integer.class, backupJob.get("timestampOfNextBackup").getClass());
        BackupJobInfoDTO info = new BackupJobInfoDTO(backupJob);
        assertEquals(5000000000L, info.getIntervalInSeconds());
        assertEquals(86400L, info.getTimestampOfNextBackup());
        // The text '30' is parsed to 30.
        assertEquals(30L, info.getNextCheckStartsInSeconds());

        // A Long of -7 reads as the int -7, the text '12' reads as 12, and the Long 2 reads as
        // SnapshotState.FAILED.
        assertEquals(-7, new ReplicationJobDTO(Map.of("id", "orders", "settingsHash", -7L)).getSettingsHash());
        assertEquals(12, new ReplicationJobsDetailsDTO.Server(Map.of("serverUUID", "server-a", "jobs", "12")).getJobs());
        assertEquals(SnapshotState.FAILED, new BackupSnapshotInfoDTO(Map.of("snapshotName", "snap", "state", 2L)).getState());
    }

    @Test
    void isoTimestampsReadBackToTheSameInstant() throws Exception {
        Instant timestamp = Instant.parse("2026-12-10T08:15:30.123456789Z");
        ReplicationJobActionAcknowledgementDTO acknowledgement = new ReplicationJobActionAcknowledgementDTO("orders", "server-a",
                ReplicationJobActionAcknowledgementDTO.ReplicationJobAction.RESTART, null, timestamp);

        // Nine fraction digits render unchanged, and parsing the rendered JSON gives back the same
        // Instant.
        assertEquals("2026-12-10T08:15:30.123456789Z", map(json(acknowledgement)).get("timestamp"));
        assertEquals(timestamp, ReplicationJobActionAcknowledgementDTO.fromXContent(parser(json(acknowledgement))).getTimestampInUtc());
        // '10.12.2026 08:15' is not ISO-8601, so reading fails; the test accepts any
        // RuntimeException.
        assertThrows(RuntimeException.class, () -> IndexOperationDTO.fromXContent(parser("{'index': 'orders', 'timestamp': '10.12.2026 08:15'}")));
    }

    @Test
    void missingKeysGiveTheCallersDefaults() throws Exception {
        ReplicationJobsDetailsDTO.Job job = new ReplicationJobsDetailsDTO.Job(map("{'id': 'orders'}"));
        // With only an id, a job defaults to enabled, a settings hash of -1 and no state.
        assertTrue(job.isEnabled());
        assertEquals(-1, job.getSettingsHash());
        assertNull(job.getState());

        ReplicationJobRuntimeStatsDTO.ConsistencyCheck check = new ReplicationJobRuntimeStatsDTO.ConsistencyCheck(map("{'enabled': true}"));
        // A consistency check defaults to consistent and not running, with a run count of 0.
        assertTrue(check.isSourceAndTargetConsistent());
        assertFalse(check.isRunning());
        assertEquals(0L, check.getRunCount());

        IndexOperationDTO operation = IndexOperationDTO.fromXContent(parser("{'index': 'orders', 'version': 1}"));
        // Without 'operation' the operation is INDEX, and without 'source' the source is null.
        assertEquals(IndexOperationDTO.Operation.INDEX, operation.getOperation());
        assertNull(operation.getSource());
    }
}
