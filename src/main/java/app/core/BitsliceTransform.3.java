package app.core;

/**
 * Block transform whose work is done on the shared BitsliceState words. runRounds reads
 * st.sRotation, not the rotation field.
 */
public final class BitsliceTransform implements BlockTransform {
    public final int rotation;
    public final BitsliceState state;

    // Mixes the shared state words with bitwise operations and writes the new words back.
    private final void runRounds(byte[] input, byte[] output) {
        BitsliceState st = this.state;
        // sN0 and sJ0 still hold the previous call's values here; they are rewritten only near the
        // end of the method. Moving those writes above this line would feed this call's results
        // back into itself.
        int ti = st.sN0 ^ st.sJ0;
        int tn1 = st.sn1;
        // Java precedence is & before ^ before |. So a ^ b & c means a ^ (b & c), and a & b | c
        // means (a & b) | c. Many lines below rely on this without parentheses.
        int ti1 = st.sr2 ^ (~((ti & ~tn1) ^ st.sy ^ st.sk0) & st.sp1) ^ st.sQ;
        int te2 = st.se2;
        int ti2 = ~te2;
        // Worked example on low bits: ti1 = 1100 and te2 = 1010 give ti2 = ...0101, so ti3 = 0100.
        // This is the bits set in ti1 but not in te2.
        int ti3 = ti1 & ti2;
        int ti4 = st.sI;
        int ti5 = ti4 & ti3;
        int ti6 = ~ti1;
        int ti7 = ti4 & ti6;
        int ti8 = ti1 & te2;
        int ti9 = ~ti8 & te2;
        int ti10 = st.sx1 ^ ti8;
        int ti11 = (ti4 & ti1) ^ ti8;
        int tu0 = st.su0;
        int ti12 = tu0 & ti11;
        int ti13 = ti11 | tu0;
        // Parsed as ((ti4 & ti8) ^ ti1) | tu0, so tu0 forces ones into the result regardless of
        // the XOR.
        int ti14 = (ti4 & ti8) ^ ti1 | tu0;
        int ti15 = st.sn2 ^ ti8;
        int ti16 = ti10 ^ (tu0 & ti15);
        int ti17 = ti10 ^ (ti15 | tu0);
        int ti18 = ti15 ^ ((ti1 ^ st.sc0) & tu0);
        int ti19 = st.sA;
        int ti20 = ~ti19;
        int ti21 = ti18 & ti20;
        int ti22 = ti1 | te2;
        int ti23 = ti4 & ti22;
        int ti24 = ti9 ^ ti23;
        int ti25 = st.sl1 ^ (tu0 | ti24);
        int ti26 = ((ti24 ^ ((te2 ^ ~ti22 & ti4) & tu0)) & ti20);
        int ti27 = ti22 & ti2;
        int ti28 = tu0 | (ti23 ^ ti27);
        int ti29 = ~tu0;
        int ti30 = ti6 & te2;
        int ti31 = st.sc ^ ti30;
        int ti32 = ti31 & ti29;
        int ti33 = ti25 ^ (ti19 | (ti7 ^ ti32));
        int ti34 = ti19 | (ti1 ^ ti32);
        int ti35 = ti27 ^ (ti4 & ti30);
        int ti36 = ti1 ^ te2;
        int ti37 = ti5 ^ ti36 ^ ti14 ^ ti21;
        int ti38 = ~ti36 & ti4;
        int ti39 = st.sY;
        int ti40 = ti4 & ti36;
        int ti41 = ((((ti3 ^ ti40) & ti29 ^ ti8) & ti20 ^ ti17) & ti39)
                ^ (ti9 ^ ti38 ^ ti28 ^ (ti19 | ti35 ^ (~ti27 & ti4 ^ ti3) & ti29)) ^ st.sv1;
        // sJ1 and sW are read before they are replaced at the sJ1 = ti65 and sW = ti76 stores
        // further down. This line must stay above those stores.
        int ti42 = st.sJ1 & ti41 ^ st.sW;
        int ts1 = st.ss1;
        int ti43 = ~(ti16 ^ ((ti31 ^ tu0 & (ti3 ^ ti38)) & ti20)) & ti39;
        int ti44 = st.sI0 ^ (ti41 & ts1);
        // sT is consumed here and replaced two lines later by ti47. The read has to come first.
        int ti45 = st.sT & ti41;
        int ti46 = st.se ^ ti45;
        int tb2 = st.sb2;
        int ti47 = ((st.se0 | ti41) ^ ts1 ^ (tb2 & ti46) ^ ti4);
        // From here on, st.sT holds this call's value, and any later read of st.sT would see ti47.
        st.sT = ti47;
        int ti0 = st.si0;
        int ti48 = ti47 & ti0;
        int ti49 = ~ti48;
        int ti50 = ti0 & ti49;
        int ti51 = ~ti0;
        int ti52 = ti47 & ti51;
        int tk = st.sk;
        int ti53 = tk & ti47;
        int ti54 = ti47 ^ ti0;
        int ti55 = ti0 | ti47;
        int ti56 = ~ti47;
        int ti57 = ti0 & ti56;
        int ti58 = ~st.su1 & ti41;
        int ti59 = (tb2 & ~(st.sAux ^ ti58) ^ ti42 ^ st.su);
        int ti60 = st.sE0;
        int ti61 = ti59 | ti60;
        int ti62 = st.sO;
        int ti63 = ~ti62;
        int ti64 = ((ti60 ^ ti61) & ti63);
        int ti65 = ~ti59;
        // ti65 is the bitwise complement of ti59. Example: ti59 = 0 gives -1 (all bits set).
        st.sJ1 = ti65;
        int ti66 = ti62 | (ti60 & ti65);
        int ti67 = ti60 ^ ti59;
        int ti68 = ti67 & ti62;
        int ti69 = st.sQ1 & ti41;
        int ti70 = tb2 & ~(st.si2 ^ ti69);
        int ti71 = ~st.sj0 & ti41;
        // sL0 is part of its own update: the old sL0 is XORed in, and the result is stored back on
        // the next line.
        int ti72 = (st.sn ^ ti71 ^ ti70 ^ st.sL0);
        st.sL0 = ti72;
        int to1 = st.so1;
        int ti73 = ~to1;
        // Chained assignment: sj0 and sQ1 both receive ti72 & ti73. Both were already read above,
        // so those reads saw the previous values.
        st.sj0 = st.sQ1 = ti72 & ti73;
        int ti74 = st.sM1 & ti41;
        int ti75 = ti44 ^ (tb2 & ~(st.sf2 ^ ti74)) ^ st.sM;
        int tq1 = st.sq1;
        int ti76 = ~ti75;
        int ti77 = (tq1 & ti76);
        st.sW = ti76;
        int ti78 = ti35 ^ ((te2 ^ ti38) | tu0) ^ ti26 ^ ti43 ^ tn1;
        int tx2 = st.sx2;
        int ti79 = ~ti78;
        int ti80 = st.st2 ^ (tx2 & ti79);
        int ti81 = st.sG0;
        int ti82 = st.sr1 ^ (ti78 | ti81);
        int ti83 = st.sP0;
        int ti84 = st.sAux2 ^ (~ti82 & ti83);
        int ti85 = st.sB0;
        int ti86 = ti84 | ti85;
        int ti87 = st.sO0 & ti79;
        int ti88 = ti83 & ~(st.sE1 ^ ti87);
        int ti89 = ti78 & ~st.sI1;
        int td2 = st.sd2;
        int ti90 = ti78 | st.sK0;
        int ti91 = td2 ^ ti89 ^ (ti83 & ~(st.su2 ^ ti90));
        int ti92 = ti78 | st.sS;
        // sy1 is folded in from its old value before being overwritten on the next line.
        int ti93 = (ti91 ^ (td2 ^ ti81 & ti79 ^ (st.sN ^ ti92) & ti83 | ti85)) ^ st.sy1;
        st.sy1 = ti93;
        int ti94 = ti93 & ti56;
        int ti95 = ti47 ^ ti94;
        int ti96 = ti95 ^ (tk & (ti57 ^ ti94));
        int ti97 = ti48 & ti93;
        int ti98 = ti54 ^ ti97;
        int ti99 = ti98 ^ ti53;
        int ti100 = ti93 & ti49;
        int ti101 = ~tk;
        // The assignment expression both stores into the state and keeps the value in a local for
        // later steps.
        int ti102 = st.sI1 = ti98 ^ (ti100 & ti101);
        int ti103 = st.sN = ti95 ^ (tk | ti100);
        int ti104 = ti93 & ~ti55;
        int ti105 = st.sK0 = ti55 ^ ti104 | tk;
        int ti106 = ti93 & ti51;
        int ti107 = (ti0 ^ ti106) ^ ti106 & ti101;
        int ti108 = ti57 ^ ti100;
        int ti109 = ti52 ^ ti93 & ti55;
        int ti110 = ti93 & ti52;
        // sx1 was read near the top of the method, so that read used the previous value and this
        // store affects only the next call.
        int ti111 = st.sx1 = ti54 ^ ti93 & ti47 ^ ((ti52 ^ ti93 & ti0) & ti101);
        int ti112 = st.su2 = ti47 ^ ti93 ^ tk;
        int ti113 = st.ss1 = tk & ~(ti50 ^ ti93) ^ ti97;
        int ti114 = st.sl1 = (ti0 ^ ti93 & ti57) ^ (tk | ti104);
        int ti115 = st.se0 = ti97 ^ (tk & (ti0 ^ ti97));
        int ti116 = ti81 ^ ti78 ^ ti88;
        int tv2 = st.sv2;
        int ti117 = st.so ^ (ti78 | tv2) ^ st.sH1;
        int ti118 = ~ti85;
        int ti119 = (ti117 & ti118);
        int tw2 = st.sw2;
        int ty2 = st.sy2;
        int ti120 = ty2 ^ (tw2 & ti79) ^ te2;
        // sG0 was read into ti81 earlier in this call; that local keeps the old value even after
        // this store.
        int ti121 = st.sG0 = ~ti120;
        int ti122 = st.sF0;
        int tb0 = st.sb0;
        // The old sE is read here and replaced on the next line.
        int ti123 = tb0 ^ ti122 & ti78 ^ st.sE;
        st.sE = ti123;
        int ti124 = ~tq1;
        int ti125 = ti123 & ti124;
        int ti126 = ~ti123;
        int ti127 = tq1 & ti126;
        int ti128 = ti123 & tq1;
        int ti129 = ~ti128;
        int ti130 = tq1 & ti129;
        st.sf2 = ti130;
        int ti131 = ti123 ^ tq1;
        int ti132 = ti131 & ti75;
        st.si2 = ti126;
        int ti133 = ti123 | tq1;
        int ti134 = ti133 & ti124;
        int ti135 = ti78 | st.sX1;
        int ti136 = (st.sg1 ^ ti135) & ti83;
        int ti137 = ty2 ^ (ti78 & ~tw2) ^ st.sa1;
        st.sa1 = ti137;
        st.sw2 = ti137 & to1;
        int ti138 = ti78 | st.sg2;
        int tc2 = st.sc2;
        int ti139 = tc2 ^ ti138 ^ st.sK1 ^ ti119 ^ st.sq;
        st.sq = ti139;
        int ti140 = ~ti72 & ti137;
        int ti141 = ti116 ^ ((ti80 ^ (ti83 & ~(tv2 ^ (st.sp & ti78)))) & ti118) ^ st.sB1;
        st.sB1 = ti141;
        int ti142 = ti141 & ti59;
        int ti143 = st.so0 ^ (tc2 & ti79) ^ ti136 ^ ti86 ^ ti1;
        int ti144 = ti143 | ti62;
        int ti145 = ti143 & ti62;
        int ti146 = st.so0 = ~ti143;
        int ti147 = tb0 ^ (ti78 | ti122) ^ st.sP1;
        int ti148 = st.sF0 = ~ti147;
        int ti149 = ti8 ^ ti7;
        int ti150 = st.sf ^ (ti37 ^ ti39 & ~(ti149 ^ ti12 ^ ((ti19 | (ti149 ^ (tu0 & (ti30 ^ ti40)))))));
        int ti151 = st.sH0;
        int ti152 = ti150 | ti151;
        int th1 = st.sh1;
        int te1 = st.se1;
        int ti153 = ti152 & te1;
        int ti154 = ti150 ^ (th1 | ti152) ^ (~ti152 & te1);
        int ti155 = ~ti150 & ti151;
        int ti156 = st.sz1 ^ ti155;
        int ti157 = ~te1;
        int ti158 = st.sY1;
        int ti159 = ti158 ^ ti156 & ti157;
        int ti160 = st.sk1 ^ ti155;
        int ti161 = ti150 & ~ti151;
        int ti162 = st.sF ^ (ti160 ^ (~ti161 & te1));
        int ti163 = (~ti155 & ti151) ^ (~(ti161 ^ st.sT1) & te1);
        int ti164 = st.sA1;
        int ti165 = ti151 | ti161;
        int ti166 = ti150 ^ ti151;
        int ti167 = ~th1;
        int th0 = st.sh0;
        int ti168 = ti166 ^ st.sb1;
        int ti169 = ti168 ^ (ti168 & ti157);
        int ti170 = ti168 & te1;
        int ti171 = ti155 ^ (~ti168 & te1);
        int ti172 = ti166 ^ th1 ^ ti153 ^ (~ti163 & ti164);
        int ti173 = ~(ti161 ^ (th1 | ti166)) & te1;
        int ti174 = ti172 ^ (th0 | ti154 ^ ti164 & ~(ti158 ^ (ti166 ^ (ti166 & ti167)) & te1)) ^ st.sw;
        st.sw = ti174;
        int ti175 = ti174 & ti133;
        int ti176 = ti134 ^ ti174 & ti125;
        int ti177 = ((ti131 ^ ti174 & ti123) & ti75);
        int ti178 = ti174 ^ ti141;
        int ti179 = ti174 & tq1;
        int ti180 = ti123 ^ ti179;
        int ti181 = ti174 & ti126;
        int ti182 = ~ti174 & ti141;
        int ti183 = ((ti125 ^ ti181) & ti76);
        int ti184 = ti133 ^ ti174 & ti129;
        int ti185 = (ti179 ^ ti180 & ti76);
        int ti186 = ((ti127 ^ ti174 & ~ti134) & ti76);
        int ti187 = ti174 & ~ti130;
        int ti188 = ti131 ^ ti187;
        int ti189 = ti75 | ti188;
        int ti190 = (ti75 | (tq1 ^ ti181));
        int ti191 = ti174 & ti141;
        int ti192 = st.sX0;
        int ti193 = ti192 & ti191;
        int ti194 = ti174 | ti141;
        int ti195 = ~ti191 & ti141;
        int ti196 = ~ti141;
        int ti197 = ti194 & ti196;
        int ti198 = ti174 & ti196;
        st.sF1 = ti198;
        int ti199 = ti192 & ti198;
        int ti200 = ti133 ^ ti187;
        // sAux2 was consumed earlier through ti84, so this new value takes effect next call.
        int ti201 = st.sAux2 = (ti200 ^ (ti75 | ti174 & ti127));
        int ti202 = ti200 ^ ti189;
        int ti203 = (ti175 ^ (ti75 | ti133 ^ ti174 & ~ti133));
        int ti204 = st.sq0 = (ti188 ^ (ti75 | ti187));
        int ti205 = ti187 ^ ti190;
        int ti206 = ti174 & ~ti131;
        int ti207 = (ti184 ^ ti206 & ti76);
        int ti208 = (ti206 ^ ti132);
        int ti209 = st.sD = (ti180 ^ (tq1 ^ ti174 & ti124) & ti76);
        int ti210 = ti131 ^ ti181;
        int ti211 = ti210 ^ ti190;
        int ti212 = st.sM = (ti176 ^ (ti210 & ti76));
        int ti213 = st.sr2 = ti210 ^ ti186;
        int ti214 = st.sM1 = ti128 ^ ti175 ^ ti77;
        int ti215 = ti150 & ti167;
        int ti216 = th0 | ti169 ^ ti164 & (ti215 & te1);
        int ti217 = (ti150 & ti151 ^ st.sG) & te1;
        int ti218 = st.sA = (ti172 ^ (((ti171 ^ ti164 & ~(ti166 ^ ti215 ^ ti173)) & th0)) ^ ti19);
        int ti219 = st.sc0 = ti62 ^ ti218;
        int ti220 = ti62 & ti218;
        int ti221 = ~ti218;
        int ti222 = ti62 & ti221;
        st.sb1 = ti222;
        int ti223 = (ti218 | ti222) & ti146;
        int ti224 = ti218 & ti63;
        int ti225 = ti218 & ~ti224;
        int ti226 = ti225 & ti146;
        int ti227 = (ti143 | ti225);
        int ti228 = ti62 | ti218;
        st.sd1 = ti221;
        int ti229 = ti165 ^ (th1 | ti150);
        int ti230 = ti159 ^ ti164 & (ti215 ^ (te1 | ti229)) ^ ti216 ^ st.sK;
        st.sK = ti230;
        int ti231 = st.se = ~ti230;
        int ti232 = ti162 ^ (ti229 ^ (ti170 ^ ti164 & (ti229 ^ ti217))) & ~th0 ^ st.si;
        st.si = ti232;
        int ti233 = ~ti232;
        int ti234 = ti139 & ti233;
        st.sF = ti234 & ti73;
        int ti235 = ti232 ^ ti139;
        int ti236 = ti232 & ~ti139;
        st.sn0 = ti236;
        int ti237 = st.sy = ti236 | ti139;
        st.sz1 = ti233;
        int ti238 = ti33 ^ (ti39 & (ti149 ^ ti13 ^ ti34)) ^ st.sf0;
        int ti239 = st.sS0;
        int ti240 = st.sC1;
        int ti241 = ti238 & ~ti239;
        int ti242 = st.sM0 = ti240 ^ ti241;
        int ti243 = st.sJ;
        int ti244 = ti139 & ti232;
        int ti245 = ti238 & ~ti243;
        // Locals copied from the state here keep the values seen at this point. Later stores, such
        // as sRotation further down, do not change them.
        int tRotation = st.sRotation;
        int tl = st.sl;
        int ti246 = ~tl;
        int tz0 = st.sz0;
        int ti247 = tz0 ^ ((tRotation ^ ti245) & ti246);
        int ti248 = st.sB;
        int ti249 = ti238 & st.sl2;
        int ti250 = st.sV1;
        int ti251 = ti250 ^ ti249 ^ st.sf1;
        int ti252 = ti238 & ~ti240;
        int ti253 = tRotation ^ ti252;
        int tt = st.st;
        int ti254 = tt & (ti249 ^ (ti248 | ti243 ^ ti245));
        int ti255 = st.sA2;
        int ti256 = st.sm0 = ti243 ^ (ti238 & ti240) ^ (tl | ti238 & ~ti255);
        int ti257 = ti250 ^ ti241;
        int ti258 = ti248 | ti239 ^ ti249;
        int ti259 = ti238 & ~st.sR1;
        int ti260 = st.sw1 ^ ti259 ^ st.sZ1;
        int ti261 = ti60 ^ ti260 & ti60 & ti65;
        int ti262 = st.sc = ti261 ^ ti68;
        int ti263 = ~ti260;
        int ti264 = ti60 ^ ti60 & ti263 & ti65;
        int ti265 = ti260 & ~ti60;
        int ti266 = st.su1 = ti265 ^ ti265 & ti65 ^ ti64;
        int ti267 = ti59 | ti265;
        int ti268 = ti60 ^ (ti260 & ti65);
        int ti269 = ti261 ^ (ti62 | ti268);
        int ti270 = ti60 ^ ti268 & ti63;
        int ti271 = st.sx0 = ti268 ^ ((ti260 | ti60) ^ ti59) & ti62;
        st.sY0 = ti263;
        int ti272 = ti260 ^ ti60;
        int ti273 = ti272 ^ ti61;
        int ti274 = ti267 ^ (ti62 | ti273);
        int ti275 = (ti59 | ti272);
        int ti276 = ti62 | ti260 ^ ti275;
        int ti277 = ti60 ^ ti267 ^ ti276;
        int ti278 = ti60 ^ ti275;
        int ti279 = ti278 ^ (ti278 & ti63);
        int ti280 = ti60 ^ ti276;
        int ti281 = st.sAux = ti272 ^ ti59 ^ ti66;
        int ti282 = st.sz2 = ti260 ^ (ti272 & ti65) ^ (ti273 & ti63);
        int ti283 = ti67 ^ ti272 & ti62;
        int ti284 = ti264 ^ ti260 & ti63;
        int ti285 = ti238 & ~st.sO1;
        // sm2 and sAux3 are read here, before their stores further below, so this call uses the
        // previous values.
        int ti286 = st.sm2 ^ ti285 ^ st.sAux3;
        int ti287 = ti141 & ti286;
        int ti288 = ti182 ^ (ti286 | ti197);
        int ti289 = ti286 & ti65;
        int ti290 = ti289 ^ ti141;
        int ti291 = (ti289 ^ ti141 & ti289) & ti147;
        int ti292 = ~ti286;
        int ti293 = ti194 & ti292;
        int ti294 = st.sw1 = ti198 ^ ti293;
        int ti295 = ti286 | ti195;
        int tg = st.sg;
        int ti296 = st.sW0 = ti178 ^ ti192 & ti286 ^ tg & ~(ti191 ^ ti286 ^ ti193);
        int ti297 = ti286 | ti194;
        int ti298 = ti194 ^ ti297;
        st.sO1 = ti298;
        int ti299 = (tg & (ti298 ^ ti199));
        int ti300 = ti286 | ti59;
        int ti301 = (tg & ~ti295);
        int ti302 = st.si1 = ti300 ^ ti291;
        int ti303 = ti141 & ti300;
        int ti304 = ti147 | ti300;
        int ti305 = ti300 & ti65;
        int ti306 = ti182 & ti292;
        int ti307 = ti178 ^ ti306;
        st.sv = ti307;
        int ti308 = (ti59 ^ ti303 ^ (ti147 | (ti141 & ~ti300 ^ ti300))) & ti231;
        int ti309 = ~ti307 & ti192;
        int ti310 = ti192 & ti307;
        st.sZ0 = ti292;
        int ti311 = ti288 ^ (ti192 & (ti195 ^ ti297));
        int ti312 = ti194 ^ (ti286 | ti141);
        int ti313 = ti59 & ti292;
        int ti314 = ti141 & ti313;
        int ti315 = ti314 & ti148;
        int ti316 = ti290 ^ (ti147 | ti313);
        int ti317 = ti286 ^ ti59;
        int ti318 = (ti59 ^ (ti141 & ~(ti286 ^ ti59)));
        int ti319 = ti302 ^ (ti230 | (ti318 ^ (ti313 & ti147)));
        int ti320 = (ti317 ^ ti314 ^ (ti317 & ti148)) & ti231;
        int ti321 = st.sb0 = ti178 & ti292;
        int ti322 = st.sv0 = ti321 ^ ti310;
        int ti323 = ti141 ^ ti295;
        // Java evaluates operands left to right. The inner stores to sk0 and st0 happen first, and
        // the final ^ st.sP still reads the old sP because sP is not written in between.
        st.sP = (st.st0 = (st.sk0 = ti307 ^ (ti323 | ti192))
                ^ tg & ~(ti198 & ti292) ^ (ti123 | ti307 ^ ti192 & (ti178 ^ ti293) ^ ti301)) ^ st.sP;
        int ti324 = (ti141 ^ ti293);
        int ti325 = ti323 ^ ti309;
        int ti326 = st.sk2 = ti324 ^ ~ti312 & ti192;
        int ti327 = ~ti192;
        int ti328 = ti286 & ti59;
        int ti329 = ti141 & ti328;
        int ti330 = ti329 ^ (ti230 | ti142 ^ (ti147 | ti328));
        int ti331 = ~ti328;
        int ti332 = ti141 & ti331;
        int ti333 = st.sp = ti328 ^ ti303 ^ (ti286 ^ ti332) & ti148;
        int ti334 = ti317 ^ (ti147 | ti332) ^ (ti230 | ti329);
        int ti335 = ti316 ^ ((st.sm1 = ti59 ^ ti332) ^ ti315) & ti231;
        int ti336 = st.sp2 = ti328 ^ ti287 ^ ((ti286 ^ ti287) & ti148);
        int ti337 = ti141 ^ (ti141 & ti292);
        // su is stored inside this expression, and sN1 gets that value combined with the other
        // terms.
        st.sN1 = (st.su = ti311 ^ tg & ~(ti298 ^ (ti337 & ti327)))
                ^ (ti123 | (ti312 ^ (ti324 & ti327) ^ ti299)) ^ ti243;
        // sa0 becomes the complement of (new sm2 term XOR old sa0). With old sa0 = 0 and a term of
        // 0, the result is -1.
        st.sa0 = ~((st.sm2 = ti296 ^ (ti326 ^ tg & (ti294 ^ ti192 & ti337)) & ti126)
                ^ st.sa0);
        int ti338 = st.sU1 = ti325 ^ tg & ~((st.sk1 = ti174 ^ ti306) ^ ti199);
        int ti339 = ti317 ^ ti287;
        st.sL1 = ti339;
        int ti340 = st.sj2 = (st.st1 = ti147 & ~(ti305 ^ ti141 & ~(ti59 & ti331)) ^ ti339)
                ^ ti308;
        int ti341 = ti336 ^ (ti339 ^ ti304) & ti231;
        int ti342 = st.sP1 = ti333 ^ (ti230 | ti318 ^ ti339 & ti148);
        st.sA1 = ti338 ^ (ti123 | (ti322 ^ tg & (ti321 ^ ti192 & ~(ti198 ^ ti286)))) ^ ti164;
        // td is captured before sd is overwritten further down. That store XORs with this old
        // copy, not the new value.
        int td = st.sd;
        int ti343 = ti238 & ~td;
        int ti344 = tt & ~((st.sAux3 = ti238 ^ ti343 & ti246) ^ ti258);
        int ti345 = (ti243 ^ ti238 & tRotation) & tl;
        int ti346 = (st.sJ = ti256 ^ (ti242 ^ (tl | ti238 & ~ti250 ^ td) | ti248))
                ^ tt & ~(ti253 ^ (ti238 & ~tz0 ^ td | ti248)) ^ st.sU;
        int ti347 = st.sz0 = ~ti346;
        int ti348 = st.sQ0 = (st.sV1 = ti250 ^ ti238) ^ (tl | ti343);
        int ti349 = ti238 & ~st.sc1;
        int ti350 = (st.sc1 = st.sw0 ^ ti349) ^ st.ss;
        st.ss = ti350;
        int ti351 = st.sB2 = ti102 ^ ~ti110 & ti350;
        // The complement applies to the whole XOR with the old sZ. sI0 and sS are stored as side
        // effects inside the expression.
        st.sZ = ~((st.sI0 = ti218 & (ti105 ^ ~ti99 & ti350)
                ^ (st.sS = ti113 ^ ti350 & ti96)) ^ st.sZ);
        int ti352 = st.sr1 = ti114 ^ ti350 & ti108;
        st.sz = (st.sD0 = ti351 ^ ti218 & ~(ti103 ^ ti350 & ti57)) ^ st.sz;
        // te1 was captured before this store, so se1 combines the new terms with the value from
        // the start of the call.
        st.se1 = (st.ss0 = (st.sd2 = ti112 ^ ~ti107 & ti350)
                ^ (ti115 ^ ~ti97 & ti350) & ti218) ^ te1;
        st.sV = ~((st.sE1 = ti218 & ~(ti111 ^ ti350 & ti109) ^ ti352)
                ^ st.sV);
        int ti353 = (st.sU0 = ti238 & st.sU0 ^ st.sx)
                ^ st.sa;
        st.sa = ti353;
        int ti354 = st.sW1 = ti204 ^ ~ti203 & ti353;
        // The outer ~ applies after XOR with td. The sn and sK1 stores inside happen before the
        // result lands in sd.
        st.sd = ~((st.sn = (ti346 | ti212 ^ ti353 & ti208)
                ^ (st.sK1 = ti213 ^ ~ti202 & ti353)) ^ td);
        // tb2 still holds sb2 from the start of the call, so the complement is taken against the
        // old value.
        st.sb2 = ~((st.sH1 = ti354 ^ (ti346 | ti130 ^ ti353 & ti207)) ^ tb2);
        st.sR = ti201 ^ ~ti183 & ti353 ^ ti347 & (ti214 ^ ~ti205 & ti353) ^ st.sR;
        st.sr = (ti346 | ti211 ^ ti353 & ti185) ^ (ti209 ^ ~ti177 & ti353) ^ st.sr;
        int ti355 = ti239 ^ ti241;
        int ti356 = st.sq2 ^ ti355;
        int ti357 = ~ti248;
        int ti358 = tt & ~(ti247 ^ ti356 & ti357) ^ (ti251 ^ (ti355 ^ ti345 | ti248)) ^ ti39;
        st.sY = ti358;
        int ti359 = ti62 ^ ti358;
        int ti360 = ti358 | ti228;
        int ti361 = ti143 | ti219 ^ ti360;
        int ti362 = ti358 | ti218;
        int ti363 = st.sI = ti219 ^ ti362 ^ ti226;
        int ti364 = ~ti358;
        int ti365 = ti224 & ti364;
        st.sf1 = ti365;
        int ti366 = ti120 | ti365 ^ ti223;
        int ti367 = ti358 | ti224;
        int ti368 = st.sr0 = ti218 ^ ti367;
        int ti369 = ti62 ^ ti360;
        st.so = ti369;
        int ti370 = st.sg2 = ti225 ^ ti362;
        int ti371 = st.sO0 = ti218 & ti364 ^ (ti143 | ti224 ^ ti365);
        int ti372 = ti222 & ti364;
        int ti373 = ti222 ^ ti372;
        st.sS0 = ti373;
        int ti374 = ti218 ^ ti62 & ti364;
        // sRotation is written here, after tRotation has already served every earlier step of this
        // call.
        int ti375 = st.sU = (st.sRotation = ti374 ^ ti361)
                ^ (ti120 | ti220 & ti364 & ti146);
        int ti376 = ((st.sq2 = ti365 ^ ti143 & ti374) ^ (ti120 | ti369 ^ ti144)) & ti56;
        int ti377 = st.sR0 = ti224 ^ (ti358 | ti62) ^ (ti143 | ti369);
        st.sX1 = ~(ti376 ^ ((ti120 | ti369 ^ ti367 & ti146) ^ (ti219 & ti364 ^ (ti218 ^ ti362) & ti146)) ^ ti238);
        st.sO = ti364;
        int ti378 = ti220 ^ ti365;
        int ti379 = st.sT1 = (ti373 ^ (ti143 | ti378)) & ti121 ^ ti363;
        int ti380 = st.sg1 = (ti370 ^ ti378 & ti146) & ti121 ^ (ti359 ^ (ti143 | ti373));
        int ti381 = ti219 ^ ti372;
        st.sv2 = ti381;
        st.sf = (st.sc2 = ti379 ^ (ti47 | ti371 ^ (ti120 | ti381 ^ ti145))) ^ ti150;
        st.sn1 = (st.sn2 = ti380
                ^ ((st.st2 = ti368 ^ ti381 & ti146) ^ ti366) & ti56) ^ ti78;
        st.sv1 = ~((st.sp1 = (ti47
                | ((st.su0 = ti222 ^ ti367) ^ ti227) & ti121 ^ ti377) ^ ti375) ^ ti41);
        int ti382 = (st.sj = (st.sx2 = (tl | ti355) & ti357 ^ ti348) ^ ti344)
                ^ st.sC;
        st.sC = ti382;
        st.sH = (ti382 | ti320) ^ ti342 ^ st.sH;
        st.sH0 = (st.sV0 = (ti341 | ti382) ^ ti340) ^ ti151;
        int ti383 = ti281 ^ ~ti279 & ti382;
        st.sE0 = ti383;
        st.sB0 = ~((st.sS1 = (ti271 ^ ti382 & ti269) & ti121 ^ ti383) ^ ti85);
        st.sD1 = ~(ti120 & ~(ti262 ^ ~ti277 & ti382) ^ ti383 ^ ti248);
        st.sL = (st.sZ1 = (st.sd0 = ti282 ^ ti382 & ti274)
                ^ (ti120 | ti382 & ti284)) ^ st.sL;
        int ti384 = ~ti382;
        st.sl0 = (st.sg0 = ti335 ^ ti319 & ti384) ^ st.sl0;
        st.sC0 = ti283 ^ ti382 & ~ti270 ^ (st.sm = ti266 ^ ~ti280 & ti382) & ti121
                ^ st.sC0;
        st.sT0 = ~(ti334 ^ ti330 & ti384 ^ tl);
        int ti385 = ti255 ^ ti249;
        int ti386 = ti257 ^ (tl | ti385) ^ (ti252 ^ ti385 & ti246) & ti357 ^ ti254 ^ st.sG1;
        st.sG1 = ti386;
        int ti387 = ~ti386;
        int ti388 = ti137 & ti387;
        int ti389 = ti72 & ti386;
        st.sB = ti389;
        st.sl2 = ti93 & ~(ti137 & (ti389 & ti73));
        int ti390 = to1 | ti386;
        st.sl = ti390 | ti137;
        int ti391 = to1 & ~(ti236 ^ ti139 & ti387);
        int ti392 = ti386 | ti139;
        int ti393 = ti235 ^ ti392;
        int ti394 = ti139 ^ ti237 & ti387 ^ ti393 & ti73;
        int ti395 = (ti139 ^ ti244 & ti387) & to1 ^ ti393 ^ ti353 & ~(ti235 ^ (to1 | ti139 ^ ti232 & ti387));
        st.sf0 = ti395;
        int ti396 = ti72 & ti387;
        int ti397 = ti396 & ti73;
        st.sJ0 = ti388 ^ (ti389 ^ ti397);
        st.sp0 = ti137 & ti396;
        st.sy2 = (ti93 & (ti397 ^ ti140) ^ ~ti137 & ti390) & ti51;
        st.sN0 = ti396 ^ to1 ^ ti137;
        int ti398 = ti386 | ti235;
        int ti399 = st.sA2 = ti139 ^ ti398;
        st.sy0 = ti386 & ti73 ^ ti389;
        st.sR1 = (st.sG = (to1 | ti234 & ti387) ^ ti399)
                ^ ti353 & (ti235 ^ to1 & ~(ti139 ^ (ti386 | ti232)));
        int ti400 = ti232 ^ ti398;
        int ti401 = ti353 & (ti400 ^ (ti234 ^ ti392) & ti73) ^ ti394;
        // se2 was read as te2 at the top of the method. The new value written here is seen only on
        // the next call.
        st.sh = (st.se2 = ti401 & tq1 ^ ti395) ^ st.sh;
        st.sP0 = (tq1 | ti401) ^ ti395 ^ ti83;
        st.sC1 = ti353 & ~(ti400 ^ ti391);
        st.sY1 = ti390;
        // sQ was read while computing ti1 at the start. Storing it last keeps that read on the
        // previous value.
        st.sQ = ti387;
    }
}
