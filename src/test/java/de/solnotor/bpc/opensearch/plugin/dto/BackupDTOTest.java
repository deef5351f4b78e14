/*
 * Tests the backup DTOs by building them from single-quoted JSON bodies through the DTOTestSupport
 * helpers, then checking their getters, their rendered JSON and their copies. Each test starts
 * from a parsed body and asserts the values read from it or defaulted. Several tests also compare
 * a DTO with a copy made through a constructor reference. The tests pin which bodies are refused
 * with OpenSearchPluginDTOInstantiationException and how a snapshot info that carries an exception
 * renders.
 */
package de.solnotor.bpc.opensearch.plugin.dto;

import static de.solnotor.bpc.opensearch.plugin.dto.DTOTestSupport.build;
import static de.solnotor.bpc.opensearch.plugin.dto.DTOTestSupport.copy;
import static de.solnotor.bpc.opensearch.plugin.dto.DTOTestSupport.json;
import static de.solnotor.bpc.opensearch.plugin.dto.DTOTestSupport.map;
import static de.solnotor.bpc.opensearch.plugin.dto.DTOTestSupport.parser;
import static de.solnotor.bpc.opensearch.plugin.dto.DTOTestSupport.roundTrip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.opensearch.snapshots.SnapshotState;

class BackupDTOTest {

    @Test
    void backupJobListIsBuiltSortedAndSent() throws Exception {
        // The weekly job lists 'orders' twice, and the daily job has no 'enabled' and no last
        // backup timestamp, so the asserts below check deduplication and defaults; 604800 seconds
        // is 7 × 86400, one week.
        BackupJobInfosDTO infos = roundTrip(BackupJobInfosDTO.class, "{'backupJobs': ["
                + "{'backupJobIdentifier': 'weekly', 'enabled': true, 'intervalInSeconds': 604800, 'indicesToBackup': ['orders', 'customers', 'orders']},"
                + "{'backupJobIdentifier': 'daily', 'intervalInSeconds': 86400, 'indicesToBackup': [], 'queued': true}]}", BackupJobInfosDTO::new);

        // The identifiers come back as a set, so their order in the body does not matter here.
        assertEquals(Set.of("weekly", "daily"), infos.getBackupJobIdentifiers());
        // Three index names with one duplicate give a set of two: 'orders' and 'customers'.
        assertEquals(Set.of("orders", "customers"), infos.get(0).getIndicesToBackup());
        // Sorting is in place; 'daily' sorts before 'weekly', so the daily job moves from index 1
        // to index 0.
        infos.sortByBackupJobIdentifier();
        assertEquals("daily", infos.get(0).getBackupJobIdentifier());
        assertTrue(infos.get(0).isQueued());
        // A missing last backup timestamp reads as -1, not as 0.
        assertEquals(-1L, infos.get(0).getTimestampOfLastestBackup());
        // A body without 'indicesToBackup' gives an empty set rather than null.
        assertEquals(Set.of(), roundTrip(BackupJobInfoDTO.class, "{'backupJobIdentifier': 'monthly'}", BackupJobInfoDTO::new).getIndicesToBackup());

        BackupJobInfosGetActionDTO get = BackupJobInfosGetActionDTO.fromXContent(parser("{'communicationId': '42'}"));
        assertEquals(get, copy(get, BackupJobInfosGetActionDTO::new));
        // The rendered JSON is compact and uses double quotes, while the test bodies are written
        // with single quotes.
        assertEquals("{\"communicationId\":\"42\"}", json(get));
    }

    @Test
    void backupJobScheduleReplacesTheEntryOfTheSameBackupJob() throws Exception {
        // Both entries carry a nested 'backupSetting' map; 'initiatedByUser' is present, so the
        // action counts as started by a user.
        BackupJobScheduleActionDTO schedule = roundTrip(BackupJobScheduleActionDTO.class, "{'initiatedOnServerUUID': 'server-a', 'initiatedByUser': 'admin', 'entries': ["
                + "{'backupJobIdentifier': 'daily', 'backupSetting': {'interval': 3600, 'indices': ['orders']}},"
                + "{'backupJobIdentifier': 'weekly', 'backupSetting': {'interval': 604800}}]}", BackupJobScheduleActionDTO::new);
        assertTrue(schedule.isInitiatedByUser());
        assertEquals(List.of("orders"), schedule.getEntryForBackupJobIdentifier("daily").getBackupSetting().get("indices"));

        // Setting an entry for an identifier that already has one replaces it: the list stays at
        // two entries, and the old settings with 'indices' are gone.
        schedule.setEntry("daily", Map.of("interval", 60));

        assertEquals(2, schedule.size());
        assertEquals(Map.of("interval", 60), schedule.getEntryForBackupJobIdentifier("daily").getBackupSetting());
        assertEquals(Map.of("interval", 604800), schedule.getEntryForBackupJobIdentifier("weekly").getBackupSetting());
        // An identifier without an entry gives null, not an exception.
        assertNull(schedule.getEntryForBackupJobIdentifier("monthly"));
        assertEquals(schedule, copy(schedule, BackupJobScheduleActionDTO::new));
    }

