/*
 * Prepares an Android library build without Gradle: it unpacks AAR archives, merges the classes of
 * their jars into the class output directories, runs aapt once to generate R sources and a
 * packaged resource file, then records the manifest, that file and the app package in a properties
 * file. main drives the steps in a fixed order, because aapt needs each library's res directory
 * and manifest from the unpack tree. unpackAll and upToDate both compare modification times, so
 * repeated runs redo only stale work. The zip, tree-deletion and manifest helpers are shared by
 * both phases.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Build helper run by exec-maven-plugin (java source launcher, Java 11+), no dependencies.
 *
 * 1. Unzips every *.aar of aars= into unpack=/NAME/ and copies the classes of its classes.jar
 *    (and libs/*.jar) into classes= ; the same for test-aars= into test-classes= .
 * 2. Runs aapt (v1) once over the app res plus every AAR's res/, writing R.java for the app package
 *    and for every AAR package that has resources (--extra-packages), and a resource apk (-F).
 * 3. Writes com/android/tools/test_config.properties for Robolectric (binary resources).
 *
 * Arguments are key=value; see DEFAULTS for the keys. Relative paths are relative to the cwd
 * (exec-maven-plugin runs in ${project.basedir}).
 */
public class AarPrep {
  /**
   * Option keys with their defaults; main accepts only keys present here, and insertion order
   * keeps the key list in its error message stable.
   */
  static final Map<String, String> DEFAULTS = new LinkedHashMap<>();
  static {
    DEFAULTS.put("aars", "target/aar-files/main");
    DEFAULTS.put("test-aars", "target/aar-files/test");
    DEFAULTS.put("unpack", "target/aar");
    DEFAULTS.put("classes", "target/classes");
    DEFAULTS.put("test-classes", "target/test-classes");
    DEFAULTS.put("manifest", "src/main/AndroidManifest.xml");
    DEFAULTS.put("res", "src/main/res");
    DEFAULTS.put("assets", "src/main/assets");
    DEFAULTS.put("gen", "target/generated-sources/r");
    DEFAULTS.put("apk", "target/android/resources.ap_");
    DEFAULTS.put("framework", "/usr/share/android-framework-res/framework-res.apk");
    DEFAULTS.put("aapt", "aapt");
    DEFAULTS.put("test-config", "target/test-classes/com/android/tools/test_config.properties");
  }

