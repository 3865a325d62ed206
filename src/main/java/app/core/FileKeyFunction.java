package app.core;

import java.io.File;

/** A {@link coil.key.Keyer} that keys a file by its path, optionally followed by its last-modified time. */
public final class FileKeyFunction implements coil.key.Keyer {
    public final boolean includeLastModified;

    public FileKeyFunction(boolean includeLastModified) {
        this.includeLastModified = includeLastModified;
    }

    @Override
    public final String key(Object data, coil.request.Options t) {
        // Data must be a File; any other type makes the cast throw.
        File file = (File) data;
        if (!this.includeLastModified) {
            return file.getPath();
        }
        // Result looks like "dir/a.png:1700", so a changed modification time gives a new key.
        StringBuilder sb = new StringBuilder();
        sb.append(file.getPath());
        sb.append(':');
        sb.append(file.lastModified());
        return sb.toString();
    }
}
