import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Source selection of the build, run by exec-maven-plugin at generate-sources as a single-file Java program.
 *
 * <p>Copies every .java and .kt file of the given roots into one folder (target/selected-src), less the files
 * named in the exclusion list (build/excluded.txt): one path a line, relative to a root, "#" starts a comment;
 * a line ending in "/" leaves out a whole folder. kotlin-maven-plugin has no excludes, so the build compiles
 * this copy. Arguments: out=DIR excludes=FILE|FILE:kept|none roots=DIR:DIR... ("FILE:kept": only the files
 * kept out on purpose, the list's lines before "# Not compiling yet").
 */
public class SelectSources {
  public static void main(String[] args) throws IOException {
    String out = null;
    String excludes = "none";
    String roots = "";
    for (String a : args) {
      String v = a.substring(a.indexOf('=') + 1);
      if (a.startsWith("out=")) {
        out = v;
      } else if (a.startsWith("excludes=")) {
        excludes = v;
      } else if (a.startsWith("roots=")) {
        roots = v;
      }
    }
    List<String> files = new ArrayList<>();
    List<String> folders = new ArrayList<>();
    boolean keptOnly = excludes.endsWith(":kept");
    if (!excludes.equals("none")) {
      for (String line : Files.readAllLines(Paths.get(excludes.replaceFirst(":kept$", "")))) {
        if (keptOnly && line.startsWith("# Not compiling yet")) {
          break;
        }
        String l = line.replaceFirst("#.*", "").trim();
        if (l.endsWith("/")) {
          folders.add(l);
        } else if (!l.isEmpty()) {
          files.add(l);
        }
      }
    }
    Path target = Paths.get(out);
    if (Files.exists(target)) {
      try (Stream<Path> s = Files.walk(target)) {
        for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) {
          Files.delete(p);
        }
      }
    }
    int copied = 0;
    int left = 0;
    for (String r : roots.split(":")) {
      Path root = Paths.get(r);
      if (!Files.isDirectory(root)) {
        continue;
      }
      List<Path> sources = new ArrayList<>();
      try (Stream<Path> s = Files.walk(root)) {
        s.filter(p -> p.toString().endsWith(".java") || p.toString().endsWith(".kt")).forEach(sources::add);
      }
      for (Path p : sources) {
        String rel = root.relativize(p).toString().replace('\\', '/');
        if (files.contains(rel) || folders.stream().anyMatch(rel::startsWith)) {
          left++;
          continue;
        }
        Path to = target.resolve(rel);
        Files.createDirectories(to.getParent());
        Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
        copied++;
      }
    }
    System.out.printf("select-sources: %d files in the build, %d left out (%s)%n", copied, left, excludes);
  }
}
