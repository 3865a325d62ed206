package app.core;

/** One block step over a {@link BitsliceState}: reads input and/or writes output, changing the state in place. */
public interface BlockTransform {
    void process(byte[] input, byte[] output);
}
