/*
 * Checks that ServerStateInfoDTO parsed from lenient JSON fills in defaults, allows replication
 * only when availability is on and maintenance is off, and stays equal after a JSON round trip and
 * after the copy helper rebuilds it through its constructor.
 */
package de.solnotor.bpc.opensearch.plugin.dto;

import static de.solnotor.bpc.opensearch.plugin.dto.DTOTestSupport.copy;
import static de.solnotor.bpc.opensearch.plugin.dto.DTOTestSupport.json;
import static de.solnotor.bpc.opensearch.plugin.dto.DTOTestSupport.map;
import static de.solnotor.bpc.opensearch.plugin.dto.DTOTestSupport.parser;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;

import org.junit.jupiter.api.Test;

class ServerStateInfoDTOTest {

    @Test
    void serverStateInfoDefaultsAndReplicationUse() throws Exception {
        // Taken before parsing so the defaulted send time, absent from this input, can be bounded
        // between this instant and the later now().
        Instant before = Instant.now();
        ServerStateInfoDTO minimal = ServerStateInfoDTO.fromXContent(parser("{'serverUUID': 'server-a', 'serverHttpPort': 9200}"));

        assertTrue(minimal.isAvailableForReplicationEnabled());
        assertFalse(minimal.isMaintenanceModeEnabled());
        assertTrue(minimal.canBeUsedForReplication());
        // The numeric port 9200 is read back as the string "9200".
        assertEquals("9200", minimal.getServerHttpPort());
        assertFalse(minimal.getSendedAtInUtc().isBefore(before));
        assertFalse(minimal.getSendedAtInUtc().isAfter(Instant.now()));
        assertEquals(minimal, ServerStateInfoDTO.fromXContent(parser(json(minimal))));
        assertEquals(minimal, copy(minimal, ServerStateInfoDTO::new));

        ServerStateInfoDTO inMaintenance = ServerStateInfoDTO.fromXContent(parser("{'serverUUID': 'server-b', 'maintenanceModeEnabled': true,"
                + " 'sendedAt': '2026-12-10T08:15:30.250Z'}"));
        assertFalse(inMaintenance.canBeUsedForReplication());
        assertFalse(ServerStateInfoDTO.fromXContent(parser("{'serverUUID': 'server-c', 'availableForReplicationEnabled': false}")).canBeUsedForReplication());
        // An explicit sendedAt is written back as the same text, milliseconds included.
        assertEquals("2026-12-10T08:15:30.250Z", map(json(inMaintenance)).get("sendedAt"));
        // Without a serverUUID, copying must still produce an equal object.
        ServerStateInfoDTO withoutServerUUID = ServerStateInfoDTO.fromXContent(parser("{'serverHostname': 'node-1'}"));
        assertEquals(withoutServerUUID, copy(withoutServerUUID, ServerStateInfoDTO::new));
    }
}
