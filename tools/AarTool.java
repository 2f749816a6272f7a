/*
 * Rebuilds the library classes, merged assets and aapt outputs, but only when the key from
 * stampKey differs from the one saved by the last successful run. Each AAR is unpacked into its
 * own numbered directory under target/aars. Its jar entries are copied into the class output and
 * its assets are merged, and one aapt call then covers every resource directory. unzip and
 * extractJars skip any entry whose normalized path falls outside its destination. copyTree keeps
 * the first file copied to a path, so app assets, copied first, win over library ones, and earlier
 * AARs win over later ones.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * Build step for plain Maven: unpacks the library AARs that Maven resolved (target/aars-main.txt and
 * target/aars-test.txt, written by maven-dependency-plugin:build-classpath), puts their classes into
 * target/classes (test-only ones into target/test-classes), and runs Debian's aapt over the app's and
 * the libraries' resources, giving the R classes (target/generated-sources/r) and target/resources.ap_.
 * Does nothing when no input changed since the last run.
 *
 * Usage: java AarTool.java BASEDIR TARGETDIR FRAMEWORK_RES_APK
 */
public class AarTool {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        String frameworkRes = args[2];
        List<Path> mainAars = readList(target.resolve("aars-main.txt"));
        List<Path> testAars = readList(target.resolve("aars-test.txt"));

        Path stamp = target.resolve("aar-tool.stamp");
        String key = stampKey(base, mainAars, testAars);
        // The check for resources.ap_ makes a deleted output force a rebuild even when the key
        // still matches.
        if (Files.exists(stamp) && Files.readString(stamp).equals(key)
                && Files.exists(target.resolve("resources.ap_"))) {
            System.out.println("AarTool: inputs unchanged");
            return;
        }

        Path unpacked = target.resolve("aars");
        Path assets = target.resolve("merged-assets");
        // Both trees are cleared so that files from an AAR no longer listed cannot linger.
        deleteTree(unpacked);
        deleteTree(assets);
        Files.createDirectories(assets);
        Path appAssets = base.resolve("src/main/assets");
        if (Files.isDirectory(appAssets)) copyTree(appAssets, assets);

        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        int n = 0;
        for (Path aar : mainAars) {
            // The prefix keeps AARs that share a file name apart, for example "0-x.aar" and
            // "1-x.aar". n keeps counting through the test list, so test directories never clash
            // with main ones.
            Path dir = unpacked.resolve((n++) + "-" + aar.getFileName());
            unzip(aar, dir);
            extractJars(dir, target.resolve("classes"));
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res").toString());
            if (Files.isDirectory(dir.resolve("assets"))) copyTree(dir.resolve("assets"), assets);
            Path rtxt = dir.resolve("R.txt");
            // Only libraries with a non-empty R.txt get their manifest package passed to aapt
            // through --extra-packages. Duplicate packages are added once.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
                if (pkg != null && !packages.contains(pkg)) packages.add(pkg);
            }
        }
        // Test AARs add only classes; their resources and assets never reach aapt.
        for (Path aar : testAars) {
            Path dir = unpacked.resolve((n++) + "-" + aar.getFileName());
            unzip(aar, dir);
            extractJars(dir, target.resolve("test-classes"));
        }

        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes, "-S", base.resolve("src/main/res").toString()));
        for (String res : resDirs) { cmd.add("-S"); cmd.add(res); }
        cmd.addAll(List.of("-A", assets.toString(), "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so aapt cannot stall on a full pipe.
        String out = new String(p.getInputStream().readAllBytes());
        int rc = p.waitFor();
        // Warnings, blank lines, duplicate notices and indented continuation lines are hidden
        // here. The full output is still printed when aapt fails.
        for (String line : out.split("\n")) {
            if (!line.contains("warning") && !line.isBlank() && !line.contains("Duplicate") && !line.startsWith("    ")) {
                System.out.println(line);
            }
        }
        if (rc != 0) {
            System.out.println(out);
            throw new IllegalStateException("aapt failed: " + rc);
        }
        // The stamp is written only after aapt succeeds, so a failed run is repeated on the next
        // build.
        Files.writeString(stamp, key);
    }

    static List<Path> readList(Path file) throws IOException {
        List<Path> list = new ArrayList<>();
        if (!Files.exists(file)) return list;
        // The file holds one line joined by the platform path separator. An empty file splits to a
        // single blank piece, which is skipped, giving an empty list.
        for (String s : Files.readString(file).trim().split(File.pathSeparator)) {
            if (!s.isBlank()) list.add(Paths.get(s.trim()));
        }
        return list;
    }

    static String stampKey(Path base, List<Path> mainAars, List<Path> testAars) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Path p : mainAars) sb.append(p).append('\n');
        // The separator makes a move of an AAR from the main list to the test list change the key.
        sb.append("--\n");
        for (Path p : testAars) sb.append(p).append('\n');
        for (String dir : List.of("src/main/res", "src/main/assets", "src/main/AndroidManifest.xml")) {
            Path d = base.resolve(dir);
            if (!Files.exists(d)) continue;
            try (var files = Files.walk(d)) {
                // The sorted walk gives a stable order. Each file adds a line such as
                // "src/main/res/values/a.xml 1234 512" (path, modified millis, size), and
                // directories add size 0.
                for (Path f : (Iterable<Path>) files.sorted()::iterator) {
                    sb.append(base.relativize(f)).append(' ').append(Files.getLastModifiedTime(f).toMillis())
                            .append(' ').append(Files.isRegularFile(f) ? Files.size(f) : 0).append('\n');
                }
            }
        }
        return sb.toString();
    }

    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // An entry like "../x" normalizes to a path outside dest and is skipped.
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                // Copying from the ZipInputStream reads only the current entry's bytes.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * classes.jar is copied first, then the jars in libs by name. With REPLACE_EXISTING, a later
     * jar overwrites a class of the same path. META-INF entries are skipped, so jar manifests
     * never land in the class output.
     */
    static void extractJars(Path aarDir, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        Path libs = aarDir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (var s = Files.list(libs)) { s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add); }
        }
        for (Path jar : jars) {
            try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                    Path out = classes.resolve(e.getName()).normalize();
                    if (!out.startsWith(classes)) continue;
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        String xml = Files.readString(manifest);
        // The first package attribute found is taken. Without one the result is null, and the
        // caller skips that library.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (var s = Files.walk(from)) {
            // Entries are visited parents first, so each directory exists before its files are
            // copied.
            for (Path f : (Iterable<Path>) s::iterator) {
                Path out = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(out);
                else if (!Files.exists(out)) Files.copy(f, out);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var s = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each directory is already empty
            // when it is deleted.
            for (Path f : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
        }
    }
}
