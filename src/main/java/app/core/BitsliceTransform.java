/*
 * Runs a fixed network of AND, OR, XOR and NOT over int words held in a shared BitsliceState, so
 * bit i of any result depends only on bit i of its inputs. With rounds 0, process packs 256 bytes
 * of src into words 0–62, mixes them with a 64th word, and writes mixed values back over many of
 * those words and into words numbered 63 to 145. Any other rounds value makes one pass of a second
 * network that reads and rewrites words numbered up to 164. Since rounds is fixed per instance,
 * loading and then running needs two instances sharing one state, called in that order, and
 * results stay in the state rather than in out.
 */
package app.core;

/**
 * Bitsliced boolean network over a {@link BitsliceState}.
 *
 * The state words are combined with AND, OR, XOR and NOT only:
 * no lookup tables and no data-dependent branches.
 *
 * Holds one state object and changes it in place, so two calls that share that object read and
 * write the same words, and each result depends on what the state held before the call.
 */
public final class BitsliceTransform implements BlockTransform {

    // ══════════════════════════════════════════════════════════════════════════
    // STATE
    // ══════════════════════════════════════════════════════════════════════════
	public final BitsliceState state;
    /**
     * Read in one place only, the zero test in process. 0 selects load; every other value,
     * negatives included, selects a single runRounds pass per call, so it is not used as a repeat
     * count. Being final, it fixes which branch an instance takes for its whole life.
     */
    private final int rounds;

    /**
     * Stores both arguments unchecked. A null state is not rejected here; it fails with
     * NullPointerException once process first touches a state field. Giving the same BitsliceState
     * to a rounds-0 instance and to a nonzero one lets the words that load writes become the input
     * of runRounds.
     */
    public BitsliceTransform(BitsliceState state, int rounds) {
        this.state  = state;
        this.rounds = rounds;
    }

