package de.solnotor.bpc.opensearch.plugin.dto;

import de.solnotor.bpc.opensearch.plugin.utils.MapUtil;
import de.solnotor.bpc.opensearch.plugin.utils.TimestampUtil;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.opensearch.core.common.io.stream.StreamInput;
import org.opensearch.core.common.io.stream.StreamOutput;
import org.opensearch.core.xcontent.ToXContent;
import org.opensearch.core.xcontent.XContentBuilder;
import org.opensearch.core.xcontent.XContentParser;

import static de.solnotor.bpc.opensearch.plugin.utils.MapUtil.getValueAsBoolean;
import static de.solnotor.bpc.opensearch.plugin.utils.MapUtil.getValueAsInstant;
import static de.solnotor.bpc.opensearch.plugin.utils.MapUtil.getValueAsString;
import static de.solnotor.bpc.opensearch.plugin.utils.TimestampUtil.nowInUtc;

/**
 * State info of a server (address, ports, BPC instance and replication related flags) as sent to other servers.
 */
public class ServerStateInfoDTO implements OpenSearchPluginDTO {

    // well known keys for the backing map
    static final String KEY_SERVER_UUID = "serverUUID";
    /**
     * These key names are shared by the map constructor and toXContent, so renaming one changes
     * what other servers must send and what they receive.
     */
    static final String KEY_SERVER_VERSION = "serverVersion";
    static final String KEY_SERVER_HOSTNAME = "serverHostname";
    static final String KEY_SERVER_ADDRESS = "serverAddress";
    static final String KEY_SERVER_HTTP_PORT = "serverHttpPort";
    static final String KEY_SERVER_HTTPS_PORT = "serverHttpsPort";
    static final String KEY_BPC_NAME = "bpcName";
    static final String KEY_BPC_URL = "bpcUrl";
    static final String KEY_MAINTENANCE_MODE_ENABLED = "maintenanceModeEnabled";
    static final String KEY_AVAILABLE_FOR_REPLICATION_ENABLED = "availableForReplicationEnabled";
    static final String KEY_IS_MASTER_SERVER = "masterServer";
    static final String KEY_SENDED_AT = "sendedAt";

    private final String serverUUID;
    private final String serverVersion;
    private final String serverHostname;
    private final String serverAddress;
    private final String serverHttpPort;
    private final String serverHttpsPort;
    private final String bpcName;
    private final String bpcUrl;

    /**
     * Flag that indicates that this server is in maintenance mode and can not be used as replication source.
     * It should be combined with {@link #availableForReplicationEnabled} using {@link #canBeUsedForReplication()}.
     *
     * @see #availableForReplicationEnabled
     */
    private final boolean maintenanceModeEnabled;

    /**
     * Flag to control if the server can be selected as replication source server.
     *
     * @see #maintenanceModeEnabled
     */
    private final boolean availableForReplicationEnabled;

    /**
     * Indicates that this server wants to act as master server.
     */
    private final boolean masterServer;

    /**
     * Timestamp when this server state was sended
     */
    private final Instant sendedAtInUtc;

    /**
     * Creates a new instance based on provided attributes.
     *
     * @param serverUUID                     uuid of the local opensearch server
     * @param serverVersion                  full software version of the local opensearch server
     * @param serverHostname                 hostname of the local opensearch server
     * @param serverAddress                  local address (used by OpenSearch) of the local opensearch server
     * @param serverHttpPort                 port used by the OpenSearch of the local opensearch server server
     * @param serverHttpsPort                encrypted port used by the OpenSearch of the local opensearch server server
     * @param bpcName                        bpc instance name of the local server
     * @param bpcUrl                         url of the bpc instance name of the local server
     * @param maintenanceModeEnabled         indicates if the server is in maintenance mode and should not be used as replication source.
     * @param availableForReplicationEnabled indicates that the server can be used as replication source
     * @param masterServer                   indicates that this server wants to act as master.
     * @param sendedAtInUtc                  timestamp when this state message was sended. If null, then it's set to current timestamp.
     */
    public ServerStateInfoDTO(String serverUUID, String serverVersion, String serverHostname, String serverAddress,
                              String serverHttpPort, String serverHttpsPort,
                              String bpcName, String bpcUrl,
                              boolean maintenanceModeEnabled, boolean availableForReplicationEnabled, boolean masterServer, Instant sendedAtInUtc) {
        this.serverUUID = serverUUID;
        this.serverVersion = serverVersion;
        this.serverHostname = serverHostname;
        this.serverAddress = serverAddress;
        this.serverHttpPort = serverHttpPort;
        this.serverHttpsPort = serverHttpsPort;
        this.bpcName = bpcName;
        this.bpcUrl = bpcUrl;
        this.maintenanceModeEnabled = maintenanceModeEnabled;
        this.availableForReplicationEnabled = availableForReplicationEnabled;
        this.masterServer = masterServer;
        // Only this constructor accepts a caller-supplied timestamp; passing null stamps the
        // instance with the current time instead.
        this.sendedAtInUtc = (sendedAtInUtc != null) ? sendedAtInUtc : nowInUtc();
    }

