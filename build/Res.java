/*
 * Two commands share the helpers below. unpack copies the contents of each AAR's jars into a
 * folder, and skips the work when a stamp file still holds the same AAR names and sizes. res runs
 * only when the manifest, the res tree or the AAR folder holds something newer than the AP file.
 * It then works in four steps that must run in order, because each step writes into WORK what a
 * later step reads. The extra "android" apk is built before the final link, which includes it with
 * -I.
 */
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper, JDK only, run by the poms as `java build/Res.java ...` (no compile step).
 *  unpack AARDIR OUT [AARDIR OUT]...  classes.jar and libs/*.jar of each AAR into OUT.
 *  res PKG MANIFEST RESDIR AARDIR ANDROID_ALL FRAMEWORK_APK WORK GEN AP
 *      links the app's res with the AARs' res (patched copies for aapt v1) against framework-res
 *      plus a small extra "android" package for attrs/colours newer than it (ids from android-all),
 *      writes GEN/PKG/R.java (nested classes not final), a small R per library package whose nested
 *      classes extend the app's, and AP (resources.ap_ for Robolectric).
 */
public class Res {
  public static void main(String[] a) throws Exception {
    // Any first argument other than "unpack" goes to res, which reads a[1] to a[9]. For unpack,
    // the arguments are taken in pairs, and an odd trailing argument is ignored because of the i +
    // 1 < a.length test.
    if (a[0].equals("unpack")) for (int i = 1; i + 1 < a.length; i += 2) unpack(Path.of(a[i]), Path.of(a[i + 1]));
    else res(a[1], Path.of(a[2]), Path.of(a[3]), Path.of(a[4]), Path.of(a[5]), Path.of(a[6]), Path.of(a[7]), Path.of(a[8]), Path.of(a[9]));
  }

