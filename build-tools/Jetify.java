import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Build step: rewrites support-library AARs to AndroidX, so that the libraries built on
 * android.support.* run beside the app's AndroidX classes.
 * Arguments: the output folder, then the AARs to rewrite; one already written is kept.
 */
public class Jetify {
    public static void main(String[] args) {
        File outDir = new File(args[0]);
        Set<FileMapping> mappings = new LinkedHashSet<>();
        for (int i = 1; i < args.length; i++) {
            File aar = new File(args[i]);
            File out = new File(outDir, aar.getName());
            if (!out.exists()) {
                mappings.add(new FileMapping(aar, out));
            }
        }
        if (mappings.isEmpty()) {
            return;
        }
        Config config = ConfigParser.INSTANCE.loadDefaultConfig();
        Processor processor = Processor.Companion.createProcessor3(config, false, false, true, false, true, null);
        processor.transform(mappings, true);
    }
}
