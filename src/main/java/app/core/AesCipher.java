/*
 * Builds, once at class load, the lookup tables a table-driven AES needs: GF(2^8) exponent and
 * logarithm tables, the S-box and its inverse, four encryption and four decryption round tables
 * that fuse substitution with the column mix, four tables that apply only the inverse mix, and the
 * round constants. tableWord does the field multiplication for the round tables by adding
 * logarithms, so it depends on expTable and logTable. The static initializer sets both to null at
 * its end, so tableWord can only run during that initializer.
 */
package app.core;

import java.lang.reflect.Array;

public final class AesCipher implements BlockCipher {
    public boolean initialised;
    public int rounds;
    public Object[] engineState;
    public boolean forEncryption;
    public int[] workingKey;

    /**
     * Powers of the generator 3 in GF(2^8), filled in first by the static initializer and released
     * once every other table is built.
     */
    public static int[] expTable = new int[256];

    /**
     * Inverse of expTable: logTable[expTable[i]] == i for 0 <= i <= 254; zero has no logarithm, so
     * callers skip zero operands before looking one up.
     */
    public static int[] logTable = new int[256];

    public static final byte[] sBox = new byte[256];

    public static final byte[] invSBox = new byte[256];

    /**
     * Entry i packs one mix-matrix row times s = sBox[i], most significant byte first; for example
     * encTable0[i] holds 2*s, s, s, 3*s.
     */
    public static final int[] encTable0 = new int[256];

    public static final int[] encTable1 = new int[256];

    public static final int[] encTable2 = new int[256];

    public static final int[] encTable3 = new int[256];

    /**
     * Built the same way as the encryption tables, but from invSBox and the inverted mix matrix.
     */
    public static final int[] decTable0 = new int[256];

    public static final int[] decTable1 = new int[256];

    public static final int[] decTable2 = new int[256];

    public static final int[] decTable3 = new int[256];

    /**
     * Like the decryption tables but without substitution: entry i is an inverted mix row times i
     * itself.
     */
    public static final int[] sboxMix0 = new int[256];

    public static final int[] sboxMix1 = new int[256];

    public static final int[] sboxMix2 = new int[256];

    public static final int[] sboxMix3 = new int[256];

    /**
     * rcon[i] is 2 raised to the power i in GF(2^8).
     */
    public static final byte[] rcon = new byte[30];

    // Multiplies a field element by each entry of a matrix column and packs the four products into one word
    public static final int tableWord(int value, byte[] column) {
        // Any product with zero is zero, and zero has no logarithm, so the whole word is 0.
        if (value == 0) {
            return 0;
        }
        // Each product is expTable[(log a + log b) mod 255], and a zero column entry gives 0 for
        // the same reason; with value 1 (log 0) and column {2,1,1,3}, the bytes are 2,1,1,3,
        // giving 0x02010103.
        int logValue = logTable[value & 255];
        int c0 = column[0];
        return ((c0 == 0 ? 0 : (expTable[(logTable[c0 & 255] + logValue) % 255] & 255) << 24) | (column[1] == 0 ? 0 : (expTable[(logTable[column[1] & 255] + logValue) % 255] & 255) << 16) | (column[2] == 0 ? 0 : (expTable[(logTable[column[2] & 255] + logValue) % 255] & 255) << 8) | (column[3] == 0 ? 0 : expTable[(logTable[column[3] & 255] + logValue) % 255] & 255));
    }

