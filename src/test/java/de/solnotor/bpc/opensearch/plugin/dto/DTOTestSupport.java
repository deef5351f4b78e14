package de.solnotor.bpc.opensearch.plugin.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.Map;

import org.opensearch.common.io.stream.BytesStreamOutput;
import org.opensearch.common.xcontent.json.JsonXContent;
import org.opensearch.core.common.bytes.BytesReference;
import org.opensearch.core.common.io.stream.Writeable;
import org.opensearch.core.xcontent.DeprecationHandler;
import org.opensearch.core.xcontent.NamedXContentRegistry;
import org.opensearch.core.xcontent.ToXContent;
import org.opensearch.core.xcontent.XContentBuilder;
import org.opensearch.core.xcontent.XContentParser;

/**
 * Uses the DTOs as the plugin does: JSON text (written with ' for ") parsed by OpenSearch's JSON parser,
 * rendered with toXContent, and sent through a transport stream.
 */
final class DTOTestSupport {

    private DTOTestSupport() {
    }

    static XContentParser parser(String json) throws IOException {
        // Every ' becomes ", so test JSON needs no escaping but a value can never contain an
        // apostrophe.
        return JsonXContent.jsonXContent.createParser(NamedXContentRegistry.EMPTY, DeprecationHandler.THROW_UNSUPPORTED_OPERATION, json.replace('\'', '"'));
    }

    static Map<String, Object> map(String json) throws IOException {
        try (XContentParser parser = parser(json)) {
            // This map is the input form that the creator and the map constructors take.
            return parser.map();
        }
    }

    static <T extends OpenSearchPluginDTO> T build(Class<T> dtoClass, String json) throws Exception {
        return OpenSearchPluginDTOCreator.newInstance(dtoClass, map(json));
    }

    static String json(ToXContent dto) throws IOException {
        XContentBuilder builder = JsonXContent.contentBuilder();
        dto.toXContent(builder, ToXContent.EMPTY_PARAMS);
        // No pretty printing is used, so tests can compare exact strings.
        return BytesReference.bytes(builder).utf8ToString();
    }

    static <T extends Writeable> T copy(T dto, Writeable.Reader<T> reader) throws IOException {
        try (BytesStreamOutput out = new BytesStreamOutput()) {
            dto.writeTo(out);
            // The reader sees only the written bytes, as a receiving node would.
            return reader.read(out.bytes().streamInput());
        }
    }

    /**
     * Builds the DTO from the JSON and checks that both its rendered JSON and its stream copy give it back.
     */
    static <T extends OpenSearchPluginDTO> T roundTrip(Class<T> dtoClass, String json, Writeable.Reader<T> reader) throws Exception {
        T dto = build(dtoClass, json);
        // The creator must accept the rendered JSON, so every key toXContent writes must be one
        // the map constructor knows. equals must cover every field that is sent.
        assertEquals(dto, OpenSearchPluginDTOCreator.newInstance(dtoClass, map(json(dto))));
        assertEquals(dto, copy(dto, reader));
        return dto;
    }
}
