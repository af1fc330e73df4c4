// Build step run by exec-maven-plugin (no compile step): java tools/AndroidResources.java target=<dir> androidJar=<jar>
// Unpacks the AARs that maven-dependency-plugin copied, compiles the app's resources with Debian's aapt against
// android-all 14, writes an R class for each AAR package and the test_config.properties that Robolectric reads.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidResources {
    /**
     * base is the working directory at start. The manifest, src/main/res and src/main/assets are
     * all resolved against it, so the tool must be started in the folder that holds src/main.
     */
    static Path target, base = Paths.get("").toAbsolutePath();

    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        // Each argument is split at its first '=': "target=/p/t" gives key target and value /p/t,
        // and "a=b=c" gives a and b=c. An argument with no '=' throws, and a missing target or
        // androidJar key makes Paths.get throw.
        for (String s : args) a.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        target = Paths.get(a.get("target"));
        Path androidJar = Paths.get(a.get("androidJar"));
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Path aarRes = target.resolve("aar-res");
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);

        // list sorts its result, so the AARs, and with them the order of the -S folders given to
        // aapt, are the same on every run.
        List<Path> mainAars = list(target.resolve("aars/main"));
        // A test AAR with the same file name as a main AAR is skipped below, because its classes
        // are already in classes.
        Set<String> mainNames = new HashSet<>();
        for (Path p : mainAars) mainNames.add(p.getFileName().toString());
        List<String> resDirs = new ArrayList<>();
        Map<String, Path> rTxtByPackage = new TreeMap<>();
        for (Path aar : mainAars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path out = aarRes.resolve(name);
            String pkg = unpackAar(aar, classes, out, true);
            // Only a res folder with at least one entry is handed to aapt.
            if (Files.isDirectory(out.resolve("res")) && list(out.resolve("res")).size() > 0)
                resDirs.add(out.resolve("res").toString());
            Path rtxt = out.resolve("R.txt");
            // An R class is made only for an AAR whose manifest names a package and whose R.txt is
            // not empty. A second AAR with the same package replaces the first one's R.txt, and
            // the TreeMap keeps the packages sorted.
            if (pkg != null && Files.exists(rtxt) && Files.size(rtxt) > 0) rTxtByPackage.put(pkg, rtxt);
        }
        // Test-only AARs put their classes into test-classes and give no resources (withRes is
        // false). Their folder name keeps the .aar suffix behind "test-".
        for (Path aar : list(target.resolve("aars/test")))
            if (!mainNames.contains(aar.getFileName().toString()))
                unpackAar(aar, testClasses, aarRes.resolve("test-" + aar.getFileName()), false);

        Path appRes = base.resolve("src/main/res");
        List<String> allRes = new ArrayList<>();
        // The app's res goes first. aapt gives precedence to the first -S folder that has a
        // resource, so the app overrides its libraries.
        if (Files.isDirectory(appRes)) allRes.add(appRes.toString());
        allRes.addAll(resDirs);

        // every @+id/x declared once in an overlay passed last (layouts use @id/x before @+id/x)
        Set<String> ids = new TreeSet<>();
        // The TreeSet drops duplicates and sorts, so the same sources give the same ids.xml. A
        // name ends at the first character outside the class, so @+id/a-b yields a.
        Pattern idp = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        for (String r : allRes)
            try (var w = Files.walk(Paths.get(r))) {
                for (Path f : (Iterable<Path>) w.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                    Matcher m = idp.matcher(Files.readString(f, StandardCharsets.UTF_8));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        Path idsRes = target.resolve("ids-res");
        Files.createDirectories(idsRes.resolve("values"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(idsRes.resolve("values/ids.xml"), sb.append("</resources>\n").toString());
        allRes.add(idsRes.toString());

        Path rSrc = target.resolve("generated-sources/r"), symbols = target.resolve("r-symbols");
        Path apk = target.resolve("resources.ap_");
        Files.createDirectories(rSrc);
        Files.createDirectories(symbols);
        // -m puts R.java under package folders inside -J. --auto-add-overlay lets the later -S
        // folders add resources that the earlier ones lack. --no-crunch leaves PNGs as they are.
        // aapt must be on the PATH.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", androidJar.toString()));
        for (String r : allRes) { cmd.add("-S"); cmd.add(r); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // -F writes the compiled resources to resources.ap_, which the test config below points
        // at. --output-text-symbols writes R.txt into r-symbols, which is read next.
        cmd.addAll(List.of("-J", rSrc.toString(), "-F", apk.toString(), "--output-text-symbols", symbols.toString()));
        Process pr = new ProcessBuilder(cmd).inheritIO().start();
        // aapt's output goes straight to this console through inheritIO. Any non-zero exit stops
        // the run before the R classes or the config are written.
        if (pr.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // An R.txt line has four space-separated fields, so "int id title 0x7f080012" is stored
        // under the key "id title". For int[] the fourth field keeps the whole "{ ... }" list,
        // because split stops at four fields.
        Map<String, String> merged = new HashMap<>();
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) merged.put(p[1] + " " + p[2], line);
        }
        // The app package gets no R class from the loop below; it is named as the custom package
        // in the test config.
        String appPkg = "com.zalladex.grammarlib";
        for (Map.Entry<String, Path> e : rTxtByPackage.entrySet()) {
            if (e.getKey().equals(appPkg)) continue;
            Map<String, StringBuilder> byType = new TreeMap<>();
            // A library's own R.txt supplies only the names it uses, and each value comes from the
            // merged symbols. For example, "int attr x 0x7f040001" in the library, with "int attr
            // x 0x7f030045" merged, becomes "public static final int x = 0x7f030045;" in class
            // attr. Names that aapt did not emit are left out.
            for (String line : Files.readAllLines(e.getValue())) {
                String[] p = line.split(" ", 4);
                if (p.length < 4) continue;
                String m = merged.get(p[1] + " " + p[2]);
                if (m == null) continue;
                String[] q = m.split(" ", 4);
                // The braces are stripped and put back, so the value is always a single array
                // initializer. For example, "{0x1,0x2 }" becomes "{ 0x1,0x2 }".
                String value = q[0].equals("int[]") ? "{ " + q[3].replaceAll("[{}]", "").trim() + " }" : q[3];
                byType.computeIfAbsent(p[1], k -> new StringBuilder()).append("    public static final ").append(q[0])
                        .append(' ').append(p[2]).append(" = ").append(value).append(";\n");
            }
            // There is one nested class per resource type the library uses, sorted by type name.
            StringBuilder j = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> t : byType.entrySet())
                j.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
            Path f = rSrc.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, j.append("}\n").toString());
        }

        // The file goes under test-classes, so it is on the test classpath at
        // com/android/tools/test_config.properties. The apk path written into it is absolute.
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_resource_apk=" + apk.toAbsolutePath() + "\nandroid_merged_manifest="
                + base.resolve("src/main/AndroidManifest.xml") + "\nandroid_custom_package=" + appPkg + "\n");
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing folder gives an empty list, so a build without aars/test still runs.
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (var s = Files.list(dir)) { List<Path> l = new ArrayList<>(s.sorted().toList()); return l; }
    }

    /** Unpacks classes.jar and libs/*.jar into classesDir, res/ and R.txt into out; returns the AAR's package. */
    static String unpackAar(Path aar, Path classesDir, Path out, boolean withRes) throws IOException {
        Path stamp = out.resolve(".done");
        String pkg = null;
        // An AAR counts as fresh when it has no .done stamp yet or is newer than its stamp. Only
        // then are files extracted and patched. The manifest is still read on every call, so the
        // package is returned even for an unchanged AAR.
        boolean fresh = !Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) < 0;
        try (ZipFile z = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                String n = e.getName();
                if (n.equals("AndroidManifest.xml")) {
                    // The package comes from the first package="..." in the manifest text. With no
                    // match, the result stays null and no R class is made.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) pkg = m.group(1);
                }
                if (!fresh || e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    unjar(z.getInputStream(e), classesDir);
                } else if (withRes && (n.startsWith("res/") || n.equals("R.txt"))) {
                    Path f = out.resolve(n);
                    Files.createDirectories(f.getParent());
                    Files.copy(z.getInputStream(e), f, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        if (fresh) {
            // res is patched once, right after it is extracted. The stamp is written last, so a
            // run that fails earlier extracts everything again next time. createDirectories covers
            // an AAR with neither res nor R.txt, which never created out.
            if (withRes && Files.isDirectory(out.resolve("res"))) patchRes(out.resolve("res"));
            Files.createDirectories(out);
            Files.writeString(stamp, "");
        }
        return pkg;
    }

    static void unjar(InputStream in, Path dir) throws IOException {
        try (ZipInputStream z = new ZipInputStream(in)) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String n = e.getName();
                // && binds tighter than ||, so the skipped entries are folders, META-INF entries
                // other than META-INF/services (those are kept so ServiceLoader finds its
                // providers), and module-info.class files.
                if (e.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/") || n.endsWith("module-info.class")) continue;
                Path f = dir.resolve(n).normalize();
                // An entry whose normalized path leaves dir, such as "../x.class", is skipped.
                if (!f.startsWith(dir)) continue;
                Files.createDirectories(f.getParent());
                // This copies only the current entry, because reads from a ZipInputStream stop at
                // the end of that entry.
                Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites what aapt v1 rejects in library resources. */
    static void patchRes(Path res) throws IOException {
        List<Path> xmls;
        try (var w = Files.walk(res)) { xmls = w.filter(p -> p.toString().endsWith(".xml")).toList(); }
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("\\s*<macro name=\"([^\"]+)\">([^<]*)</macro>");
        // The first pass gathers every macro from the values folders of this res tree, so every
        // file knows every macro whichever folder defines it. A later definition of the same name
        // overwrites an earlier one.
        for (Path f : xmls) {
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            String s = Files.readString(f, StandardCharsets.UTF_8);
            Matcher m = macro.matcher(s);
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : xmls) {
            String s = Files.readString(f, StandardCharsets.UTF_8), o = s;
            // Only values folders get these edits. Macro definitions are removed, and <id> tags
            // become id items. A dimen whose value ends in % becomes a fraction: <dimen
            // name="h">50%</dimen> becomes <item type="dimen" format="fraction"
            // name="h">50%</item>.
            if (f.getParent().getFileName().toString().startsWith("values")) {
                s = macro.matcher(s).replaceAll("");
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // A format attribute is dropped from an attr that redeclares an android: one,
                // whether format comes before or after the name.
                s = s.replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                s = s.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            }
            // In every XML file, a macro reference followed by a quote or '<' is replaced by the
            // trimmed macro body. With <macro name="m">?attr/x</macro>, android:color="@macro/m"
            // becomes android:color="?attr/x".
            for (Map.Entry<String, String> e : macros.entrySet()) s = s.replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"").replace("@macro/" + e.getKey() + "<", e.getValue() + "<");
            // A file is written back only when something in it changed.
            if (!s.equals(o)) Files.writeString(f, s, StandardCharsets.UTF_8);
        }
    }
}