    @Test
    void backupJobStartAndDeleteNeedTheirIds() throws Exception {
        BackupJobStartActionDTO start = roundTrip(BackupJobStartActionDTO.class,
                "{'communicationId': '7', 'backupJobIdentifier': 'daily', 'initiatedOnServerUUID': 'server-a', 'initiatedByUser': 'admin'}", BackupJobStartActionDTO::new);
        assertTrue(start.isInitiatedByUser());
        BackupJobDeleteActionDTO delete = roundTrip(BackupJobDeleteActionDTO.class,
                "{'backupJobIdentifier': 'daily', 'initiatedOnServerUUID': 'server-a'}", BackupJobDeleteActionDTO::new);
        // The delete body has no 'initiatedByUser', so the flag is false.
        assertFalse(delete.isInitiatedByUser());

        // Without 'backupJobIdentifier' the delete is refused, and the test expects a
        // NullPointerException two causes below the thrown exception.
        OpenSearchPluginDTOInstantiationException missingId = assertThrows(OpenSearchPluginDTOInstantiationException.class,
                () -> build(BackupJobDeleteActionDTO.class, "{'initiatedOnServerUUID': 'server-a'}"));
        assertInstanceOf(NullPointerException.class, missingId.getCause().getCause());
        // A start action that has a job id but no 'initiatedOnServerUUID' is refused as well.
        assertThrows(OpenSearchPluginDTOInstantiationException.class,
                () -> build(BackupJobStartActionDTO.class, "{'communicationId': '7', 'backupJobIdentifier': 'daily'}"));
    }

    @Test
    void backupSnapshotInfoRendersIsoStartTimeAndStateNumber() throws Exception {
        // The state is given as the number 3, and startTime is given as ISO-8601 text with
        // milliseconds.
        BackupSnapshotInfoDTO snapshot = roundTrip(BackupSnapshotInfoDTO.class, "{'snapshotName': 'snap-1', 'startTime': '2026-12-10T08:15:30.250Z',"
                + " 'state': 3, 'bpcConfigurationIndex': true, 'indices': ['orders', 'customers']}", BackupSnapshotInfoDTO::new);

        assertFalse(snapshot.hasException());
        assertEquals(Instant.parse("2026-12-10T08:15:30.250Z"), snapshot.getStartTime());
        // The test expects state number 3 to read as SnapshotState.PARTIAL.
        assertEquals(SnapshotState.PARTIAL, snapshot.getState());
        assertEquals(List.of("orders", "customers"), snapshot.getIndices());
        Map<String, Object> rendered = map(json(snapshot));
        // The state renders back as the number, not as the enum name, and startTime renders as the
        // same ISO text.
        assertEquals(3, rendered.get("state"));
        assertEquals("2026-12-10T08:15:30.250Z", rendered.get("startTime"));
    }

    @Test
    void backupSnapshotInfoCarriesAnException() throws Exception {
        // The map stands for an error response: an 'error' object with a type and an HTTP status
        // of 404.
        BackupSnapshotInfoDTO failed = BackupSnapshotInfoDTO.createForExceptionAsResponseMap(Map.of("error", Map.of("type", "snapshot_missing_exception"), "status", 404));

        assertTrue(failed.hasException());
        // A snapshot info that holds an exception renders only 'exceptionAsResponseMap' and none
        // of the snapshot fields.
        assertEquals(Set.of("exceptionAsResponseMap"), map(json(failed)).keySet());
        BackupSnapshotInfoDTO fromJson = BackupSnapshotInfoDTO.fromXContent(parser(json(failed)));
        assertEquals(failed, fromJson);
        // Parsing that JSON back leaves the snapshot fields unset, so the name is null.
        assertNull(fromJson.getSnapshotName());
        assertEquals(failed, copy(failed, BackupSnapshotInfoDTO::new));
    }
}