    /**
     * Convenience constructor, same as {@link #ServerStateInfoDTO(String, String, String, String, String, String, String, String, boolean, boolean, boolean, Instant)} with sendedAtInUtc=now.
     *
     * @param serverUUID                     uuid of the local opensearch server
     * @param serverVersion                  full software version of the local opensearch server
     * @param serverHostname                 hostname of the local opensearch server
     * @param serverAddress                  local address (used by OpenSearch) of the local opensearch server
     * @param serverHttpPort                 port used by the OpenSearch of the local opensearch server server
     * @param serverHttpsPort                encrypted port used by the OpenSearch of the local opensearch server server
     * @param bpcName                        bpc instance name of the local server
     * @param bpcUrl                         url of the bpc instance name of the local server
     * @param maintenanceModeEnabled         indicates if the server is in maintenance mode and should not be used as replication source.
     * @param availableForReplicationEnabled indicates that the server can be used as replication source
     * @param masterServer                   indicates that this server wants to act as master.
     */
    public ServerStateInfoDTO(String serverUUID, String serverVersion, String serverHostname, String serverAddress,
                              String serverHttpPort, String serverHttpsPort,
                              String bpcName, String bpcUrl,
                              boolean maintenanceModeEnabled, boolean availableForReplicationEnabled, boolean masterServer) {
        this.serverUUID = serverUUID;
        this.serverVersion = serverVersion;
        this.serverHostname = serverHostname;
        this.serverAddress = serverAddress;
        this.serverHttpPort = serverHttpPort;
        this.serverHttpsPort = serverHttpsPort;
        this.bpcName = bpcName;
        this.bpcUrl = bpcUrl;
        this.maintenanceModeEnabled = maintenanceModeEnabled;
        this.availableForReplicationEnabled = availableForReplicationEnabled;
        this.masterServer = masterServer;
        // This repeats the assignments of the full constructor rather than delegating to it, so a
        // new field must be added in both places; the timestamp here is always the current time.
        this.sendedAtInUtc = nowInUtc();
    }

    /**
     * Creates a new instance based on a map.
     * - The map keys are checked by {@link MapUtil#checkForWellKnownKeys(Map, Set)}
     * - Missing values are handled as
     *     - strings: null
     *     - booleans: false, except for availableForReplicationEnabled which defaults to true
     *     - sendedAt: current timestamp
     *
     * @param stateInfoMessage message with actual server state infos as key value pairs
     * @see #toXContent(XContentBuilder, ToXContent.Params) for more information about the mapping
     */
    public ServerStateInfoDTO(Map<String, Object> stateInfoMessage) {
        // The key check runs before any value is read. Each missing key then falls back to the
        // default given in its getter call below.
        checkForWellKnownKeys(stateInfoMessage);
        this.serverUUID = getValueAsString(stateInfoMessage, KEY_SERVER_UUID, null);
        this.serverVersion = getValueAsString(stateInfoMessage, KEY_SERVER_VERSION, null);
        this.serverHostname = getValueAsString(stateInfoMessage, KEY_SERVER_HOSTNAME, null);
        this.serverAddress = getValueAsString(stateInfoMessage, KEY_SERVER_ADDRESS, null);
        this.serverHttpPort = getValueAsString(stateInfoMessage, KEY_SERVER_HTTP_PORT, null);
        this.serverHttpsPort = getValueAsString(stateInfoMessage, KEY_SERVER_HTTPS_PORT, null);
        this.bpcName = getValueAsString(stateInfoMessage, KEY_BPC_NAME, null);
        this.bpcUrl = getValueAsString(stateInfoMessage, KEY_BPC_URL, null);
        this.maintenanceModeEnabled = getValueAsBoolean(stateInfoMessage, KEY_MAINTENANCE_MODE_ENABLED, false);
        // Unlike the other flags, this one defaults to true. For example, a map holding only
        // serverUUID gives canBeUsedForReplication() == true.
        this.availableForReplicationEnabled = getValueAsBoolean(stateInfoMessage, KEY_AVAILABLE_FOR_REPLICATION_ENABLED, true);
        this.masterServer = getValueAsBoolean(stateInfoMessage, KEY_IS_MASTER_SERVER, false);
        // nowInUtc() is evaluated even when the key is present. A message without sendedAt carries
        // the time it was parsed here, not the time it was sent.
        this.sendedAtInUtc = getValueAsInstant(stateInfoMessage, KEY_SENDED_AT, nowInUtc());
    }

