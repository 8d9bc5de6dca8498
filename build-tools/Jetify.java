/*
 * Rewrites the given AARs whose outputs are not written yet with the Jetifier processor, then
 * patches each written AAR in place by opening its classes.jar and replacing the body of
 * Caldroid's onDetach. main gathers the mappings, transforms them in one call, and then runs two
 * nested rewriteEntry passes over each output: the outer one over the AAR and the inner one over
 * the jar inside it. Every archive and class is handled as a byte array in memory.
 */
import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Build step: rewrites support-library AARs to AndroidX, so that the libraries built on
 * android.support.* run beside the app's AndroidX classes.
 * Arguments: the output folder, then the AARs to rewrite; one already written is kept.
 */
public class Jetify {
    private static final String CALDROID_FRAGMENT = "com/roomorama/caldroid/CaldroidFragment.class";

    public static void main(String[] args) throws IOException {
        File outDir = new File(args[0]);
        Set<FileMapping> mappings = new LinkedHashSet<>();
        for (int i = 1; i < args.length; i++) {
            File aar = new File(args[i]);
            File out = new File(outDir, aar.getName());
            // Outputs that already exist are left as they are, so a rerun of the build neither
            // transforms nor patches them again.
            if (!out.exists()) {
                mappings.add(new FileMapping(aar, out));
            }
        }
        // When every output already exists, this returns before the config is loaded or anything
        // is written.
        if (mappings.isEmpty()) {
            return;
        }
        Config config = ConfigParser.INSTANCE.loadDefaultConfig();
        Processor processor = Processor.Companion.createProcessor3(config, false, false, true, false, true, null);
        processor.transform(mappings, true);
        for (FileMapping mapping : mappings) {
            // The outer pass hands the classes.jar bytes to the inner pass, which rewrites only
            // the CaldroidFragment entry. An AAR without that jar, or a jar without that class, is
            // written back with its entries copied unchanged.
            byte[] patched = rewriteEntry(Files.readAllBytes(mapping.getTo().toPath()), "classes.jar",
                    jar -> rewriteEntry(jar, CALDROID_FRAGMENT, Jetify::keepChildFragmentManager));
            try (FileOutputStream out = new FileOutputStream(mapping.getTo())) {
                out.write(patched);
            }
        }
    }

    /**
     * Caldroid's onDetach sets Fragment.mChildFragmentManager to null by reflection, as the old
     * support library allowed; AndroidX's Fragment then fails on it after onDetach. Its onDetach
     * becomes the plain DialogFragment one.
     */
    private static byte[] keepChildFragmentManager(byte[] classFile) {
        // With COMPUTE_MAXS the writer recomputes max stack and locals, so the values given to
        // visitMaxs below are not relied on.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        new ClassReader(classFile).accept(new ClassVisitor(Opcodes.ASM8, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                MethodVisitor method = super.visitMethod(access, name, descriptor, signature, exceptions);
                // Only the no-argument void onDetach is replaced; every other method passes
                // through to the writer unchanged.
                if (!name.equals("onDetach") || !descriptor.equals("()V")) {
                    return method;
                }
                // The new body loads this, calls the DialogFragment onDetach non-virtually and
                // returns. It has no branches, so it needs no stack map frames.
                method.visitCode();
                method.visitVarInsn(Opcodes.ALOAD, 0);
                method.visitMethodInsn(Opcodes.INVOKESPECIAL, "androidx/fragment/app/DialogFragment", "onDetach", "()V", false);
                method.visitInsn(Opcodes.RETURN);
                method.visitMaxs(1, 1);
                method.visitEnd();
                // Returning null makes the reader skip the original body of onDetach, so only the
                // body written above reaches the output.
                return null;
            }
        }, 0);
        return writer.toByteArray();
    }

    interface Rewrite {
        byte[] apply(byte[] data) throws IOException;
    }

    /** Copies a zip, passing the named entry, where it is there, through the rewrite. */
    private static byte[] rewriteEntry(byte[] zip, String entryName, Rewrite rewrite) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
             ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Each entry is read in full before it is written to a new entry that carries only
                // its name.
                byte[] data = readAll(in);
                if (entry.getName().equals(entryName)) {
                    data = rewrite.apply(data);
                }
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Reading stops where the current zip entry ends, not at the end of the whole archive.
        in.transferTo(data);
        return data.toByteArray();
    }
}
