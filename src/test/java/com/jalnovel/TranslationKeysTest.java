package com.jalnovel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Every translation key the sources name literally (not a prefix built on) is in the mod's en_us.json. */
class TranslationKeysTest {
    private static final Pattern KEY = Pattern.compile(
            "\"((?:[a-zA-Z]+\\.jalnovel|key\\.categories\\.jalnovel|death\\.attack\\.jalnovel)(?:\\.[a-z0-9_]+)*)\"(?!\\s*\\+)"); // a literal followed by + is a prefix

    @Test
    void everyLiteralKeyIsTranslated() throws IOException {
        JsonObject lang;
        try (var in = getClass().getResourceAsStream("/assets/jalnovel/lang/en_us.json")) {
            lang = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Path sources = Path.of(System.getProperty("user.dir")).resolve("../src/main/java").normalize();
        TreeSet<String> missing = new TreeSet<>();
        try (Stream<Path> files = Files.walk(sources)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                Matcher m = KEY.matcher(Files.readString(file));
                while (m.find()) {
                    if (!lang.has(m.group(1))) missing.add(m.group(1));
                }
            }
        }
        assertEquals(List.of(), List.copyOf(missing));
    }
}
