package app.core;

/** Maps input bytes to output bytes. */
public interface ByteTransform {
    byte[] transform(byte[] input);
}
