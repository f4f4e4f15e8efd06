/*
 * Reads the int constants of R.java into a map per resource type, copies the source res folder
 * into the output folder while collecting the names each type defines, then writes
 * values/public.xml and values/r_ids.xml. values/public.xml pins each defined resource to its
 * R.java number, and values/r_ids.xml declares every id. The R.java parse and the res walk are
 * independent, but both must finish before the XML is written, because the output loop filters
 * R.java entries through the defined map. Styles need one more walk of res to recover their dotted
 * names.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: copies res/ to the folder aapt packs and writes values/public.xml there, so that
 * every resource res/ defines keeps the number R.java gives it. Every id of R.java is pinned and
 * declared as an id item.
 * Usage: java build/PublicXml.java R.java src/main/res target/res
 */
public class PublicXml {
    public static void main(String[] args) throws IOException {
        // Type name to (field name to decimal value), kept in R.java order so the output follows
        // that order.
        Map<String, Map<String, String>> numbers = new LinkedHashMap<>();
        // Stays null until the first class line, so int lines before it are ignored.
        String type = null;
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            Matcher c = Pattern.compile("class (\\w+) \\{").matcher(line);
            Matcher f = Pattern.compile("int (\\w+) = (-?\\d+);").matcher(line);
            // Every class line, the outer R included, opens a new type; the int lines that follow
            // belong to it until the next class line.
            if (c.find()) {
                type = c.group(1);
                numbers.put(type, new LinkedHashMap<>());
            } else if (f.find() && type != null) {
                numbers.get(type).put(f.group(1), f.group(2));
            }
        }
        Path src = Paths.get(args[1]), out = Paths.get(args[2]);
        // Type to the names res defines of it; only looked up, so order does not matter and
        // duplicates collapse.
        Map<String, Set<String>> defined = new LinkedHashMap<>();
        try (Stream<Path> files = Files.walk(src)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // The walk also visits src itself, whose relative path is empty, so target is out
                // and the first step creates it.
                Path target = out.resolve(src.relativize(p).toString());
                // The walk lists a folder before its contents, so each target folder exists before
                // its files are copied.
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                    continue;
                }
                Files.copy(p, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                // Qualifiers are cut off: drawable-hdpi counts as drawable and values-zh as
                // values.
                String folder = p.getParent().getFileName().toString().split("-")[0];
                // Drops everything from the first dot, so icon.9.png gives icon.
                String name = p.getFileName().toString().replaceAll("\\..*$", "");
                if (!folder.equals("values")) {
                    add(defined, folder, name);
                    continue;
                }
                String text = new String(Files.readAllBytes(p), "UTF-8");
                Matcher m = Pattern.compile("<(string-array|integer-array|array|string|color|dimen|style|bool|integer|attr|item type=\"(\\w+)\")\\s+name=\"([\\w.]+)\"").matcher(text);
                while (m.find()) {
                    // item type="x" counts as type x; string-array and integer-array count as
                    // array, matching R.java's array class.
                    String kind = m.group(2) != null ? m.group(2) : m.group(1).replaceAll(".*-array", "array");
                    // Dots become underscores to match R.java's field names, so Theme.App is
                    // stored as Theme_App.
                    add(defined, kind, m.group(3).replace('.', '_'));
                }
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, Map<String, String>> t : numbers.entrySet()) {
            for (Map.Entry<String, String> e : t.getValue().entrySet()) {
                // Ids are pinned whether or not res names them, and each also gets an item
                // declaration. Other types, styleable included, are pinned only when res defines
                // the name.
                boolean isId = t.getKey().equals("id");
                if (isId) {
                    ids.append("  <item type=\"id\" name=\"").append(e.getKey()).append("\"/>\n");
                } else if (!defined.getOrDefault(t.getKey(), Set.of()).contains(e.getKey())) {
                    continue;
                }
                // The decimal value is printed as eight hex digits, so 255 becomes 0x000000ff.
                xml.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n",
                        t.getKey(), realName(src, t.getKey(), e.getKey()), Long.parseLong(e.getValue())));
            }
        }
        Files.createDirectories(out.resolve("values"));
        Files.write(out.resolve("values/public.xml"), (xml + "</resources>\n").getBytes("UTF-8"));
        Files.write(out.resolve("values/r_ids.xml"), (ids + "</resources>\n").getBytes("UTF-8"));
    }

    private static void add(Map<String, Set<String>> defined, String type, String name) {
        defined.computeIfAbsent(type, k -> new TreeSet<>()).add(name);
    }

    /** Style names keep their dots in XML, R.java turns them into underscores. */
    private static String realName(Path src, String type, String name) throws IOException {
        if (!type.equals("style")) {
            return name;
        }
        // Searches every file under src, values or not, and returns the first style whose
        // underscored name equals name, so Theme_App finds Theme.App. With no match the
        // underscored name is kept.
        try (Stream<Path> files = Files.walk(src)) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Matcher m = Pattern.compile("<style\\s+name=\"([\\w.]+)\"").matcher(new String(Files.readAllBytes(p), "UTF-8"));
                while (m.find()) {
                    if (m.group(1).replace('.', '_').equals(name)) {
                        return m.group(1);
                    }
                }
            }
        }
        return name;
    }
}
