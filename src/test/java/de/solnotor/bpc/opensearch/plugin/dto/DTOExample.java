/*
 * Command line driver that takes a DTO class simple name and a JSON file. It loads the class from
 * this package, parses the file into a map with the OpenSearch JSON parser and builds the DTO
 * through OpenSearchPluginDTOCreator. It then prints the DTO's toString, its pretty-printed JSON,
 * and whether a copy read back from its transport stream bytes equals it. Exit code 2 means wrong
 * arguments; exit code 1 means the creator refused the data.
 */
package de.solnotor.bpc.opensearch.plugin.dto;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.opensearch.common.io.stream.BytesStreamOutput;
import org.opensearch.common.xcontent.json.JsonXContent;
import org.opensearch.core.common.bytes.BytesReference;
import org.opensearch.core.common.io.stream.StreamInput;
import org.opensearch.core.xcontent.DeprecationHandler;
import org.opensearch.core.xcontent.NamedXContentRegistry;
import org.opensearch.core.xcontent.ToXContent;
import org.opensearch.core.xcontent.XContentBuilder;
import org.opensearch.core.xcontent.XContentParser;

/**
 * Example: builds a DTO from a JSON file as the plugin's REST handlers do, renders it as JSON
 * and sends it through a transport stream.
 * <p>
 * Usage: <code>DTOExample &lt;DTO class simple name, nested ones as Outer$Inner&gt; &lt;JSON file&gt;</code>
 */
public class DTOExample {

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("Usage: DTOExample <DTO class, e.g. ServerStateInfoDTO> <JSON file>");
            System.exit(2);
        }
        // Class.forName needs the class to be in this package, with nested classes written as
        // Outer$Inner; asSubclass throws ClassCastException if the class is not an
        // OpenSearchPluginDTO.
        Class<? extends OpenSearchPluginDTO> dtoClass =
                Class.forName(DTOExample.class.getPackageName() + "." + args[0]).asSubclass(OpenSearchPluginDTO.class);

        Map<String, Object> dtoDataAsMap;
        // Deprecated fields throw instead of only warning, and both the parser and the file stream
        // are closed before the DTO is built.
        try (InputStream json = Files.newInputStream(Path.of(args[1]));
             XContentParser parser = JsonXContent.jsonXContent.createParser(NamedXContentRegistry.EMPTY, DeprecationHandler.THROW_UNSUPPORTED_OPERATION, json)) {
            dtoDataAsMap = parser.map();
        }

        OpenSearchPluginDTO dto;
        try {
            dto = OpenSearchPluginDTOCreator.newInstance(dtoClass, dtoDataAsMap);
        } catch (OpenSearchPluginDTOInstantiationException e) {
            // Walks down to the innermost cause, so the printed cause is the root failure and not
            // a wrapper.
            Throwable cause = e;
            while (cause.getCause() != null) cause = cause.getCause();
            System.err.println("Refused: " + e.getMessage());
            if (cause != e) System.err.println("Cause: " + cause.getMessage());
            System.exit(1);
            // The return lets the compiler treat dto as definitely assigned after the catch.
            return;
        }
        System.out.println(dto);

        XContentBuilder builder = JsonXContent.contentBuilder().prettyPrint();
        dto.toXContent(builder, ToXContent.EMPTY_PARAMS);
        System.out.println(BytesReference.bytes(builder).utf8ToString());

        try (BytesStreamOutput out = new BytesStreamOutput()) {
            dto.writeTo(out);
            StreamInput in = out.bytes().streamInput();
            // This needs a public constructor that takes a StreamInput; getConstructor throws
            // NoSuchMethodException otherwise.
            Object copy = dtoClass.getConstructor(StreamInput.class).newInstance(in);
            System.out.println("stream copy: " + (dto.equals(copy) ? "equal" : "not equal"));
        }
    }
}