    private void checkForWellKnownKeys(Map<String, Object> stateInfoMessage) {
        // Keep this set in step with the keys written by toXContent, since fromXContent feeds that
        // output back through this check.
        MapUtil.checkForWellKnownKeys(stateInfoMessage, Set.of(
                KEY_SERVER_UUID,
                KEY_SERVER_VERSION,
                KEY_SERVER_HOSTNAME,
                KEY_SERVER_ADDRESS,
                KEY_SERVER_HTTP_PORT,
                KEY_SERVER_HTTPS_PORT,
                KEY_BPC_NAME,
                KEY_BPC_URL,
                KEY_MAINTENANCE_MODE_ENABLED,
                KEY_AVAILABLE_FOR_REPLICATION_ENABLED,
                KEY_IS_MASTER_SERVER,
                KEY_SENDED_AT));
    }

    /**
     * Creates a new instance from a stream
     *
     * @param in incoming stream
     * @throws IOException if reading from the stream fails
     */
    public ServerStateInfoDTO(StreamInput in) throws IOException {
        // The stream format is positional, with no field names. Reads must follow writeTo field
        // for field, and a field added, removed or reordered on one side shifts every later value
        // on the other.
        this.serverUUID = in.readOptionalString();
        this.serverVersion = in.readOptionalString();
        this.serverHostname = in.readOptionalString();
        this.serverAddress = in.readOptionalString();
        this.serverHttpPort = in.readOptionalString();
        this.serverHttpsPort = in.readOptionalString();
        this.bpcName = in.readOptionalString();
        this.bpcUrl = in.readOptionalString();
        // The booleans are written without a presence marker, so they can never be null on the
        // wire.
        this.maintenanceModeEnabled = in.readBoolean();
        this.availableForReplicationEnabled = in.readBoolean();
        this.masterServer = in.readBoolean();
        // Unlike the other constructors, there is no fallback to the current time here, so a null
        // written by the sender stays null.
        this.sendedAtInUtc = in.readOptionalInstant();
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
        // The order and the optional/non-optional kind of each write must match the StreamInput
        // constructor exactly.
        out.writeOptionalString(this.serverUUID);
        out.writeOptionalString(this.serverVersion);
        out.writeOptionalString(this.serverHostname);
        out.writeOptionalString(this.serverAddress);
        out.writeOptionalString(this.serverHttpPort);
        out.writeOptionalString(this.serverHttpsPort);
        out.writeOptionalString(this.bpcName);
        out.writeOptionalString(this.bpcUrl);
        out.writeBoolean(this.maintenanceModeEnabled);
        out.writeBoolean(this.availableForReplicationEnabled);
        out.writeBoolean(this.masterServer);
        out.writeOptionalInstant(this.sendedAtInUtc);
    }