    static {
        // Exponent and logarithm tables of GF(2^8)
        expTable[0] = 1;
        // Multiplying by 3 is x ^ (x << 1); when bit 8 is set, XOR with 283 reduces modulo
        // x^8+x^4+x^3+x+1 to stay in 0..255, so expTable[1] = 1^2 = 3 and expTable[2] = 3^6 = 5.
        for (int i = 1; i < 256; i++) {
            int value = expTable[i - 1] ^ (expTable[i - 1] << 1);
            expTable[i] = (value & 256) != 0 ? value ^ 283 : value;
        }
        // Stops at 254 because expTable[255] is 1 again, and going on would overwrite logTable[1]
        // with 255; logTable[1] = 0 comes from expTable[0] = 1 and the array default.
        for (int i = 1; i < 255; i++) {
            logTable[expTable[i]] = i;
        }
        // Bit matrix and constant of the S-box affine transform, where bit index 0 is the most
        // significant bit.
        byte[][] affineMatrix = {{1, 1, 1, 1, 1, 0, 0, 0}, {0, 1, 1, 1, 1, 1, 0, 0}, {0, 0, 1, 1, 1, 1, 1, 0},
                {0, 0, 0, 1, 1, 1, 1, 1}, {1, 0, 0, 0, 1, 1, 1, 1}, {1, 1, 0, 0, 0, 1, 1, 1}, {1, 1, 1, 0, 0, 0, 1, 1},
                {1, 1, 1, 1, 0, 0, 0, 1}};
        byte[] affineConstant = {0, 1, 1, 0, 0, 0, 1, 1};
        // Array.newInstance with dims {256, 8} allocates a byte[256][8] grid, one row of eight
        // bits per byte value.
        int[] dims = new int[2];
        dims[1] = 8;
        dims[0] = 256;
        Class cls = Byte.TYPE;
        byte[][] inverseBits = (byte[][]) Array.newInstance(cls, dims);
        // Row 0 stays all zero, so 0 maps to 0, and 1 is its own inverse, set directly as its
        // least significant bit; this is why the loop starts at 2.
        inverseBits[1][7] = 1;
        for (int i = 2; i < 256; i++) {
            // The inverse is exp(255 - log i), and bit index 0 receives the most significant bit.
            int inverse = expTable[255 - logTable[i]];
            for (int bit = 0; bit < 8; bit++) {
                inverseBits[i][bit] = (byte) ((inverse >>> (7 - bit)) & 1);
            }
        }
        dims = new int[2];
        dims[1] = 8;
        dims[0] = 256;
        byte[][] sBoxBits = (byte[][]) Array.newInstance(cls, dims);
        for (int i = 0; i < 256; i++) {
            // Each output bit is the constant bit XORed with the GF(2) dot product of a matrix row
            // and the inverse's bits; for input 0 this is just the constant, so sBox[0] packs to
            // 99.
            for (int row = 0; row < 8; row++) {
                sBoxBits[i][row] = affineConstant[row];
                for (int col = 0; col < 8; col++) {
                    sBoxBits[i][row] ^= affineMatrix[row][col] * inverseBits[i][col];
                }
            }
        }
        for (int i = 0; i < 256; i++) {
            sBox[i] = (byte) (sBoxBits[i][0] << 7);
            for (int bit = 1; bit < 8; bit++) {
                sBox[i] ^= sBoxBits[i][bit] << (7 - bit);
            }
            // Since the S-box is a bijection, every invSBox slot is written exactly once.
            invSBox[sBox[i] & 255] = (byte) i;
        }
        // Row r is passed as the column argument of tableWord when building encTable r.
        byte[][] mixMatrix = {{2, 1, 1, 3}, {3, 2, 1, 1}, {1, 3, 2, 1}, {1, 1, 3, 2}};
        int[] augmentedDims = new int[2];
        augmentedDims[1] = 8;
        augmentedDims[0] = 4;
        // The augmented 4x8 matrix starts as [M | I], and after elimination its right half holds
        // the inverse of M.
        byte[][] augmented = (byte[][]) Array.newInstance(cls, augmentedDims);
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                augmented[row][col] = mixMatrix[row][col];
            }
            augmented[row][row + 4] = 1;
        }
        int[] inverseDims = new int[2];
        inverseDims[1] = 4;
        inverseDims[0] = 4;
        byte[][] invMixMatrix = (byte[][]) Array.newInstance(cls, inverseDims);
        // Gauss-Jordan elimination over GF(2^8) to invert the mix matrix
        for (int pivotRow = 0; pivotRow < 4; pivotRow++) {
            // When the pivot is zero, a later row with a non-zero entry in this column is swapped
            // in; if none exists, the matrix is singular and an exception is thrown.
            byte pivot = augmented[pivotRow][pivotRow];
            if (pivot == 0) {
                int swapRow;
                for (swapRow = pivotRow + 1; augmented[swapRow][pivotRow] == 0 && swapRow < 4; swapRow++) {
                }
                if (swapRow == 4) {
                    throw new RuntimeException("G matrix is not invertible");
                }
                for (int col = 0; col < 8; col++) {
                    byte[] current = augmented[pivotRow];
                    byte saved = current[col];
                    byte[] other = augmented[swapRow];
                    current[col] = other[col];
                    other[col] = saved;
                }
                pivot = augmented[pivotRow][pivotRow];
            }
            // Divides the pivot row by the pivot using log subtraction, where adding 255 keeps the
            // index non-negative before the modulo. The pivot is kept in a local so later columns
            // still divide by the original value after its own entry becomes 1.
            for (int col = 0; col < 8; col++) {
                byte[] current = augmented[pivotRow];
                byte entry = current[col];
                if (entry != 0) {
                    current[col] = (byte) expTable[((logTable[entry & 255] + 255) - logTable[pivot & 255]) % 255];
                }
            }
            // Clears this column from every other row, using XOR as subtraction. Columns left of
            // the pivot are zero in the pivot row and are skipped, and the factor is read from
            // target[pivotRow] inside the loop, so that entry is zeroed only afterwards.
            for (int row = 0; row < 4; row++) {
                if (pivotRow != row) {
                    for (int col = pivotRow + 1; col < 8; col++) {
                        byte[] target = augmented[row];
                        byte entry = target[col];
                        byte pivotEntry = augmented[pivotRow][col];
                        byte factor = target[pivotRow];
                        int product;
                        if (pivotEntry != 0 && factor != 0) {
                            product = expTable[(logTable[pivotEntry & 255] + logTable[factor & 255]) % 255];
                        } else {
                            product = 0;
                        }
                        target[col] = (byte) (entry ^ product);
                    }
                    augmented[row][pivotRow] = 0;
                }
            }
        }
        // Copies out the right half, which now holds the inverse of M.
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                invMixMatrix[row][col] = augmented[row][col + 4];
            }
        }
        // sBox bytes sign-extend to negative ints when passed to tableWord, which masks them with
        // & 255 before using them as an index; its zero test still matches only 0.
        for (int i = 0; i < 256; i++) {
            byte substituted = sBox[i];
            encTable0[i] = tableWord(substituted, mixMatrix[0]);
            encTable1[i] = tableWord(substituted, mixMatrix[1]);
            encTable2[i] = tableWord(substituted, mixMatrix[2]);
            encTable3[i] = tableWord(substituted, mixMatrix[3]);
            byte invSubstituted = invSBox[i];
            decTable0[i] = tableWord(invSubstituted, invMixMatrix[0]);
            decTable1[i] = tableWord(invSubstituted, invMixMatrix[1]);
            decTable2[i] = tableWord(invSubstituted, invMixMatrix[2]);
            decTable3[i] = tableWord(invSubstituted, invMixMatrix[3]);
            sboxMix0[i] = tableWord(i, invMixMatrix[0]);
            sboxMix1[i] = tableWord(i, invMixMatrix[1]);
            sboxMix2[i] = tableWord(i, invMixMatrix[2]);
            sboxMix3[i] = tableWord(i, invMixMatrix[3]);
        }
        // Each step multiplies by 2 via logs, giving 1, 2, 4, ..., 128; the next doubling gives
        // 256, which the reduction turns into 27.
        rcon[0] = 1;
        int roundConstant = 1;
        for (int i = 1; i < 30; i++) {
            if (roundConstant != 0) {
                int logTwo = logTable[2];
                roundConstant = expTable[(logTwo + logTable[roundConstant & 255]) % 255];
            } else {
                roundConstant = 0;
            }
            rcon[i] = (byte) roundConstant;
        }
        // These tables are only scratch for building the others; after this line, any call to
        // tableWord would throw NullPointerException.
        logTable = null;
        expTable = null;
    }
}
