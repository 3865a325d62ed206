package app.core;

/**
 * Bitsliced boolean network over a {@link BitsliceState}.
 *
 * The state words are combined with AND, OR, XOR and NOT only:
 * no lookup tables and no data-dependent branches.
 */
public final class BitsliceTransform implements BlockTransform {

    // ══════════════════════════════════════════════════════════════════════════
    // STATE
    // ══════════════════════════════════════════════════════════════════════════
    private final BitsliceState state;
    /**
     * The shown load never reads this field, so it has no effect on the one network layer below.
     */
    private final int rounds;

    /**
     * Keeps the caller's BitsliceState reference, so every write in load lands in that shared
     * object.
     */
    public BitsliceTransform(BitsliceState state, int rounds) {
        this.state  = state;
        this.rounds = rounds;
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
        // src must hold at least 256 bytes or the reads below throw
        // ArrayIndexOutOfBoundsException. Each byte is masked with 0xFF because Java bytes are
        // signed. Without the mask, byte 0x80 widens to 0xFFFFFF80 and its upper bits clobber the
        // other three bytes. The word is little-endian: bytes 01 02 03 04 give 0x04030201.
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
        // Word 13 is stored but not kept in a local, because the network below never reads it.
        // Words 34, 48, 52 and 62 are handled the same way.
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

        // From here on only AND, OR, XOR and NOT are used, with no shifts or rotates. So bit k of
        // every result depends only on bit k of the input words, and the 32 bit positions are 32
        // independent lanes. Adding a shift or an arithmetic operation would couple lanes and
        // break that.
        int t88 = w47 & w39;
        int t89 = w39 ^ t88;
        int t90 = ~w39;
        int t91 = w47 & t90;
        int t92 = w41 & w33;
        int t93 = w49 & t92;
        int t94 = ~w41;
        int t95 = w33 & t94;
        int t96 = ~t95 & w33;
        int t97 = w41 ^ w33;
        int t98 = ~w33;
        int t99 = w41 & t98;
        int t100 = w33 | t99;
        int t101 = ~w31;
        int t102 = w39 & t101;
        int t103 = w47 & t102;
        // t104 reads t91, so t91 must be computed before it. Every t<n> here is assigned once and
        // only reads values defined above it, so lines can be reordered only in ways that keep
        // that order.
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
        // Unlike the terms above, this term and the ones near it mix in words 29, 37, 45 and 53,
        // which take no part in the w31/w39/w47 block.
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
        // & is evaluated before ^, so this is w29 ^ (w29 & ~w45). Per bit, that equals w29 & w45.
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
        // These terms fold in w63, the input word that is never stored on its own.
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
        // Word 128 is written straight from the inputs and is not read again in this method.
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
        // The output for word 4 is the network term XORed with the input word 4. The same "term ^
        // w<n>" pattern produces each rewritten low word below, such as 2, 10, 60, 58 and 8.
        int t264 = t224 ^ w4;
        // This overwrites the input word 4. Later lines still need the original value and read it
        // through the local w4, while t264 carries the new value into later terms.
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
        // The chained assignment stores the new word 2 and keeps the same value in t275 for word
        // 64 below.
        int t275 = state.word2 = t239 ^ w2;
        int t276 = ~w1;
        state.word10 = t186 ^ t181 & t276 ^ w10;
        // t292 is the complement of the new word 4, not the input word 4.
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
        // Word 0 is rewritten here. The earlier local w0 still holds the input value.
        state.word0 = t270 ^ w25 & t272 ^ w0;
        int t298 = w23 & ~t230;
        int t299 = t228 ^ w22;
        state.word22 = t299;
        int t300 = w23 & ~t220;
        // Each chained assignment writes the state word and the local in one step, and later lines
        // reuse the local.
        int t301 = state.word91 = t277 ^ t299;
        int t302 = t299 | t277;
        int t303 = ~t299;
        int t304 = state.word115 = t302 & t303;
        int t305 = t277 & t303;
        int t306 = t277 & t299;
        // Words 107 and 131 are both derived from t306. Word 107 holds t306 itself, and word 131
        // holds t299 with the bits of t306 cleared.
        state.word107 = t306;
        int t307 = state.word131 = ~t306 & t299;
        int t308 = ~t277;
        int t309 = state.word101 = t299 & t308;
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
        state.word81 = w5 | t317;
        state.word92 = t317 ^ t313;
        // Per bit, this is set only where words 29, 21 and 5 are all set.
        state.word77 = w29 & (w21 & w5);
        int t318 = t283 ^ w20;
        state.word20 = t318;
        int t319 = ~t318;
        int t320 = t318 ^ t264;
        int t321 = t318 & ~t291;
        int t322 = t321 ^ t291 & t319 & t292;
        int t323 = t321 & t292;
        int t324 = t318 | t291;
        // This is t324 ^ ((t324 & ~t318) | t264), because & binds tighter than |.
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
        int t348 = state.word134 = t285 ^ t346 & t347;
        int t349 = t346 & t285;
        // Words 72 and 108 always receive the same value, t349.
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
        // This is the only rewritten word that also mixes in the complement of input word 63.
        int t374 = w9 ^ (w25 | t372) ^ w1 & (w17 ^ t212 ^ t290) ^ (t362 ^ t211 ^ t361 ^ w1 & t365) & ~w63 ^ w40;
        state.word40 = t374;
        int t375 = w17 ^ w33;
        int t376 = t375 ^ w9 ^ t295 ^ w1 & (t367 ^ w25 & t364);
        int t377 = t376 ^ (w63 | t364 ^ w9 & t371 & t289 ^ w1 & ~(t213 ^ w25 & ~(t363 ^ t211))) ^ w30;
        state.word30 = t377;
        int t378 = ~t377;
        int t379 = t302 & t378;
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
        // The inner assignment sets word 102, and its value is then reused to build word 73.
        int t427 = state.word102 = t264 ^ t422 ^ (t278 | t426 ^ t422);
        int t428 = t411 & t264;
        int t429 = t428 & t415;
        int t430 = t421 ^ t429;
        state.word73 = t427 ^ (t430 ^ t386) & t418;
        // The inner assignment to word 145 runs first, and its value then becomes the left operand
        // of the XOR that yields word 96.
        state.word96 = (state.word145 = t426 ^ t429 ^ t278) ^ (t351 | t383 ^ t424 & t385);
        state.word142 = t428 ^ t383 ^ t278 ^ (t351 | t414 ^ t384 ^ (t412 ^ (t383 | t421)) & t385);
        // Word 120 is assigned inside the expression, before word 125 is computed from it.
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
        // Word 35 takes the network term XORed with the input word 35. The local w35 keeps the old
        // value, and no later line reads it.
        state.word35 = t436 & t385 ^ t437 ^ w35;
        int t438 = ~t436 & t278 ^ t437 ^ w49;
        state.word49 = t438;
        int t439 = state.word88 = t348 & t433;
        int t440 = (t328 ^ (t329 | t432) | t389) ^ (t333 ^ t318 & t433);
        state.word119 = t346 & t433;
        state.word94 = (t349 ^ t439) & t277;
        int t441 = t330 ^ ~t323 & t432 ^ (t322 ^ t320 & t433) & t435;
        // State word 63 is written only here. It is the network output XORed with the input word
        // 63 that was read into w63 at the top.
        state.word63 = (t278 | t441) ^ t440 ^ w63;
        state.word53 = t441 & t278 ^ t440 ^ w53;
        int t442 = t215 ^ (w15 | t226);
        int t443 = t409 ^ w31 & ~(w15 & t219) ^ t410 ^ w32;
        state.word32 = t443;
        state.word66 = t443 & t359 ^ t390;
        state.word110 = t402 ^ (t398 | t443);
        state.word80 = t394 ^ t443;
        int t444 = ~t374 & t443;
        // Words 124, 104 and 97 all receive the same value, t444.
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
        // Word 64 uses t275, which is the new word 2 written above.
        state.word64 = t275 & ~(t443 & t374);
        state.word109 = t393 ^ t394 & t445;
        state.word114 = t355 ^ t443 & t397;
        state.word122 = (t399 | t443) ^ t401;
        state.word95 = t355 ^ t446;
        int t447 = t442 ^ w31 & (t219 ^ t225 & t407) ^ t434 ^ w54;
        state.word54 = t447;
        int t448 = ~t447 & t345;
        state.word98 = t447 ^ t448;
        state.word86 = t377 & ~(t447 ^ t345);
        int t449 = state.word103 = t447 & t345;
        // Words 126 and 105 both receive t448.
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
        // The parenthesised assignment sets word 113 first, and that value is then XORed into word
        // 68.
        int t463 = state.word68 = ~(t307 ^ t302 & t452 ^ t454) & t345
                ^ (state.word113 = t377 & ~t462 ^ t461);
        state.word65 = ~(t304 ^ (t377 | t462)) & t345 ^ (t458 ^ t380);
        // | has the lowest precedence, so the whole XOR expression is ORed with t285 at the end.
        state.word74 = t377 & t450 ^ (t309 ^ t377 & ~t459) & t345 | t285;
        // Word 118 is assigned inside the expression before it is used. The final "^ w55" mixes in
        // the input word 55, not the value being stored.
        state.word55 = (((state.word118 = t306 ^ t453) ^ t377 & ~(t305 ^ t455)) & t345 ^ t457)
                & t347 ^ t463 ^ w55;
        // Word 33 is rewritten last. Words 76 and 132 then combine it with the new word 49 held in
        // t438.
        int t464 = t377 & ~(t301 ^ t459) ^ t456 ^ t345 ^ (t285 | t451 ^ t460 & t378 & t345) ^ w33;
        state.word33 = t464;
        state.word76 = ~t464 & t438;
        state.word132 = t464 ^ t438;
    }

}
