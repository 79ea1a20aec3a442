/*
 * Rewrites compiled classes in place so that their references to old support-library names point
 * at the newer class names. It walks the directory named by the first argument, collects every
 * file ending in ".class", and skips any file whose raw bytes do not contain "android/support/".
 * Each remaining file goes through an ASM ClassReader, a ClassRemapper using the prefix table, and
 * a ClassWriter. The result overwrites the original file. Names that match no prefix pass through
 * unchanged.
 */
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Build step: rewrites the unpacked AAR classes that still name the old support library (published
 * for builds that jetify them) to the androidx classes this build has. Usage: Jetify classes-dir
 */
public class Jetify {
    /**
     * Insertion order matters because map returns the first key that prefixes the name. The
     * ViewPager entry must stay before "android/support/v4/view/", or ViewPager would become
     * androidx/core/view/ViewPager.
     */
    static final Map<String, String> PREFIXES = new LinkedHashMap<>();

    static {
        PREFIXES.put("android/support/annotation/", "androidx/annotation/");
        PREFIXES.put("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout");
        PREFIXES.put("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout");
        PREFIXES.put("android/support/v4/content/", "androidx/core/content/");
        PREFIXES.put("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager");
        PREFIXES.put("android/support/v4/view/", "androidx/core/view/");
        PREFIXES.put("android/support/v4/widget/", "androidx/core/widget/");
        PREFIXES.put("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView");
    }

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (Map.Entry<String, String> e : PREFIXES.entrySet()) {
                    if (name.startsWith(e.getKey())) {
                        // Only the prefix is swapped and the rest of the name is kept, so inner
                        // classes follow their outer class:
                        // "android/support/v7/widget/RecyclerView$Adapter" becomes
                        // "androidx/recyclerview/widget/RecyclerView$Adapter".
                        return e.getValue() + name.substring(e.getKey().length());
                    }
                }
                return name;
            }
        };
        List<Path> classes;
        try (Stream<Path> walk = Files.walk(Paths.get(args[0]))) {
            // The paths are collected into a list first, so the walk stream is closed before any
            // file is rewritten.
            classes = walk.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : classes) {
            byte[] bytes = Files.readAllBytes(file);
            // ISO-8859-1 turns each byte into one char, so an ASCII name stored in the constant
            // pool is found byte for byte; files without it are left untouched.
            if (!new String(bytes, StandardCharsets.ISO_8859_1).contains("android/support/")) {
                continue;
            }
            // With flags 0, frames and max values are carried over from the reader rather than
            // recomputed, which works because remapping changes only names.
            ClassWriter writer = new ClassWriter(0);
            new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
            Files.write(file, writer.toByteArray());
        }
    }
}