    /** Round zero loads src into the state; every other round runs the network on the state. */
    @Override
    public void process(byte[] src, byte[] out) {
        // The branch depends only on the rounds field, never on src or its length. Neither branch
        // writes out, so a caller reads results from the public state field after this returns.
        // When rounds is 0, src must hold at least 256 bytes.
        if (rounds == 0) load(src, out); else runRounds(src, out);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // LOAD + MIX
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Reads 256 bytes of {@code src} as 64 little-endian words, stores words 0–62
     * in the state and runs them through one layer of the boolean network.
     * Word 63 is only mixed in, and the derived terms land in state words 63 and up.
     * The second argument is not read.
     */
    private void load(byte[] src, byte[] ignored) {
        // Each word is packed little-endian, so the byte at the lowest offset becomes bits 0–7:
        // bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678. The & 0xFF masks are needed because Java
        // bytes are signed; without them a byte 0x80 would widen to 0xFFFFFF80 and the OR would
        // set bits 8–31. A null src throws NullPointerException here, before any state word
        // changes.
        int w0 = state.word0 = (src[0]&0xFF)|((src[1]&0xFF)<<8)|((src[2]&0xFF)<<16)|((src[3]&0xFF)<<24);
        int w1 = state.word1 = (src[4]&0xFF)|((src[5]&0xFF)<<8)|((src[6]&0xFF)<<16)|((src[7]&0xFF)<<24);
        int w2 = state.word2 = (src[8]&0xFF)|((src[9]&0xFF)<<8)|((src[10]&0xFF)<<16)|((src[11]&0xFF)<<24);
        int w3 = state.word3 = (src[12]&0xFF)|((src[13]&0xFF)<<8)|((src[14]&0xFF)<<16)|((src[15]&0xFF)<<24);
        int w4 = state.word4 = (src[16]&0xFF)|((src[17]&0xFF)<<8)|((src[18]&0xFF)<<16)|((src[19]&0xFF)<<24);
        int w5 = state.word5 = (src[20]&0xFF)|((src[21]&0xFF)<<8)|((src[22]&0xFF)<<16)|((src[23]&0xFF)<<24);
        int w6 = state.word6 = (src[24]&0xFF)|((src[25]&0xFF)<<8)|((src[26]&0xFF)<<16)|((src[27]&0xFF)<<24);
        int w7 = state.word7 = (src[28]&0xFF)|((src[29]&0xFF)<<8)|((src[30]&0xFF)<<16)|((src[31]&0xFF)<<24);
        int w8 = state.word8 = (src[32]&0xFF)|((src[33]&0xFF)<<8)|((src[34]&0xFF)<<16)|((src[35]&0xFF)<<24);
        int w9 = state.word9 = (src[36]&0xFF)|((src[37]&0xFF)<<8)|((src[38]&0xFF)<<16)|((src[39]&0xFF)<<24);
        int w10 = state.word10 = (src[40]&0xFF)|((src[41]&0xFF)<<8)|((src[42]&0xFF)<<16)|((src[43]&0xFF)<<24);
        int w11 = state.word11 = (src[44]&0xFF)|((src[45]&0xFF)<<8)|((src[46]&0xFF)<<16)|((src[47]&0xFF)<<24);
        int w12 = state.word12 = (src[48]&0xFF)|((src[49]&0xFF)<<8)|((src[50]&0xFF)<<16)|((src[51]&0xFF)<<24);
        // Words 13, 34, 48, 52 and 62 are stored without a local copy, and nothing below reads
        // them. They therefore leave load holding the raw input word, whereas words such as word4
        // are overwritten further down with mixed values.
        state.word13 = (src[52]&0xFF)|((src[53]&0xFF)<<8)|((src[54]&0xFF)<<16)|((src[55]&0xFF)<<24);
        int w14 = state.word14 = (src[56]&0xFF)|((src[57]&0xFF)<<8)|((src[58]&0xFF)<<16)|((src[59]&0xFF)<<24);
        int w15 = state.word15 = (src[60]&0xFF)|((src[61]&0xFF)<<8)|((src[62]&0xFF)<<16)|((src[63]&0xFF)<<24);
        int w16 = state.word16 = (src[64]&0xFF)|((src[65]&0xFF)<<8)|((src[66]&0xFF)<<16)|((src[67]&0xFF)<<24);
        int w17 = state.word17 = (src[68]&0xFF)|((src[69]&0xFF)<<8)|((src[70]&0xFF)<<16)|((src[71]&0xFF)<<24);
        int w18 = state.word18 = (src[72]&0xFF)|((src[73]&0xFF)<<8)|((src[74]&0xFF)<<16)|((src[75]&0xFF)<<24);
        int w19 = state.word19 = (src[76]&0xFF)|((src[77]&0xFF)<<8)|((src[78]&0xFF)<<16)|((src[79]&0xFF)<<24);
        int w20 = state.word20 = (src[80]&0xFF)|((src[81]&0xFF)<<8)|((src[82]&0xFF)<<16)|((src[83]&0xFF)<<24);
        int w21 = state.word21 = (src[84]&0xFF)|((src[85]&0xFF)<<8)|((src[86]&0xFF)<<16)|((src[87]&0xFF)<<24);
        int w22 = state.word22 = (src[88]&0xFF)|((src[89]&0xFF)<<8)|((src[90]&0xFF)<<16)|((src[91]&0xFF)<<24);
        int w23 = state.word23 = (src[92]&0xFF)|((src[93]&0xFF)<<8)|((src[94]&0xFF)<<16)|((src[95]&0xFF)<<24);
        int w24 = state.word24 = (src[96]&0xFF)|((src[97]&0xFF)<<8)|((src[98]&0xFF)<<16)|((src[99]&0xFF)<<24);
        // If src is shorter than 256 bytes, the first missing index throws
        // ArrayIndexOutOfBoundsException after every earlier word has already been written. A
        // 100-byte src, for example, stores words 0–24 and fails here at src[100], so word25 and
        // everything after keep their previous contents.
        int w25 = state.word25 = (src[100]&0xFF)|((src[101]&0xFF)<<8)|((src[102]&0xFF)<<16)|((src[103]&0xFF)<<24);
        int w26 = state.word26 = (src[104]&0xFF)|((src[105]&0xFF)<<8)|((src[106]&0xFF)<<16)|((src[107]&0xFF)<<24);
        int w27 = state.word27 = (src[108]&0xFF)|((src[109]&0xFF)<<8)|((src[110]&0xFF)<<16)|((src[111]&0xFF)<<24);
        int w28 = state.word28 = (src[112]&0xFF)|((src[113]&0xFF)<<8)|((src[114]&0xFF)<<16)|((src[115]&0xFF)<<24);
        int w29 = state.word29 = (src[116]&0xFF)|((src[117]&0xFF)<<8)|((src[118]&0xFF)<<16)|((src[119]&0xFF)<<24);
        int w30 = state.word30 = (src[120]&0xFF)|((src[121]&0xFF)<<8)|((src[122]&0xFF)<<16)|((src[123]&0xFF)<<24);
        int w31 = state.word31 = (src[124]&0xFF)|((src[125]&0xFF)<<8)|((src[126]&0xFF)<<16)|((src[127]&0xFF)<<24);
        int w32 = state.word32 = (src[128]&0xFF)|((src[129]&0xFF)<<8)|((src[130]&0xFF)<<16)|((src[131]&0xFF)<<24);
        int w33 = state.word33 = (src[132]&0xFF)|((src[133]&0xFF)<<8)|((src[134]&0xFF)<<16)|((src[135]&0xFF)<<24);
        state.word34 = (src[136]&0xFF)|((src[137]&0xFF)<<8)|((src[138]&0xFF)<<16)|((src[139]&0xFF)<<24);
        int w35 = state.word35 = (src[140]&0xFF)|((src[141]&0xFF)<<8)|((src[142]&0xFF)<<16)|((src[143]&0xFF)<<24);
        int w36 = state.word36 = (src[144]&0xFF)|((src[145]&0xFF)<<8)|((src[146]&0xFF)<<16)|((src[147]&0xFF)<<24);
        int w37 = state.word37 = (src[148]&0xFF)|((src[149]&0xFF)<<8)|((src[150]&0xFF)<<16)|((src[151]&0xFF)<<24);
        int w38 = state.word38 = (src[152]&0xFF)|((src[153]&0xFF)<<8)|((src[154]&0xFF)<<16)|((src[155]&0xFF)<<24);
        int w39 = state.word39 = (src[156]&0xFF)|((src[157]&0xFF)<<8)|((src[158]&0xFF)<<16)|((src[159]&0xFF)<<24);
        int w40 = state.word40 = (src[160]&0xFF)|((src[161]&0xFF)<<8)|((src[162]&0xFF)<<16)|((src[163]&0xFF)<<24);
        int w41 = state.word41 = (src[164]&0xFF)|((src[165]&0xFF)<<8)|((src[166]&0xFF)<<16)|((src[167]&0xFF)<<24);
        int w42 = state.word42 = (src[168]&0xFF)|((src[169]&0xFF)<<8)|((src[170]&0xFF)<<16)|((src[171]&0xFF)<<24);
        int w43 = state.word43 = (src[172]&0xFF)|((src[173]&0xFF)<<8)|((src[174]&0xFF)<<16)|((src[175]&0xFF)<<24);
        int w44 = state.word44 = (src[176]&0xFF)|((src[177]&0xFF)<<8)|((src[178]&0xFF)<<16)|((src[179]&0xFF)<<24);
        int w45 = state.word45 = (src[180]&0xFF)|((src[181]&0xFF)<<8)|((src[182]&0xFF)<<16)|((src[183]&0xFF)<<24);
        int w46 = state.word46 = (src[184]&0xFF)|((src[185]&0xFF)<<8)|((src[186]&0xFF)<<16)|((src[187]&0xFF)<<24);
        int w47 = state.word47 = (src[188]&0xFF)|((src[189]&0xFF)<<8)|((src[190]&0xFF)<<16)|((src[191]&0xFF)<<24);
        state.word48 = (src[192]&0xFF)|((src[193]&0xFF)<<8)|((src[194]&0xFF)<<16)|((src[195]&0xFF)<<24);
        int w49 = state.word49 = (src[196]&0xFF)|((src[197]&0xFF)<<8)|((src[198]&0xFF)<<16)|((src[199]&0xFF)<<24);
        int w50 = state.word50 = (src[200]&0xFF)|((src[201]&0xFF)<<8)|((src[202]&0xFF)<<16)|((src[203]&0xFF)<<24);
        int w51 = state.word51 = (src[204]&0xFF)|((src[205]&0xFF)<<8)|((src[206]&0xFF)<<16)|((src[207]&0xFF)<<24);
        state.word52 = (src[208]&0xFF)|((src[209]&0xFF)<<8)|((src[210]&0xFF)<<16)|((src[211]&0xFF)<<24);
        int w53 = state.word53 = (src[212]&0xFF)|((src[213]&0xFF)<<8)|((src[214]&0xFF)<<16)|((src[215]&0xFF)<<24);
        int w54 = state.word54 = (src[216]&0xFF)|((src[217]&0xFF)<<8)|((src[218]&0xFF)<<16)|((src[219]&0xFF)<<24);
        int w55 = state.word55 = (src[220]&0xFF)|((src[221]&0xFF)<<8)|((src[222]&0xFF)<<16)|((src[223]&0xFF)<<24);
        int w56 = state.word56 = (src[224]&0xFF)|((src[225]&0xFF)<<8)|((src[226]&0xFF)<<16)|((src[227]&0xFF)<<24);
        int w57 = state.word57 = (src[228]&0xFF)|((src[229]&0xFF)<<8)|((src[230]&0xFF)<<16)|((src[231]&0xFF)<<24);
        int w58 = state.word58 = (src[232]&0xFF)|((src[233]&0xFF)<<8)|((src[234]&0xFF)<<16)|((src[235]&0xFF)<<24);
        int w59 = state.word59 = (src[236]&0xFF)|((src[237]&0xFF)<<8)|((src[238]&0xFF)<<16)|((src[239]&0xFF)<<24);
        int w60 = state.word60 = (src[240]&0xFF)|((src[241]&0xFF)<<8)|((src[242]&0xFF)<<16)|((src[243]&0xFF)<<24);
        int w61 = state.word61 = (src[244]&0xFF)|((src[245]&0xFF)<<8)|((src[246]&0xFF)<<16)|((src[247]&0xFF)<<24);
        state.word62 = (src[248]&0xFF)|((src[249]&0xFF)<<8)|((src[250]&0xFF)<<16)|((src[251]&0xFF)<<24);
        // word 63 is not stored here; it is folded into state.word63 further down
        int w63 = (src[252]&0xFF)|((src[253]&0xFF)<<8)|((src[254]&0xFF)<<16)|((src[255]&0xFF)<<24);

        // From here on, every value is computed from the w locals and t temporaries and is never
        // read back from a state field, so overwriting a state word below, such as word4, leaves
        // what this method sees as w4 unchanged. Only AND, OR, XOR and NOT appear, with no shifts,
        // so bit i of each t depends only on bit i of the input words.
        int t88 = w47 & w39;
        // t89 equals w39 & ~w47, because XOR with the AND clears exactly the bits both words
        // share. With w39 = 0b1100 and w47 = 0b1010, t88 = 0b1000 and t89 = 0b0100.
        int t89 = w39 ^ t88;
        int t90 = ~w39;
        int t91 = w47 & t90;
        int t92 = w41 & w33;
        int t93 = w49 & t92;
        int t94 = ~w41;
        int t95 = w33 & t94;
        // t95 holds the bits of w33 that w41 lacks, so ~t95 & w33 keeps the bits of w33 that w41
        // also has. t96 therefore equals w33 & w41, the same bits as t92 above.
        int t96 = ~t95 & w33;
        int t97 = w41 ^ w33;
        int t98 = ~w33;
        int t99 = w41 & t98;
        // t99 is w41 & ~w33, so OR-ing it with w33 gives w33 | w41. For w33 = 0b1100 and w41 =
        // 0b1010, t99 = 0b0010 and t100 = 0b1110.
        int t100 = w33 | t99;
        int t101 = ~w31;
        int t102 = w39 & t101;
        int t103 = w47 & t102;
        int t104 = t102 ^ t91;
        int t105 = w47 & t101;
        int t106 = t102 ^ t105;
        int t107 = w39 | w31;
        int t108 = w47 & t107;
        int t109 = w39 ^ t105;
        int t110 = w39 ^ w31;
        int t111 = w47 & t110;
        int t112 = t110 ^ t111;
        int t113 = w47 & ~t107;
        int t114 = w39 & w31;
        int t115 = t114 ^ t103;
        // Java ranks & above ^ and ^ above |, so this reads t110 ^ (w47 & ~t110), which equals
        // t110 | w47. The whole network relies on that ranking, and grouping with parentheses in
        // another way changes results. Example: t110 = 0b0110 and w47 = 0b1100 give 0b0110 ^
        // 0b1000 = 0b1110.
        int t116 = t110 ^ w47 & ~t110;
        int t117 = w47 & ~(w31 & ~t114);
        int t118 = w31 ^ t117;
        int t119 = t102 ^ t117;
        int t120 = t114 ^ t88;
        int t121 = w31 & t90;
        int t122 = w47 & t121;
        int t123 = t102 ^ t122;
        int t124 = t121 ^ t105;
        int t125 = t114 ^ t108;
        int t126 = w39 ^ t122;
        int t127 = ~w29;
        int t128 = w37 & t127;
        int t129 = ~w45;
        // Parsed as w29 ^ (w29 & ~w45). Where w45 is 1 the AND is 0 and w29 passes through; where
        // w45 is 0 the two terms cancel. So t130 equals w29 & w45.
        int t130 = w29 ^ w29 & t129;
        int t131 = w29 ^ t128;
        int t132 = t131 & t129;
        int t133 = w37 & w29;
        int t134 = w61 & t90;
        int t135 = w31 & t134;
        int t136 = w39 ^ w61;
        int t137 = w39 | w61;
        int t138 = ~w61;
        int t139 = t137 & t138;
        // (w39 | w61) & ~w61 drops every bit of w61 and leaves w39 & ~w61, the same bits t140
        // computes next. Likewise t143 below equals t134, which is w61 & ~w39.
        int t140 = w39 & t138;
        int t141 = w39 & w61;
        int t142 = ~t141;
        int t143 = w61 & t142;
        int t144 = ~t96 & w57;
        int t145 = t144 ^ t93;
        int t146 = t99 ^ w57 & t97;
        int t147 = ~w57;
        int t148 = w35 & t147;
        int t149 = w41 ^ w57;
        int t150 = w57 & w35;
        // ~(w57 & w35) & w35 keeps the bits of w35 where w57 is 0, so t151 matches t148.
        int t151 = ~t150 & w35;
        int t152 = w57 & t99;
        int t153 = t100 ^ t144 ^ w49;
        int t154 = t96 ^ w57 & t94;
        int t155 = t95 ^ ~t154 & w49;
        int t156 = t154 ^ t154 & ~w49;
        int t157 = t95 ^ w57 & t92;
        int t158 = w57 & ~t97;
        int t159 = w49 & (t95 ^ t158);
        int t160 = w33 ^ t152 ^ ~(w33 ^ w57 & t98) & w49;
        int t161 = t152 ^ w49 & w57;
        int t162 = t99 ^ w57;
        int t163 = t146 ^ w49 & t162;
        int t164 = t95 ^ w57;
        int t165 = t164 ^ (w49 | t154);
        int t166 = t164 ^ w49 & ~t162;
        int t167 = ~w35;
        int t168 = w57 & t167;
        int t169 = w57 & w41;
        int t170 = w33 ^ w49 & (t100 ^ t158);
        int t171 = w57 ^ w35;
        int t172 = w57 | w35;
        int t173 = t157 ^ w49 & ~(t99 ^ t169);
        int t174 = t172 & t167;
        int t175 = t97 ^ w57 & ~t99 ^ t159;
        int t176 = t149 ^ w49 & ~(t96 ^ t169);
        int t177 = w55 & t106;
        // First use of w63. Because & binds tighter than ^, this is (~t120 & w55) ^ (w63 &
        // ~(...)). Where a bit of w63 is 0 only the left term survives; where it is 1 the second
        // term is XORed in. The same shape repeats through t188.
        int t178 = ~t120 & w55 ^ w63 & ~(t89 ^ w55 & t124);
        int t179 = ~w55;
        int t180 = w55 & ~t126;
        int t181 = t104 ^ t180 ^ w63 & (t115 ^ t177);
        int t182 = t113 ^ w55 & t103 ^ w63 & (t124 & t179 ^ t120);
        int t183 = t116 ^ w55 & t107 ^ w63 & ~(t111 ^ t121 & t179);
        int t184 = t111 ^ w55 & t123 ^ w63 & ~(t118 ^ t177);
        int t185 = t119 ^ t180 ^ w63 & (t116 ^ w55 & w31);
        int t186 = t112 ^ w55 ^ w63 & ~(t119 ^ t109 & t179);
        int t187 = w53 ^ w45 & (w53 ^ t128);
        int t188 = t125 ^ w55 & t112 ^ w63 & ~(w47 & t179);
        int t189 = w29 & w53;
        int t190 = t131 ^ (t189 ^ w37) & t129;
        // Grouped as (w37 & ~(w29 | w53)) ^ w53. The AND is 0 wherever w53 is 1, so the XOR never
        // cancels, and t191 equals w53 | (w37 & ~w29).
        int t191 = w37 & ~(w29 | w53) ^ w53;
        int t192 = w53 & t127;
        int t193 = t131 ^ w45 & (t192 ^ t133);
        int t194 = t189 ^ w37 & t192 ^ w53 & t129;
        int t195 = ~t192 & w53;
        int t196 = t195 ^ w37 & w53 ^ (w53 ^ w37 & t189) & t129;
        int t197 = w29 ^ w53;
        int t198 = w37 & ~t197;
        int t199 = t197 ^ w37;
        int t200 = t199 ^ w45;
        int t201 = t198 ^ (w45 | t195);
        int t202 = t199 ^ w45 & ~(t197 ^ t198);
        int t203 = w29 & ~w53;
        int t204 = w37 & ~t203;
        // Because ^ binds tighter than |, the last factor is w45 | (w53 ^ t204), not (w45 | w53) ^
        // t204.
        int t205 = w53 ^ t198 ^ (w45 | w53 ^ t204);
        int t206 = (w29 ^ w37 & t203) & t129;
        int t207 = w53 | t203;
        int t208 = t207 ^ t128 ^ t132;
        int t209 = t197 ^ w37 & t197 ^ t203 & t129;
        int t210 = w43 & w51;
        int t211 = w9 & t98;
        int t212 = w9 & w33;
        int t213 = w33 ^ t212;
        int t214 = t137 ^ w7 & w61;
        int t215 = t136 ^ w7;
        int t216 = t141 ^ w7;
        int t217 = t143 ^ w7 & t90;
        int t218 = w7 & t141;
        int t219 = t143 ^ t218;
        int t220 = t136 ^ w7 & t140 ^ t135;
        int t221 = w7 & ~t139;
        int t222 = w7 & t142;
        int t223 = t141 ^ t222;
        // t224 is the value XORed into word4 below. Its w61 term is masked by w61 and its w7 terms
        // by w7. At a bit where both w7 and w61 are 0, it reduces to t197 ^ (w37 & t207) ^ (t204 &
        // ~w45).
        int t224 = t197 ^ w37 & t207 ^ t204 & t129 ^ w7 & ~t196 ^ w61 & ~(t130 ^ w7 & t194);
        int t225 = w39 ^ w7 & ~t137;
        int t226 = w7 & ~t143;
        int t227 = t141 ^ t226;
        int t228 = w61 & ~(t209 ^ w7 & t209) ^ (t201 ^ w7 & t190);
        int t229 = t134 ^ t222;
        int t230 = w7 & ~t136 ^ w31 & (w61 ^ w7 & t137);
        int t231 = w31 & ~(t141 ^ t218);
        int t232 = w61 ^ w7 & t138;
        int t233 = w7 & t134;
        int t234 = w39 ^ t218;
        int t235 = t202 ^ w7 & ~t205 ^ w61 & (t208 ^ w7 & t193);
        int t236 = ~w5;
        int t237 = w43 & t236;
        int t238 = w51 ^ t237;
        int t239 = w61 & ~(t191 ^ w7 & t187) ^ (t200 ^ w7 & ~t206);
        int t240 = w51 ^ w5;
        int t241 = t240 ^ w43;
        int t242 = w43 & t240;
        int t243 = w5 ^ t210;
        int t244 = w43 & ~t240;
        int t245 = ~w51 & w5;
        int t246 = w43 & t245;
        int t247 = t245 ^ t237;
        // word128 takes w29 & ~w5 with no loaded word XORed in, so after load it depends only on
        // w29 and w5.
        state.word128 = w29 & t236;
        int t248 = w51 & w5;
        int t249 = ~t248;
        int t250 = w43 & ~(w5 & t249);
        int t251 = t248 ^ t250;
        int t252 = w43 & t248;
        int t253 = w51 | w5;
        int t254 = t253 ^ t252;
        int t255 = t253 ^ t244;
        int t256 = t253 & t236;
        int t257 = w43 & t249 ^ w5;
        int t258 = w43 & ~t256;
        int t259 = w5 ^ t258;
        int t260 = t253 ^ w43;
        int t261 = w43 & w5;
        int t262 = t240 ^ t261;
        int t263 = t256 ^ t261;
        int t264 = t224 ^ w4;
        // word4 now holds t224 ^ w4 instead of the raw input. The same form, a network value XOR
        // the word's own loaded value, is stored for words 0, 2, 6, 8, 10, 12, 14, 16, 18, 20, 22,
        // 24, 26, 28, 30, 32, 33, 35, 36, 38, 40, 42, 44, 46, 49, 50, 53, 54, 55, 56, 58, 60 and
        // 63. Where a later step needs the new value, it takes a t local such as t264.
        state.word4 = t264;
        int t265 = w59 & (t248 ^ t258);
        int t266 = ~w3;
        int t267 = t152 ^ t163 & t266;
        int t268 = t165 ^ w3 & ~t176;
        int t269 = t145 ^ (w3 | t161);
        int t270 = t165 ^ t175 & t266;
        int t271 = t173 ^ (w3 | t170);
        int t272 = t156 ^ (w3 | t155);
        int t273 = t153 ^ t160 & t266;
        int t274 = t166 ^ w3;
        // Chained assignment: word2 and t275 receive the same value. t275 is how word64 further
        // down reads the mixed word2 without touching the state field.
        int t275 = state.word2 = t239 ^ w2;
        int t276 = ~w1;
        state.word10 = t186 ^ t181 & t276 ^ w10;
        int t277 = t188 ^ t178 & t276 ^ w60;
        state.word60 = t277;
        int t278 = (w1 | t184) ^ t185 ^ w58;
        state.word58 = t278;
        int t279 = t183 ^ (w1 | t182) ^ w8;
        state.word8 = t279;
        int t280 = ~w27;
        int t281 = t250 & t280;
        int t282 = w27 & t168;
        state.word56 = t260 ^ t251 & t280 ^ w59 & ~(t246 & t280)
                ^ w35 & (w51 ^ t281 ^ w59 & ~(t263 ^ t247 & t280)) ^ w56;
        state.word46 = t243 ^ t253 & t280 ^ t265 ^ w35 & ~(w51 ^ t257 & t280 ^ w59 & ~(t262 ^ (w27 | t260)))
                ^ w46;
        int t283 = t251 ^ (w27 | t252) ^ w59 & ~(t242 ^ t281) ^ w35 & (t254 ^ t244 & t280);
        int t284 = t171 ^ w27 & t172;
        int t285 = t260 ^ ~t247 & w27 ^ w59 & ~(t259 ^ t260 & t280)
                ^ w35 & ~(t251 ^ w27 & t255 ^ w59 & (t241 ^ t238 & t280)) ^ w6;
        state.word6 = t285;
        int t286 = t150 & t280;
        int t287 = w27 | t171;
        int t288 = w11 & ~(t284 ^ t284 & t266);
        int t289 = ~w25;
        int t290 = t213 & t289;
        int t291 = t268 ^ ~t269 & w25 ^ w36;
        state.word36 = t291;
        int t292 = ~t264;
        int t293 = t291 & t292;
        int t294 = t264 | t291;
        int t295 = w25 | w9;
        int t296 = t273 ^ w25 & ~t271;
        int t297 = t274 ^ w25 & ~t267;
        state.word0 = t270 ^ w25 & t272 ^ w0;
        int t298 = w23 & ~t230;
        int t299 = t228 ^ w22;
        state.word22 = t299;
        int t300 = w23 & ~t220;
        // t301 is the XOR of the new word60 (t277) and the new word22 (t299); the following
        // assignments derive their other pairings. For t277 = 0b1100 and t299 = 0b1010: t301 =
        // 0b0110, t302 = 0b1110, t304 = t305 = 0b0100 (t277 without t299), t306 = 0b1000, and t307
        // = t309 = 0b0010 (t299 without t277).
        int t301 = state.word91 = t277 ^ t299;
        int t302 = t299 | t277;
        int t303 = ~t299;
        int t304 = state.word115 = t302 & t303;
        int t305 = t277 & t303;
        int t306 = t277 & t299;
        state.word107 = t306;
        int t307 = state.word131 = ~t306 & t299;
        int t308 = ~t277;
        int t309 = state.word101 = t299 & t308;
        // The assignments from here through word77 use only w5, w21 and w29 and store their
        // results directly. After load, words 77, 78, 81, 83, 92, 127, 129, 133, 136, 138, 139 and
        // 140 therefore depend on those three inputs alone.
        int t310 = w5 & ~w21;
        state.word139 = t310 ^ w29;
        int t311 = w5 & ~t310;
        state.word136 = t311;
        int t312 = w21 ^ w5;
        int t313 = w29 & ~t311;
        state.word138 = t312 ^ w29 & t312;
        int t314 = w29 & ~t312;
        state.word129 = t310 ^ t314;
        state.word78 = w21 ^ t314;
        int t315 = w29 & w21;
        state.word133 = w5 ^ t315;
        state.word140 = t312 ^ t315;
        int t316 = w21 | w5;
        state.word83 = t316 ^ w29;
        state.word127 = t311 ^ w29 & ~t316;
        int t317 = w21 & t236;
        // w5 | (w21 & ~w5) simplifies to w5 | w21. For w5 = 0b1100 and w21 = 0b1010, t317 = 0b0010
        // and word81 = 0b1110.
        state.word81 = w5 | t317;
        state.word92 = t317 ^ t313;
        // Set only at bits where w29, w21 and w5 are all 1: 0b1110, 0b1010 and 0b1100 give 0b1000.
        state.word77 = w29 & (w21 & w5);
        // t318 is the new word20. Together with t264 (the new word4) and t291 (the new word36), it
        // feeds the block of three-input AND/OR/XOR combinations that follows.
        int t318 = t283 ^ w20;
        state.word20 = t318;
        int t319 = ~t318;
        int t320 = t318 ^ t264;
        int t321 = t318 & ~t291;
        int t322 = t321 ^ t291 & t319 & t292;
        int t323 = t321 & t292;
        int t324 = t318 | t291;
        int t325 = t324 ^ (t324 & t319 | t264);
        int t326 = t291 & t318;
        int t327 = t318 & ~t326;
        int t328 = t327 ^ t294;
        int t329 = t327 ^ t293;
        int t330 = t318 ^ (t264 | t326);
        int t331 = t326 ^ t294;
        int t332 = w19 & t147;
        int t333 = t291 ^ (t264 | t327);
        int t334 = t148 ^ w19;
        int t335 = w11 & (t151 ^ t332 & t280 ^ (w3 | w19 & t148 ^ t286));
        int t336 = w19 & t167;
        int t337 = w57 ^ t336;
        int t338 = t337 ^ w27;
        int t339 = w19 & t168;
        int t340 = w19 & ~t174;
        int t341 = w27 | t340;
        int t342 = (t148 ^ t339) & t280;
        int t343 = w19 & ~t172;
        int t344 = w27 | t172 ^ t343;
        int t345 = t171 ^ w19 & t280 ^ (w3 | w19 & ~t151 ^ (t168 ^ t339) & t280)
                ^ w11 & ~((t150 ^ w19 & t150) & t280 ^ (t332 ^ t282) & t266) ^ w38;
        state.word38 = t345;
        int t346 = state.word44 = t334 ^ (t150 ^ t343) & t280 ^ (t337 ^ w27 & ~(t150 ^ t340)) & t266 ^ t288
                ^ w44;
        int t347 = ~t285;
        // t348 = t285 ^ (t346 & ~t285) adds the bits of t346 that t285 lacks, so it equals t285 |
        // t346. word72 and word108 then both take t285 & t346, and word70 takes their XOR.
        int t348 = state.word134 = t285 ^ t346 & t347;
        int t349 = t346 & t285;
        state.word72 = t349;
        state.word70 = t285 ^ t346;
        state.word108 = t349;
        int t350 = t174 ^ w19 & w35;
        int t351 = t350 ^ t341 ^ (w35 ^ t336) & t266 ^ t335 ^ w42;
        state.word42 = t351;
        int t352 = t338 ^ (w3 | t168 ^ t340 ^ t344) ^ w11 & (t350 ^ t342 ^ (t350 ^ t287) & t266) ^ w24;
        state.word24 = t352;
        int t353 = ~t279;
        int t354 = t352 & t353;
        int t355 = t352 ^ t279;
        int t356 = t352 & t279;
        int t357 = ~t356;
        int t358 = t279 & t357;
        int t359 = t279 | t352;
        int t360 = t359 & t353;
        state.word18 = t296 ^ w18;
        int t361 = w9 & (w17 & t98) & t289;
        int t362 = w17 | w33;
        int t363 = t362 & t98;
        int t364 = t363 ^ t212;
        int t365 = ~t362;
        int t366 = w9 ^ (w33 & ~w17 ^ w9 & t365) & t289;
        int t367 = t362 ^ w9;
        int t368 = w25 & t362;
        int t369 = w1 & ~(t367 ^ (w25 | t364));
        int t370 = w17 & w33;
        int t371 = ~t370;
        int t372 = w33 & t371;
        int t373 = w1 & ~(t372 ^ t211 ^ t290);
        // The bracketed term is ANDed with ~w63 before the XOR chain. At bits where w63 is 1 that
        // term drops out, and word40 reduces to w9 ^ (w25 | t372) ^ (w1 & (...)) ^ w40.
        int t374 = w9 ^ (w25 | t372) ^ w1 & (w17 ^ t212 ^ t290) ^ (t362 ^ t211 ^ t361 ^ w1 & t365) & ~w63 ^ w40;
        state.word40 = t374;
        int t375 = w17 ^ w33;
        int t376 = t375 ^ w9 ^ t295 ^ w1 & (t367 ^ w25 & t364);
        int t377 = t376 ^ (w63 | t364 ^ w9 & t371 & t289 ^ w1 & ~(t213 ^ w25 & ~(t363 ^ t211))) ^ w30;
        state.word30 = t377;
        int t378 = ~t377;
        int t379 = t302 & t378;
        // Reads t345, the new word38. The result keeps bits of word38 only where t377 (the new
        // word30) or t304 is set.
        state.word135 = t345 & (t377 | t304);
        int t380 = t377 & t308;
        int t381 = w9 & ~t375;
        int t382 = t370 ^ t381;
        int t383 = t376 ^ w63 & (t366 ^ w1 & ~(t382 ^ t368)) ^ w26;
        state.word26 = t383;
        int t384 = t383 | t264;
        int t385 = ~t278;
        int t386 = t384 & t385;
        int t387 = (t264 ^ t383) & t385;
        int t388 = t278 | t264 ^ t384;
        int t389 = t367 ^ w25 & (t375 ^ t381) ^ t373 ^ (w63 | t372 ^ t381 ^ t382 & t289 ^ t369) ^ w12;
        state.word12 = t389;
        int t390 = t235 ^ w16;
        state.word16 = t390;
        int t391 = ~t352 & t390;
        int t392 = t354 ^ t391;
        int t393 = t360 ^ t390;
        int t394 = t359 ^ t390;
        int t395 = ~t359 & t390;
        int t396 = t359 ^ t395;
        int t397 = t352 & t390;
        int t398 = t279 ^ t397;
        int t399 = t358 ^ t390 & t357;
        int t400 = t390 & t354;
        int t401 = t279 ^ t390 & t356;
        int t402 = t355 ^ t390 & t353;
        int t403 = t359 ^ t397;
        int t404 = t359 ^ t391;
        int t405 = t234 ^ (w15 | t217);
        int t406 = t356 ^ t395;
        int t407 = ~w15;
        int t408 = w31 & ~(t217 ^ t223 & t407);
        int t409 = t215 ^ w15 & t227;
        int t410 = w23 & (t219 ^ w15 & ~t232 ^ t231);
        int t411 = t229 ^ t221 & t407 ^ w31 & ~(t233 ^ t214 & t407) ^ t298 ^ w50;
        state.word50 = t411;
        int t412 = t411 & t292;
        int t413 = t278 | t412;
        // t412 is t411 & ~t264, so t414 = t264 | t412 equals t264 | t411, the same bits as t431
        // further down. t414 is stored in word100 and reused in several later terms.
        int t414 = state.word100 = t264 | t412;
        int t415 = ~t383;
        int t416 = t412 ^ t414 & t415;
        int t417 = t278 | t416;
        int t418 = ~t351;
        int t419 = (t384 ^ ~(t412 ^ t383) & t278) & t418;
        int t420 = state.word112 = t414 ^ (t383 | t412);
        int t421 = t264 & ~t411;
        state.word106 = t421;
        int t422 = t421 & t415;
        int t423 = t264 & ~t421;
        state.word141 = t423;
        state.word123 = t416 ^ t423 & t278 ^ (t423 ^ t413) & t418;
        int t424 = t421 ^ t422;
        state.word99 = t424;
        int t425 = t411 & t415;
        int t426 = t411 ^ t264;
        state.word143 = t426;
        int t427 = state.word102 = t264 ^ t422 ^ (t278 | t426 ^ t422);
        int t428 = t411 & t264;
        int t429 = t428 & t415;
        int t430 = t421 ^ t429;
        state.word73 = t427 ^ (t430 ^ t386) & t418;
        // Nested assignment: the inner expression is stored in word145 first and then serves as
        // the left operand of word96. So word145 = t426 ^ t429 ^ t278, and word96 = word145 ^
        // (t351 | ...).
        state.word96 = (state.word145 = t426 ^ t429 ^ t278) ^ (t351 | t383 ^ t424 & t385);
        state.word142 = t428 ^ t383 ^ t278 ^ (t351 | t414 ^ t384 ^ (t412 ^ (t383 | t421)) & t385);
        state.word125 = (state.word120 = t264 ^ (t383 | t411)) ^ t417 ^ t419;
        state.word67 = t424 ^ (t264 ^ t425) & t385 ^ (t423 ^ t425 ^ t388) & t418;
        int t431 = t264 | t411;
        state.word144 = t414 ^ t418 & (t431 ^ (t383 | t426));
        state.word121 = (t430 ^ t387) & t418 ^ (t420 ^ (t423 ^ (t383 | t431)) & t385);
        int t432 = t216 ^ w15 ^ t408 ^ t300 ^ w28;
        state.word28 = t432;
        int t433 = ~t432;
        int t434 = w23 & (t405 ^ w31 & ~(t219 ^ w39 & t407));
        int t435 = ~t389;
        state.word79 = t432 & t347;
        int t436 = ~t325 & t432 ^ t331 ^ (t333 ^ t432 & t320) & t435;
        int t437 = t322 ^ t432 & t328 ^ (t264 ^ ~t331 & t432) & t435;
        // word35 and word49 share t437 but add t436 & ~t278 and ~t436 & t278 respectively. Since
        // (a & ~b) ^ (~a & b) is a ^ b, word35 ^ w35 and word49 ^ w49 differ exactly at the bits
        // of t436 ^ t278.
        state.word35 = t436 & t385 ^ t437 ^ w35;
        int t438 = ~t436 & t278 ^ t437 ^ w49;
        state.word49 = t438;
        int t439 = state.word88 = t348 & t433;
        int t440 = (t328 ^ (t329 | t432) | t389) ^ (t333 ^ t318 & t433);
        state.word119 = t346 & t433;
        state.word94 = (t349 ^ t439) & t277;
        int t441 = t330 ^ ~t323 & t432 ^ (t322 ^ t320 & t433) & t435;
        // word63 and word53 share t440 but combine t278 with t441 by OR and by AND respectively.
        // So word63 ^ w63 and word53 ^ w53 differ exactly at the bits where t278 ^ t441 is set.
        state.word63 = (t278 | t441) ^ t440 ^ w63;
        state.word53 = t441 & t278 ^ t440 ^ w53;
        int t442 = t215 ^ (w15 | t226);
        int t443 = t409 ^ w31 & ~(w15 & t219) ^ t410 ^ w32;
        state.word32 = t443;
        state.word66 = t443 & t359 ^ t390;
        state.word110 = t402 ^ (t398 | t443);
        state.word80 = t394 ^ t443;
        // t444 is t443 & ~t374, the new word32 without the new word40. word124, word104 and word97
        // all receive this value, and word90 = t374 ^ t444 equals t374 | t443.
        int t444 = ~t374 & t443;
        state.word124 = t444;
        int t445 = ~t443;
        state.word84 = t396 ^ t404 & t445;
        int t446 = t392 & t445;
        state.word130 = t359 ^ t446;
        state.word69 = t390 & t445;
        state.word89 = t356 ^ (t403 | t443);
        state.word137 = t443 & t400 ^ t401;
        state.word104 = t444;
        state.word85 = t406 ^ (t394 | t443);
        state.word90 = t374 ^ t444;
        state.word97 = t444;
        state.word116 = t399 ^ t443 & t399;
        // t275 is the new word2 kept from earlier. word64 keeps its bits except where the new
        // word32 and the new word40 are both 1.
        state.word64 = t275 & ~(t443 & t374);
        state.word109 = t393 ^ t394 & t445;
        state.word114 = t355 ^ t443 & t397;
        state.word122 = (t399 | t443) ^ t401;
        state.word95 = t355 ^ t446;
        int t447 = t442 ^ w31 & (t219 ^ t225 & t407) ^ t434 ^ w54;
        state.word54 = t447;
        // t448 is t345 & ~t447, so word98 = t447 ^ t448 equals t447 | t345, and t449 is t447 &
        // t345. word126 and word105 both receive t448.
        int t448 = ~t447 & t345;
        state.word98 = t447 ^ t448;
        state.word86 = t377 & ~(t447 ^ t345);
        int t449 = state.word103 = t447 & t345;
        state.word126 = t448;
        state.word105 = t448;
        state.word71 = t449;
        int t450 = t297 ^ w14;
        state.word14 = t450;
        int t451 = t302 ^ (t450 | t302);
        int t452 = ~t450;
        int t453 = t301 & t452;
        int t454 = t453 & t377;
        int t455 = t450 | t277;
        int t456 = t306 ^ t455;
        state.word111 = t456;
        state.word75 = ~(t456 ^ t379) & t345;
        int t457 = state.word82 = (t450 | t301) ^ t377 & ~t455;
        int t458 = t305 ^ t450;
        state.word87 = t377 & ~t458;
        int t459 = t277 & t452;
        int t460 = t305 ^ t459;
        state.word93 = t460 & t377;
        int t461 = state.word117 = t301 ^ t305 & t452;
        int t462 = t302 ^ t455;
        // Java evaluates the left operand of the final ^ before the right one, so word113 is
        // assigned partway through this statement. word68 ends as the left half XORed with the
        // value just stored in word113.
        int t463 = state.word68 = ~(t307 ^ t302 & t452 ^ t454) & t345
                ^ (state.word113 = t377 & ~t462 ^ t461);
        state.word65 = ~(t304 ^ (t377 | t462)) & t345 ^ (t458 ^ t380);
        // The trailing | t285 has the lowest precedence and applies to the whole expression, so
        // wherever t285 (the new word6) is 1, word74 is 1.
        state.word74 = t377 & t450 ^ (t309 ^ t377 & ~t459) & t345 | t285;
        // word118 = t306 ^ t453 is stored from inside this expression. The rest is ANDed with t347
        // (~t285) before t463 and w55 are XORed in, so at bits where the new word6 is 1, the new
        // word55 is just t463 ^ w55.
        state.word55 = (((state.word118 = t306 ^ t453) ^ t377 & ~(t305 ^ t455)) & t345 ^ t457)
                & t347 ^ t463 ^ w55;
        // t464 is the new word33. The two assignments after it combine it with t438 (the new
        // word49): for t464 = 0b1100 and t438 = 0b1010, word76 = 0b0010 and word132 = 0b0110.
        int t464 = t377 & ~(t301 ^ t459) ^ t456 ^ t345 ^ (t285 | t451 ^ t460 & t378 & t345) ^ w33;
        state.word33 = t464;
        state.word76 = ~t464 & t438;
        state.word132 = t464 ^ t438;
    }

	// Bitsliced XOR/AND/OR network that updates the state words in place.
	private final void runRounds(byte[] in, byte[] out) {
		// The local shadows the field but refers to the same object, so every write below lands in
		// the shared state. Two threads running process on instances that share one state must not
		// overlap. Many fields are both read and rewritten in this method, so statements touching
		// the same field cannot be reordered.
		BitsliceState state = this.state;
		// word116 and word156 are read as they stood when the call began. word156 is rewritten
		// repeatedly below: the value stored next, t0 ^ word21, reaches only word144 before t6
		// replaces it.
		int t0 = state.word156 = state.word116 ^ state.word156;
		int word21 = state.word21;
		int t1 = state.word144 = (state.word156 = t0 ^ word21) ^ state.word144;
		// The compound &= reads word117's previous value, and word146 is read here before t4
		// replaces it. These reads must therefore stay ahead of those writes.
		int t2 = (state.word117 &= word21) ^ state.word146;
		state.word117 = t2;
		// word161 is written neither by load nor by this method, so it keeps the value the state
		// held when the call started. word162 further down is handled the same way.
		int word161 = state.word161;
		int t3 = state.word51;
		int t4 = word161 ^ t3;
		state.word146 = t4;
		int t5 = state.word35;
		int t6 = t4 ^ t5;
		state.word156 = t6;
		// word116 first takes t5 | t4 and then XORs out t4, leaving t5 & ~t4. For t5 = 0b1100 and
		// t4 = 0b1010: 0b1110, then 0b0100, so t7 = 0b0100 ^ old word69. The next statement puts
		// t5 | t4 back into word116.
		int t7 = state.word69 = (state.word116 = (state.word116 = t5 | t4) ^ t4)
				^ state.word69;
		int t8 = state.word116 = t5 | t4;
		int word59 = state.word59;
		int t9 = state.word141 = (state.word116 = (state.word116 = t8 & ~word59)
				^ state.word151) ^ state.word141;
		// In each nested assignment the innermost one runs first, and every assignment yields the
		// value it stored. Only the outermost value remains in the field; the intermediate ones
		// live on only as operands. The word134 read here is still the value from before this
		// call, since nothing earlier in the method writes it.
		int t10 = state.word116 = (state.word116 = (state.word116 = (state.word116 = ~t5
				& word161) ^ t3) | word59) ^ state.word134;
		int t11 = state.word43;
		int t12 = state.word116 = t7 ^ (state.word116 = t10 | t11);
		// word13 is cached here, and the field is rewritten near the end as a network value XOR
		// this copy. The same holds for word2, word5, word57, word59 and word163, whose locals
		// keep their start-of-call values even after their fields change.
		int word13 = state.word13;
		int t13 = state.word69 = (state.word69 = word161 ^ word13) & word21;
		int t14 = (state.word95 = (state.word69 = (state.word69 = ~(state.word69 = state.word143
				^ t13) & word59) ^ t2) ^ state.word95) ^ state.word22;
		state.word22 = t14;
		int t15 = state.word38;
		// t16 keeps the bits of the new word22 (t14) that word38 (t15) lacks; t17 is their OR.
		int t16 = state.word95 = ~t15 & t14;
		int t17 = state.word69 = t15 | t14;
		int t18 = t3 & word161;
		state.word143 = t18;
		int t19 = state.word134 = t18 & word59;
		int t20 = state.word134 = (state.word134 = state.word137 ^ t19) & ~t11;
		int t21 = state.word66 = (state.word66 = (state.word131 ^= t18)
				^ state.word66) | t11;
		int t22 = state.word81 = (state.word131 = (state.word131 = (state.word131 = (state.word131 = ~t5
				& t18) ^ t4) | word59) ^ t6) ^ state.word81;
		int t23 = state.word27;
		int t24 = state.word81 = t22 | t23;
		int t25 = (state.word81 = state.word68 ^ t24) ^ state.word54;
		state.word54 = t25;
		int t26 = state.word81 = ~t25 & t15;
		int t27 = state.word68 = ~t25 & t14;
		int t28 = state.word131 = t5 | t18;
		int t29 = state.word131 = state.word87 ^ t28;
		// (~t5 & t18) ^ t18 cancels where t5 is 0 and passes t18 where t5 is 1, so t30 equals t5 &
		// t18. Example: t5 = 0b1100 and t18 = 0b1010 give 0b1000.
		int t30 = state.word87 = (state.word87 = ~t5 & t18) ^ t18;
		int t31 = state.word146 = t30 & ~word59;
		int t32 = (state.word134 = (state.word134 = (state.word134 = (state.word146 = state.word85
				^ t31) ^ t20) | t23) ^ t12) ^ state.word56;
		state.word56 = t32;
		int word2 = state.word2;
		int t33 = state.word134 = word2 & t32;
		int t34 = state.word116 = ~t32 & word2;
		int word10 = state.word10;
		int t35 = state.word116 = (state.word116 = t34 & word10) ^ t32;
		// ^= reads word107 as it was before this call. The statements that follow reuse word107 as
		// scratch for t46 and t50, so this read must come first.
		int t36 = state.word107 ^= t32;
		int t37 = state.word34;
		int t38 = ~t37 & t32;
		state.word146 = t38;
		int t39 = state.word85 = word2 & t38;
		int t40 = (state.word146 = t38 & word2) ^ t32;
		state.word146 = t40;
		int t41 = state.word157 ^= t40;
		int t42 = state.word146 = (state.word146 = ~word10 & t40) ^ t32;
		int t43 = t37 & ~t32;
		state.word137 = t43;
		int t44 = state.word151 = (state.word151 = (state.word151 = word2 & t43) ^ t43) & ~word10;
		int t45 = state.word137 = t36 ^ (state.word137 = ~(state.word137 = t43 & word2) & word10);
		int t46 = t37 | t32;
		state.word107 = t46;
		int t47 = state.word102 = ~t46 & word2;
		int t48 = state.word134 = word10 & ~(state.word134 = t46 ^ t33);
		int t49 = state.word128 = t46
				^ (state.word128 = ~(state.word128 = t46 & ~t32) & word2);
		int t50 = t37 & t32;
		state.word107 = t50;
		int t51 = state.word93 = word10 | (state.word93 = t50 ^ word2);
		int t52 = ~t50 & t32;
		state.word104 = t52;
		int t53 = state.word106 = ~t52 & word2;
		int t54 = state.word62 = t53 & word10;
		int t55 = state.word106 = word10 | t53;
		int t56 = state.word155;
		int t57 = state.word106 = t56 ^ t55;
		int t58 = t50 ^ (state.word104 = ~t52 & word2);
		state.word104 = t58;
		int t59 = state.word93 = t58 ^ t51;
		int t60 = state.word88 = t56
				^ (state.word88 = word10 & (state.word88 = t50 ^ state.word88));
		int t61 = t37 ^ t32;
		state.word155 = t61;
		int t62 = state.word134 = (state.word132 = t50 ^ (state.word132 = ~t61 & word2)) ^ t48;
		int t63 = state.word62 = (state.word155 = t61 ^ word2) ^ t54;
		int t64 = state.word153 = (state.word153 = t30 ^ state.word153) | t11;
		int t65 = state.word6 = (state.word153 = (state.word153 = (state.word153 = state.word105
				^ t64) & ~t23) ^ t9) ^ state.word6;
		int t66 = (state.word143 = t5 | (state.word143 = t3 & ~t18)) ^ state.word150;
		state.word143 = t66;
		int t67 = state.word150 = t6 ^ (state.word150 = ~t66 & word59);
		// Evaluated left to right: word60 ^= t67 updates word60 and yields it first. Then the
		// inner assignments to word143 and word66 run, and the outer assignment to word66 is the
		// one that remains before the result is XORed into word4.
		int t68 = state.word4 = (state.word66 = (state.word60 ^= t67)
				^ (state.word66 = ~t23 & (state.word66 = (state.word143 = t29
				^ (state.word143 = t66 & ~word59)) ^ t21))) ^ state.word4;
		int t69 = state.word28;
		int t70 = state.word66 = t68 & ~t69;
		// From the new word4 (t68) and word28 (t69), t71, t74 and t76 are all t68 & t69, and t70
		// and t77 are both t68 & ~t69. For t68 = 0b1100 and t69 = 0b1010, these give 0b1000 and
		// 0b0100.
		int t71 = state.word60 = t68 & t69;
		int word20 = state.word20;
		int t72 = state.word143 = t71 & ~word20;
		int t73 = state.word131 = t71 & ~word20;
		int t74 = state.word150 = t68 & t69;
		// (t68 & ~t69) ^ t69 passes t69 where it is 1 and t68 elsewhere, so t75 equals t68 | t69;
		// the example values give 0b1110.
		int t75 = state.word156 = (state.word156 = t68 & ~t69) ^ t69;
		int t76 = state.word153 = t68 & t69;
		int t77 = state.word141 = t68 & ~t69;
		int word5 = state.word5;
		int t78 = word5 & ~word161;
		state.word105 = t78;
		int t79 = (state.word147 = (state.word122 = t2
				^ (state.word122 = (state.word122 ^= t78) & ~word59)) ^ state.word147)
				^ state.word26;
		state.word26 = t79;
		int t80 = state.word85 = t35 ^ (state.word85 = t79 | t39);
		int t81 = state.word128 = t58 ^ (state.word128 = t79 | t49);
		int t82 = state.word151 = t59 ^ (state.word151 = t79 | t44);
		int t83 = state.word139 ^= t79;
		int word162 = state.word162;
		int t84 = word162 | t79;
		state.word93 = t84;
		int t85 = ~t79 & t84;
		state.word104 = t85;
		int t86 = state.word50;
		int t87 = state.word116 = (state.word116 = t86 & ~t85) ^ word162;
		int t88 = state.word147 = (state.word147 = t86 & ~t84) ^ t84;
		int t89 = state.word122 = t86 & ~t84;
		int t90 = state.word117 = word162 & t79;
		int t91 = state.word87 = (state.word87 = t86 & t90) ^ word162;
		int t92 = state.word155 = t86 & t90;
		int t93 = state.word132 = (state.word132 = t86 & t90) ^ t79;
		int t94 = ~t79 & word162;
		state.word77 = t94;
		int t95 = state.word122 = t89 ^ t94;
		int t96 = state.word115 = t86 & t94;
		int t97 = state.word73 = t94 ^ t86;
		int t98 = state.word83 = (state.word83 = t86 & t94) ^ t79;
		int t99 = state.word92 = t86 & t94;
		int t100 = state.word159 = t90 ^ (state.word159 = t86 & t94);
		int t101 = state.word77 = t86 & t94;
		int t102 = state.word107 = t47 ^ (state.word107 = t50 & ~t79);
		int t103 = state.word102 = t90 ^ (state.word102 = t86 & t79);
		int t104 = state.word160 = ~word162 & t79;
		int t105 = t104 ^ t96;
		state.word115 = t105;
		int t106 = state.word160 = t86 & t104;
		int t107 = state.word134 = t45 ^ (state.word134 = t79 | t62);
		int t108 = state.word137 = (state.word137 = t86 & t79) ^ word162;
		int t109 = state.word157 = t60 ^ (state.word157 = t41 & ~t79);
		int t110 = state.word106 = t63 ^ (state.word106 = t57 & ~t79);
		int t111 = word162 ^ t79;
		state.word62 = t111;
		int t112 = state.word88 = t86 & ~t111;
		int t113 = state.word160 = t111 ^ t106;
		int t114 = state.word92 = t111 ^ t99;
		int t115 = state.word62 = (state.word62 = t86 & ~t111) ^ word162;
		int t116 = state.word146 = t42 & ~t79;
		int t117 = state.word146 = state.word79 ^ t116;
		// t118 combines the incoming word63, not yet written in this call, with t78 = word5 &
		// ~word161. word118 is then XORed with it, and word91 with that result.
		int t118 = state.word63 = t78 ^ state.word63;
		int t119 = state.word91 = (state.word118 ^= t118) ^ state.word91;
		int t120 = state.word29;
		int t121 = state.word91 = ~t119 & t120;
		int t122 = (state.word91 = state.word9 ^ t121) ^ state.word36;
		state.word36 = t122;
		int t123 = state.word91 = ~t122 & word20;
		int t124 = state.word9 = ~t122 & word20;
		int t125 = state.word118 = t122 | word20;
		int t126 = state.word63 = t122 | word20;
		// word161 ^ (word13 | word161) keeps the bits of word13 that word161 lacks, so t127 is
		// word13 & ~word161 & word21.
		int t127 = state.word105 = (state.word105 = word161
				^ (state.word105 = word13 | word161)) & word21;
		int t128 = state.word8 = (state.word86 = t1 ^ (state.word86 = t120
				& ~(state.word86 = (state.word105 = state.word152 ^ t127)
				^ state.word86))) ^ state.word8;
		int t129 = state.word100;
		int word163 = state.word163;
		int t130 = state.word100 = t129 & ~word163;
		int t131 = (state.word76 = (state.word76 = (state.word76 = (state.word100 = state.word135
				^ t130) ^ state.word76) | state.word52) ^ state.word120)
				^ state.word33;
		state.word33 = t131;
		int t132 = state.word64 &= t131;
		// word14 is read here before the statements below reuse the field as scratch for t135
		// through t137; it finally ends as t145.
		int t133 = state.word64 = state.word14 ^ t132;
		int word57 = state.word57;
		int t134 = state.word64 = t133 | word57;
		int word71 = state.word71;
		int t135 = state.word14 = t131 & word71;
		int t136 = state.word14 = state.word61 ^ t135;
		int word126 = state.word126;
		int t137 = state.word14 = word126 | t136;
		// t131 is the new word33. Each t131 & state.wordN or t131 & ~state.wordN from here on
		// reads that field's old value in the same statement that replaces it, for word136,
		// word74, word70, word121, word80, word111, word103, word113 and others.
		int t138 = state.word136 = t131 & state.word136;
		int t139 = state.word136 = state.word90 ^ t138;
		int t140 = state.word74 = t131 & ~state.word74;
		int t141 = state.word74 = state.word124 ^ t140;
		int t142 = state.word70 = t131 & state.word70;
		int t143 = state.word70 = (state.word70 = state.word72 ^ t142) | word57;
		int word114 = state.word114;
		int t144 = state.word72 = t131 & ~word114;
		int t145 = state.word14 = (state.word72 = state.word75 ^ t144) ^ t137;
		// Uses the local word71, the field's value at the start of the call, even though this
		// statement rewrites the field.
		int t146 = state.word71 = t131 & word71;
		int t147 = state.word71 = word126 | (state.word71 = state.word140 ^ t146);
		int t148 = state.word121 = t131 & state.word121;
		int t149 = state.word121 = (state.word121 = state.word67 ^ t148) & ~word57;
		int t150 = state.word80 = t131 & ~state.word80;
		int t151 = (state.word64 = (state.word80 = state.word65 ^ t150) ^ t134)
				^ state.word12;
		state.word12 = t151;
		// t151 is the new word12. From here, t68 (the new word4), t69 (word28) and t151 are
		// combined, with word20 and word162 masking the results.
		int t152 = t69 & t151;
		state.word64 = t152;
		int t153 = state.word153 = (state.word153 = t152 ^ t76) | word20;
		int t154 = state.word80 = (state.word80 = t68 & ~(state.word80 = ~t152 & t69))
				^ t152;
		int t155 = state.word65 = t68 & t152;
		int t156 = state.word67 = t68 & t151;
		int t157 = state.word140 = t75 ^ (state.word140 = t156 & ~word20);
		int t158 = state.word67 = word20 | t156;
		int t159 = state.word72 = (state.word72 = ~t151 & t69) ^ t68;
		int t160 = state.word131 = (state.word131 = t159 ^ t73) & ~word162;
		int t161 = state.word75 = ~t69 & t151;
		int t162 = state.word124 = t154
				^ (state.word124 = (state.word124 = (state.word124 = t68 & t161) ^ t152)
				| word20);
		int t163 = t161 ^ t74;
		state.word150 = t163;
		int t164 = state.word80 = t157 ^ (state.word80 = (state.word80 = t70
				^ (state.word80 = ~word20 & t163)) & ~word162);
		int t165 = state.word150 = (state.word150 = t70 ^ (state.word150 = ~t163 & word20))
				| word162;
		int t166 = state.word140 = t161 & ~word162;
		int t167 = state.word75 = t161 | word20;
		int t168 = t151 | t69;
		state.word64 = t168;
		int t169 = state.word153 = (state.word90 = t168 ^ t68) ^ t153;
		int t170 = state.word90 = ~t69 & t168;
		int t171 = state.word141 = t170 ^ t77;
		int t172 = state.word61 = (state.word61 = t71 ^ (state.word61 = t171 | word20))
				& ~word162;
		int t173 = state.word150 = (state.word141 = t159 ^ (state.word141 = t171 | word20))
				^ t165;
		int t174 = state.word140 = (state.word141 = t75
				^ (state.word141 = ~(state.word141 = t168 ^ (state.word141 = t68 & ~t168))
				& word20)) ^ t166;
		int t175 = t151 ^ t69;
		state.word141 = t175;
		int t176 = state.word75 = t162 ^ (state.word75 = ~word162
				& (state.word75 = (state.word156 = t170 ^ (state.word156 = t68 & t175))
				^ t167));
		int t177 = state.word131 = (state.word67 = t175 ^ t158) ^ t160;
		int t178 = state.word143 = t169
				^ (state.word143 = (state.word143 = t175 ^ t72) | word162);
		int t179 = state.word61 = (state.word65 = t70
				^ (state.word65 = (state.word65 = t175 ^ t155) & word20)) ^ t172;
		int t180 = state.word111 = t131 & state.word111;
		int t181 = state.word71 = (state.word111 = state.word127 ^ t180) ^ t147;
		int t182 = state.word114 = t131 & ~word114;
		int word129 = state.word129;
		int t183 = state.word114 = (state.word114 = t182 ^ word129) | word126;
		int t184 = state.word103 = t131 & ~state.word103;
		int t185 = (state.word103 = t141
				^ (state.word103 = (state.word103 = state.word110 ^ t184) & ~word57))
				^ state.word18;
		state.word18 = t185;
		int t186 = state.word107 = t110 ^ (state.word107 = ~t102 & t185);
		// word25 is updated in place: XORing in t186 flips exactly the bits where t186 is 1. t187
		// keeps the new value for later use with t298 and t375.
		int t187 = state.word25 ^= t186;
		int t188 = state.word29 = (state.word85 = t117 ^ (state.word85 = t80 & t185))
				^ t120;
		int t189 = state.word128 = t107 ^ (state.word128 = t185 & ~t81);
		int t190 = state.word47 ^ t189;
		state.word47 = t190;
		int t191 = (state.word157 = t82 ^ (state.word157 = t185 & ~t109)) ^ t3;
		state.word51 = t191;
		int t192 = state.word113 = t131 & ~state.word113;
		int t193 = (state.word113 = state.word138 ^ t192) ^ t183;
		state.word114 = t193;
		int word55 = state.word55;
		int t194 = state.word113 = t181 ^ (state.word113 = word55 & t193);
		int t195 = state.word58 ^ t194;
		state.word58 = t195;
		int t196 = state.word113 = t37
				& ~(state.word113 = t115 ^ (state.word113 = t100 & ~t195));
		int t197 = state.word62 = t93 ^ (state.word62 = t87 & ~t195);
		int t198 = state.word93 = t37
				& ~(state.word93 = t91 ^ (state.word93 = t84 & ~t195));
		int t199 = state.word83 = t87 ^ (state.word83 = t98 & ~t195);
		int t200 = state.word87 = t90 ^ (state.word87 = ~t105 & t195);
		int t201 = state.word93 = (state.word147 = t79 ^ (state.word147 = t88 & ~t195))
				^ t198;
		int t202 = state.word42;
		int t203 = state.word93 = t202 | t201;
		int t204 = state.word147 = t37
				& (state.word147 = t100 ^ (state.word147 = t87 & ~t195));
		int t205 = state.word7 = (state.word93 = (state.word147 = (state.word137 = t97
				^ (state.word137 = t195 | t108)) ^ t204) ^ t203) ^ state.word7;
		// t23 is word27's value at the start of the call, so word27 becomes a network value XOR
		// its own old value. word51 (via t3), word43 (via t11), word35 (via t5), word42 (via t202)
		// and word29 (via t120) follow the same update form.
		int t206 = (state.word61 = t173 ^ (state.word61 = t179 & ~t195)) ^ t23;
		state.word27 = t206;
		// These derive every pairing of the new word27 (t206) and the new word51 (t191). For t206
		// = 0b1100 and t191 = 0b1010: t207 = 0b1110, t208 = t211 = 0b0100, t209 = 0b1000, t210 =
		// t213 = 0b0010, and t212 = 0b0110.
		int t207 = state.word61 = t206 | t191;
		int t208 = state.word93 = t207 & ~t191;
		int t209 = t191 & t206;
		state.word147 = t209;
		int t210 = ~t209 & t191;
		state.word137 = t210;
		int t211 = ~t191 & t206;
		state.word73 = t211;
		int t212 = state.word132 = t206 ^ t191;
		int t213 = state.word138 = t191 & ~t206;
		int t214 = state.word92 = t85 ^ (state.word92 = t114 & ~t195);
		int t215 = state.word104 = t199 ^ (state.word104 = t37
				& ~(state.word104 = t95 ^ (state.word104 = t195 | t113)));
		state.word80 = (state.word80 = t177 ^ (state.word80 = t195 | t164)) ^ word126;
		state.word5 = (state.word131 = t215
				^ (state.word131 = (state.word131 = t200 ^ (state.word131 = t37
				& (state.word131 = t100 ^ (state.word131 = ~word162 & t195)))) | t202))
				^ word5;
		int t216 = state.word155 = t197 ^ (state.word155 = t37
				& ~(state.word155 = t101 ^ (state.word155 = t92 & ~t195)));
		int t217 = state.word113 = (state.word102 = t105 ^ (state.word102 = t195 | t103))
				^ t196;
		int t218 = state.word23 = (state.word75 = t173 ^ (state.word75 = ~t176 & t195))
				^ state.word23;
		int t219 = state.word75 = t37
				& ~(state.word75 = t83 ^ (state.word75 = ~t195 & word162));
		int t220 = state.word140 = t178 ^ (state.word140 = t174 & ~t195);
		int t221 = state.word37 ^ t220;
		state.word37 = t221;
		// The same value, t188 & t221, goes to five fields, and t188 & ~t221 goes to word139. t222
		// is (t188 & ~t221) ^ t221, which equals t188 | t221.
		state.word140 = t188 & t221;
		state.word143 = t188 & t221;
		state.word139 = t188 & ~t221;
		state.word150 = t188 & t221;
		int t222 = state.word102 = (state.word102 = t188 & ~t221) ^ t221;
		state.word115 = t188 & t221;
		state.word62 = t188 & t221;
		int t223 = (state.word75 = t216
				^ (state.word75 = (state.word75 = (state.word116 = t112
				^ (state.word116 = t195 | t87)) ^ t219) & ~t202)) ^ word57;
		state.word57 = t223;
		int t224 = state.word75 = t223 ^ t206;
		int t225 = state.word117 = (state.word117 = (state.word117 = (state.word117 = t214
				^ (state.word117 = t37
				& ~(state.word117 = t113 ^ (state.word117 = t195 | t90)))) | t202) ^ t217) ^ word55;
		int t226 = state.word114 = t181 ^ (state.word114 = t193 | word55);
		int t227 = state.word48 ^ t226;
		state.word48 = t227;
		int word24 = state.word24;
		int t228 = state.word114 = word24 | t227;
		int t229 = state.word32;
		int t230 = state.word114 = (state.word114 = ~t228 & t229) ^ t227;
		int t231 = ~word24 & t227;
		state.word71 = t231;
		int t232 = state.word113 = ~t231 & t227;
		int t233 = state.word40;
		int t234 = state.word92 = t233 | t232;
		int t235 = state.word160 = t231 ^ (state.word160 = t229 & t231);
		int t236 = state.word148 = (state.word148 = t231 ^ state.word148) & ~t233;
		int word119 = state.word119;
		int t237 = state.word148 = word2 & (state.word148 = word119 ^ t236);
		int t238 = state.word155 = t229 & t231;
		int t239 = state.word148 = (state.word148 = (state.word125 = t231
				^ state.word125) ^ t237) & ~t32;
		int t240 = state.word125 = ~t227 & t229;
		int t241 = state.word98 = t32 | (state.word98 = t230 ^ (state.word98 = word2
				& (state.word98 = (state.word98 = (state.word98 ^= t227) & ~t233)
				^ t227)));
		int t242 = state.word114 = word2
				& (state.word114 = t235 ^ (state.word114 = ~t233 & t227));
		int t243 = state.word114 = t32 | (state.word114 = state.word108 ^ t242);
		int t244 = word24 & ~t227;
		state.word108 = t244;
		int t245 = state.word116 = word2 & (state.word116 = t238
				^ (state.word116 = (state.word116 = t227 ^ (state.word116 = ~t244 & t229))
				| t233));
		int t246 = state.word155 = (state.word155 = ~t244 & t229) & ~t233;
		int t247 = state.word88 = ~t233 & t244;
		int t248 = state.word108 = word2 & ~(state.word108 = (state.word108 = word24
				^ (state.word108 = t244 & t229)) & t233);
		int t249 = state.word77 = word24 & t227;
		int t250 = state.word131 = word2 & ~(state.word131 = t235
				^ (state.word131 = (state.word131 = t227 ^ (state.word131 = t229 & t249))
				& ~t233));
		int t251 = state.word77 = word2 & (state.word77 = word119
				^ (state.word77 = (state.word77 = t249 ^ t229) & t233));
		int t252 = word24 ^ t227;
		state.word119 = t252;
		int t253 = state.word77 = (state.word92 = (state.word160 = t232
				^ (state.word160 = ~t252 & t229)) ^ t234) ^ t251;
		int t254 = state.word92 = t252 ^ t229;
		// word164 is read here for the first time in this call and then replaced by t255. load
		// never writes it, so on the first pass it contributes whatever the state held.
		int t255 = (state.word98 = (state.word108 = (state.word160 = t254 ^ t233) ^ t248)
				^ t241) ^ state.word164;
		state.word164 = t255;
		state.word102 = t222 & ~t255;
		state.word98 = t255 & t188;
		int t256 = (state.word114 = (state.word131 = (state.word155 = (state.word125 = t252
				^ t240) ^ t246) ^ t250) ^ t243) ^ state.word1;
		state.word1 = t256;
		// These pair the new word1 (t256) with the new word47 (t190). For t256 = 0b1100 and t190 =
		// 0b1010: t257 = 0b0110, t258 = 0b1110, t259 = t260 = 0b0100, t261 = 0b1000, and t262 =
		// 0b0010.
		int t257 = state.word114 = t256 ^ t190;
		int t258 = state.word131 = t256 | t190;
		int t259 = state.word155 = t258 & ~t190;
		int t260 = state.word125 = ~t190 & t256;
		int t261 = t190 & t256;
		state.word108 = t261;
		int t262 = state.word160 = t190 & ~t261;
		int t263 = state.word88 = (state.word113 = t231 ^ (state.word113 = t229 & t252))
				^ t247;
		int t264 = (state.word113 = t253 ^ (state.word113 = t32
				| (state.word113 = t263 ^ (state.word113 = word2 & t263)))) ^ state.word19;
		state.word19 = t264;
		state.word75 = ~t264 & t224;
		state.word13 = (state.word148 = (state.word116 = (state.word113 = t254
				^ (state.word113 = t233
				| (state.word113 = t252 ^ (state.word113 = ~t252 & t229)))) ^ t245) ^ t239) ^ word13;
		int t265 = (state.word121 = (state.word123 = (state.word123 = t131
				& ~state.word123) ^ state.word78) ^ t149) ^ state.word0;
		state.word0 = t265;
		// |= reads word145 as it stood before this call, since nothing earlier here writes it. The
		// result is XORed with word149 and inverted into a mask on t128, the new word8.
		int t266 = state.word145 = t128
				& ~(state.word145 = (state.word145 |= t265) ^ state.word149);
		int t267 = t14 & t265;
		state.word149 = t267;
		// t267 is t14 & t265, so ~t267 & t265 keeps the bits of the new word0 that the new word22
		// lacks: t268 equals t265 & ~t14.
		int t268 = ~t267 & t265;
		state.word121 = t268;
		int t269 = state.word123 = (state.word123 = t15 | t268) ^ t267;
		int t270 = state.word78 = t25 | t269;
		int t271 = state.word148 = t25 | t268;
		int t272 = state.word69 = t268 ^ t17;
		int t273 = state.word121 = t268 ^ t15;
		state.word95 = (state.word116 = (state.word116 = t15 | t267) ^ t265)
				^ (state.word95 = (state.word95 = t267 ^ t16) | t25);
		int t274 = state.word116 = (state.word116 = (state.word116 = t15 | t267) ^ t267)
				| t25;
		int t275 = state.word113 = t15 | t267;
		int t276 = state.word97;
		int t277 = state.word92 = t276 & t265;
		int t278 = state.word154;
		int t279 = state.word92 = t128 & ~(state.word92 = t278 ^ t277);
		int t280 = state.word119 = ~t15 & t265;
		int t281 = state.word77 = (state.word77 = t25 | t280) ^ t273;
		int t282 = state.word97 = t276 & ~t265;
		int t283 = state.word133;
		int t284 = (state.word97 = t282 ^ t283) ^ t266;
		state.word145 = t284;
		int t285 = state.word154 = t265 | t278;
		int t286 = state.word154 = state.word112 ^ t285;
		int t287 = state.word112 = t14 & ~t265;
		int t288 = state.word99 |= t265;
		int t289 = state.word142;
		int t290 = state.word92 = (state.word99 = t289 ^ t288) ^ t279;
		// &= reads word130's previous value, and t283 holds word133's value from before it is
		// rewritten below.
		int t291 = state.word130 = t283 ^ (state.word130 &= t265);
		int t292 = state.word133 = t14 ^ t265;
		int t293 = state.word113 = (state.word113 = t292 ^ t275) & ~t25;
		int t294 = state.word99 = t292 & ~t15;
		state.word68 = (state.word97 = t287 ^ (state.word97 = t15 | t292)) ^ t27;
		int t295 = state.word97 = t14 ^ (state.word97 = t292 & ~t15);
		int t296 = t286 ^ (state.word94 = t128
				& (state.word94 = t289 ^ (state.word94 &= ~t265)));
		state.word94 = t296;
		int t297 = state.word59 = (state.word154 = (state.word154 = ~t296 & t25) ^ t284)
				^ word59;
		int t298 = (state.word94 = (state.word94 = t296 & ~t25) ^ t284) ^ state.word49;
		state.word49 = t298;
		// word94 and word145 both get t298 | t187. word154 = t187 ^ (t298 | t187) equals t298 &
		// ~t187, and word142 is the plain XOR.
		state.word94 = t298 | t187;
		state.word145 = t298 | t187;
		state.word154 = t187 ^ (state.word154 = t298 | t187);
		state.word142 = t187 ^ t298;
		int t299 = t291 ^ (state.word96 = t128 & (state.word96 = (state.word96 = ~t265
				& state.word96) ^ state.word158));
		state.word96 = t299;
		int t300 = state.word130 = t290 ^ (state.word130 = t25 | t299);
		int t301 = state.word31 ^ t300;
		state.word31 = t301;
		// word130 takes t255 & ~t301, so word158 = ~word130 & t255 equals t301 & t255, the same as
		// word112. For t301 = 0b1100 and t255 = 0b1010: word130 = 0b0010, word158 = 0b1000, t302 =
		// 0b0100, word88 = 0b1110, and t303 = 0b1110.
		state.word158 = ~(state.word130 = ~t301 & t255) & t255;
		state.word112 = t301 & t255;
		int t302 = ~t255 & t301;
		state.word121 = t302;
		state.word88 = t255 | t302;
		state.word71 = t302 & t205;
		state.word104 = t302 & t205;
		state.word87 = t301 ^ t255;
		int t303 = t301 | t255;
		state.word159 = t303;
		state.word83 = t205 & ~t303;
		state.word122 = t205 & ~t303;
		state.word157 = t303 & t205;
		state.word45 = (state.word96 = t290 ^ (state.word96 = t299 & t25))
				^ state.word45;
		int t304 = state.word116 = (state.word96 = t292 ^ (state.word96 = ~t15 & t265))
				^ t274;
		int t305 = state.word96 = ~t14 & t265;
		int t306 = state.word92 = t267 ^ (state.word92 = t305 & ~t15);
		state.word113 = (state.word151 = t305 ^ (state.word151 = t305 & ~t15)) ^ t293;
		state.word78 = (state.word96 = t292 ^ (state.word96 = t305 & ~t15)) ^ t270;
		int t307 = state.word96 = (state.word96 = t267 ^ (state.word96 = ~t15 & t265))
				& ~t25;
		int t308 = t265 | t14;
		state.word149 = t308;
		state.word96 = t307 ^ t308;
		int t309 = state.word133 = t280 ^ (state.word133 = t25
				& (state.word133 = (state.word133 = ~t15 & t308) ^ t308));
		int t310 = (state.word119 = t15 | t308) ^ t308;
		state.word119 = t310;
		state.word151 = t269 ^ (state.word151 = t25 | t310);
		int t311 = state.word148 = t310 ^ t271;
		int t312 = state.word123 = t310 & t25;
		int t313 = state.word128 = t308 & ~t265;
		int t314 = state.word81 = t313 ^ t26;
		int t315 = state.word123 = t313 ^ t312;
		int t316 = state.word128 = (state.word128 = t25 | t313) ^ t310;
		int t317 = state.word99 = t272
				^ (state.word99 = t25 | (state.word99 = t308 ^ t294));
		int t318 = state.word89 = t131 & ~state.word89;
		int t319 = (state.word70 = (state.word89 = state.word84 ^ t318) ^ t143)
				^ word163;
		state.word163 = t319;
		// (~t319 & t14) ^ t319 passes t319 where it is 1 and t14 elsewhere, so t320 equals t319 |
		// t14.
		int t320 = state.word70 = (state.word70 = ~t319 & t14) ^ t319;
		int t321 = state.word89 = ~t122 & t319;
		int t322 = state.word84 = t319 ^ t122;
		// t319 is the new word163. The combinations that follow pair it with word20 and t122 (the
		// new word36), usually masked by t69 (word28) or its complement.
		int t323 = ~word20 & t319;
		state.word69 = t323;
		int t324 = state.word149 = ~t122 & t323;
		int t325 = state.word118 = ~(state.word118 = t323 ^ t125) & t69;
		int t326 = state.word69 = ~t65 & t319;
		int t327 = state.word119 = t122 | t319;
		int t328 = word20 & t319;
		state.word134 = t328;
		int t329 = state.word85 = ~t122 & t328;
		int t330 = state.word149 = (state.word149 = t328 ^ t324) | t69;
		state.word119 = (state.word119 = t328 ^ t327) ^ t69;
		int t331 = ~t328 & t319;
		state.word146 = t331;
		int t332 = state.word107 = t122 | t331;
		int t333 = state.word106 = t332 & ~t69;
		state.word107 = t332 | t69;
		state.word89 = t331 ^ t321;
		int t334 = state.word103 = t328 & ~t69;
		int t335 = state.word74 = ~t69 & t319;
		int t336 = state.word110 = word20 & ~t319;
		int t337 = state.word111 = t336 & ~t122;
		state.word127 = (state.word127 = (state.word127 = (state.word127 = t336
				& ~t122) ^ t319) & t69) ^ t331;
		int t338 = state.word91 = (state.word91 = t336 ^ t123) & ~t69;
		int t339 = word20 | t319;
		state.word110 = t339;
		state.word74 = (state.word111 = t339 ^ t337) ^ t335;
		state.word111 = (state.word111 = (state.word111 = t328
				^ (state.word111 = t122 | t339)) | t69) ^ t339;
		int t340 = t122 | t339;
		state.word110 = t340;
		state.word118 = t340 ^ t325;
		state.word103 = t340 ^ t334;
		int t341 = state.word110 = t340 | t69;
		int t342 = ~t122 & t319;
		state.word134 = t342;
		state.word65 = t322 ^ (state.word65 = ~t69 & t342);
		int t343 = state.word84 = word20 ^ t319;
		int t344 = state.word66 = (state.word66 = t122 | t343) | t69;
		state.word66 = (state.word141 = (state.word141 = t122 | t343) ^ t319) ^ t344;
		state.word110 = (state.word9 = t343 ^ t124) ^ t341;
		state.word9 = (state.word9 = (state.word9 = t343 & ~t122) & t69) ^ t342;
		state.word91 = (state.word63 = t343 ^ t126) ^ t338;
		state.word149 = (state.word85 = t343 ^ t329) ^ t330;
		state.word106 = (state.word84 = t343 ^ t122) ^ t333;
		int t345 = (state.word136 = t145 ^ (state.word136 = word55 & (state.word126 = t139
				^ (state.word126 = (state.word109 = word129 ^ (state.word109 &= ~t131)) & ~word126))))
				^ state.word30;
		state.word30 = t345;
		int t346 = state.word99 = t314 ^ (state.word99 = t345 | t317);
		int t347 = state.word128 = t315 ^ (state.word128 = t316 & ~t345);
		int t348 = state.word46;
		// t348 is word46, which this method reads but does not write. It serves as an AND mask
		// here and in t363 and t365.
		state.word128 = ~t347 & t348;
		int t349 = t14 & t345;
		state.word123 = t349;
		int t350 = state.word81 = ~t65 & t349;
		int t351 = t345 | t319;
		state.word136 = t351;
		int t352 = state.word109 = t351 | t65;
		int t353 = ~t319 & t351;
		state.word129 = t353;
		int t354 = state.word84 = ~t353 & t14;
		int t355 = state.word85 = ~t353 & t14;
		state.word129 = (state.word129 = (state.word129 = ~t353 & t14) ^ t319) & ~t65;
		int t356 = state.word63 = (state.word63 = ~t351 & t14) | t65;
		int t357 = t319 & t345;
		state.word134 = t357;
		int t358 = t355 ^ t357;
		state.word85 = t358;
		int t359 = state.word141 = ~t65 & t358;
		int t360 = state.word153 = ~t357 & t319;
		int t361 = state.word67 = t357 ^ (state.word67 = t14 & t357);
		int t362 = state.word109 = t361 ^ t352;
		int t363 = (state.word148 = t346 ^ (state.word148 = ~(state.word148 = t281
				^ (state.word148 = t311 & ~t345)) & t348)) ^ t11;
		state.word43 = t363;
		int t364 = state.word148 = t363 & t207;
		int t365 = state.word97 = ~(state.word97 = t309 ^ (state.word97 = t295 & ~t345))
				& t348;
		int t366 = ~t319 & t345;
		state.word133 = t366;
		int t367 = t357 ^ (state.word99 = t14 & t366);
		state.word99 = t367;
		int t368 = state.word81 = t350 ^ t367;
		int t369 = state.word82;
		int t370 = state.word81 = t362 ^ (state.word81 = t368 & t369);
		int t371 = state.word101;
		state.word81 = ~t371 & t370;
		int t372 = state.word99 = t369 & t367;
		int t373 = state.word109 = t369 & ~(state.word109 = t320
				^ (state.word109 = (state.word109 = t351 ^ (state.word109 = t14 & t366))
				| t65));
		int t374 = state.word17 = (state.word97 = (state.word92 = t304
				^ (state.word92 = t345 | t306)) ^ t365) ^ state.word17;
		// t375 is the new word1 XOR the new word17. word92 and word97 both receive t187 & ~t375,
		// and word116 ends as (t374 & ~t256) ^ t256, which equals t374 | t256.
		int t375 = t256 ^ t374;
		state.word97 = t375;
		state.word92 = t187 & ~t375;
		state.word97 = t187 & ~t375;
		state.word116 = (state.word116 = t374 & ~t256) ^ t256;
		int t376 = state.word141 = t369 & ~(state.word141 = (state.word70 = t357
				^ (state.word70 = ~t345 & t14)) ^ t359);
		int t377 = state.word70 = t369 & (state.word70 = t358 ^ (state.word70 = ~t65
				& (state.word70 = t319 ^ (state.word70 = ~t345 & t14))));
		int t378 = t319 & ~t345;
		state.word85 = t378;
		int t379 = state.word134 = (state.word134 = t345 ^ (state.word134 = t14 & t378))
				| t65;
		int t380 = state.word136 = t378 ^ t14;
		int t381 = state.word77 = t369
				& (state.word77 = t349 ^ (state.word77 = t65 & t380));
		int t382 = state.word123 = t380 & ~t65;
		int t383 = state.word70 = (state.word70 = (state.word69 = t380 ^ t326) ^ t377)
				& ~t371;
		int t384 = state.word134 = t369
				& (state.word134 = (state.word85 = t14 & t378) ^ t379);
		int t385 = t345 ^ t319;
		state.word85 = t385;
		state.word69 = t369 & ~(state.word69 = t361 ^ (state.word69 = t65
				& (state.word69 = (state.word69 = ~t385 & t14) ^ t366)));
		int t386 = state.word77 = (state.word77 = (state.word123 = t385 ^ t382) ^ t381)
				| t371;
		int t387 = (state.word70 = t383
				^ (state.word141 = (state.word123 = t385 ^ t65) ^ t376)) ^ t5;
		state.word35 = t387;
		// From here, t387 (the new word35) is combined with t206 (the new word27), t223 (the new
		// word57), t363 (the new word43) and t264 (the new word19). Terms ANDed with t297 (the new
		// word59) keep only bits where that word is 1, and each | t264 forces 1 wherever the new
		// word19 is 1.
		int t388 = state.word70 = (state.word70 = t387 | t206) & ~t363;
		int t389 = state.word148 = t297
				& ~(state.word148 = (state.word141 = ~t387 & t206) ^ t364);
		int t390 = t207 ^ (state.word141 = t387 | t206);
		state.word141 = t390;
		int t391 = state.word123 = t390 & t363;
		int t392 = state.word141 = t390 & t363;
		int t393 = t209 ^ (state.word67 = t387 | t206);
		state.word67 = t393;
		int t394 = state.word133 = ~t393 & t363;
		int t395 = state.word132 = (state.word132 = t387 | t212) ^ t206;
		int t396 = state.word124 = t223 ^ (state.word124 = t223 & ~t387);
		int t397 = state.word156 = t396 & ~t206;
		state.word90 = t396 & ~t264;
		int t398 = state.word141 = t297 & ~(state.word141 = (state.word64 = t208
				^ (state.word64 = t207 & ~t387)) ^ t392);
		int t399 = t223 ^ (state.word64 = t387 | t223);
		state.word64 = t399;
		state.word72 = t399 & t206;
		state.word64 = t399 & t206;
		int t400 = t387 | t210;
		state.word60 = t400;
		state.word148 = t389 ^ (state.word76 = t393 ^ (state.word76 = t363 | t400));
		int t401 = state.word123 = t297 & ~(state.word123 = t400 ^ t391);
		int t402 = t207 ^ (state.word137 = t387 | t210);
		state.word137 = t402;
		int t403 = state.word133 = t394 ^ t402;
		int t404 = state.word60 = t297
				& (state.word60 = (state.word60 = (state.word60 = t213
				^ (state.word60 = ~t387 & t206)) & ~t363) ^ t402);
		int t405 = t191 ^ (state.word76 = ~t387 & t211);
		state.word76 = t405;
		state.word141 = (state.word70 = t405 ^ t388) ^ t398;
		int t406 = state.word70 = ~t387 & t211;
		state.word67 = (state.word67 = ~(state.word67 = t387 | t223) & t206) | t264;
		state.word60 = (state.word52 = (state.word120 = t387 | t207)
				^ (state.word52 = ~(state.word52 = t209 ^ (state.word52 = t387 | t208))
				& t363)) ^ t404;
		int t407 = state.word61 = (state.word61 = t207 ^ t387) & t363;
		int t408 = t208 ^ (state.word52 = t387 | t208);
		state.word52 = t408;
		int t409 = state.word61 = t297 & (state.word61 = t407 ^ t408);
		state.word123 = (state.word120 = (state.word120 = ~t363 & t408) ^ t402) ^ t401;
		int t410 = t209 ^ (state.word73 = ~t387 & t211);
		state.word73 = t410;
		int t411 = state.word147 = t395 ^ (state.word147 = ~t410 & t363);
		state.word61 = (state.word132 = (state.word132 = ~(state.word132 = t387
				| t191) & t363) ^ t405) ^ t409;
		state.word132 = t387 | t223;
		state.word76 = t411 ^ (state.word76 = t297
				& ~(state.word76 = t406 ^ (state.word76 = ~t387 & t363)));
		int t412 = t223 ^ t387;
		state.word147 = t412;
		state.word156 = (state.word156 = t412 ^ t397) | t264;
		state.word93 = t403 ^ (state.word93 = t297 & ~(state.word93 = t408
				^ (state.word93 = (state.word93 = t208 ^ t387) & t363)));
		state.word133 = (state.word133 = t297 & (state.word133 = t410
				^ (state.word133 = ~(state.word133 = t213 ^ t387) & t363)))
				^ (state.word138 = ~(state.word138 = (state.word138 = t213 & ~t387) ^ t206)
				& t363);
		state.word138 = (state.word138 = (state.word138 = (state.word138 = t223
				& ~t387) | t206) ^ t412) | t264;
		int t413 = state.word109 = (state.word63 = (state.word84 = t385 ^ t354) ^ t356)
				^ t373;
		// t414 becomes the new word39. The block after it mixes t414 with t256, t190, t225, t301
		// (the new word31) and t218 (the new word23), again using fields as scratch before their
		// last assignment.
		int t414 = (state.word77 = (state.word134 = (state.word63 = t380
				^ (state.word63 = t65 & t385)) ^ t384) ^ t386) ^ state.word39;
		state.word39 = t414;
		int t415 = state.word77 = t258 & ~t414;
		int t416 = t259 ^ (state.word134 = t258 & ~t414);
		state.word134 = t416;
		int t417 = state.word63 = t225 & t416;
		int t418 = state.word136 = t225 & (state.word136 = t261 & ~t414);
		int t419 = state.word84 = t301
				& ~(state.word84 = t262 ^ (state.word84 = t260 & ~t414));
		int t420 = state.word73 = t225
				& (state.word73 = t190 ^ (state.word73 = t414 | t256));
		int t421 = t190 ^ (state.word52 = t256 & ~t414);
		state.word52 = t421;
		int t422 = state.word70 = t301 & ~(state.word70 = (state.word70 = t225
				& (state.word70 = t258 ^ (state.word70 = t256 & ~t414)))
				^ (state.word120 = t259 ^ (state.word120 = t256 & ~t414)));
		int t423 = t414 | t261;
		state.word120 = t423;
		int t424 = state.word137 = t225 & ~t423;
		int t425 = state.word136 = (state.word100 = t260 ^ t414) ^ t418;
		int t426 = state.word100 = (state.word100 = (state.word100 = t256
				^ (state.word100 = t258 & ~t414)) | t225) ^ t421;
		int t427 = state.word135 = (state.word135 = t301
				& ~(state.word135 = (state.word135 = t225 & (state.word135 = t257 ^ t414))
				^ t415)) ^ t426;
		int t428 = state.word84 = (state.word100 = (state.word100 = t225
				& (state.word100 = t414 | t257)) ^ t416) ^ t419;
		int t429 = state.word100 = t225
				& ~(state.word100 = t257 ^ (state.word100 = t256 & ~t414));
		int t430 = state.word125 = t258 ^ (state.word125 = t260 & ~t414);
		int t431 = state.word131 = t218 & ~(state.word131 = t425 ^ (state.word131 = t301
				& (state.word131 = (state.word131 = (state.word131 = t261
				^ (state.word131 = t414 | t256)) | t225) ^ t423)));
		int t432 = state.word63 = t417
				^ (state.word155 = t261 ^ (state.word155 = t414 | t259));
		int t433 = t262 ^ t414;
		state.word155 = t433;
		int t434 = state.word136 = (state.word136 = t225 & t433) ^ t421;
		state.word131 = (state.word131 = t431
				^ (state.word70 = (state.word52 = t433 ^ t225) ^ t422)) ^ t369;
		int t435 = state.word155 = t218 & ~(state.word155 = t262 ^ (state.word155 = t301
				& (state.word155 = t430 ^ (state.word155 = t225 & ~t433))));
		state.word42 = (state.word155 = (state.word100 = (state.word100 = t301
				& ~(state.word100 = t429
				^ (state.word160 = t256 ^ (state.word160 = t256 & ~t414)))) ^ t432) ^ t435) ^ t202;
		// word2 is finished with the copy cached at the start of the call, and no earlier
		// statement in this method writes word2. The update is therefore a network value XOR
		// word2's previous value.
		state.word2 = (state.word73 = t427
				^ (state.word73 = (state.word73 = t434 ^ (state.word73 = t301
				& ~(state.word73 = (state.word155 = t261 ^ (state.word155 = t414 | t190))
				^ t420))) & t218)) ^ word2;
		state.word16 = (state.word114 = (state.word114 = t218
				& (state.word114 = (state.word137 = (state.word73 = t414 | t256) ^ t424)
				^ (state.word114 = t301 & (state.word114 = t257 & ~t414)))) ^ t428)
				^ state.word16;
		// t436 becomes the new word41. The final statements derive word109, word85 and word153
		// from it and t298, the new word49.
		int t436 = (state.word99 = t413 ^ (state.word99 = t371
				| (state.word99 = (state.word85 = t360 ^ (state.word85 = t14 & t385))
				^ t372))) ^ state.word41;
		state.word41 = t436;
		state.word109 = t187 ^ (state.word109 = (state.word99 = t436 | t187) | t298);
		// (t298 | t436) ^ t436 leaves t298 & ~t436, and the next statement stores the mirror t436
		// & ~t298. For t298 = 0b1100 and t436 = 0b1010, word85 = 0b0100 and word153 = 0b0010.
		state.word85 = (state.word85 = t298 | t436) ^ t436;
		state.word153 = t436 & ~t298;
	}

}