  public static void main(String[] args) throws Exception {
    Map<String, String> o = new LinkedHashMap<>(DEFAULTS);
    for (String a : args) {
      int eq = a.indexOf('=');
      // eq <= 0 rejects arguments without '=' (indexOf gives -1) and ones with an empty key; only
      // the first '=' splits, so "aapt=/opt/a=b/aapt" sets aapt to "/opt/a=b/aapt".
      if (eq <= 0 || !DEFAULTS.containsKey(a.substring(0, eq))) {
        throw new IllegalArgumentException("unknown argument " + a + "; keys: " + DEFAULTS.keySet());
      }
      o.put(a.substring(0, eq), a.substring(eq + 1));
    }
    Path unpack = Paths.get(o.get("unpack"));
    List<Path> mainAars = unpackAll(Paths.get(o.get("aars")), unpack, Paths.get(o.get("classes")));
    // Test AARs share the unpack directory, but their directories are dropped here, so they supply
    // classes only and never resources or R packages.
    unpackAll(Paths.get(o.get("test-aars")), unpack, Paths.get(o.get("test-classes")));

    Path manifest = Paths.get(o.get("manifest"));
    String appPackage = manifestPackage(manifest);
    List<String> resDirs = new ArrayList<>();
    TreeSet<String> extraPackages = new TreeSet<>();
    for (Path dir : mainAars) {
      Path res = dir.resolve("res");
      if (Files.isDirectory(res) && !isEmptyDir(res)) {
        resDirs.add(res.toString());
      }
      // R.txt lists the resources the library's code refers to: only those packages need an R.
      Path rtxt = dir.resolve("R.txt");
      if (Files.isRegularFile(rtxt) && Files.size(rtxt) > 0) {
        extraPackages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
      }
    }
    // aapt already writes the app package's R from the -M manifest, so only other packages belong
    // in --extra-packages.
    extraPackages.remove(appPackage);

    Path gen = Paths.get(o.get("gen"));
    Path apk = Paths.get(o.get("apk"));
    Path appRes = Paths.get(o.get("res"));
    Path assets = Paths.get(o.get("assets"));
    // The main AAR directory is walked as a whole, so a newer .aar file triggers a rerun; test
    // AARs and the unpacked res trees are not checked.
    List<Path> inputs = new ArrayList<>(List.of(manifest, appRes, assets, Paths.get(o.get("aars"))));
    // Requiring gen to exist means deleting the generated sources forces aapt again even when the
    // apk is newer than every input.
    if (upToDate(apk, inputs) && Files.isDirectory(gen)) {
      System.out.println("[AarPrep] " + apk + " is up to date, aapt skipped");
    } else {
      // Clearing gen first removes R.java files of library packages that are no longer in
      // extraPackages.
      deleteTree(gen);
      Files.createDirectories(gen);
      Files.createDirectories(apk.toAbsolutePath().getParent());
      List<String> cmd = new ArrayList<>(List.of(o.get("aapt"), "package", "-f", "-m",
          "--auto-add-overlay", "-M", manifest.toString(), "-I", o.get("framework"),
          "-J", gen.toString(), "-F", apk.toString()));
      if (Files.isDirectory(appRes)) {
        cmd.add("-S");
        cmd.add(appRes.toString()); // first -S wins over the ones after it (library overlays)
      }
      for (String r : resDirs) {
        cmd.add("-S");
        cmd.add(r);
      }
      if (Files.isDirectory(assets)) {
        cmd.add("-A");
        cmd.add(assets.toString());
      }
      if (!extraPackages.isEmpty()) {
        cmd.add("--extra-packages");
        cmd.add(String.join(":", extraPackages));
      }
      // Checked after the command is built but before launch, so a missing framework apk reports
      // the install hint instead of an aapt error.
      if (!Files.isRegularFile(Paths.get(o.get("framework")))) {
        throw new IllegalStateException(o.get("framework")
            + " missing: apt-get install -y aapt android-framework-res");
      }
      System.out.println("[AarPrep] " + String.join(" ", cmd));
      Process p;
      try {
        // With inheritIO aapt's output goes straight to the build log, so nothing is buffered and
        // waitFor cannot stall on a full pipe.
        p = new ProcessBuilder(cmd).inheritIO().start();
      } catch (IOException e) {
        throw new IllegalStateException("cannot run " + o.get("aapt")
            + ": apt-get install -y aapt android-framework-res", e);
      }
      int rc = p.waitFor();
      if (rc != 0) {
        // Removing a partial apk makes upToDate false on the next run, so a failed build is never
        // skipped as current.
        Files.deleteIfExists(apk);
        throw new IllegalStateException("aapt failed with exit code " + rc);
      }
    }

    Path testConfig = Paths.get(o.get("test-config"));
    Files.createDirectories(testConfig.toAbsolutePath().getParent());
    Properties props = new Properties();
    // Absolute paths keep the file usable whatever working directory the tests run in.
    props.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
    props.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
    props.setProperty("android_custom_package", appPackage);
    try (OutputStream out = Files.newOutputStream(testConfig)) {
      props.store(out, "written by tools/AarPrep.java for Robolectric");
    }
    System.out.println("[AarPrep] " + mainAars.size() + " AARs, " + resDirs.size()
        + " res dirs, R for " + appPackage + " + " + extraPackages.size() + " library packages");
  }