    @Override
    public XContentBuilder toXContent(XContentBuilder builder, ToXContent.Params params) throws IOException {
        builder.startObject();

        builder.field(KEY_SERVER_UUID, serverUUID);
        builder.field(KEY_SERVER_VERSION, serverVersion);
        builder.field(KEY_SERVER_HOSTNAME, serverHostname);
        builder.field(KEY_SERVER_ADDRESS, serverAddress);
        builder.field(KEY_SERVER_HTTP_PORT, serverHttpPort);
        builder.field(KEY_SERVER_HTTPS_PORT, serverHttpsPort);
        builder.field(KEY_BPC_NAME, bpcName);
        builder.field(KEY_BPC_URL, bpcUrl);
        builder.field(KEY_MAINTENANCE_MODE_ENABLED, maintenanceModeEnabled);
        builder.field(KEY_AVAILABLE_FOR_REPLICATION_ENABLED, availableForReplicationEnabled);
        builder.field(KEY_IS_MASTER_SERVER, masterServer);
        // The timestamp goes out as an ISO instant string; the map constructor reads it back
        // through getValueAsInstant.
        builder.field(KEY_SENDED_AT, TimestampUtil.formatAsIsoInstantString(sendedAtInUtc));

        builder.endObject();
        return builder;
    }

    /**
     * Creates an instance of this class from the map read by the given parser.
     *
     * @param parser parser to read the values from
     * @return new instance read from the parser
     * @throws IOException if reading from the parser fails
     */
    public static ServerStateInfoDTO fromXContent(XContentParser parser) throws IOException {
        // The whole object is read into a map, so the defaults and the key check of the map
        // constructor apply to parsed input.
        return new ServerStateInfoDTO(parser.map());
    }

    public String getServerUUID() {
        return serverUUID;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public String getServerHostname() {
        return serverHostname;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public String getServerHttpPort() {
        return serverHttpPort;
    }

    public String getServerHttpsPort() {
        return serverHttpsPort;
    }

    public String getBpcName() {
        return bpcName;
    }

    public String getBpcUrl() {
        return bpcUrl;
    }

    public boolean isMaintenanceModeEnabled() {
        return maintenanceModeEnabled;
    }

    public boolean isAvailableForReplicationEnabled() {
        return availableForReplicationEnabled;
    }

    public boolean canBeUsedForReplication() {
        // Maintenance mode overrides the availability flag: available=true with maintenance=true
        // gives false.
        return availableForReplicationEnabled && !maintenanceModeEnabled;
    }

    public boolean isMasterServer() {
        return masterServer;
    }

    public Instant getSendedAtInUtc() {
        return sendedAtInUtc;
    }

    public LocalDateTime getSendedAtInLocalDateTime() {
        return TimestampUtil.asLocalDateTime(sendedAtInUtc);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ServerStateInfoDTO that = (ServerStateInfoDTO) o;
        // sendedAtInUtc is part of equality, so two messages with identical server state but
        // different send times are not equal.
        return maintenanceModeEnabled == that.maintenanceModeEnabled && availableForReplicationEnabled == that.availableForReplicationEnabled && masterServer == that.masterServer && Objects.equals(sendedAtInUtc, that.sendedAtInUtc) && Objects.equals(serverUUID, that.serverUUID) && Objects.equals(serverVersion, that.serverVersion) && Objects.equals(serverHostname, that.serverHostname) && Objects.equals(serverAddress, that.serverAddress) && Objects.equals(serverHttpPort, that.serverHttpPort) && Objects.equals(serverHttpsPort, that.serverHttpsPort) && Objects.equals(bpcName, that.bpcName) && Objects.equals(bpcUrl, that.bpcUrl);
    }

    @Override
    public int hashCode() {
        // The same fields as in equals, including sendedAtInUtc, keep hashCode consistent with it.
        return Objects.hash(serverUUID, serverVersion, serverHostname, serverAddress, serverHttpPort, serverHttpsPort, bpcName, bpcUrl, maintenanceModeEnabled, availableForReplicationEnabled, masterServer, sendedAtInUtc);
    }

    @Override
    public String toString() {
        return "ServerStateInfoDTO{" +
                "serverUUID='" + serverUUID + '\'' +
                ", serverVersion='" + serverVersion + '\'' +
                ", serverHostname='" + serverHostname + '\'' +
                ", serverAddress='" + serverAddress + '\'' +
                ", serverHttpPort='" + serverHttpPort + '\'' +
                ", serverHttpsPort='" + serverHttpsPort + '\'' +
                ", bpcName='" + bpcName + '\'' +
                ", bpcUrl='" + bpcUrl + '\'' +
                ", maintenanceModeEnabled=" + maintenanceModeEnabled +
                ", availableForReplicationEnabled=" + availableForReplicationEnabled +
                ", masterServer=" + masterServer +
                ", sendedAtInUtc=" + sendedAtInUtc +
                '}';
    }
}
