/*
 * Tests the replication job DTOs built from single-quoted JSON bodies: the per-job and all-jobs
 * actions and their acknowledgement, the job list, the job details with their lookups and counts,
 * and the runtime stats grouped by server. Most tests round-trip a body, then assert getters,
 * rendered keys or equality with a copy. The action tests also list the bodies each action
 * refuses. The runtime stats test shows which sections render when disabled, and how results from
 * several servers are merged in order.
 */
package de.solnotor.bpc.opensearch.plugin.dto;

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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ReplicationJobDTOTest {

    /**
     * Body shared by the per-job actions; it names a user, so each of these actions reports
     * isInitiatedByUser as true.
     */
    private static final String ACTION = "{'replicationJobId': 'orders', 'initiatedOnServerUUID': 'server-a', 'initiatedByUser': 'admin'}";
    /**
     * Body for actions on all jobs; it has no job id and no user, so the flag is false.
     */
    private static final String ACTION_ON_ALL_JOBS = "{'initiatedOnServerUUID': 'server-a'}";

    @Test
    void replicationJobActionsAreBuiltAndSent() throws Exception {
        assertTrue(roundTrip(ReplicationJobForcedStartActionDTO.class, ACTION, ReplicationJobForcedStartActionDTO::new).isInitiatedByUser());
        assertTrue(roundTrip(ReplicationJobRestartActionDTO.class, ACTION, ReplicationJobRestartActionDTO::new).isInitiatedByUser());
        assertTrue(roundTrip(ReplicationJobRefreshLookupJoinsActionDTO.class, ACTION, ReplicationJobRefreshLookupJoinsActionDTO::new).isInitiatedByUser());
        assertTrue(roundTrip(TailsyncManualStartActionDTO.class, ACTION, TailsyncManualStartActionDTO::new).isInitiatedByUser());
        assertFalse(roundTrip(ReplicationJobsRefreshLookupJoinsActionDTO.class, ACTION_ON_ALL_JOBS, ReplicationJobsRefreshLookupJoinsActionDTO::new).isInitiatedByUser());
        assertFalse(roundTrip(ReplicationJobsClearLookupJoinCachesActionDTO.class, ACTION_ON_ALL_JOBS, ReplicationJobsClearLookupJoinCachesActionDTO::new).isInitiatedByUser());

        // The acknowledgement gives the action by its enum name and a timestamp without a
        // fraction.
        ReplicationJobActionAcknowledgementDTO acknowledgement = roundTrip(ReplicationJobActionAcknowledgementDTO.class, "{'replicationJobId': 'orders',"
                + " 'acknowledgedOnServerUUID': 'server-b', 'action': 'TAILSYNC_MANUAL_START', 'timestamp': '2026-12-10T08:15:30Z'}", ReplicationJobActionAcknowledgementDTO::new);
        assertEquals(ReplicationJobActionAcknowledgementDTO.ReplicationJobAction.TAILSYNC_MANUAL_START, acknowledgement.getAction());
        assertEquals(Instant.parse("2026-12-10T08:15:30Z"), acknowledgement.getTimestampInUtc());
        // A timestamp with no fraction renders without fraction digits, matching the input text.
        assertEquals("2026-12-10T08:15:30Z", map(json(acknowledgement)).get("timestamp"));
    }

    @Test
    void replicationJobActionsRefuseNullOrEmptyIds() {
        // Each body breaks one rule for the per-job actions: the job id is missing, the job id is
        // empty, or the server UUID is empty. All four actions refuse all three bodies.
        for (String json : List.of("{'initiatedOnServerUUID': 'server-a'}", "{'replicationJobId': '', 'initiatedOnServerUUID': 'server-a'}",
                "{'replicationJobId': 'orders', 'initiatedOnServerUUID': ''}")) {
            assertThrows(IllegalArgumentException.class, () -> ReplicationJobForcedStartActionDTO.fromXContent(parser(json)));
            assertThrows(IllegalArgumentException.class, () -> ReplicationJobRestartActionDTO.fromXContent(parser(json)));
            assertThrows(IllegalArgumentException.class, () -> ReplicationJobRefreshLookupJoinsActionDTO.fromXContent(parser(json)));
            assertThrows(IllegalArgumentException.class, () -> TailsyncManualStartActionDTO.fromXContent(parser(json)));
        }
        // The all-jobs actions need a non-empty server UUID too; both an empty one and a missing
        // one are refused.
        assertThrows(IllegalArgumentException.class, () -> ReplicationJobsRefreshLookupJoinsActionDTO.fromXContent(parser("{'initiatedOnServerUUID': ''}")));
        assertThrows(IllegalArgumentException.class, () -> ReplicationJobsClearLookupJoinCachesActionDTO.fromXContent(parser("{}")));
        // This acknowledgement has the action 'PAUSE' and no timestamp, and the test expects an
        // IllegalArgumentException for it.
        assertThrows(IllegalArgumentException.class, () -> ReplicationJobActionAcknowledgementDTO.fromXContent(
                parser("{'replicationJobId': 'orders', 'acknowledgedOnServerUUID': 'server-b', 'action': 'PAUSE'}")));
    }

    @Test
    void replicationJobListKeepsNegativeSettingsHashes() throws Exception {
        // The hashes are a negative number and 2147483647 (Integer.MAX_VALUE), and both are kept
        // as given; the second entry has no 'enabled'.
        ReplicationJobsDTO jobs = roundTrip(ReplicationJobsDTO.class, "{'entries': [{'id': 'orders', 'enabled': true, 'settingsHash': -1482931},"
                + " {'id': 'customers', 'settingsHash': 2147483647}]}", ReplicationJobsDTO::new);

        assertEquals(-1482931, jobs.getReplicationJobs().get(0).getSettingsHash());
        // A job list entry without 'enabled' reads as disabled, unlike
        // ReplicationJobsDetailsDTO.Job, which defaults to enabled.
        assertFalse(jobs.getReplicationJobs().get(1).isEnabled());
        // An entry without 'settingsHash' is refused; the IllegalArgumentException wraps the
        // OpenSearchPluginDTOInstantiationException raised while creating that entry.
        IllegalArgumentException withoutHash = assertThrows(IllegalArgumentException.class, () -> ReplicationJobsDTO.fromXContent(parser("{'entries': [{'id': 'orders'}]}")));
        assertInstanceOf(OpenSearchPluginDTOInstantiationException.class, withoutHash.getCause());
        // The communication id stays text, even though it holds only digits.
        ReplicationJobStatsGetActionDTO get = roundTrip(ReplicationJobStatsGetActionDTO.class, "{'communicationId': '1733818530'}", ReplicationJobStatsGetActionDTO::new);
        assertEquals("1733818530", get.getCommunicationId());
    }

    @Test
    void replicationJobDetailsFindServersJobsAndStates() throws Exception {
        // Server-a gives no 'usableForReplication' and server-b sets it to false; customers is the
        // one disabled job, and invoices gives no 'enabled'.
        ReplicationJobsDetailsDTO details = roundTrip(ReplicationJobsDetailsDTO.class, "{'equallyDistributed': true,"
                + " 'servers': [{'serverUUID': 'server-a', 'jobs': 2}, {'serverUUID': 'server-b', 'usableForReplication': false}],"
                + " 'jobs': [{'id': 'orders', 'settingsHash': -5, 'serverUUID': 'server-a', 'state': 'RUNNING'},"
                + " {'id': 'customers', 'enabled': false, 'serverUUID': 'server-a', 'state': 'STOPPED'},"
                + " {'id': 'invoices', 'serverUUID': 'server-a', 'state': 'RUNNING'}]}", ReplicationJobsDetailsDTO::new);

        // A missing 'usableForReplication' reads as true.
        assertTrue(details.getServerByUUID("server-a").isUsableForReplication());
        assertFalse(details.getServerByUUID("server-b").isUsableForReplication());
        // Unknown server UUIDs give null.
        assertNull(details.getServerByUUID("server-c"));
        assertEquals("STOPPED", details.getJobByID("customers").getState());
        // The check is true only if every named job exists and is in the given state. Orders and
        // invoices are both RUNNING; customers is STOPPED and 'unknown' has no entry, so the next
        // two calls give false.
        assertTrue(details.areAllOfThisReplicationJobsInState(Set.of("orders", "invoices"), "RUNNING"));
        assertFalse(details.areAllOfThisReplicationJobsInState(Set.of("orders", "customers"), "RUNNING"));
        assertFalse(details.areAllOfThisReplicationJobsInState(Set.of("orders", "unknown"), "RUNNING"));
        // A job without a state does not match, so the check is false.
        assertFalse(ReplicationJobsDetailsDTO.fromXContent(parser("{'jobs': [{'id': 'payments'}]}")).areAllOfThisReplicationJobsInState(Set.of("payments"), "RUNNING"));
        // Of the three jobs, customers sets enabled to false and the other two default to enabled,
        // which gives 2 enabled and 1 disabled.
        assertEquals(3, details.getTotalNumberOfJobs());
        assertEquals(2, details.getNumberOfEnabledJobs());
        assertEquals(1, details.getNumberOfDisabledJobs());
    }

    @Test
    void runtimeStatsRenderOnlyGivenSectionsAndOnlyEnabledOfDisabledShadowCopyTailSyncAndConsistencyCheck() throws Exception {
        // One server with one job: replication, tail sync and consistency check are enabled, and
        // there is one lookup join but no shadow copy. A newRecords value of 5000000000 needs a
        // long.
        ReplicationJobsWithRuntimeStatsFromAllServersDTO all = roundTrip(ReplicationJobsWithRuntimeStatsFromAllServersDTO.class, "{'entries': [{'serverUUID': 'server-a', 'replicationJobs': [{"
                + "'serverUUID': 'server-a', 'id': 'orders', 'name': 'Orders',"
                + " 'replication': {'enabled': true, 'isRunning': true, 'replicationInterval': 60, 'runCount': 12, 'replicatedRecords': 3400},"
                + " 'tailSync': {'enabled': true, 'cronPattern': '0 0 * * *', 'newRecords': 5000000000},"
                + " 'consistencyCheck': {'enabled': true, 'sourceAndTargetConsistent': false, 'lastRunSourceDocsCount': 10, 'lastRunTargetDocsCount': 9},"
                + " 'joins': [{'key': 'customerId', 'lookup': 'customers'}]}]}]}", ReplicationJobsWithRuntimeStatsFromAllServersDTO::new);

        ReplicationJobsWithRuntimeStatsFromServerDTO fromServerA = all.getForServerUUID("server-a");
        assertTrue(fromServerA.hasReplicationJob("orders"));
        assertFalse(fromServerA.hasReplicationJob("customers"));
        assertNull(all.getForServerUUID("server-b"));
        ReplicationJobRuntimeStatsDTO orders = fromServerA.getReplicationJobs().get(0);
        assertEquals(3400, orders.getReplication().getReplicatedRecords());
        assertEquals(5000000000L, orders.getTailSync().getNewRecords());
        assertEquals("customers", orders.getLookupJoins().get(0).getLookup());
        // A section absent from the body stays null.
        assertNull(orders.getShadowCopy());
        // Only the sections given in the body render, so shadowCopy is absent from the keys.
        assertEquals(Set.of("serverUUID", "id", "name", "replication", "tailSync", "consistencyCheck", "joins"), map(json(orders)).keySet());

        // Every section is disabled, yet replication and tail sync still carry run counts.
        ReplicationJobRuntimeStatsDTO disabled = new ReplicationJobRuntimeStatsDTO(map("{'id': 'customers', 'name': 'Customers',"
                + " 'replication': {'enabled': false, 'runCount': 2}, 'shadowCopy': {'enabled': false, 'keepCopiesCount': 3}, 'tailSync': {'enabled': false, 'runCount': 4}, 'consistencyCheck': {'enabled': false}}"));
        Map<String, Object> disabledJson = map(json(disabled));
        // A disabled replication section still renders its run count and its enabled flag.
        assertEquals(2, ((Map<?, ?>) disabledJson.get("replication")).get("runCount"));
        assertEquals(false, ((Map<?, ?>) disabledJson.get("replication")).get("enabled"));
        // The other three sections render only enabled false when disabled, dropping
        // keepCopiesCount and runCount.
        for (String section : List.of("shadowCopy", "tailSync", "consistencyCheck")) {
            assertEquals(Map.of("enabled", false), disabledJson.get(section));
        }
        // The tail sync run count is still held in the object, even though it is not rendered.
        assertEquals(4, disabled.getTailSync().getRunCount());
        assertEquals(disabled, copy(disabled, ReplicationJobRuntimeStatsDTO::new));

        // A server result built in code holds the disabled job and is wrapped in a second
        // all-servers DTO.
        ReplicationJobsWithRuntimeStatsFromServerDTO fromServerB = new ReplicationJobsWithRuntimeStatsFromServerDTO("server-b");
        fromServerB.add(disabled);
        ReplicationJobsWithRuntimeStatsFromAllServersDTO more = new ReplicationJobsWithRuntimeStatsFromAllServersDTO();
        more.add(fromServerB);
        // Adding one all-servers DTO to another appends its servers, and forEach visits them in
        // order: server-a, then server-b.
        all.add(more);
        List<String> serverUUIDs = new ArrayList<>();
        all.forEach(fromServer -> serverUUIDs.add(fromServer.getServerUUID()));
        assertEquals(List.of("server-a", "server-b"), serverUUIDs);
        assertTrue(all.getForServerUUID("server-b").hasReplicationJob("customers"));
        assertEquals(all, copy(all, ReplicationJobsWithRuntimeStatsFromAllServersDTO::new));
    }
}
