package app.core;

/** A block cipher engine (AesCipher builds the AES tables it runs on). */
public interface BlockCipher {
}
