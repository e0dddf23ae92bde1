/*
 * Reads a file listing AAR paths joined by the platform path separator and extracts each AAR into
 * its own numbered folder under target/aars. It merges each AAR's jars into target/classes and
 * records its res folder and, when its R.txt has content, the package named in its manifest. A
 * single aapt run then receives the app's manifest and res, every recorded res folder, and every
 * recorded package in --extra-packages. A nonzero aapt status ends the JVM with that same status.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step (run by exec-maven-plugin as `java build/Aars.java <aar list> <target> <R dir>`):
 * unzips every AAR under target/aars, puts its classes.jar and libs/*.jar into target/classes,
 * and runs Debian's aapt over the app's and the AARs' resources, which writes R for the app and
 * for every library package, and target/resources.ap_ for Robolectric.
 */
public class Aars {
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[1]);
        Path rDir = Paths.get(args[2]);
        Path classes = target.resolve("classes");
        Files.createDirectories(classes);
        Files.createDirectories(rDir);
        // The list is trimmed so a trailing newline does not become part of the last path; empty
        // pieces from doubled separators are skipped in the loop.
        String list = new String(Files.readAllBytes(Paths.get(args[0]))).trim();
        List<String> resDirs = new ArrayList<>();
        // The set keeps each package once and in list order, so two AARs declaring one package
        // give one entry in the colon-joined list.
        Set<String> packages = new LinkedHashSet<>();
        int n = 0;
        for (String aar : list.split(File.pathSeparator)) {
            if (aar.isEmpty()) continue;
            // The running counter keeps AARs with the same file name apart, e.g. the third entry
            // named x.aar goes to 2-x.aar.
            Path dir = target.resolve("aars").resolve((n++) + "-" + Paths.get(aar).getFileName());
            unzip(Paths.get(aar), dir);
            List<Path> jars = new ArrayList<>();
            jars.add(dir.resolve("classes.jar"));
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (DirectoryStream<Path> s = Files.newDirectoryStream(libs, "*.jar")) {
                    for (Path p : s) jars.add(p);
                }
            }
            // Later jars overwrite same-named entries from earlier ones, because unzip replaces
            // existing files.
            for (Path jar : jars) {
                if (Files.exists(jar)) unzip(jar, classes);
            }
            Path res = dir.resolve("res");
            // A res tree that holds only empty folders is not passed to aapt.
            if (Files.isDirectory(res) && hasFiles(res)) resDirs.add(res.toString());
            Path rTxt = dir.resolve("R.txt");
            // AndroidManifest.xml must exist whenever R.txt is non-empty, or readAllBytes throws
            // and the build stops.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml"))));
                if (m.find()) packages.add(m.group(1));
            }
        }
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
                "--auto-add-overlay", "--no-version-vectors",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        cmd.addAll(Arrays.asList("-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString()));
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        // inheritIO sends aapt's output and errors straight to this process's console.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int code = p.waitFor();
        if (code != 0) {
            System.err.println("aapt failed: " + String.join(" ", cmd));
            System.exit(code);
        }
    }

    private static boolean hasFiles(Path dir) throws IOException {
        try (var s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    private static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = to.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves the target, such as names starting with
                // ../, are skipped.
                if (!out.startsWith(to)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parent folders are created here because an archive need not contain
                    // directory entries.
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
