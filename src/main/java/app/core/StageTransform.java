/*
 * Updates a shared BitsliceState one stage at a time, and for round 0 also serializes it into a
 * byte array. Each StageTransform holds a state reference and a fixed round number. process either
 * runs permute, a long fixed sequence of AND, OR, XOR and NOT operations on the state's int
 * fields, or, when round is 0, does a short final mix and writes 64 words little-endian into a
 * 256-byte output. Only bitwise operators combine the words, so each of the 32 bit positions
 * evolves independently of the others. Data moves only through the state's fields: a step reads
 * fields, writes intermediate values back and reads them again, so the order of statements defines
 * the result. The round is fixed at construction, so the caller picks the behaviour by choosing
 * which instance to invoke.
 */
package app.core;

/**
 * Implements BlockTransform by dispatching on a round number fixed at construction. It keeps no
 * data of its own beyond the round and the state reference, so every effect of process lands in
 * the state object or the output array.
 */
public final class StageTransform implements BlockTransform {
    /**
     * Fixed when the object is built. process treats 0 as the final mix-and-serialize step, and
     * any other value, negative ones included, as a call to permute.
     */
    public final int round;
    /**
     * Mutable state read and rewritten by every call to process. The constructor keeps the
     * reference it is given, so every holder of the same object sees each update.
     */
    public final BitsliceState state;

    /**
     * Performs no argument checks. A null state is stored as is, and process then fails with a
     * NullPointerException on its first field access.
     */
    public StageTransform(BitsliceState state, int round) {
        this.round = round;
        this.state = state;
    }

