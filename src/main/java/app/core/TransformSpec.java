package app.core;

/** A wrapped transform: its strategy names the output prefix, the prefix bytes and the primitive. */
public final class TransformSpec {
    public final Strategy strategy;

    public TransformSpec(Strategy strategy) {
        this.strategy = strategy;
    }

    public static final class Strategy {
        /** 0 is invalid; 3 appends one zero byte to the input before the primitive runs. */
        public final int prefixType;
        public final Object identifier;
        public final Object primitive;

        public Strategy(int prefixType, Object identifier, Object primitive) {
            this.prefixType = prefixType;
            this.identifier = identifier;
            this.primitive = primitive;
        }
    }
}
