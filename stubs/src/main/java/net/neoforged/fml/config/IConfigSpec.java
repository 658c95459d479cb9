// Stand-in for NeoForge's IConfigSpec.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** Reads saved values from the file, if present. */
    void load(Path file);

    /** The file that save() writes, once a mod container has registered the spec. */
    void attach(Path file);
}