    // One mixing step over the bitsliced state words.
    private final void permute(byte[] input, byte[] output) {
        // Every statement below reads and writes fields of this one object, and many fields serve
        // as scratch. A field may be assigned several times in one call, and only its last
        // assignment survives. Earlier assignments matter only when a later expression reads the
        // field back. Moving a statement, or moving a read of a field past a write to it, changes
        // the result even when the arithmetic looks unchanged.
        BitsliceState state = this.state;
        // The inner assignments run first. c0 becomes R1 ^ c0, using R1 as it was on entry because
        // R1 is rewritten further down. g1 then becomes that new c0 XOR the old g1. i keeps this
        // value because the next assignment overwrites g1 with i | h.
        int i = state.g1 = (state.c0 = state.R1 ^ state.c0)
                ^ state.g1;
        // Snapshot of state.h on entry. The field is rewritten later in this method, so h and its
        // copies i130, i354 and i357 keep the value seen at the start of the call.
        int h = state.h;
        int i1 = state.g1 = i | h;
        // Entry value of state.F, also kept as i283. state.F is reassigned near the end of this
        // method, and later words such as t0 and x are built from this original value.
        int i2 = state.F;
        // Innermost first: F1 |= F, then F1 = F1 ^ p0, then u0 = F1 ^ u0, and i3 is that u0 XOR Q.
        // Q then takes i3, so it carries its previous value forward. Q is XORed again at the end
        // of the method, where i18, a copy of i3, is folded in.
        int i3 = (state.u0 = (state.F1 = (state.F1 |= i2)
                ^ state.p0) ^ state.u0) ^ state.Q;
        state.Q = i3;
        // state.selector is read here and never assigned in this method, so selector and its later
        // copy i236 equal the field for the whole call.
        int selector = state.selector;
        // u0 receives selector & i3, replacing the value it was given two statements earlier. i4
        // keeps this word for the s1 update and for the K0 identity below.
        int i4 = selector & i3;
        state.u0 = i4;
        int i5 = state.Y;
        int i6 = state.F1 = i4 ^ i5;
        // p0 is rewritten with i3 ^ selector, and c0 with that XOR Y. i7 and i8 feed many later
        // masks, so they must be taken before p0 and c0 are reused as scratch.
        int i7 = i3 ^ selector;
        state.p0 = i7;
        int i8 = i7 ^ i5;
        state.c0 = i8;
        int i9 = state.A;
        // R1 first takes ~A & i7 and then that XOR i8. This AND-NOT-then-XOR pattern recurs
        // throughout. i10 (later i59) keeps the result because R1 is reassigned further down.
        int i10 = state.R1 = (state.R1 = ~i9 & i7) ^ i8;
        // j0 is set to Y & i7, and then to the complement of that ANDed with A. Example: A =
        // 0b1111 and Y & i7 = 0b0101 give j0 = 0b1010.
        int i11 = state.j0 = ~(state.j0 = i5 & i7) & i9;
        // i12 keeps i3 | selector. d0 is overwritten a few statements later with ~i3 & selector,
        // so only the local carries this OR.
        int i12 = state.d0 = i3 | selector;
        // k0 ^= i12 reads k0 before writing it, and t1 then becomes the new k0 XOR t1. k0 is
        // overwritten again shortly, so this contribution survives only through t1 and i13.
        int i13 = state.t1 = (state.k0 ^= i12) ^ state.t1;
        int i14 = state.R0 ^ i3;
        state.R0 = i14;
        // i15 holds i | h for use far below, where it is XORed into state.u. By then g1 itself has
        // been rewritten.
        int i15 = i1;
        int i16 = state.k0 = ~i14 & i9;
        // i17 = ~i3 & selector, the bits set in selector but not in i3. It is disjoint from i30 =
        // i3 & ~selector further down, and the two ORed together equal i7 = i3 ^ selector.
        int i17 = ~i3 & selector;
        state.d0 = i17;
        int i18 = i3;
        int i19 = state.V1 ^= i17;
        int i20 = state.v1 = (state.v1 = i19 & i9) ^ i8;
        // Since i17 is ~i3 & selector, ~i17 & selector reduces to i3 & selector, the same word as
        // i4. Example: i3 = 0b1100 and selector = 0b1010 give i17 = 0b0010 and i21 = 0b1000, which
        // equals i4.
        int i21 = ~i17 & selector;
        state.K0 = i21;
        int i22 = state.s1 = i4 ^ (state.s1 = ~i21 & i5);
        int i23 = i21;
        int i24 = state.S0 = (state.Y0 = i23 ^ state.Y0)
                ^ state.S0;
        // The innermost pair (~i17 & Y) ^ i17 equals Y | i17, because where i17 is 1 the first
        // term is 0. The result is masked by A and XORed with i8, and Y0 ends holding that value.
        int i25 = state.Y0 = (state.Y0 = (state.Y0 = (state.Y0 = ~i17
                & i5) ^ i17) & i9) ^ i8;
        // u0 takes Y & i17, and k0 becomes that XOR i16, which is ~i14 & A. i26 is later
        // complemented and masked by i57 to rebuild k0.
        int i26 = state.k0 = (state.u0 = i5 & i17) ^ i16;
        int i27 = i5;
        int i28 = state.u0 = i22 ^ (state.u0 = ~(state.u0 = i18
                ^ (state.u0 = i27 & ~i17)) & i9);
        int i29 = i17;
        // i30 = i3 & ~selector is stored in s1 and used as a mask in the next several lines. s1 is
        // rewritten afterwards, so code that needs this word reads i30, not the field.
        int i30 = i18 & ~selector;
        state.s1 = i30;
        int i31 = i28;
        // Y & (i30 | selector) equals Y & (i3 | selector), since i30 | selector is i3 | selector.
        // y0 then goes through XOR i7, AND A and XOR i6, and i32 (copy i37) keeps the result.
        int i32 = state.y0 = (state.y0 = (state.y0 = (state.y0 = i27
                & (state.y0 = i30 | selector)) ^ i7) & i9) ^ i6;
        int i33 = i18 ^ (state.F1 = i27 & i30);
        state.F1 = i33;
        int i34 = state.j0 = i33 ^ i11;
        int i35 = state.p0 = i8 ^ (state.p0 = ~i33 & i9);
        int i36 = state.c0 = (state.c0 = i27 & i30) & i9;
        int i37 = i32;
        // d2 ^= i30 reads d2's previous value. E0 is derived from the result, and d2 is then
        // overwritten with i19 ^ (A | i38).
        int i38 = state.d2 ^= i30;
        int i39 = state.E0 = (state.E0 = i38 & ~i9) ^ i14;
        int i40 = state.d2 = i19 ^ (state.d2 = i9 | i38);
        int i41 = state.R0 = i33 ^ (state.R0 = (state.R0 = i29
                ^ (state.R0 = i27 & i30)) | i9);
        int i42 = state.F1 = i18
                ^ (state.F1 = (state.F1 = (state.F1 = i27 & ~i30) ^ i30)
                & i9);
        int i43 = state.s1 = i19
                ^ (state.s1 = (state.s1 = (state.s1 = i27 & i30)
                ^ selector) | i9);
        int i44 = i34;
        int i45 = state.c0 = (state.V1 = i23 ^ (state.V1 = i27 & i18))
                ^ i36;
        // Entry value of state.p, also copied as i66. state.p is reassigned later in this method
        // as a long chain XOR i66, so its new value depends on the one it held on entry.
        int p = state.p;
        int i46 = i45;
        int i47 = state.V1 = p & i2;
        int i48 = state.e2 = i47 ^ state.e2;
        // Entry value of state.b0. Near the end of the method b0 is set to a derived word XOR this
        // value, and a block of fields then depends on that new b0 (i378).
        int b0 = state.b0;
        int i49 = state.e2 = b0 & i48;
        // e2 is scratch here. It takes L0 ^ i49, and z1 becomes that XOR z1. i50 carries the new
        // z1 into the w1 chain below, where it is mixed in before M is updated.
        int i50 = state.z1 = (state.e2 = state.L0 ^ i49)
                ^ state.z1;
        // Entry value of state.x, also kept as i108. state.x is used as scratch and overwritten
        // several times later, so uses that need the original word read the local.
        int x = state.x;
        int i51 = i35;
        int i52 = state.e2 = i47 & ~x;
        int i53 = state.e2 = b0 & ~(state.e2 = state.Z0 ^ i52);
        int i54 = state.e2 = state.e1 ^ i53;
        // state.gate is not assigned in this method, so gate and its copies i139 and i350 equal
        // the field throughout.
        int gate = state.gate;
        int i55 = i9;
        int i56 = state.e2 = gate | i54;
        int i57 = (state.a2 = (state.e2 = state.Q1 ^ i56)
                ^ state.a2) ^ state.I;
        state.I = i57;
        // S0 = i41 ^ (~i24 & i57): bits where i57 is 1 and i24 is 0 flip i41. Example: i57 =
        // 0b1100, i24 = 0b0100 and i41 = 0b0001 give 0b1001.
        int i58 = state.S0 = i41 ^ (state.S0 = ~i24 & i57);
        int g0 = state.g0;
        int i59 = i10;
        // Entry value of state.g0, also used as i225. state.g0 is reassigned at the end of this
        // method as a derived word XOR i225.
        int i60 = state.S0 = i58 & g0;
        int i61 = state.k0 = i44 ^ (state.k0 = ~i26 & i57);
        // Entry value of state.mixWord, read before the field is reused as scratch and rewritten
        // more than once further down.
        int mixWord = state.mixWord;
        int i62 = state.j0 = mixWord | i57;
        int k1 = state.k1;
        int i63 = state.j0 = k1 ^ i62;
        // state.k is not assigned in this method, so k and its copy i78 equal the field.
        int k = state.k;
        int i64 = i60;
        int i65 = state.j0 = k | i63;
        int e0 = state.e0;
        int i66 = p;
        // R0 = (mixWord ^ (i57 & e0)) | k, so every bit set in k is set in i67.
        int i67 = state.R0 = (state.R0 = mixWord
                ^ (state.R0 = i57 & e0)) | k;
        // Entry value of state.L1 (also i68). L1 is rewritten later, and i68 is needed again when
        // w0 is updated with i91.
        int i68 = state.L1;
        int i69 = state.mixWord = i68 & ~i57;
        int v0 = state.v0;
        int i70 = state.R0 = (state.mixWord = v0 ^ i69) ^ i67;
        int c = state.c;
        int i71 = state.R0 = i70 & ~c;
        // U0 |= i57 reads U0 before writing. The result is XORed with S and ORed with k, and i74
        // later re-enters U0 in the Z update.
        int i72 = state.U0 |= i57;
        int i73 = state.S;
        int i74 = state.U0 = (state.U0 = i73 ^ i72) | k;
        int i75 = state.u0 = i40 ^ (state.u0 = i57 & i31);
        // M0 &= ~i57 clears the bits selected by i57. M0 then becomes v0 XOR that, and s0 takes
        // the new M0 XOR its old value.
        int i76 = state.s0 = (state.M0 = v0 ^ (state.M0 &= ~i57))
                ^ state.s0;
        // i1 &= ~i57 reads i1 first. The A-XOR result is then masked with ~k, so every bit set in
        // k is clear in i77.
        int i77 = state.i1 = (state.i1 = i55 ^ (state.i1 &= ~i57)) & ~k;
        int i78 = k;
        // l0 &= ~i57 is followed by OR k, so every bit set in k is set in i79 whatever l0 held.
        int i79 = state.l0 = i78 | (state.l0 &= ~i57);
        int i80 = (state.t1 = i61 ^ (state.t1 = ~(state.t1 = i46
                ^ (state.t1 = ~i13 & i57)) & g0)) ^ state.f0;
        state.f0 = i80;
        int i81 = i79;
        // z0 ^= i57 flips z0 wherever i57 is set, and K1 takes that new z0 XOR its old value. i82
        // feeds the O0 update.
        int i82 = state.K1 = (state.z0 ^= i57) ^ state.K1;
        int i83 = state.S0 = (state.F1 = i51 ^ (state.F1 = ~i42 & i57))
                ^ i64;
        // f is XORed with i83. i84 (also i272 and i550) later masks S and the i0, R1, Y0 and c2
        // updates.
        int i84 = state.f ^ i83;
        state.f = i84;
        // Innermost first: l1 &= ~i57, l1 = k1 ^ l1, j0 = (l1 ^ i65) & ~c, j0 = i82 ^ j0, and O0
        // takes the result XOR its old value. i85 (copy i102) later pairs with i165 in a block of
        // OR and AND-NOT words.
        int i85 = (state.j0 = i82
                ^ (state.j0 = (state.j0 = (state.l1 = k1
                ^ (state.l1 &= ~i57)) ^ i65) & ~c)) ^ state.O0;
        state.O0 = i85;
        int i86 = state.A1;
        // j0 takes A1 | i85. A1 is also kept as i86 (and i548) for later masking.
        state.j0 = i86 | i85;
        int i87 = state.v1 = ~(state.v1 = i25 ^ (state.v1 = i57 & i20))
                & g0;
        int i88 = state.m0 = i78 | (state.m0 &= i57);
        int i89 = (state.E0 = i75 ^ (state.E0 = (state.E0 = i37
                ^ (state.E0 = ~i39 & i57)) & g0)) ^ state.n1;
        state.n1 = i89;
        // v1 is first the s1 chain XOR i87, then XOR h. Here h is the entry snapshot, not the
        // state.h written later.
        state.v1 = (state.v1 = (state.s1 = i59
                ^ (state.s1 = ~i43 & i57)) ^ i87) ^ h;
        // z takes a chain that starts with y1 &= ~i57, XORed with its old value. The result i90,
        // together with i80 (the new f0), drives the derived words that follow.
        int i90 = (state.i1 = i76
                ^ (state.i1 = (state.i1 = (state.y1 = i55
                ^ (state.y1 &= ~i57)) ^ i77) | c)) ^ state.z;
        state.z = i90;
        int i91 = i57;
        // Derived words of i80 and i90: i92 = i80 | i90, and i93 = (i80 | i90) ^ i90, which is i80
        // & ~i90. i94, i95 and i96 all equal ~i80 & i90 but go into three fields (y1, s1, R1).
        // Example: i80 = 0b1100 and i90 = 0b1010 give i92 = 0b1110, i93 = 0b0100 and i94 = 0b0010.
        int i92 = state.i1 = i80 | i90;
        int i93 = state.s0 = (state.s0 = i80 | i90) ^ i90;
        int i94 = state.y1 = ~i80 & i90;
        int i95 = state.s1 = ~i80 & i90;
        int i96 = state.R1 = ~i80 & i90;
        // w0 |= i91 and a0 |= i91 read their fields before writing. U0 and m0 are updated inside
        // the chain, and Z takes the final XOR with its old value. i97 (i99) then serves as a mask
        // together with J and B.
        int i97 = state.Z = (state.m0 = (state.U0 = (state.w0 = i68
                ^ (state.w0 |= i91)) ^ i74)
                ^ (state.m0 = (state.m0 = (state.a0 |= i91) ^ i88) | c))
                ^ state.Z;
        int i98 = state.J;
        int i99 = i97;
        // J is read once (i98, later i270). i100 = i99 & ~J is stored in m0 and later XORed into
        // m0's new value through i263.
        int i100 = state.m0 = i99 & ~i98;
        // V takes a chain built from S, l0 and R0, XORed with its old value. i101 (also i112 and
        // i494) is the partner of i447 in several later ANDs.
        int i101 = (state.R0 = (state.l0 = (state.c1 = i73
                ^ (state.c1 |= i91)) ^ i81) ^ i71) ^ state.V;
        state.V = i101;
        int i102 = i85;
        int i103 = state.R0 = ~i101 & i89;
        // i47 & ~x is computed twice, once inside l0 and again as i105. Both use the entry x, so
        // the two are equal.
        int i104 = state.l0 = b0 & (state.l0 = i47 & ~x);
        int i105 = state.V1 = i47 & ~x;
        int i106 = state.l0 = (state.l0 = (state.V1 = state.P0
                ^ i105) ^ i104) | gate;
        // u takes c2 ^ i106 ^ i15 XORed with its old value, where i15 was fixed at the top of the
        // method. i107 is then combined with feedback, P1, B1, C and m in the run of derived words
        // below.
        int i107 = (state.g1 = (state.l0 = state.c2 ^ i106) ^ i15)
                ^ state.u;
        state.u = i107;
        int i108 = x;
        int i109 = state.B1;
        int i110 = i89;
        int i111 = state.g1 = i109 | i107;
        // Entry value of state.feedback (also i147). state.feedback is reassigned near the end as
        // a derived word XOR i147.
        int feedback = state.feedback;
        int i112 = i101;
        int i113 = state.l0 = feedback | i107;
        int i114 = state.P1;
        int i115 = e0;
        // c2 and P0 both receive i113 & ~P1. i114 is the entry value of P1, which is reassigned
        // later as a derived word XOR i179.
        int i116 = state.c2 = i113 & ~i114;
        int i117 = state.V1 = i109 | i113;
        int i118 = state.P0 = i113 & ~i114;
        int i119 = state.c1 = i113 & ~feedback;
        int i120 = state.S = i114 | i113;
        int i121 = state.U0 = i107 ^ feedback;
        int i122 = state.a0 = (state.a0 = i114 | i121) ^ i107;
        int i123 = state.w0 = i121 & ~i109;
        int i124 = state.f1 = i122
                ^ (state.f1 = (state.f1 = i121 ^ state.f1) & ~i109);
        // a0 was set to (P1 | i121) ^ i107 above and is rebuilt here as i121 ^ (P1 | i121), which
        // equals P1 & ~i121. Example: P1 = 0b1010 and i121 = 0b0110 give P1 | i121 = 0b1110, and
        // XOR i121 gives 0b1000, which is P1 & ~i121.
        int i125 = state.V1 = (state.a0 = i121 ^ (state.a0 = i114 | i121))
                ^ i117;
        int i126 = state.C;
        int i127 = c;
        int i128 = state.V1 = i124 ^ (state.V1 = i126 | i125);
        int i129 = state.K;
        int i130 = h;
        int i131 = state.V1 = i128 & ~i129;
        int i132 = state.f1 = i121 ^ i114;
        // Entry value of state.m, reassigned near the end as a derived word XOR m.
        int m = state.m;
        int i133 = state.a0 = m & i107;
        int i134 = state.L1 = i107 ^ i126;
        int i135 = state.E0 = i134 ^ m;
        int i136 = i126 | i107;
        state.u0 = i136;
        int i137 = i129;
        int i138 = state.U1 = (state.y0 = m & ~i136) ^ state.U1;
        int i139 = gate;
        // Entry value of state.e (also i176), reassigned near the end as a derived word XOR i176.
        int e = state.e;
        int i140 = state.U1 = ~i138 & e;
        int i141 = state.u0 = m & ~i136;
        int i142 = state.y0 = ~feedback & i107;
        int i143 = state.Y0 = (state.Y0 = i119 ^ (state.Y0 = i142 & ~i114))
                | i109;
        int i144 = state.P0 = (state.P0 = i142 ^ i118) & ~i109;
        int i145 = state.T0 = (state.T0 = (state.Y0 = (state.K1 = (state.K1 = i142
                & ~i114) ^ i107) ^ i143)
                ^ (state.T0 = (state.T0 = (state.y0 = i121
                ^ (state.y0 = i142 & ~i114)) ^ state.T0) & ~i126)) | i137;
        int i146 = i107 & feedback;
        state.Y0 = i146;
        int i147 = feedback;
        // i146 = i107 & feedback, so i148 = feedback & ~i146 reduces to feedback & ~i107. Example:
        // feedback = 0b1100 and i107 = 0b1010 give i146 = 0b1000 and i148 = 0b0100. i162 below is
        // computed directly as feedback & ~i107, so it equals i148.
        int i148 = i147 & ~i146;
        state.y0 = i148;
        int i149 = i146;
        int i150 = state.U0 = (state.U0 = i119 ^ (state.U0 = i114 | i148))
                & ~i109;
        int i151 = state.c1 = i114 | i148;
        int i152 = state.g1 = (state.g1 = i151 ^ i111) & ~i126;
        int i153 = state.c1 = i132 ^ (state.c1 = i109 | i151);
        int i154 = i148 ^ i120;
        state.S = i154;
        int i155 = i153;
        int i156 = state.w0 = (state.w0 = i154 ^ i123) & ~i126;
        int i157 = state.w0 = i137
                | (state.w0 = (state.S = (state.S = ~i109 & i154) ^ i107)
                ^ i156);
        int i158 = state.S = ~i109
                & (state.S = i149 ^ (state.S = i149 & ~i114));
        int i159 = state.c2 = (state.c2 = i149 ^ i116) ^ i109;
        int i160 = state.P0 = (state.y0 = i113 ^ (state.y0 = i114 | i149))
                ^ i144;
        // Innermost first: Y0 = i149 & ~P1, then XOR i107; S goes through XOR i158, AND ~C and XOR
        // i159; w0 = S ^ i157, and p = w0 ^ i66. Here p absorbs its entry value. The new p (i161,
        // copy i163) masks i344 and i378 near the end.
        int i161 = state.p = (state.w0 = (state.S = (state.S = (state.S = (state.Y0 = (state.Y0 = i149
                & ~i114) ^ i107) ^ i158) & ~i126) ^ i159) ^ i157) ^ i66;
        int i162 = i147 & ~i107;
        state.w0 = i162;
        int i163 = i161;
        // W0 ^= i162 reads W0 before writing. i164 feeds both r1 and U0 below.
        int i164 = state.W0 ^= i162;
        // H0 takes a chain of r1 and T0, XORed with its old value. i165 pairs with i85 (i102) in
        // the words that follow and later masks the h0-based updates.
        int i165 = (state.T0 = (state.r1 = i160
                ^ (state.r1 = (state.r1 = i164 ^ state.r1) | i126)) ^ i145)
                ^ state.H0;
        state.H0 = i165;
        int i166 = i162;
        // From i165 and i102, T0, P0, Y0 and y0 all receive i165 | i102. r1 and c2 both receive
        // i102 & ~i165, and l0 ends as i102 ^ (i165 | i102), which is i165 & ~i102. P0 is then
        // overwritten with i169 & ~i84. Example: i165 = 0b1100 and i102 = 0b1010 give OR 0b1110,
        // r1 = 0b0010 and l0 = 0b0100.
        int i167 = state.T0 = i165 | i102;
        int i168 = state.r1 = i102 & ~i165;
        int i169 = state.P0 = i165 | i102;
        int i170 = state.S = (state.S = i168 ^ (state.S = i86 & i169))
                | i84;
        state.P0 = i169 & ~i84;
        int i171 = state.c2 = i102 & ~i165;
        int i172 = state.Y0 = i165 | i102;
        int i173 = state.y0 = i165 | i102;
        int i174 = state.l0 = i102 ^ (state.l0 = i165 | i102);
        // H takes a chain ending in i131, XORed with its old value. i175 and i90 then produce the
        // derived words that are later combined with i391.
        int i175 = (state.V1 = (state.U0 = (state.U0 = i164 ^ i150) ^ i126)
                ^ i131) ^ state.H;
        state.H = i175;
        int i176 = e;
        int i177 = state.V1 = i175 ^ i90;
        int i178 = state.s1 = i177 ^ i95;
        int i179 = i114;
        int i180 = state.U0 = (state.U0 = i177 & ~i80) ^ i175;
        int i181 = state.W0 = i177 ^ i80;
        int i182 = state.i1 = (state.f1 = i175 & i90) ^ i92;
        // i183 = ~i175 & i90, and i185 = ~i183 & i90 reduces to i90 & i175.
        int i183 = ~i175 & i90;
        state.f1 = i183;
        int i184 = i140;
        int i185 = ~i183 & i90;
        state.K1 = i185;
        int i186 = i183;
        int i187 = state.l1 = (state.l1 = i186 & ~i80) ^ i90;
        int i188 = state.k1 = i186 ^ i80;
        int i189 = state.S0 = (state.S0 = i186 & ~i80) ^ i175;
        // i190 = ~i90 & i175, the mirror image of i183.
        int i190 = state.F1 = ~i90 & i175;
        int i191 = state.y1 = i190 ^ i94;
        int i192 = state.p0 = i190 ^ (state.p0 = i80 | i190);
        int i193 = state.z0 = i80 | i190;
        int i194 = state.t1 = i190 & ~i80;
        int i195 = state.F1 = i90 | i190;
        int i196 = state.k0 = i195 & ~i80;
        int i197 = state.F1 = (state.F1 = i195 & ~i80) ^ i185;
        int i198 = state.c0 = i90 | i175;
        int i199 = state.k0 = i198 ^ i196;
        int i200 = state.M0 = i177 ^ (state.M0 = i80 | i198);
        int i201 = i166 & ~i109;
        state.w0 = i201;
        int i202 = i109;
        // l takes the g1 and w0 chain XOR its old value. i203 later masks D1, H1, z0, F1 and K1.
        int i203 = (state.g1 = (state.g1 = i137 | (state.g1 = i201 ^ i152))
                ^ (state.w0 = i155 ^ (state.w0 = i201 | i126))) ^ state.l;
        state.l = i203;
        int i204 = state.g1 = i107 & i126;
        int i205 = state.a0 = i204 ^ i133;
        int i206 = state.g1 = m & i204;
        // i207 = ~i107 & i126, so i210 = ~i207 & i126 reduces to i107 & i126, the same word as
        // i204.
        int i207 = ~i107 & i126;
        state.w0 = i207;
        int i208 = i107;
        int i209 = state.c1 = i176
                & ~(state.c1 = i205 ^ (state.c1 = i207 | selector));
        int i210 = ~i207 & i126;
        state.a0 = i210;
        int i211 = i207;
        int i212 = state.v0 = ~selector & i210;
        int i213 = state.d2 = i208 ^ (state.d2 = m & ~i210);
        int i214 = state.a0 = i176
                & ~(state.a0 = i208 ^ (state.a0 = i210 | selector));
        int i215 = state.mixWord = m & i211;
        int i216 = state.V0 = (state.V0 = (state.V0 = i211
                ^ state.V0) | selector) ^ i213;
        int i217 = state.d2 = m & i211;
        int i218 = state.g1 = i211 ^ i206;
        int i219 = state.a2 = i208 & ~i126;
        int i220 = state.e2 = i211 ^ (state.e2 = m & i219);
        int i221 = state.w0 = i220 | selector;
        int i222 = state.w0 = state.n0 ^ i221;
        int i223 = state.c1 = (state.c1 = (state.e2 = i218
                ^ (state.e2 = i220 | selector)) ^ i209) & ~g0;
        int i224 = state.d2 = i219 ^ i217;
        int i225 = g0;
        int i226 = state.u0 = i219 ^ i141;
        int i227 = state.a0 = (state.e2 = i135
                ^ (state.e2 = selector | i226)) ^ i214;
        int i228 = state.v0 = i216
                ^ (state.v0 = i176 & ~(state.v0 = i226 ^ i212));
        int i229 = state.u0 = i176 & i226;
        // state.r0 is read here, before r0 is rewritten below. L then takes the u0 chain XOR its
        // old value.
        state.L = (state.u0 = i228
                ^ (state.u0 = i225 | (state.u0 = state.r0 ^ i229)))
                ^ state.L;
        int i230 = i126 | i219;
        state.a2 = i230;
        // B takes the nested u0 chain XOR its old value. The result i231, together with J (i98),
        // drives the derived words that follow.
        int i231 = (state.u0 = i227 ^ (state.u0 = i225 & ~(state.u0 = i222
                ^ (state.u0 = i176
                & ~(state.u0 = i224 ^ (state.u0 = ~selector & i230))))))
                ^ state.B;
        state.B = i231;
        int i232 = state.u0 = i99 & i231;
        int i233 = i230;
        // i234 = i231 ^ J, using J's entry value. It is stored in w0 and copied as i238.
        int i234 = i231 ^ i98;
        state.w0 = i234;
        int i235 = state.u0 = i232 ^ i234;
        int i236 = selector;
        int i237 = state.d2 = (state.d2 = i99 & ~i234) ^ i231;
        int i238 = i234;
        // v0 and r0 both receive i99 & ~i231.
        int i239 = state.v0 = i99 & ~i231;
        int i240 = state.r0 = i99 & ~i231;
        int i241 = ~i80 & i231;
        state.V0 = i241;
        int i242 = i80;
        // With i241 = ~i80 & i231, ~i241 & i231 reduces to i80 & i231, so e2 and g1 receive the
        // same word. Example: i80 = 0b0110 and i231 = 0b0011 give i241 = 0b0001 and e2 = 0b0010.
        state.e2 = ~i241 & i231;
        int i243 = state.g1 = i242 & i231;
        int i244 = state.n0 = ~i98 & i231;
        int i245 = state.Q1 = i99 & i244;
        int i246 = state.e1 = i99 & i244;
        int i247 = state.Z0 = i244 | i98;
        int i248 = state.L0 = i244 ^ (state.L0 = i99 & i247);
        int i249 = state.Z0 = i99 & i247;
        int i250 = state.K0 = i98 & i231;
        int i251 = state.Q1 = i250 ^ i245;
        int i252 = state.d0 = i99 & i250;
        int i253 = state.r0 = i250 ^ i240;
        int i254 = i238 ^ (state.K0 = i99 & ~i231);
        state.K0 = i254;
        int i255 = i241;
        // q0 = i80 & ~i231, and ORing i231 gives i80 | i231. That word is stored in y and used
        // below in H1 and z0.
        int i256 = (state.q0 = i242 & ~i231) | i231;
        state.y = i256;
        int i257 = i237;
        int i258 = ~i231 & i98;
        state.M1 = i258;
        int i259 = i223;
        int i260 = state.A0 = i238 ^ (state.A0 = i99 & i258);
        int i261 = state.j1 = i99 & i258;
        // i262 = ~i258 & J with i258 = ~i231 & J reduces to i231 & J, the same word as i250.
        int i262 = ~i258 & i98;
        state.I0 = i262;
        int i263 = state.m0 = i262 ^ i100;
        int i264 = state.O1 = (state.O1 = i99 & ~i262) ^ i98;
        int i265 = state.d0 = i262 ^ i252;
        int i266 = i185;
        int i267 = state.M1 = (state.M1 = i99 & i258) ^ i98;
        state.b1 = i242 ^ i231;
        int i268 = state.W1 = (state.W1 = i99 & ~i231) ^ i231;
        int i269 = i231 | i98;
        state.B0 = i269;
        int i270 = i98;
        int i271 = i269 ^ i239;
        state.v0 = i271;
        int i272 = i84;
        int i273 = state.f2 = i238 ^ (state.f2 = i99 & ~i269);
        int i274 = state.j1 = i269 ^ i261;
        int i275 = i269 ^ i246;
        state.e1 = i275;
        int i276 = i175;
        int i277 = state.B0 = i270 ^ (state.B0 = i99 & ~i231);
        // Innermost first: w0 = m & i233, then selector & w0, then XOR i135. E1 takes that XOR its
        // old value, c1 = E1 ^ i259, and C0 = c1 ^ C0. i278 masks many words in the block that
        // uses i414.
        int i278 = state.C0 = (state.c1 = (state.E1 = (state.w0 = i135
                ^ (state.w0 = i236 & (state.w0 = m & i233))) ^ state.E1)
                ^ i259) ^ state.C0;
        // U1 ends as the chain XOR i108, the entry x. i279 (copy i290) is used as a mask through
        // the rest of the method.
        int i279 = state.U1 = (state.U1 = i227 ^ (state.U1 = i225
                | (state.U1 = (state.a2 = i215
                ^ (state.a2 = (state.a2 = i134 ^ (state.a2 = m & i233))
                | i236)) ^ i184))) ^ i108;
        int i280 = i90;
        // D0 &= ~F uses F's entry word. D0 then becomes C1 ^ D0 with C1 still at its entry value,
        // because C1 is rewritten a few lines below.
        int i281 = state.D0 &= ~i2;
        int i282 = state.D0 = state.C1 ^ i281;
        int i283 = i2;
        // q takes the D0 chain XOR q. This value i284 (i285) is XORed into q again near the end,
        // so q is updated twice per call.
        int i284 = state.q = (state.D0 = (state.D0 = ~i282
                & state.N) ^ state.t0) ^ state.q;
        // Entry value of state.a (also i287). state.a is reassigned near the end as a derived word
        // XOR i287.
        int a = state.a;
        int i285 = i284;
        int i286 = i285 & a;
        state.D0 = i286;
        int i287 = a;
        // Since i286 = i285 & a, a & ~i286 equals a & ~i285.
        int i288 = state.t0 = i287 & ~i286;
        int i289 = state.G;
        int i290 = i279;
        // N = (G & i286) ^ i286 equals i286 & ~G, and C1 on the next line, (~i286 & G) ^ i286,
        // equals G | i286. Example: G = 0b1100 and i286 = 0b1010 give N = 0b0010 and C1 = 0b1110.
        int i291 = state.N = (state.N = i289 & i286) ^ i286;
        int i292 = state.C1 = (state.C1 = ~i286 & i289) ^ i286;
        int i293 = state.i;
        int i294 = state.C1 = i293 & i292;
        int i295 = state.a0 = i293
                & ~(state.a0 = i288 ^ (state.a0 = ~i286 & i289));
        int i296 = state.t0 = ~i286 & i289;
        int i297 = state.a2 = i289 & i286;
        int i298 = state.D0 = ~i286 & i289;
        int i299 = i285 ^ i287;
        state.mixWord = i299;
        int i300 = state.L1 = i291 ^ (state.L1 = i293 & ~i299);
        // state.o1 is not assigned in this method, so o1 keeps the field's value throughout.
        int o1 = state.o1;
        int i301 = i289;
        int i302 = state.L1 = o1 | i300;
        int i303 = state.C1 = (state.a2 = i299 ^ i297) ^ i294;
        int i304 = state.a2 = i293 & ~i299;
        int i305 = i299;
        int i306 = state.a0 = (state.N = i287 ^ (state.N = i301 & i305))
                ^ i295;
        int i307 = i285 ^ (state.N = i301 & i305);
        state.N = i307;
        int i308 = state.c1 = (state.c1 = i285 ^ (state.c1 = i293 & ~i307))
                & ~o1;
        int i309 = state.E1 = i303 ^ (state.E1 = (state.E1 = i296
                ^ (state.E1 = i293 & ~i307)) | o1);
        int i310 = i285 | i287;
        state.C1 = i310;
        int i311 = i309;
        int i312 = state.L1 = (state.t0 = i307 ^ (state.t0 = i293
                | (state.t0 = i287 ^ (state.t0 = i301 & i310)))) ^ i302;
        // Entry value of state.q1 (also i320), reassigned near the end as a derived word XOR i320.
        int q1 = state.q1;
        int i313 = i178;
        int i314 = state.t0 = q1 & i312;
        int i315 = state.L1 = i312 | q1;
        int i316 = state.a2 = (state.N = i305 ^ (state.N = i301 & ~i310))
                ^ i304;
        int i317 = i310;
        int i318 = i306 ^ (state.a2 = ~o1 & i316);
        state.a2 = i318;
        int i319 = state.a0 = i311 ^ (state.a0 = ~q1 & i318);
        int i320 = q1;
        // h0 takes i319 XOR its old value. The new h0, i321, masks the next block of updates,
        // which combine it with earlier words by AND, OR or AND-NOT, often with i165 as a further
        // mask.
        int i321 = state.h0 ^ i319;
        state.h0 = i321;
        int i322 = state.a0 = (state.a0 = i257 ^ (state.a0 = ~i254 & i321))
                | i165;
        int i323 = state.I0 = i249 ^ (state.I0 = ~i262 & i321);
        int i324 = state.L0 = i264 ^ (state.L0 = i248 | i321);
        int i325 = state.Z0 = i263 ^ (state.Z0 = i321 & i275);
        int i326 = state.B0 = (state.B0 = i273 ^ (state.B0 = i321 & i277))
                | i165;
        int i327 = state.d2 = i251 ^ (state.d2 = i270 & ~i321);
        int i328 = state.N = i325 ^ (state.N = (state.N = i254
                ^ (state.N = ~i275 & i321)) & ~i165);
        int i329 = state.Z0 = (state.Z0 = (state.Z0 = i251
                ^ (state.Z0 = i321 & i251)) | i165) ^ i323;
        int i330 = state.j1 = i324
                ^ (state.j1 = (state.j1 = (state.j1 = ~i274 & i321) ^ i231)
                & ~i165);
        int i331 = state.r0 = i264 ^ (state.r0 = i321 & i253);
        int i332 = i329;
        int i333 = state.r0 = ~i165 & i331;
        int i334 = state.O1 = i327
                ^ (state.O1 = (state.O1 = (state.O1 = i271 | i321) ^ i275)
                & ~i165);
        int i335 = state.r0 = i333
                ^ (state.v0 = i268 ^ (state.v0 = ~i271 & i321));
        int i336 = state.a0 = i322
                ^ (state.u0 = i244 ^ (state.u0 = ~i235 & i321));
        int i337 = state.B0 = (state.W1 = i273 ^ (state.W1 = i321 & i268))
                ^ i326;
        int i338 = state.M1 = (state.M1 = i263 ^ (state.M1 = i267 & ~i321))
                | i165;
        int i339 = state.M1 = (state.d0 = i260 ^ (state.d0 = ~i265 & i321))
                ^ i338;
        // X takes the a2 chain XOR its old value. i340 (i347) masks the c0, t1, i1, S0, U0 and s0
        // words in the block built on i391.
        int i340 = state.X = (state.a2 = i311 ^ (state.a2 = i320 & ~i318))
                ^ state.X;
        // D0 = C1 ^ i298, using the C1 written just above (i285 | a). J0 takes that XOR its old
        // value, and i341 = J0 ^ i308.
        int i341 = (state.J0 = (state.D0 = i317 ^ i298) ^ state.J0) ^ i308;
        state.c1 = i341;
        int i342 = state.L1 = i341 ^ i315;
        int i343 = i335;
        // T takes i342 by compound XOR, reading and writing the field in one step.
        state.T ^= i342;
        // t0 = i341 ^ i314 ^ F, with F the entry snapshot i283.
        int i344 = (state.t0 = i341 ^ i314) ^ i283;
        state.t0 = i344;
        // c1 = (i163 & i344) ^ i344, which is i344 & ~i163, where i163 is the new p.
        state.c1 = (state.c1 = i163 & i344) ^ i344;
        int i345 = state.L1 = i163 & i344;
        int i346 = state.J0 = i163 & ~i344;
        int i347 = i340;
        // x = F ^ (x | F), with both at their entry values, which equals x & ~F. Example: x =
        // 0b1100 and F = 0b1010 give 0b0100. j later takes this word XOR its old value.
        int i348 = state.x = i283 ^ (state.x = i108 | i283);
        int i349 = state.w1 = i348 ^ state.w1;
        int i350 = i139;
        int i351 = i339;
        int i352 = state.w1 = i349 & ~i350;
        int i353 = state.w1 = state.Z1 ^ i352;
        int i354 = i130;
        int i355 = i330;
        int i356 = state.w1 = i50 ^ (state.w1 = i353 & ~i354);
        int i357 = i354;
        // M takes i356 XOR its old value. The new M (i358, copy i393) then enters the n, D1, N0,
        // H1, p1 and v updates and the nested o, G1 and Y1 chains.
        int i358 = state.M ^ i356;
        state.M = i358;
        // n &= ~i358 reads n first, and the complement of the result is ANDed with q1. i359 is
        // then folded into the new n.
        int i359 = state.n = i320 & ~(state.n &= ~i358);
        int p1 = state.p1;
        int i360 = state.w1 = i358 & p1;
        int i361 = state.n = (state.w1 = state.x0 ^ i360) ^ i359;
        int i362 = state.D1 &= i358;
        int d1 = state.d1;
        int i363 = state.D1 = i320 & (state.D1 = d1 ^ i362);
        int v = state.v;
        int i364 = i336;
        int i365 = state.w1 = ~v & i358;
        int i366 = v;
        int i367 = state.w1 = i320 & ~(state.w1 = state.i0 ^ i365);
        int i368 = state.U;
        int i369 = state.i0 = ~i368 & i358;
        int u1 = state.u1;
        int i370 = state.i0 = u1 ^ i369;
        int i371 = state.N0 = ~state.N0 & i358;
        int i372 = state.N0 = state.I1 ^ i371;
        int i373 = state.H1 = ~state.H1 & i358;
        int i374 = state.H1 = i320 & ~(state.H1 = state.N1 ^ i373);
        int i375 = state.w1 = (state.p1 = (state.p1 = p1 | i358) ^ i368)
                ^ i367;
        int i376 = state.E;
        int i377 = i368;
        // b0 takes the w1 chain XOR the entry b0. With the new p (i163) and t0 (i344), i378 yields
        // the block of derived words that follows.
        int i378 = (state.w1 = i361 ^ (state.w1 = i375 & ~i376)) ^ b0;
        state.b0 = i378;
        state.w1 = i163 & i378;
        // These are derived words of p (i163), b0 (i378) and t0 (i344): n = ~i344 & i378, D0 =
        // i378 & i344, x0 = i378 | i344, and E1 = i344 & ~D0, which reduces to i344 & ~i378.
        // Example: i378 = 0b1100 and i344 = 0b1010 give D0 = 0b1000, x0 = 0b1110, n = 0b0100 and
        // E1 = 0b0010.
        int i379 = state.n = ~i344 & i378;
        state.p1 = i379 ^ i163;
        state.n = i163 & i379;
        int i380 = ~i378 & i344;
        state.N1 = i380;
        state.J0 = i346 ^ i380;
        state.I1 = (state.I1 = i163 & i380) ^ i380;
        state.L1 = i378 ^ i345;
        int i381 = i378 | i344;
        state.x0 = i381;
        int i382 = i378;
        // z1 gets ~i344 & i381, which reduces to i378 & ~i344. Z1 gets the new p ANDed with the
        // complement of that.
        state.Z1 = i163 & ~(state.z1 = ~i344 & i381);
        state.F = (state.F = i163 & ~i381) ^ i381;
        int i383 = i382 & i344;
        state.D0 = i383;
        int i384 = i344;
        int i385 = state.C1 = i163 & ~i383;
        state.a2 = (state.a2 = i163 & i383) ^ i383;
        int i386 = i384 & ~i383;
        state.E1 = i386;
        state.C1 = i386 ^ i385;
        state.d0 = (state.d0 = i163 & ~i386) ^ i380;
        state.A0 = (state.A0 = i163 & ~i386) ^ i381;
        // E1, written two lines up, is overwritten, first with p & ~i386 and then with i290 AND
        // the complement of that.
        state.E1 = i290 & ~(state.E1 = i163 & ~i386);
        state.m0 = (state.m0 = i163 & i383) ^ i381;
        state.W1 = i382 ^ i384;
        state.f2 = (state.f2 = i163 & i382) ^ i380;
        int i387 = state.v = i366 | i358;
        int i388 = state.J1;
        // v is overwritten with (v | M) ^ J1, and H1 takes that XOR i374. J1 is read once, as
        // i388.
        int i389 = state.H1 = (state.v = i387 ^ i388) ^ i374;
        int i390 = state.o0 = i372
                ^ (state.o0 = i320 & ~(state.o0 &= ~i358));
        // d takes the D1 chain XOR its old value. The new d (i391) enters the following words
        // through ~i391, AND i391 or OR i391, and several are further masked by i347.
        int i391 = (state.D1 = i389 ^ (state.D1 = ~i376
                & (state.D1 = (state.F0 = u1 ^ (state.F0 |= i358)) ^ i363)))
                ^ state.d;
        state.d = i391;
        int i392 = state.D1 = i243 ^ (state.D1 = i242 & ~i391);
        int i393 = i358;
        state.D1 = ~i203 & i392;
        state.H1 = (state.H1 = ~i391 & i256) | i203;
        int i394 = state.c0 = i347
                & (state.c0 = i93 ^ (state.c0 = i198 | i391));
        int i395 = state.S0 = i193 ^ (state.S0 = i189 & ~i391);
        int i396 = i394;
        state.z0 = (state.z0 = i256 ^ (state.z0 = ~i256 & i391)) | i203;
        int i397 = state.t1 = (state.t1 = i276 ^ (state.t1 = i194 & ~i391))
                & i347;
        int i398 = state.i1 = (state.i1 = i347
                & ~(state.i1 = i276 ^ (state.i1 = i182 | i391))) ^ i395;
        // state.P is read once (i399). It masks i1, the S0 term of feedback, R1 and k1 below.
        int i399 = state.P;
        int i400 = state.i1 = i398 & i399;
        int i401 = i397;
        int i402 = state.S0 = (state.S0 = i188 & ~i391) & i347;
        int i403 = state.K1 = i197 ^ (state.K1 = i391 | i266);
        state.F1 = (state.F1 = ~i231 & i391) | i203;
        int i404 = state.U0 = i347
                & ~(state.U0 = i276 ^ (state.U0 = i391 & i180));
        int i405 = state.s0 = i403 ^ (state.s0 = i347
                & ~(state.s0 = i199 ^ (state.s0 = i188 & ~i391)));
        int i406 = state.R1 = (state.R1 = i391 & i96) & i347;
        state.K1 = (state.K1 = i255 & ~i391) & ~i203;
        // feedback takes the s0 and S0 chain XOR i147, its entry value.
        int i407 = state.feedback = (state.S0 = i405
                ^ (state.S0 = ~(state.S0 = (state.M0 = i200 & ~i391) ^ i402)
                & i399)) ^ i147;
        // i1 ends as i400 ^ c0, and m = i1 ^ m, where m is the entry snapshot.
        state.m = (state.i1 = i400
                ^ (state.c0 = (state.p0 = i177 ^ (state.p0 = i192 | i391))
                ^ i396)) ^ m;
        int i408 = state.R1 = (state.R1 = (state.s1 = i276
                ^ (state.s1 = ~i313 & i391)) ^ i406) & i399;
        int i409 = state.k1 = ~(state.k1 = i191 ^ (state.k1 = i347
                & ~(state.k1 = i186 ^ (state.k1 = i391 | i188)))) & i399;
        // s takes the R1 chain, built from i408 and the l1 and U0 updates, XOR its old value.
        state.s = (state.R1 = i408 ^ (state.U0 = i404
                ^ (state.l1 = i181 ^ (state.l1 = i391 & i187)))) ^ state.s;
        // k1 ends as t1 ^ i409, and the new a (i410) is that XOR the entry a. i410 is combined
        // with the new q further down.
        int i410 = (state.k1 = (state.t1 = (state.W0 = i181 ^ i391) ^ i401)
                ^ i409) ^ i287;
        state.a = i410;
        // R takes the chain XOR its old value. The inner compound forms read old field values: o
        // starts as M & o, G1 as M & ~G1 and Y1 as M & ~Y1, all using the fields' previous
        // contents. i411 then masks a0, B0, r0 and O1 in the next four lines.
        int i411 = (state.G1 = (state.o = i370 ^ (state.o = i320
                & (state.o = i377 ^ (state.o = i393 & state.o))))
                ^ (state.G1 = (state.G1 = (state.G1 = i320
                & (state.G1 = (state.G1 = i393 & ~state.G1)
                ^ state.x1))
                ^ (state.Y1 = i388 ^ (state.Y1 = i393 & ~state.Y1))) | i376))
                ^ state.R;
        state.R = i411;
        // a0 = (i328 ^ (i411 & i364)) ^ i115, where i115 is state.e0 read earlier. i412 later
        // masks R0, Z0 and m1.
        int i412 = (state.a0 = i328 ^ (state.a0 = i411 & i364)) ^ i115;
        state.a0 = i412;
        // e, q1 and g each absorb their entry values: e through i176, q1 through i320, and g
        // through the field read in place.
        state.e = (state.B0 = i332 ^ (state.B0 = ~i337 & i411)) ^ i176;
        state.q1 = (state.r0 = i355 ^ (state.r0 = i411 & i343)) ^ i320;
        int i413 = state.g = (state.O1 = i351 ^ (state.O1 = i411 & ~i334))
                ^ state.g;
        // Inner m1 first becomes M & m1, then d1 XOR that, then OR E (entry value), then XOR i390.
        // r takes the result XOR its old value.
        int i414 = (state.m1 = (state.m1 = (state.m1 = d1
                ^ (state.m1 = i393 & state.m1)) | i376) ^ i390) ^ state.r;
        state.r = i414;
        int i415 = state.m1 = i278 & ~i414;
        int i416 = state.o0 = i280
                | (state.o0 = (state.o0 = i278 & i414) ^ i414);
        // j takes the word x & ~F computed above (i348) XOR its old value.
        int i417 = i348 ^ state.j;
        state.j = i417;
        // O takes the x chain XOR its old value. state.a1 is read inside this chain before a1 is
        // rewritten just below as o1 | i418.
        int i418 = (state.x = (state.x = i357
                | (state.x = (state.x = ~i350 & i417) ^ i417)) ^ state.a1)
                ^ state.O;
        state.O = i418;
        int i419 = i127;
        int i420 = state.x = ~i419 & i418;
        int i421 = o1 | i418;
        state.a1 = i421;
        int i422 = i407;
        // h = o1 ^ i418. From here state.h differs from the entry snapshot h used earlier in this
        // method.
        int i423 = state.h = o1 ^ i418;
        int i424 = state.j = i423 ^ (state.j = i419 | i423);
        int i425 = i413;
        int i426 = state.j = i424 & ~i115;
        int i427 = state.W;
        int i428 = state.j = ~i426 & i427;
        int i429 = i427;
        int i430 = state.d1 = i419 | i423;
        int i431 = state.O1 = ~o1 & i418;
        int i432 = state.M1 = i429 & ~(state.M1 = (state.M1 = i115
                & ~(state.M1 = (state.M1 = i431 & ~i419) ^ i421)) ^ i420);
        int i433 = state.x = (state.x = i431 ^ (state.x = i431 & ~i419))
                & i115;
        int i434 = ~i418 & o1;
        state.r0 = i434;
        int i435 = i418;
        int i436 = state.j1 = i434 ^ i419;
        int i437 = state.X1 = i429
                & ~(state.X1 = (state.B0 = (state.B0 = i419 | i434) ^ o1)
                ^ state.X1);
        state.B0 = i431 ^ (state.B0 = i419 | i434);
        int i438 = i435 | i434;
        state.O1 = i438;
        int i439 = state.M1 = (state.Z0 = i436 ^ (state.Z0 = i115
                & ~(state.Z0 = i435 ^ (state.Z0 = ~i419 & i438)))) ^ i432;
        int i440 = i438 ^ i430;
        state.d1 = i440;
        int i441 = i439;
        int i442 = state.j = (state.O1 = i436 ^ (state.O1 = i115 | i440))
                ^ i428;
        int i443 = state.O1 = (state.O1 = ~i419 & i434) ^ i434;
        state.Q0 = i301 | (state.Q0 = (state.Q0 = i429
                & (state.Q0 ^= i443)) ^ i433);
        state.x = i429 & (state.x = (state.x = i115
                | (state.x = i419 | i434)) ^ i419);
        // O1 = (c | i434) ^ i421. In the next line, b2 ^= i444 reads b2 before writing it.
        int i444 = (state.O1 = i419 | i434) ^ i421;
        state.O1 = i444;
        int i445 = state.X1 = (state.b2 ^= i444) ^ i437;
        int i446 = i301;
        // b takes the X1 chain XOR its old value, and i448 = new b ^ new r.
        int i447 = (state.X1 = i442 ^ (state.X1 = i445 & ~i446)) ^ state.b;
        state.b = i447;
        int i448 = i447 ^ i414;
        state.X1 = i448;
        int i449 = i444;
        int i450 = state.j = i280 | (state.j = i278 & ~i448);
        int i451 = state.b2 = i278 & i448;
        int i452 = state.a1 = i278 & ~i448;
        int i453 = state.j1 = i278 & ~i447;
        int i454 = state.Z0 = i290 | (state.Z0 = i447 ^ i110);
        // N = i112 ^ i447, the new V XOR the new b. G1 then masks it with ~i279.
        int i455 = state.N = i112 ^ i447;
        int i456 = i434;
        int i457 = i290;
        int i458 = state.G1 = i455 & ~i457;
        int i459 = state.o = i455 ^ i110;
        int i460 = state.Y1 = i278 & (state.Y1 = ~i414 & i447);
        int i461 = i112 & i447;
        state.J1 = i461;
        int i462 = i376;
        int i463 = state.x1 = (state.x1 = (state.x1 = i110 & i461) ^ i461)
                | i457;
        int i464 = ~i461 & i447;
        state.i0 = i464;
        int i465 = i440;
        int i466 = state.k1 = i455 ^ (state.k1 = i110 & ~i464);
        int i467 = i464;
        int i468 = i467 ^ i110;
        state.t1 = i468;
        int i469 = i466;
        int i470 = state.W0 = ~i468 & i457;
        int i471 = state.t1 = i468 ^ i457;
        int i472 = state.R1 = i461 ^ i110;
        int i473 = state.U0 = (state.U0 = i110 & i461) & ~i457;
        int i474 = state.l1 = i110 & ~i461;
        int i475 = state.y1 = (state.y1 = i455 ^ (state.y1 = i110 & ~i447))
                & i290;
        int i476 = i447 & i414;
        state.N = i476;
        int i477 = i461;
        int i478 = state.f1 = (state.f1 = i278 & ~i476) ^ i476;
        int i479 = i476;
        int i480 = state.j1 = i479 ^ i453;
        int i481 = i280;
        int i482 = i478;
        int i483 = state.j1 = i480 & ~i481;
        int i484 = state.a1 = (state.a1 = i479 ^ i452) | i481;
        int i485 = i479 ^ i451;
        state.b2 = i485;
        int i486 = i473;
        int i487 = state.s1 = i482 ^ (state.s1 = ~i485 & i481);
        int i488 = i276;
        int i489 = state.s1 = i487 & ~i488;
        int i490 = state.b2 = i481 & i485;
        int i491 = state.N = i479 & ~i481;
        int i492 = i481;
        int i493 = state.s1 = (state.j1 = (state.i1 = (state.i1 = i278
                & i447) ^ i448) ^ i483) ^ i489;
        int i494 = i112;
        int i495 = i493;
        int i496 = state.j1 = ~i494 & i447;
        int i497 = state.i1 = i459 ^ (state.i1 = i496 & i290);
        int i498 = state.o = i110 & i496;
        int i499 = state.G1 = (state.G1 = i496 ^ i458) & i384;
        int i500 = state.l1 = (state.l1 = i496 ^ i474) & i290;
        int i501 = state.j1 = i467 ^ (state.j1 = i110 & i447);
        int i502 = state.y1 = i384 & ~(state.y1 = (state.X1 = i477
                ^ (state.X1 = i110 & i447)) ^ i475);
        int i503 = state.X1 = i447 | i414;
        int i504 = state.j = (state.Y1 = i503 ^ i460) ^ i450;
        int i505 = state.Y1 = i278 & ~(state.Y1 = i503 & ~i414);
        int i506 = state.c0 = (state.c0 = i482 ^ (state.c0 = i492 | i503))
                & ~i488;
        int i507 = state.X1 = i278 & i503;
        int i508 = state.b2 = (state.b2 = i507 ^ i490) | i488;
        int i509 = i504 ^ (state.N = ~i488 & (state.N = i507 ^ i491));
        state.N = i509;
        int i510 = i110;
        int i511 = i508;
        int i512 = state.j = ~i510 & i509;
        int i513 = state.N = ~i509 & i510;
        int i514 = i512;
        int i515 = state.X1 = i494 | i447;
        int i516 = i515 & ~i447;
        state.f1 = i516;
        int i517 = i513;
        int i518 = state.R0 = i384 & ~(state.R0 = i501
                ^ (state.R0 = i290 & ~(state.R0 = i516 ^ i103)));
        int i519 = state.j1 = i290
                & ~(state.j1 = i477 ^ (state.j1 = ~i516 & i510));
        int i520 = state.p0 = i290 & ~i516;
        int i521 = state.V1 = i471 ^ (state.V1 = i384 & ~i516);
        int i522 = state.p0 = (state.o = i515 ^ i498) ^ i520;
        int i523 = state.R0 = (state.j1 = (state.o = i516
                ^ (state.o = i510 & i515)) ^ i519) ^ i518;
        int i524 = state.j1 = (state.j1 = i510 & i515) ^ i447;
        int i525 = state.G1 = (state.l1 = i524 ^ i500) ^ i499;
        int i526 = state.D;
        // This is q's second update in this call: the G1 chain XOR i285, the q value written
        // earlier in the same call.
        int i527 = (state.G1 = i521 ^ (state.G1 = ~i525 & i526)) ^ i285;
        state.q = i527;
        int i528 = i526;
        // Five derived words of a (i410) and q (i527): G1 = ~(a & q) & q, which is q & ~a; l1 = (a
        // | q) & ~q, which is a & ~q; o = a ^ q; f1 = q & ~a; t1 = a & ~q. Example: a = 0b1100 and
        // q = 0b1010 give G1 = f1 = 0b0010, l1 = t1 = 0b0100 and o = 0b0110.
        state.G1 = ~(state.G1 = i410 & i527) & i527;
        state.l1 = (state.V1 = i410 | i527) & ~i527;
        state.o = i410 ^ i527;
        state.f1 = ~i410 & i527;
        state.t1 = i410 & ~i527;
        // y1 ends as the chain XOR c (i419), and is then split by the new a0: R0 = y1 & ~a0 and Z0
        // = y1 & a0.
        int i529 = (state.y1 = i523 ^ (state.y1 = i528
                & ~(state.y1 = (state.Z0 = i524 ^ i454) ^ i502))) ^ i419;
        state.y1 = i529;
        state.R0 = ~i412 & i529;
        state.Z0 = i529 & i412;
        int i530 = (state.X1 = i510 & i515) ^ i494;
        state.X1 = i530;
        int i531 = state.U0 = i497
                ^ (state.U0 = i384 & ~(state.U0 = i530 ^ i486));
        int i532 = state.i1 = i522 ^ (state.i1 = i384 & (state.i1 = i469
                ^ (state.i1 = i290
                & (state.i1 = (state.i1 = (state.i1 = ~i447 & i494) & i510)
                ^ i447))));
        int i533 = i414 & ~i447;
        state.p0 = i533;
        int i534 = (state.a1 = (state.m1 = i415 ^ i533) ^ i484) ^ i506;
        state.c0 = i534;
        state.m1 = i412 & ~(state.a1 = (state.a1 = i495
                ^ (state.a1 = i534 | i510)) ^ i429);
        // g0 takes the c0 chain XOR i225, its entry value.
        state.g0 = (state.c0 = i495 ^ (state.c0 = i510 & i534)) ^ i225;
        int i535 = (state.o0 = (state.Y1 = i533 ^ i505) ^ i416) ^ i511;
        state.b2 = i535;
        // E takes the chain XOR i462, its entry value. The new E (i536) splits g (i425) into N,
        // o0, Y1 and p0, with Y1 and p0 both equal to g & ~E.
        int i536 = (state.N = i535 ^ i517) ^ i462;
        state.E = i536;
        state.N = (state.N = i425 & ~i536) & i422;
        state.o0 = i425 & i536;
        state.Y1 = i425 & ~i536;
        state.p0 = i425 & ~i536;
        // P1 = (j ^ i514) ^ entry P1. j is then rebuilt as B1 | P1, after B1 takes its chain XOR
        // i202, the entry B1.
        int i537 = state.P1 = (state.j = i535 ^ i514) ^ i179;
        state.j = (state.B1 = (state.j = i531
                ^ (state.j = i528 & (state.j = i463 ^ (state.j = i384
                & ~(state.j = i472 ^ (state.j = i290
                & ~(state.j = i477 ^ (state.j = ~i447 & i510)))))))) ^ i202) | i537;
        // This is Q's second update in this call: the W0 chain XOR i18, the Q value written at the
        // top of the method.
        state.Q = (state.W0 = (state.W0 = i528
                & ~(state.W0 = i530 ^ (state.W0 = i384
                & ~(state.W0 = (state.U0 = i467 ^ (state.U0 = ~i447 & i510))
                ^ i470)))) ^ i532) ^ i18;
        // h1 takes the O1 chain XOR its old value. Inside the chain h and r0 are rewritten again.
        // The new h1 (i538), with the new O0 (i539), yields the last set of derived words.
        int i538 = (state.O1 = i441
                ^ (state.O1 = (state.O1 = (state.O1 = i429 & i449)
                ^ (state.h = i465 ^ (state.h = i115
                & (state.r0 = i423 ^ (state.r0 = i419 | i456))))) | i446))
                ^ state.h1;
        state.h1 = i538;
        int i539 = i102;
        int i540 = ~i539 & i538;
        state.O1 = i540;
        state.M1 = i165 | i540;
        // i541 = ~i540 & i538, with i540 = ~i539 & i538, reduces to i538 & i539.
        int i541 = ~i540 & i538;
        state.h = i541;
        int i542 = state.d1 = i165 | i541;
        int i543 = (state.W0 = i541 | i165) ^ i540;
        state.W0 = i543;
        int i544 = state.i1 = i86 & ~i543;
        int i545 = i540 ^ i167;
        state.T0 = i545;
        state.O1 = i545 & i86;
        state.X1 = (state.X1 = ~i165 & i538) ^ i539;
        int i546 = i539 ^ i538;
        state.U0 = i546;
        int i547 = i546 ^ i173;
        state.y0 = i547;
        int i548 = i86;
        int i549 = state.i0 = i168 ^ (state.i0 = ~i548 & i547);
        int i550 = i272;
        int i551 = state.i0 = i549 & ~i550;
        state.i1 = i544 ^ (state.U0 = i546 | i165);
        int i552 = state.r1 = i538 | i539;
        int i553 = ~i538 & i539;
        state.x1 = i553;
        state.R1 = (state.R1 = i539 ^ (state.R1 = i553 & i548)) & ~i550;
        state.S = (state.J1 = (state.J1 = ~(state.J1 = ~i165
                & i553) & i548) ^ i547) ^ i170;
        state.Y0 = (state.Y0 = i174
                ^ (state.Y0 = ~(state.Y0 = i553 ^ i172) & i548)) & ~i550;
        int i554 = state.d1 = i553 ^ i542;
        // i0 ends masked by ~i321, so every bit set in the new h0 is clear in i0.
        state.i0 = (state.i0 = (state.l0 = i543
                ^ (state.l0 = (state.l0 = (state.l0 = i165 | i553) ^ i552)
                & i548)) ^ i551) & ~i321;
        int i555 = state.l0 = i554
                ^ (state.l0 = ~(state.l0 = i165 | i553) & i548);
        // This sets c2's final value. x1 = i538 | i553, and since i553 = i539 & ~i538 this is i538
        // | i539. The result is then XORed with i171, ANDed with ~A1, XORed with i545, ANDed with
        // ~f, XORed with i555, and finally ANDed with the new h0, i321.
        state.c2 = (state.c2 = (state.c2 = (state.c2 = (state.c2 = (state.c2 = (state.x1 = i538
                | i553) ^ i171) & ~i548) ^ i545) & ~i550) ^ i555) & i321;
    }