  /** Unzips each AAR of aarDir into unpack/NAME and extracts its jars' classes into classesOut. */
  static List<Path> unpackAll(Path aarDir, Path unpack, Path classesOut) throws IOException {
    // Returns the unpack directory of every AAR in file-name order, including ones skipped as
    // current, so main sees all libraries' res and R.txt.
    List<Path> dirs = new ArrayList<>();
    if (!Files.isDirectory(aarDir)) {
      return dirs;
    }
    List<Path> aars;
    try (Stream<Path> s = Files.list(aarDir)) {
      aars = s.filter(f -> f.toString().endsWith(".aar")).sorted().toList();
    }
    for (Path aar : aars) {
      // For example "foo-1.2.aar" becomes the name "foo-1.2".
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      Path dir = unpack.resolve(name);
      Path stamp = dir.resolve(".unpacked");
      // Unpacks again when the stamp is missing, older than the AAR, or when the marker in
      // classesOut is gone because the class output was cleaned on its own.
      if (!Files.exists(stamp)
          || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) < 0
          || !Files.exists(classesOut.resolve("META-INF/aar/" + name))) {
        // Deleting first clears files of a previous AAR version from the unpack directory.
        deleteTree(dir);
        unzip(aar, dir);
        Files.createDirectories(classesOut);
        for (Path jar : jarsOf(dir)) {
          extractClasses(jar, classesOut);
        }
        Files.createDirectories(classesOut.resolve("META-INF/aar"));
        Files.writeString(classesOut.resolve("META-INF/aar/" + name), aar.getFileName() + "\n");
        // The stamp is written last, so an interrupted unpack leaves no stamp and is redone next
        // time.
        Files.writeString(stamp, aar.toString());
      }
      dirs.add(dir);
    }
    return dirs;
  }

  /**
   * classes.jar comes first, then libs jars sorted by name; since extraction replaces existing
   * files, a later jar's entry overwrites an earlier one with the same path.
   */
  static List<Path> jarsOf(Path dir) throws IOException {
    List<Path> jars = new ArrayList<>();
    if (Files.isRegularFile(dir.resolve("classes.jar"))) {
      jars.add(dir.resolve("classes.jar"));
    }
    Path libs = dir.resolve("libs");
    if (Files.isDirectory(libs)) {
      try (Stream<Path> s = Files.list(libs)) {
        s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add);
      }
    }
    return jars;
  }

  static void unzip(Path zip, Path dest) throws IOException {
    try (ZipFile zf = new ZipFile(zip.toFile())) {
      for (ZipEntry e : java.util.Collections.list(zf.entries())) {
        Path out = safeResolve(dest, e.getName());
        if (e.isDirectory()) {
          Files.createDirectories(out);
          continue;
        }
        // Parents are created for each file because a zip need not contain directory entries.
        Files.createDirectories(out.getParent());
        try (InputStream in = zf.getInputStream(e)) {
          Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  /** Copies the .class files (and other non-META-INF resources) of a jar, keeping entry times. */
  static void extractClasses(Path jar, Path dest) throws IOException {
    try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(jar))) {
      for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
        String n = e.getName();
        // Jar manifests and signatures under META-INF are skipped so they do not collide in the
        // shared output, and no library's module-info.class lands there.
        if (e.isDirectory() || n.startsWith("META-INF/") || n.equals("module-info.class")) {
          continue;
        }
        Path out = safeResolve(dest, n);
        Files.createDirectories(out.getParent());
        // Copying from zin reads only the current entry, because ZipInputStream reports end of
        // stream at the entry's end.
        Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        // Entry times are kept so output file times follow the jar rather than the moment of
        // extraction.
        if (e.getLastModifiedTime() != null) {
          Files.setLastModifiedTime(out, e.getLastModifiedTime());
        }
      }
    }
  }

  static Path safeResolve(Path dest, String entry) throws IOException {
    // normalize collapses ".." segments: dest target/aar/x with entry "../../etc/p" gives
    // target/etc/p, which fails the check below and throws.
    Path out = dest.resolve(entry).normalize();
    // Path.startsWith compares whole name elements, so target/aar/xy is not taken as inside
    // target/aar/x.
    if (!out.startsWith(dest.normalize())) {
      throw new IOException("bad zip entry " + entry);
    }
    return out;
  }

  static String manifestPackage(Path manifest) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // getAttribute returns an empty string when the root element lacks the attribute, hence the
    // isEmpty test below.
    String pkg = f.newDocumentBuilder().parse(manifest.toFile()).getDocumentElement()
        .getAttribute("package");
    if (pkg.isEmpty()) {
      throw new IllegalStateException("no package attribute in " + manifest);
    }
    return pkg;
  }

  static boolean isEmptyDir(Path dir) throws IOException {
    try (Stream<Path> s = Files.list(dir)) {
      return s.findAny().isEmpty();
    }
  }

  /** True when out exists and is newer than every file under the inputs. */
  static boolean upToDate(Path out, List<Path> inputs) throws IOException {
    if (!Files.isRegularFile(out)) {
      return false;
    }
    // Times are compared in milliseconds, and an input with the same time as out counts as up to
    // date.
    long t = Files.getLastModifiedTime(out).toMillis();
    for (Path in : inputs) {
      // Optional inputs such as an absent assets directory are ignored rather than forcing a
      // rebuild.
      if (!Files.exists(in)) {
        continue;
      }
      try (Stream<Path> s = Files.walk(in)) {
        if (s.anyMatch(p -> {
          try {
            return Files.getLastModifiedTime(p).toMillis() > t;
          } catch (IOException e) {
            // An unreadable time counts as newer, so doubt always leads to a rebuild.
            return true;
          }
        })) {
          return false;
        }
      }
    }
    return true;
  }

  static void deleteTree(Path dir) throws IOException {
    if (!Files.exists(dir)) {
      return;
    }
    try (Stream<Path> s = Files.walk(dir)) {
      // Reverse order puts children before parents, e.g. a/b/c before a/b before a, so each
      // directory is empty when deleted.
      for (Path p : s.sorted(Comparator.reverseOrder()).toList()) {
        Files.delete(p);
      }
    }
  }
}