  static List<Path> aars(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) return List.of();
    // A missing folder gives an empty list. Sorting fixes the order, so when two AARs hold the
    // same path, the later one's file wins in unpack and its res dir comes later in the link.
    try (Stream<Path> s = Files.list(dir)) { return s.filter(p -> p.toString().endsWith(".aar")).sorted().toList(); }
  }

  static void unpack(Path dir, Path out) throws IOException {
    List<Path> aars = aars(dir);
    Path stamp = out.resolve(".unpacked");
    // One line per AAR, as name, space, byte length. For example, two AARs give "a.aar 1200\nb.aar
    // 800", and an empty folder gives an empty signature.
    String sig = aars.stream().map(p -> p.getFileName() + " " + p.toFile().length()).collect(Collectors.joining("\n"));
    if (Files.exists(stamp) && Files.readString(stamp).equals(sig)) return;
    for (Path aar : aars) try (ZipFile z = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(z.entries())) {
        String n = e.getName();
        if (!n.equals("classes.jar") && !(n.startsWith("libs/") && n.endsWith(".jar"))) continue;
        // The nested jar is read straight from the outer zip. Each Files.copy reads only up to the
        // end of the current inner entry.
        ZipInputStream in = new ZipInputStream(z.getInputStream(e));
        for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
          String cn = c.getName();
          if (c.isDirectory() || cn.equals("META-INF/MANIFEST.MF") || cn.endsWith("module-info.class")) continue;
          Path t = out.resolve(cn);
          // Files are created on demand. An entry with no folder in its path resolves to OUT
          // itself as its parent.
          Files.createDirectories(t.getParent());
          Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
    // OUT is created even when no AAR had anything to extract, so the stamp can always be written.
    Files.createDirectories(out);
    Files.writeString(stamp, sig);
    System.out.println("unpacked " + aars.size() + " AARs into " + out);
  }

  static long newest(Path p) throws IOException {
    if (!Files.exists(p)) return 0;
    // Every file and folder in the tree counts, and the result is the latest modification time. A
    // missing path gives 0, so it never counts as newer.
    try (Stream<Path> s = Files.walk(p)) { return s.mapToLong(f -> f.toFile().lastModified()).max().orElse(0); }
  }

  static void res(String pkg, Path manifest, Path resDir, Path aarDir, Path androidAll, Path fw, Path work, Path gen, Path ap) throws Exception {
    List<Path> aars = aars(aarDir);
    long in = Math.max(Math.max(newest(manifest), newest(resDir)), newest(aarDir));
    // The AP file must be strictly newer than every input, and the app's R.java must exist.
    // Otherwise WORK and GEN are rebuilt from scratch.
    if (Files.exists(ap) && ap.toFile().lastModified() > in && Files.exists(gen.resolve(pkg.replace('.', '/') + "/R.java"))) {
      System.out.println("resources up to date: " + ap);
      return;
    }
    // Clearing GEN also drops the R files of library packages that are gone.
    delete(work); delete(gen);
    Files.createDirectories(work); Files.createDirectories(gen); Files.createDirectories(ap.getParent());

    // 1. The app's manifest (a minimal one while there is none; aapt v1 needs package=).
    String man = Files.exists(manifest) ? Files.readString(manifest)
        : "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\"><application/></manifest>";
    // (?s) lets the test span lines inside the manifest tag. For example, "<manifest
    // xmlns:android=..." becomes "<manifest package=\"PKG\" xmlns:android=...".
    if (!man.matches("(?s).*<manifest[^>]*\\spackage=.*")) man = man.replaceFirst("<manifest\\b", "<manifest package=\"" + pkg + "\"");
    Path appManifest = work.resolve("AndroidManifest.xml");
    Files.writeString(appManifest, man);

    // 2. Each AAR's res, patched for aapt v1; its manifest's package gets an R.
    Map<Path, String> xml = new LinkedHashMap<>();
    Map<Path, byte[]> bin = new LinkedHashMap<>();
    Set<String> libPackages = new TreeSet<>();
    List<Path> resDirs = new ArrayList<>();
    if (Files.isDirectory(resDir)) resDirs.add(resDir);
    for (Path aar : aars) try (ZipFile z = new ZipFile(aar.toFile())) {
      Path base = work.resolve("lib").resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
      boolean hasRes = false;
      for (ZipEntry e : Collections.list(z.entries())) {
        String n = e.getName();
        if (n.equals("AndroidManifest.xml")) {
          Matcher m = Pattern.compile("package=\"([\\w.]+)\"").matcher(new String(z.getInputStream(e).readAllBytes(), "UTF-8"));
          // The first package="..." match in the AAR's manifest is taken. An AAR whose manifest
          // has none gets no library R.
          if (m.find()) libPackages.add(m.group(1));
        }
        if (!n.startsWith("res/") || e.isDirectory()) continue;
        hasRes = true;
        byte[] b = z.getInputStream(e).readAllBytes();
        if (n.endsWith(".xml")) xml.put(base.resolve(n), new String(b, "UTF-8")); else bin.put(base.resolve(n), b);
      }
      // Only AARs with at least one res entry are passed to aapt as -S folders.
      if (hasRes) resDirs.add(base.resolve("res"));
    }
    Map<String, String> macros = new HashMap<>();
    Pattern macro = Pattern.compile("\\s*<macro name=\"(\\w+)\">([^<]*)</macro>");
    // Macros from all AARs go into one map, so a later file's definition replaces an earlier one
    // with the same name.
    for (String s : xml.values()) for (Matcher m = macro.matcher(s); m.find(); ) macros.put(m.group(1), m.group(2));
    for (Map.Entry<Path, String> e : xml.entrySet()) {
      // The macro definitions are removed, and each @macro/name is replaced by that macro's
      // literal text.
      String s = macro.matcher(e.getValue()).replaceAll("");
      s = Pattern.compile("@macro/(\\w+)").matcher(s).replaceAll(m -> Matcher.quoteReplacement(macros.get(m.group(1))));
      // Any values folder counts, including qualified ones such as values-v21.
      if (e.getKey().getParent().getFileName().toString().startsWith("values")) {
        // Patches for aapt v1. <id name="x"/> becomes an id item, a percentage dimen becomes a
        // dimen item, and the format attribute is dropped from android: attr references.
        s = s.replaceAll("<id name=\"(\\w+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
             .replaceAll("<dimen name=\"(\\w+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>")
             .replaceAll("<attr format=\"\\w+\" name=\"android:", "<attr name=\"android:")
             .replaceAll("(<attr name=\"android:\\w+\") format=\"\\w+\"", "$1");
        // The seen set is new for each styleable block, so within one block only the first line
        // for a given android: attr is kept.
        s = Pattern.compile("(?s)<declare-styleable.*?</declare-styleable>").matcher(s).replaceAll(m -> { // one android: attr once
          Set<String> seen = new HashSet<>();
          return Matcher.quoteReplacement(Pattern.compile("\\s*<attr name=\"(android:\\w+)\"\\s*/>").matcher(m.group())
              .replaceAll(a -> seen.add(a.group(1)) ? Matcher.quoteReplacement(a.group()) : ""));
        });
      } else s = s.replace("\"@id/", "\"@+id/");
      write(e.getKey(), s.getBytes("UTF-8"));
    }
    for (Map.Entry<Path, byte[]> e : bin.entrySet()) write(e.getKey(), e.getValue());

    // 3. Framework attrs and colours the resources name that API 29's framework-res lacks.
    Set<String> known = new HashSet<>();
    // A line such as "spec resource 0x... android:attr/foo" adds "attr/foo". Without echo, the
    // dump's output is only returned, and a non-zero exit still throws.
    for (String l : run(List.of("aapt", "dump", "resources", fw.toString()), false).split("\n")) {
      Matcher m = Pattern.compile("spec resource 0x\\w+ android:(\\w+/\\w+)").matcher(l);
      if (m.find()) known.add(m.group(1));
    }
    Set<String> want = new TreeSet<>();
    // Group 1 takes attr names from ?android:attr/x, ?android:x, @android:attr/x, name="android:x"
    // and plain android:x attributes. Group 2 takes colour names. Attributes like
    // android:layout_width are caught too, but removeAll drops them when the framework already has
    // them.
    Pattern ref = Pattern.compile("(?:\\?android:(?:attr/)?|@android:attr/|name=\"android:|\\sandroid:)(\\w+)|@android:color/(\\w+)");
    List<String> texts = new ArrayList<>(xml.values());
    texts.add(man);
    // The app's own res files are read unpatched from disk, since step 2 patched only the AAR
    // copies.
    if (Files.isDirectory(resDir)) try (Stream<Path> s = Files.walk(resDir)) {
      for (Path p : s.filter(p -> p.toString().endsWith(".xml")).toList()) texts.add(Files.readString(p));
    }
    for (String s : texts) for (Matcher m = ref.matcher(s); m.find(); )
      want.add(m.group(1) != null ? "attr/" + m.group(1) : "color/" + m.group(2));
    want.removeAll(known);
    StringBuilder values = new StringBuilder("<resources>\n");
    int extraCount = 0;
    // The parent is null, so only the android-all jar is searched. Passing false to forName loads
    // the class without running its static initializer.
    try (URLClassLoader cl = new URLClassLoader(new URL[] {androidAll.toUri().toURL()}, null)) {
      for (String w : want) {
        String type = w.substring(0, w.indexOf('/')), name = w.substring(w.indexOf('/') + 1);
        int id;
        try { id = Class.forName("android.R$" + type, false, cl).getField(name).getInt(null); } catch (ReflectiveOperationException x) { continue; }
        // Shifting by 16 keeps the package and type bytes. For example, 0x01010500 >> 16 = 0x0101,
        // which is kept for an attr, while a colour must give 0x0106.
        if ((id >> 16) != (type.equals("attr") ? 0x0101 : 0x0106)) continue; // aapt v1 refuses other type codes
        values.append(type.equals("attr") ? "  <attr name=\"" + name + "\"" + (name.equals("lStar") ? " format=\"float\"" : "") + "/>\n"
            : "  <color name=\"" + name + "\">#ff000000</color>\n");
        extraCount++;
        // The public entry pins each resource to the id read from android-all, so the extra
        // package's ids match it.
        values.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, id));
      }
    }
    Path extra = work.resolve("extra");
    write(extra.resolve("res/values/values.xml"), (values + "</resources>\n").getBytes("UTF-8"));
    write(extra.resolve("AndroidManifest.xml"), "<manifest package=\"android\"/>\n".getBytes("UTF-8"));
    // With -x, aapt gives these resources package id 0x01, as the pinned public ids require,
    // rather than an application id.
    run(List.of("aapt", "package", "-f", "-x", "-M", extra + "/AndroidManifest.xml", "-S", extra + "/res", "-F", extra + ".apk"), true);

    // 4. Link; R for the app, with non-final nested classes, and one per library package.
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
        "-M", appManifest.toString(), "-I", fw.toString(), "-I", extra + ".apk", "-J", gen.toString(), "-F", ap.toString()));
    // The app's res dir comes first, then the AARs in sorted order.
    for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
    run(cmd, true);
    Path r = gen.resolve(pkg.replace('.', '/') + "/R.java");
    // Dropping final lets each library R's nested classes extend these ones.
    String rs = Files.readString(r).replace("public static final class ", "public static class ");
    Files.writeString(r, rs);
    List<String> nested = new ArrayList<>();
    for (Matcher m = Pattern.compile("public static class (\\w+)").matcher(rs); m.find(); ) nested.add(m.group(1));
    // The app's own package is removed, so its generated R is not overwritten below.
    libPackages.remove(pkg);
    for (String lp : libPackages) {
      StringBuilder b = new StringBuilder("package " + lp + ";\n\n/** Generated by build/Res.java: the library's ids are the app's. */\npublic final class R {\n");
      // For example, library com.x gets "public static class id extends PKG.R.id {}", so
      // com.x.R.id.foo resolves to the app's field.
      for (String n : nested) b.append("  public static class ").append(n).append(" extends ").append(pkg).append(".R.").append(n).append(" {}\n");
      write(gen.resolve(lp.replace('.', '/') + "/R.java"), b.append("}\n").toString().getBytes("UTF-8"));
    }
    System.out.println("aapt: R for " + pkg + " (" + (Files.isDirectory(resDir) ? resDir : "no app res yet") + ") and "
        + libPackages.size() + " library packages, " + extraCount + " newer framework attrs/colours; " + ap);
  }

  static void write(Path p, byte[] b) throws IOException {
    Files.createDirectories(p.getParent());
    Files.write(p, b);
  }

  static void delete(Path p) throws IOException {
    if (!Files.exists(p)) return;
    // Reverse order visits children before their parents, so each folder is empty when it is
    // deleted.
    try (Stream<Path> s = Files.walk(p)) { for (Path f : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(f); }
  }

  /** Runs a command; its output is returned, or (echo) printed less aapt's harmless warnings. */
  static String run(List<String> cmd, boolean echo) throws Exception {
    // Errors are merged into the output, so aapt's messages show up in the echoed text and in the
    // returned dump.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // All output is read before waitFor, so the process cannot block on a full pipe.
    String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
    int rc = p.waitFor();
    if (echo) {
      String shown = Arrays.stream(out.split("\n")) // known, harmless: framework tables and the extra package's ids
          .filter(l -> !l.startsWith("ResourceType W") && !l.startsWith("warning: Package not found for resource #01") && !l.isBlank())
          .collect(Collectors.joining("\n"));
      if (!shown.isEmpty()) System.out.println(shown);
    }
    // Only the first two words of the command are named, for example "aapt package".
    if (rc != 0) throw new IllegalStateException("failed (" + rc + "): " + String.join(" ", cmd.subList(0, 2)));
    return out;
  }
}