    /**
     * Both branches return nothing. Results go into the state, and for round 0 also into output.
     */
    @Override
    public final void process(byte[] input, byte[] output) {
        // round 0 runs the final mix and serialization inline, and any other value delegates to
        // permute.
        switch (round) {
            case 0:
                {
                    // Final step: mix a few words, then write 64 state words little-endian into output.
                    BitsliceState state = this.state;
                    // i is G1 and i1 is L0 on entry. G1 is rewritten below as L0 ^ G1. L0 is not
                    // written in this branch, so i1 equals state.L0 when it is serialized.
                    int i = state.G1;
                    int i1 = state.L0;
                    int i2 = ~i1 & i;
                    state.f0 = i2;
                    // Since i2 = ~i1 & i, ~i2 & i reduces to i & i1. Example: i = 0b1100 and i1 =
                    // 0b1010 give i2 = 0b0100 and i3 = 0b1000.
                    int i3 = ~i2 & i;
                    state.e2 = i3;
                    int o1 = state.o1;
                    // a1 is not written in this branch, so the a1 serialized later equals the
                    // field. o1 is rewritten below as o1 ^ i19.
                    int a1 = state.a1;
                    int i4 = state.Q1 ^ i2;
                    state.Q1 = i4;
                    // Java precedence makes this ((o1 | i3) & ~a1) ^ i4, because & binds tighter
                    // than ^, which binds tighter than |. state.i takes that word, and l2 takes it
                    // XOR its old value.
                    int i5 = state.l2 = (state.i = (o1 | i3) & ~a1 ^ i4)
                            ^ state.l2;
                    // w2 is read here, before the next statement overwrites it with (i6 & y1) ^
                    // N0, using N0's old value.
                    int i6 = i4 ^ state.w2;
                    int y1 = state.y1;
                    int i7 = state.w2 = i6 & y1 ^ state.N0;
                    // Parsed as ((i2 ^ o1) & a1) ^ y0. y0 is read before it is rewritten near the
                    // end of this branch.
                    int i8 = (i2 ^ o1) & a1 ^ state.y0;
                    state.N0 = i8;
                    int i0 = state.i0;
                    // Parsed as i7 ^ ((i8 ^ (y1 & i8)) | i0) ^ t, and i8 ^ (y1 & i8) equals i8 &
                    // ~y1. t takes the result, which is also written to bytes 88 to 91.
                    int i9 = i7 ^ (i8 ^ y1 & i8 | i0) ^ state.t;
                    state.t = i9;
                    int i10 = o1 | i2;
                    // state.p0 and state.J0 are read here, before both are rewritten further down
                    // this branch.
                    int i11 = (~(i ^ i10 ^ state.p0) & y1 ^ state.J0) & ~i0;
                    int i12 = ~o1;
                    int i13 = ~(i2 & i12 ^ i1) & a1;
                    int i14 = ~(state.B ^ i10) & a1;
                    // y becomes (~i & y) ^ n0. The old F and C1 are then XORed in, and both are
                    // read before they are overwritten below.
                    int i15 = (state.y = ~i & state.y ^ state.n0)
                            ^ state.F ^ state.C1;
                    int q1 = state.q1;
                    int i16 = state.R1;
                    // F becomes R1 ^ (q1 | i15), and h0 takes that XOR its old value. i17 is
                    // serialized at bytes 248 to 251.
                    int i17 = (state.F = i16 ^ (q1 | i15)) ^ state.h0;
                    state.h0 = i17;
                    // Parsed as X ^ (R1 ^ (q1 & i15)), using the old X.
                    int i18 = state.X ^ (i16 ^ q1 & i15);
                    state.X = i18;
                    int i19 = i1 ^ i;
                    state.G1 = i19;
                    // C1 = (o1 | i19) ^ i19, which equals o1 & ~i19. Example: o1 = 0b0110 and i19
                    // = 0b0011 give 0b0111 ^ 0b0011 = 0b0100.
                    int i20 = ((state.C1 = (o1 | i19) ^ i19) ^ i14) & y1;
                    // Parsed as (i3 ^ ((((Y1 ^ i19) & a1) & y1)) | i0) ^ i5, using Y1's old value.
                    // b then takes the new Y1 XOR its old value.
                    int i21 = (state.Y1 = (i3 ^ (state.Y1 ^ i19) & a1 & y1 | i0) ^ i5)
                            ^ state.b;
                    state.b = i21;
                    int i22 = o1 ^ i19;
                    state.o1 = i22;
                    // Inside, l ^= i22 updates l, and J0 becomes (~((i2 ^ (i12 & i19)) ^ i13) &
                    // y1) ^ l. y2 takes J0 XOR its old value, and j1 becomes the complement of y2
                    // ^ j1.
                    int i23 = ~((state.y2 = (state.J0 = ~(i2 ^ i12 & i19 ^ i13) & y1
                            ^ (state.l ^= i22)) ^ state.y2) ^ state.j1);
                    state.j1 = i23;
                    // j0 is rebuilt from its old value as i22 ^ ((j0 ^ i19) & a1). y0 then becomes
                    // j0 ^ i20, p0 becomes y0 ^ i11, and h1 takes p0 XOR its old value.
                    int i24 = (state.p0 = (state.y0 = (state.j0 = i22
                            ^ (state.j0 ^ i19) & a1) ^ i20) ^ i11) ^ state.h1;
                    state.h1 = i24;
                    // Serialization starts here: word n goes to bytes 4n to 4n+3, low byte first.
                    // Example: 0x11223344 is written as 0x44, 0x33, 0x22, 0x11. output must hold
                    // at least 256 bytes. A shorter array throws ArrayIndexOutOfBoundsException
                    // after the state has been updated and the earlier bytes written.
                    int i25 = state.H0;
                    output[0] = (byte) i25;
                    output[1] = (byte) (i25 >>> 8);
                    output[2] = (byte) (i25 >>> 16);
                    // ~0xffffff keeps only the top eight bits, and the unsigned shift by 24 moves
                    // them to the low byte. The mask does not change the result, since >>> 24
                    // already drops the lower bits. On the two lines above, the (byte) cast
                    // likewise keeps only the low eight bits of each shifted value.
                    output[3] = (byte) ((i25 & ~0xffffff) >>> 24);
                    int a2 = state.a2;
                    output[4] = (byte) a2;
                    output[5] = (byte) (a2 >>> 8);
                    output[6] = (byte) (a2 >>> 16);
                    output[7] = (byte) ((a2 & ~0xffffff) >>> 24);
                    // i23 is the value just stored in state.j1, written as word 2.
                    output[8] = (byte) i23;
                    output[9] = (byte) (i23 >>> 8);
                    output[10] = (byte) (i23 >>> 16);
                    output[11] = (byte) ((i23 & ~0xffffff) >>> 24);
                    int i26 = state.Z0;
                    output[12] = (byte) i26;
                    output[13] = (byte) (i26 >>> 8);
                    output[14] = (byte) (i26 >>> 16);
                    output[15] = (byte) ((i26 & ~0xffffff) >>> 24);
                    // i21 is the new state.b, written as word 4.
                    output[16] = (byte) i21;
                    output[17] = (byte) (i21 >>> 8);
                    output[18] = (byte) (i21 >>> 16);
                    output[19] = (byte) ((~0xffffff & i21) >>> 24);
                    int a = state.a;
                    output[20] = (byte) a;
                    output[21] = (byte) (a >>> 8);
                    output[22] = (byte) (a >>> 16);
                    output[23] = (byte) ((a & ~0xffffff) >>> 24);
                    int d = state.d;
                    output[24] = (byte) d;
                    output[25] = (byte) (d >>> 8);
                    output[26] = (byte) (d >>> 16);
                    output[27] = (byte) ((d & ~0xffffff) >>> 24);
                    // y1 was read at the start of this branch, and state.y1 is not rewritten here,
                    // so this is the field's current value.
                    output[28] = (byte) y1;
                    output[29] = (byte) (y1 >>> 8);
                    output[30] = (byte) (y1 >>> 16);
                    output[31] = (byte) ((~0xffffff & y1) >>> 24);
                    int f = state.f;
                    output[32] = (byte) f;
                    output[33] = (byte) (f >>> 8);
                    output[34] = (byte) (f >>> 16);
                    output[35] = (byte) ((f & ~0xffffff) >>> 24);
                    int s2 = state.s2;
                    output[36] = (byte) s2;
                    output[37] = (byte) (s2 >>> 8);
                    output[38] = (byte) (s2 >>> 16);
                    output[39] = (byte) ((s2 & ~0xffffff) >>> 24);
                    int v1 = state.v1;
                    output[40] = (byte) v1;
                    output[41] = (byte) (v1 >>> 8);
                    output[42] = (byte) (v1 >>> 16);
                    output[43] = (byte) ((v1 & ~0xffffff) >>> 24);
                    int g = state.g;
                    output[44] = (byte) g;
                    output[45] = (byte) (g >>> 8);
                    output[46] = (byte) (g >>> 16);
                    output[47] = (byte) ((g & ~0xffffff) >>> 24);
                    int i27 = state.C0;
                    output[48] = (byte) i27;
                    output[49] = (byte) (i27 >>> 8);
                    output[50] = (byte) (i27 >>> 16);
                    output[51] = (byte) ((i27 & ~0xffffff) >>> 24);
                    int z1 = state.z1;
                    output[52] = (byte) z1;
                    output[53] = (byte) (z1 >>> 8);
                    output[54] = (byte) (z1 >>> 16);
                    output[55] = (byte) ((z1 & ~0xffffff) >>> 24);
                    int i28 = state.T0;
                    output[56] = (byte) i28;
                    output[57] = (byte) (i28 >>> 8);
                    output[58] = (byte) (i28 >>> 16);
                    output[59] = (byte) ((i28 & ~0xffffff) >>> 24);
                    int k = state.k;
                    output[60] = (byte) k;
                    output[61] = (byte) (k >>> 8);
                    output[62] = (byte) (k >>> 16);
                    output[63] = (byte) ((k & ~0xffffff) >>> 24);
                    // i24 is the new state.h1, written as word 16.
                    output[64] = (byte) i24;
                    output[65] = (byte) (i24 >>> 8);
                    output[66] = (byte) (i24 >>> 16);
                    output[67] = (byte) ((~0xffffff & i24) >>> 24);
                    int i29 = state.Y0;
                    output[68] = (byte) i29;
                    output[69] = (byte) (i29 >>> 8);
                    output[70] = (byte) (i29 >>> 16);
                    output[71] = (byte) ((i29 & ~0xffffff) >>> 24);
                    int l0 = state.l0;
                    output[72] = (byte) l0;
                    output[73] = (byte) (l0 >>> 8);
                    output[74] = (byte) (l0 >>> 16);
                    output[75] = (byte) ((l0 & ~0xffffff) >>> 24);
                    int i30 = state.X0;
                    output[76] = (byte) i30;
                    output[77] = (byte) (i30 >>> 8);
                    output[78] = (byte) (i30 >>> 16);
                    output[79] = (byte) ((i30 & ~0xffffff) >>> 24);
                    int r = state.r;
                    output[80] = (byte) r;
                    output[81] = (byte) (r >>> 8);
                    output[82] = (byte) (r >>> 16);
                    output[83] = (byte) ((r & ~0xffffff) >>> 24);
                    int q = state.q;
                    output[84] = (byte) q;
                    output[85] = (byte) (q >>> 8);
                    output[86] = (byte) (q >>> 16);
                    output[87] = (byte) ((q & ~0xffffff) >>> 24);
                    // i9 is the new state.t, written as word 22.
                    output[88] = (byte) i9;
                    output[89] = (byte) (i9 >>> 8);
                    output[90] = (byte) (i9 >>> 16);
                    output[91] = (byte) ((~0xffffff & i9) >>> 24);
                    int s = state.s;
                    output[92] = (byte) s;
                    output[93] = (byte) (s >>> 8);
                    output[94] = (byte) (s >>> 16);
                    output[95] = (byte) ((s & ~0xffffff) >>> 24);
                    int i31 = state.A1;
                    output[96] = (byte) i31;
                    output[97] = (byte) (i31 >>> 8);
                    output[98] = (byte) (i31 >>> 16);
                    output[99] = (byte) ((i31 & ~0xffffff) >>> 24);
                    int i32 = state.J1;
                    output[100] = (byte) i32;
                    output[101] = (byte) (i32 >>> 8);
                    output[102] = (byte) (i32 >>> 16);
                    output[103] = (byte) ((i32 & ~0xffffff) >>> 24);
                    int i33 = state.B0;
                    output[104] = (byte) i33;
                    output[105] = (byte) (i33 >>> 8);
                    output[106] = (byte) (i33 >>> 16);
                    output[107] = (byte) ((i33 & ~0xffffff) >>> 24);
                    int w = state.w;
                    output[108] = (byte) w;
                    output[109] = (byte) (w >>> 8);
                    output[110] = (byte) (w >>> 16);
                    output[111] = (byte) ((w & ~0xffffff) >>> 24);
                    int z = state.z;
                    output[112] = (byte) z;
                    output[113] = (byte) (z >>> 8);
                    output[114] = (byte) (z >>> 16);
                    output[115] = (byte) ((z & ~0xffffff) >>> 24);
                    int i34 = state.Q;
                    output[116] = (byte) i34;
                    output[117] = (byte) (i34 >>> 8);
                    output[118] = (byte) (i34 >>> 16);
                    output[119] = (byte) ((i34 & ~0xffffff) >>> 24);
                    int i35 = state.D1;
                    output[120] = (byte) i35;
                    output[121] = (byte) (i35 >>> 8);
                    output[122] = (byte) (i35 >>> 16);
                    output[123] = (byte) ((i35 & ~0xffffff) >>> 24);
                    int d1 = state.d1;
                    output[124] = (byte) d1;
                    output[125] = (byte) (d1 >>> 8);
                    output[126] = (byte) (d1 >>> 16);
                    output[127] = (byte) ((d1 & ~0xffffff) >>> 24);
                    int e1 = state.e1;
                    output[128] = (byte) e1;
                    output[129] = (byte) (e1 >>> 8);
                    output[130] = (byte) (e1 >>> 16);
                    output[131] = (byte) ((e1 & ~0xffffff) >>> 24);
                    int i36 = state.C;
                    output[132] = (byte) i36;
                    output[133] = (byte) (i36 >>> 8);
                    output[134] = (byte) (i36 >>> 16);
                    output[135] = (byte) ((i36 & ~0xffffff) >>> 24);
                    int i37 = state.P0;
                    output[136] = (byte) i37;
                    output[137] = (byte) (i37 >>> 8);
                    output[138] = (byte) (i37 >>> 16);
                    output[139] = (byte) ((i37 & ~0xffffff) >>> 24);
                    int i210 = state.i2;
                    output[140] = (byte) i210;
                    output[141] = (byte) (i210 >>> 8);
                    output[142] = (byte) (i210 >>> 16);
                    output[143] = (byte) ((i210 & ~0xffffff) >>> 24);
                    int i38 = state.H;
                    output[144] = (byte) i38;
                    output[145] = (byte) (i38 >>> 8);
                    output[146] = (byte) (i38 >>> 16);
                    output[147] = (byte) ((i38 & ~0xffffff) >>> 24);
                    int h2 = state.h2;
                    output[148] = (byte) h2;
                    output[149] = (byte) (h2 >>> 8);
                    output[150] = (byte) (h2 >>> 16);
                    output[151] = (byte) ((h2 & ~0xffffff) >>> 24);
                    int i39 = state.N1;
                    output[152] = (byte) i39;
                    output[153] = (byte) (i39 >>> 8);
                    output[154] = (byte) (i39 >>> 16);
                    output[155] = (byte) ((i39 & ~0xffffff) >>> 24);
                    int i40 = state.T;
                    output[156] = (byte) i40;
                    output[157] = (byte) (i40 >>> 8);
                    output[158] = (byte) (i40 >>> 16);
                    output[159] = (byte) ((i40 & ~0xffffff) >>> 24);
                    int i41 = state.L;
                    output[160] = (byte) i41;
                    output[161] = (byte) (i41 >>> 8);
                    output[162] = (byte) (i41 >>> 16);
                    output[163] = (byte) ((i41 & ~0xffffff) >>> 24);
                    int e = state.e;
                    output[164] = (byte) e;
                    output[165] = (byte) (e >>> 8);
                    output[166] = (byte) (e >>> 16);
                    output[167] = (byte) ((e & ~0xffffff) >>> 24);
                    int a0 = state.a0;
                    output[168] = (byte) a0;
                    output[169] = (byte) (a0 >>> 8);
                    output[170] = (byte) (a0 >>> 16);
                    output[171] = (byte) ((a0 & ~0xffffff) >>> 24);
                    int i42 = state.W;
                    output[172] = (byte) i42;
                    output[173] = (byte) (i42 >>> 8);
                    output[174] = (byte) (i42 >>> 16);
                    output[175] = (byte) ((i42 & ~0xffffff) >>> 24);
                    int i43 = state.P;
                    output[176] = (byte) i43;
                    output[177] = (byte) (i43 >>> 8);
                    output[178] = (byte) (i43 >>> 16);
                    output[179] = (byte) ((i43 & ~0xffffff) >>> 24);
                    // i1 is the entry L0, which this branch does not change.
                    output[180] = (byte) i1;
                    output[181] = (byte) (i1 >>> 8);
                    output[182] = (byte) (i1 >>> 16);
                    output[183] = (byte) ((i1 & ~0xffffff) >>> 24);
                    int i44 = state.R;
                    output[184] = (byte) i44;
                    output[185] = (byte) (i44 >>> 8);
                    output[186] = (byte) (i44 >>> 16);
                    output[187] = (byte) ((i44 & ~0xffffff) >>> 24);
                    int o0 = state.o0;
                    output[188] = (byte) o0;
                    output[189] = (byte) (o0 >>> 8);
                    output[190] = (byte) (o0 >>> 16);
                    output[191] = (byte) ((o0 & ~0xffffff) >>> 24);
                    int h = state.h;
                    output[192] = (byte) h;
                    output[193] = (byte) (h >>> 8);
                    output[194] = (byte) (h >>> 16);
                    output[195] = (byte) ((h & ~0xffffff) >>> 24);
                    int i45 = state.F0;
                    output[196] = (byte) i45;
                    output[197] = (byte) (i45 >>> 8);
                    output[198] = (byte) (i45 >>> 16);
                    output[199] = (byte) ((i45 & ~0xffffff) >>> 24);
                    int i46 = state.V;
                    output[200] = (byte) i46;
                    output[201] = (byte) (i46 >>> 8);
                    output[202] = (byte) (i46 >>> 16);
                    output[203] = (byte) ((i46 & ~0xffffff) >>> 24);
                    int z0 = state.z0;
                    output[204] = (byte) z0;
                    output[205] = (byte) (z0 >>> 8);
                    output[206] = (byte) (z0 >>> 16);
                    output[207] = (byte) ((z0 & ~0xffffff) >>> 24);
                    // i18 is the new state.X.
                    output[208] = (byte) i18;
                    output[209] = (byte) (i18 >>> 8);
                    output[210] = (byte) (i18 >>> 16);
                    output[211] = (byte) ((i18 & ~0xffffff) >>> 24);
                    // a1 is the field value read at the start, unchanged by this branch.
                    output[212] = (byte) a1;
                    output[213] = (byte) (a1 >>> 8);
                    output[214] = (byte) (a1 >>> 16);
                    output[215] = (byte) ((~0xffffff & a1) >>> 24);
                    int i47 = state.Z;
                    output[216] = (byte) i47;
                    output[217] = (byte) (i47 >>> 8);
                    output[218] = (byte) (i47 >>> 16);
                    output[219] = (byte) ((i47 & ~0xffffff) >>> 24);
                    int i48 = state.O;
                    output[220] = (byte) i48;
                    output[221] = (byte) (i48 >>> 8);
                    output[222] = (byte) (i48 >>> 16);
                    output[223] = (byte) ((i48 & ~0xffffff) >>> 24);
                    int b2 = state.b2;
                    output[224] = (byte) b2;
                    output[225] = (byte) (b2 >>> 8);
                    output[226] = (byte) (b2 >>> 16);
                    output[227] = (byte) ((b2 & ~0xffffff) >>> 24);
                    int i49 = state.B1;
                    output[228] = (byte) i49;
                    output[229] = (byte) (i49 >>> 8);
                    output[230] = (byte) (i49 >>> 16);
                    output[231] = (byte) ((i49 & ~0xffffff) >>> 24);
                    int n1 = state.n1;
                    output[232] = (byte) n1;
                    output[233] = (byte) (n1 >>> 8);
                    output[234] = (byte) (n1 >>> 16);
                    output[235] = (byte) ((n1 & ~0xffffff) >>> 24);
                    int o2 = state.o2;
                    output[236] = (byte) o2;
                    output[237] = (byte) (o2 >>> 8);
                    output[238] = (byte) (o2 >>> 16);
                    output[239] = (byte) ((o2 & ~0xffffff) >>> 24);
                    int i50 = state.X1;
                    output[240] = (byte) i50;
                    output[241] = (byte) (i50 >>> 8);
                    output[242] = (byte) (i50 >>> 16);
                    output[243] = (byte) ((i50 & ~0xffffff) >>> 24);
                    int i51 = state.A0;
                    output[244] = (byte) i51;
                    output[245] = (byte) (i51 >>> 8);
                    output[246] = (byte) (i51 >>> 16);
                    output[247] = (byte) ((i51 & ~0xffffff) >>> 24);
                    // i17 is the new state.h0, written as word 62.
                    output[248] = (byte) i17;
                    output[249] = (byte) (i17 >>> 8);
                    output[250] = (byte) (i17 >>> 16);
                    output[251] = (byte) ((i17 & ~0xffffff) >>> 24);
                    int i52 = state.G0;
                    output[252] = (byte) i52;
                    output[253] = (byte) (i52 >>> 8);
                    output[254] = (byte) (i52 >>> 16);
                    output[255] = (byte) ((i52 & ~0xffffff) >>> 24);
                    // Exactly indices 0 to 255 are written. Bytes at higher indices of a longer
                    // array keep their previous contents.
                    return;
                }
            // Every round other than 0, including negative values, goes here.
            default:
                // Runs one full mixing step on the shared state. Repeated calls keep advancing the
                // same fields, because many of them take their new value XOR their old one.
                permute(input, output);
                return;
        }
    }
}
