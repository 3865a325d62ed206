/*
 * Applies one fixed Boolean circuit to the 32-bit words held in a shared BitsliceState, updating
 * them in place on each call to process. process simply hands off to processBlock, which caches a
 * few fields in locals, derives several hundred intermediate words using only AND, OR, XOR and
 * NOT, and writes results back into the state. Many fields act as scratch storage that is
 * overwritten several times within one pass. Because there are no shifts or arithmetic, each of
 * the 32 bit positions of every word (a lane) evolves independently of the others. Results carry
 * from one call to the next, since many fields are updated as their old value XORed with new
 * circuit output.
 */
package app.core;

/**
 * Keeps only the integer n and a state reference, both fixed at construction, so every effect of
 * process lands in the referenced BitsliceState.
 */
public final class BitslicePermutation implements BlockTransform {
    public final int n;
    /**
     * The constructor stores the caller's reference rather than a copy, so every change
     * processBlock makes is visible to anyone else holding the same object. Two instances built on
     * one state update the same words. final fixes only the reference; the fields inside stay
     * mutable.
     */
    public final BitsliceState state;

    /**
     * No checks are made: a null state is stored as given and fails with a NullPointerException
     * only when processBlock first reads a field from it.
     */
    public BitslicePermutation(BitsliceState state, int n) {
        this.n = n;
        this.state = state;
    }

    @Override
    public final void process(byte[] input, byte[] output) {
        // The arrays are passed on but never written, so the caller's output array comes back
        // unchanged and either argument may be null or of any length. The state is mutated without
        // locking, so calls sharing one BitsliceState must not overlap if each call is to see the
        // previous call's results.
        processBlock(input, output);
    }

    // Boolean circuit over the state's bit-sliced words; the byte buffers are not read here.
    private final void processBlock(byte[] input, byte[] output) {
        // The local is only a shorthand for the same object. Writes made earlier in the method are
        // therefore seen by later reads of the same field, which makes the order of steps
        // significant throughout.
        BitsliceState state = this.state;
        int t0 = state.regT;
        int t1 = state.regD;
        int t2 = state.regd1 = t0 & t1;
        int t3 = ~t0 & t1;
        state.regJ0 = t3;
        // t0 and t1 (the regT and regD words) and their basic combinations t2 to t5 are reused
        // much further down, after the regL step. Worked lane example with t0 = 1100 and t1 = 1010
        // in the low four bits: t2 = 1000, t3 = 0010, t4 = ~0010 & 1010 = 1000, and t5 = 1110. In
        // every lane t4 equals t2, since ~(~t0 & t1) & t1 reduces to t0 & t1.
        int t4 = state.regm0 = ~t3 & t1;
        int t5 = state.regA0 = t0 | t1;
        int t6 = state.regT0;
        // regk is cached before regT0 changes. This local keeps the entry value even after
        // state.regk is replaced in the regb0 section, and the new regk is XORed with exactly this
        // old value.
        int regk = state.regk;
        int t7 = t6 ^ regk;
        state.regT0 = t7;
        // Java evaluates the compound assignment first, so regL0 becomes regL0 ^ t7 before the old
        // regt0 is read on the right. regt0 is then replaced twice more in the next step and again
        // later in the method; only its last write survives the call.
        int t8 = state.regt0 = (state.regL0 ^= t7) ^ state.regt0;
        int regc = state.regc;
        // This is the accumulator shape used for many fields below: a fresh circuit value is XORed
        // with the field's current content and the result is written back, so regV after the call
        // depends on regV before it. The field must be read before the following write, and t9
        // carries the new word forward.
        int t9 = (state.regt0 = (state.regt0 = t8 & ~regc) ^ state.regj0)
                ^ state.regV;
        state.regV = t9;
        // Chained assignments run innermost first. regF0 becomes t7 ^ regF0, regB1 takes that XOR
        // its own old value, and regs0 does the same. Finally the result XORed with regz becomes
        // the new regz. Each field is read before it is overwritten, so reordering these writes
        // would change which old value gets folded in.
        int t10 = (state.regs0 = (state.regB1 = (state.regF0 = t7
                ^ state.regF0) ^ state.regB1) ^ state.regs0)
                ^ state.regz;
        state.regz = t10;
        int t11 = state.regX;
        int t12 = state.regs0 = ~t11 & t10;
        // regj is cached and used as a mask through this block. state.regj is overwritten several
        // times later, but every use of this local still refers to the value at entry.
        int regj = state.regj;
        // Updates of the form ~field & regj read the field's previous contents. Scratch fields
        // like regw0 therefore also carry data between calls wherever no earlier step in the same
        // call has already overwritten them.
        int t13 = state.regw0 = ~state.regw0 & regj;
        int t14 = state.regw0 = state.regK0 ^ t13;
        int t15 = state.regE1;
        int t16 = state.regK0 = ~regj & t15;
        int regz0 = state.regz0;
        int t17 = state.regK0 = regz0 ^ t16;
        int t18 = state.regH;
        int t19 = state.regK0 = t18 & t17;
        int t20 = state.regu1 = ~state.regu1 & regj;
        int t21 = state.regu1 = state.regz1 ^ t20;
        int t22 = state.regz0 = regj & regz0;
        int t23 = state.regz0 = t18 & (state.regz0 = state.regv0 ^ t22);
        int t24 = state.regv1 &= regj;
        int t25 = state.regz0 = (state.regv1 = state.regB0 ^ t24) ^ t23;
        // regd0 is captured before this pass replaces state.regd0 at the t127 step. The new regd0
        // is an XOR with this captured value.
        int regd0 = state.regd0;
        int t26 = state.regv1 = regd0 | t25;
        int t27 = state.regz0 = regd0 & t25;
        int t28 = state.regG1 = ~state.regG1 & regj;
        int t29 = state.regK0 = (state.regG1 = state.regF1 ^ t28) ^ t19;
        int t30 = state.regC1;
        int t31 = state.regG1 = ~t30 & regj;
        // t32 = t14 ^ (t18 & ~(regt1 ^ t31)), so t18 decides lane by lane whether the bracket
        // contributes. In a lane where t18 is 0, t32 is simply t14, whatever the other inputs are.
        int t32 = t14 ^ (state.regG1 = t18 & ~(state.regG1 = state.regt1 ^ t31));
        state.regG1 = t32;
        int t33 = state.regw0 = t29 ^ (state.regw0 = ~regd0 & t32);
        int t34 = state.regW ^ t33;
        state.regW = t34;
        // The new regW (t34) and regc jointly drive the block that ends at the regb update. regc
        // comes from the local copied at entry rather than from the field, which is rewritten near
        // the end of the method.
        int t35 = state.regG0 = (state.regw0 = t34 ^ regc) ^ state.regG0;
        int t36 = t34 | regc;
        state.regw0 = t36;
        int t37 = state.regO;
        int t38 = state.regt1 = t37 & ~t36;
        int regy = state.regy;
        int t39 = state.regt1 = ~t38 & regy;
        int rego0 = state.rego0;
        int t40 = state.regt1 = rego0 ^ t39;
        int t41 = state.regF1 = t34 ^ t37;
        int t42 = ~t34 & regc;
        state.regB0 = t42;
        int t43 = state.regv0 = ~regy & t42;
        int rege0 = state.rege0;
        int t44 = state.regv0 = rege0 & t43;
        // regq0 ^= t42 folds the new term into whatever regq0 held before the call. regq0 is
        // overwritten outright later, so this mixed value survives only through t45.
        int t45 = state.regq0 ^= t42;
        int t46 = state.regz1 = t37 & t42;
        int t47 = state.regl1 = t40 ^ (state.regl1 = rege0
                & ~(state.regl1 = (state.regB1 = t37 & ~t42) ^ state.regl1));
        int t48 = state.regt1 = t37 & t42;
        int t49 = state.regB0 = t37 & t42;
        int t50 = state.regB1 = t34 & regc;
        int t51 = state.regt1 = (state.regt1 = t50 ^ t48) & ~regy;
        int t52 = state.regF0 = rego0 ^ (state.regF0 = (state.regF0 = t36
                ^ (state.regF0 = t37 & t50)) | regy);
        int t53 = state.regB1 = (state.regB1 = t34 ^ (state.regB1 = t37 & t50)) | regy;
        int t54 = state.regB1 = rege0 & ~(state.regB1 = state.regA1 ^ t53);
        int t55 = state.rega1 = t34 ^ state.rega1;
        int t56 = state.regA1 = rege0 & (state.regA1 = t55 & ~regy);
        int t57 = state.rego0 = t55 & ~regy;
        int t58 = t34 & ~regc;
        state.regw0 = t58;
        int t59 = state.regT0 = regc | t58;
        int t60 = state.rego0 = t52 ^ (state.rego0 = rege0
                & (state.rego0 = (state.regz1 = t59 ^ t46) ^ t57));
        int t61 = state.regB1 = (state.regF0 = t41 ^ (state.regF0 = t59 & ~regy)) ^ t54;
        // t62 = t45 ^ (rege0 & ~(t59 ^ regx0)). In a lane where rege0 is 0 the bracket vanishes
        // and t62 is just t45; where rege0 is 1 it becomes t45 ^ ~(t59 ^ regx0).
        int t62 = state.regx0 = t45
                ^ (state.regx0 = rege0 & ~(state.regx0 = t59 ^ state.regx0));
        int t63 = state.regG;
        int t64 = state.regx0 = ~t62 & t63;
        // Evaluated inside out: regT0 gets t37 & t59, masked by regy and XORed with t41. That
        // result is XORed with t44, masked by t63 (the regG word), XORed with t47, and finally
        // XORed with the old regb to form the new regb (t65).
        int t65 = (state.regv0 = t47
                ^ (state.regv0 = (state.regv0 = (state.regT0 = t41
                ^ (state.regT0 = regy & (state.regT0 = t37 & t59))) ^ t44) & t63))
                ^ state.regb;
        state.regb = t65;
        // These terms are two-input combinations of t65 with t9 and t10 that later blocks reuse.
        // Lane with t65 = 1, t9 = 0, t10 = 1: t66 = 0, t67 = 1, t68 = 0, t69 = 1, t70 = 0, t71 =
        // 1, t72 = 0, t73 = 1, and regj0 = 0.
        int t66 = state.regv0 = ~t65 & t9;
        int t67 = t65 | t9;
        state.regl1 = t67;
        int t68 = state.regT0 = ~t65 & t67;
        int t69 = state.regF1 = t9 ^ t65;
        int t70 = t9 & t65;
        state.regq0 = t70;
        int t71 = state.regF0 = ~t70 & t65;
        int t72 = state.regz1 = ~t65 & t10;
        int t73 = state.regt0 = t65 | t10;
        state.regj0 = ~t65 & t10;
        int t74 = state.regt1 = (state.regL0 = t37 & ~t58) ^ t51;
        // regM0 ^= t74 reads the regM0 left by the previous call, since nothing earlier in this
        // call writes it. That old value therefore still enters the new regn (t75).
        int t75 = (state.regM0 = t61 ^ (state.regM0 = t63 & ~(state.regM0 ^= t74)))
                ^ state.regn;
        state.regn = t75;
        int t76 = (state.regA1 = t60 ^ (state.regA1 = t63
                & ~(state.regA1 = (state.regB0 = t55
                ^ (state.regB0 = regy & (state.regB0 = t58 ^ t49))) ^ t56)))
                ^ state.regMix;
        state.regMix = t76;
        int t77 = state.regF;
        int t78 = state.regA1 = ~t77 & t76;
        int t79 = state.rego0 = ~t77 & t76;
        int t80 = state.regB0 = t76 & t77;
        // t81 becomes the new regt and is later used as a lane mask in the regJ and regl sections.
        // Its value must therefore be final before those steps run.
        int t81 = state.regt = (state.regx0 = (state.rega1 = t35
                ^ (state.rega1 = rege0 & ~(state.rega1 = regy
                & (state.rega1 = t58 ^ (state.rega1 = t37 & t58))))) ^ t64)
                ^ state.regt;
        // This opens the block keyed by t82, the new regg0. Its combinations with regI (t83), regY
        // (t85) and regA (t88) produce the terms that end in the new regB (t108), regx (t109) and
        // regL (t132).
        int t82 = (state.regG1 = t29 ^ (state.regG1 = regd0 & ~t32)) ^ state.regg0;
        state.regg0 = t82;
        int t83 = state.regI;
        int t84 = state.regG1 = t83 & t82;
        int t85 = state.regY;
        int t86 = state.regK0 = ~t82 & t85;
        int t87 = state.regx0 = t83 & t86;
        int t88 = state.regA;
        int t89 = state.regx0 = t87 & ~t88;
        // regD1 &= ~t82 clears the lanes of the previous call's regD1 where t82 is set. regy0 is
        // cached first because a step just below replaces the field with t93.
        int t90 = state.regD1 &= ~t82;
        int regy0 = state.regy0;
        int t91 = state.regD1 = regy0 ^ t90;
        int t92 = state.rego1 = regy0 ^ (state.rego1 &= t82);
        int t93 = t85 ^ t82;
        state.regy0 = t93;
        int t94 = state.regX0 ^ t93;
        state.regX0 = t94;
        int t95 = state.rega1 = ~t94 & t88;
        int t96 = state.regG0 = t83 & t93;
        int t97 = state.regw0 = t83 & t93;
        int t98 = state.regM0 = (state.regM0 = t86 ^ (state.regM0 = t83 & t93))
                & t88;
        int t99 = state.regM0 = state.regQ0 ^ t98;
        // mask is cached from regMask and used by many steps below. regMask is replaced in the
        // regb0 section by a value XORed with this cached word, so the field's old content
        // survives only through that XOR.
        int mask = state.regMask;
        int t100 = state.regM0 = ~t99 & mask;
        int t101 = (state.regy0 = t83 & ~t93) ^ t85;
        state.regy0 = t101;
        int t102 = state.rega1 = t101 ^ t95;
        // (t83 & ~t82) ^ t82 equals t83 | t82. A lane with t83 = 1 and t82 = 0 gives 1 ^ 0 = 1,
        // and one with t83 = 0 and t82 = 1 gives 0 ^ 1 = 1.
        int t103 = state.regQ0 = (state.regQ0 = t83 & ~t82) ^ t82;
        int t104 = state.regC0 = ~state.regC0 & t82;
        int t105 = state.regC0 = state.regD0 ^ t104;
        int t106 = state.regN0 = ~state.regN0 & t82;
        int t107 = state.regH0;
        // The new regB (t108) is stored straight into the field. t108 later masks the regJ1,
        // regM1, regC and regU updates.
        int t108 = state.regB = (state.regN0 = t92
                ^ (state.regN0 = (state.regN0 = t107 ^ t106) & mask))
                ^ state.regB;
        int t109 = (state.regc1 = t91 ^ (state.regc1 = (state.regc1 = t107
                ^ (state.regc1 &= ~t82)) & mask)) ^ state.regx;
        state.regx = t109;
        // t110 and t111 link this block to earlier ones by ORing t109 with t71 from the regb terms
        // and with t77, the regF word.
        int t110 = state.regc1 = t109 | t71;
        int t111 = state.regD1 = t109 | t77;
        int t112 = state.regH0 = t82 | t85;
        int t113 = state.regV0 = t112 ^ state.regV0;
        int t114 = state.regE0 = t113 ^ state.regE0;
        int t115 = state.regx0 = mask & (state.regx0 = t113 ^ t89);
        int t116 = state.regV0 = t86 ^ (state.regV0 = t83 & t112);
        int t117 = state.regN0 = t116 & t88;
        int t118 = state.regG0 = t102 ^ (state.regG0 = mask
                & ~(state.regG0 = (state.regG0 = ~(state.regG0 = t112 ^ t96) & t88)
                ^ t101));
        int t119 = state.regQ;
        int t120 = state.regG0 = t118 & ~t119;
        int t121 = t112 & ~t82;
        state.rega1 = t121;
        int t122 = state.rego1 = ~(state.rego1 = t83 & ~t121) & t88;
        int t123 = state.regD0 = mask & ~(state.regD0 = t116
                ^ (state.regD0 = (state.regD0 = t86 ^ (state.regD0 = t83 & ~t121))
                & ~t88));
        int t124 = state.regp0 = t94 ^ (state.regp0 = (state.regp0 ^= t121) | t88);
        int t125 = state.regX0 = ~t85 & t82;
        int t126 = state.regV0 = t83 & t125;
        // t127 is the new regd0, formed by XOR with the regd0 cached at entry. It later acts as an
        // OR mask in the regN section on t349, regE0, t361 and regQ.
        int t127 = state.regd0 = (state.regG0 = (state.regX0 = t124
                ^ (state.regX0 = mask & (state.regX0 = t101
                ^ (state.regX0 = ~(state.regX0 = (state.regX0 = t83 & t125) ^ t121)
                & t88)))) ^ t120) ^ regd0;
        int t128 = state.regw1 = ~state.regw1 & t82;
        // regw1 is written four times within this expression. Its first read, on the previous
        // step, sees the value from before the call.
        state.regw1 = (state.regw1 = t105 ^ (state.regw1 = mask
                & ~(state.regw1 = state.regb1 ^ t128))) ^ regj;
        int t129 = state.regn0 = mask
                & ~(state.regn0 = (state.regn0 &= t82) ^ state.regk0);
        int t130 = state.regk0 = t83 & t82;
        int t131 = state.regi1 = ~state.regi1 & t82;
        int t132 = (state.regn0 = (state.regi1 = state.regg1 ^ t131) ^ t129)
                ^ state.regL;
        state.regL = t132;
        int regu0 = state.regu0;
        int t133 = state.regn0 = (state.regn0 = t132 | regu0) ^ t0;
        int t134 = state.regA0 = t132 | t5;
        int regy1 = state.regy1;
        int t135 = state.regA0 = regy1 ^ t134;
        int t136 = state.regi1 = t2 ^ (state.regi1 = t1 & ~t132);
        int t137 = state.regg1 = regy1 ^ (state.regg1 = t132 | t3);
        int t138 = state.regC0 = t4 ^ (state.regC0 = regy1 & ~t132);
        // (t132 | t0) ^ t0 equals t132 & ~t0, and t146 below, (~t132 & t0) ^ t0, equals t132 & t0.
        // In a lane with t132 = 1 and t0 = 1, t139 = 0 and t146 = 1.
        int t139 = state.regm0 = (state.regm0 = t132 | t0) ^ t0;
        int t140 = state.regb1 = regu0 & ~t132;
        int t141 = state.regG0 = regy1 ^ t132;
        int t142 = state.regX0 = t2 ^ (state.regX0 = ~t132 & t0);
        int t143 = state.regd1 = t3 & ~t132;
        int t144 = state.regp0 = t1 & ~t132;
        int t145 = state.regy0 = t132 | regy1;
        int t146 = state.rega1 = (state.rega1 = ~t132 & t0) ^ t0;
        int t147 = state.regu0 = regy1 ^ (state.regu0 = regu0 & ~t132);
        int t148 = state.regy1 = (state.regy1 = t1 & ~t132) ^ t0;
        int t149 = state.regK0 = ~t132 & t0;
        int t150 = state.regB1 = t132 | t1;
        // These steps finish regf0 (t159), regh (t162) and regf (t164). t151 is regY AND the new
        // regg0, stored in regt1 before regt1 is reused as scratch.
        int t151 = t85 & t82;
        state.regt1 = t151;
        int t152 = state.regL0 = ~t151 & t82;
        int t153 = state.regs1 = mask & (state.regs1 = t84
                ^ (state.regs1 = ~(state.regs1 = t152 ^ state.regs1) & t88));
        int t154 = state.rego1 = mask
                & ~(state.rego1 = (state.regV0 = t152 ^ t126) ^ t122);
        int t155 = state.regV0 = (state.regV0 = t114
                ^ (state.regV0 = mask
                & (state.regV0 = t97 ^ (state.regV0 = t151 & t88)))) | t119;
        int t156 = state.regk0 = (state.regk0 = t151 ^ t130) | t88;
        int t157 = state.regE0 = t151 ^ t83;
        int t158 = state.regM0 = (state.regM0 = (state.regk0 = t157 ^ t156) ^ t100)
                | t119;
        // The new regf0 (t159) is XORed from chained scratch results with its own previous value.
        // It serves as a lane mask throughout the regJ section below.
        int t159 = state.regf0 = (state.regV0 = (state.regx0 = (state.regE0 = t157
                ^ t88) ^ t115) ^ t155) ^ state.regf0;
        int t160 = state.regV0 = ~t88 & t151;
        int t161 = t112 ^ (state.regt1 = t83 & t151);
        state.regt1 = t161;
        int t162 = state.regh = (state.regM0 = (state.regD0 = (state.regV0 = t160
                ^ t161) ^ t123) ^ t158) ^ state.regh;
        int t163 = state.rego1 = (state.regN0 = t161 ^ t117) ^ t154;
        int t164 = (state.regs1 = (state.regs1 = (state.regs1 = (state.regN0 = t103
                ^ (state.regN0 = ~t82 & t88)) ^ t153) & ~t119) ^ t163) ^ state.regf;
        state.regf = t164;
        int t165 = state.regs1 = t75 | t164;
        int t166 = state.rego1 = ~t75 & t164;
        int t167 = state.regN0 = t75 | t164;
        // regE1 is overwritten here after its entry value was read into t15 in the regj block, so
        // that read must stay above this write.
        int t168 = state.regE1 = t21 ^ (state.regE1 = t18
                & ~(state.regE1 = t30 ^ (state.regE1 = regj & t15)));
        int t169 = (state.regz0 = t168 ^ t27) ^ state.regE;
        state.regE = t169;
        // Entry values of regg, rega0, regSelect and regw are cached. None of these four fields is
        // written in this method, so they stay the same from one call to the next.
        int regg = state.regg;
        int t170 = t169 ^ regg;
        state.regz0 = t170;
        int rega0 = state.rega0;
        int t171 = state.regu1 = rega0 & t170;
        int select = state.regSelect;
        int t172 = state.regC1 = t170 | select;
        // This reduces to (t170 | rega0) & ~select, because (~a & b) ^ a equals a | b. In a lane
        // with t170 = 0, rega0 = 1 and select = 0, the result is (1 ^ 0) & 1 = 1. Writing
        // state.regj here leaves the earlier local regj unchanged.
        int t173 = state.regj = (state.regj = (state.regj = ~t170 & rega0) ^ t170)
                & ~select;
        int t174 = state.regQ0 = (state.regQ0 = rega0 & t170) ^ regg;
        int regw = state.regw;
        int t175 = state.regQ0 = t174 & regw;
        int t176 = state.regz0 = t170 ^ rega0;
        int t177 = state.regt1 = ~t169 & regg;
        int t178 = state.regM0 = (state.regM0 = (state.regM0 = rega0 & t177) ^ regg)
                | select;
        int t179 = state.regD0 = (state.regD0 = rega0 & t177) & ~select;
        int t180 = state.regu1 = (state.regu1 = t177 ^ t171) & ~select;
        int t181 = state.regt1 = ~regg & t169;
        int t182 = state.regV0 = rega0 & t181;
        int t183 = state.regH0 = regw
                & ~(state.regH0 = t182 ^ (state.regH0 = select & t182));
        int t184 = state.regD0 = (state.regD0 = t182 ^ t179) & regw;
        int t185 = state.regx0 = rega0 & t181;
        int t186 = state.regt1 = rega0 & t181;
        int t187 = state.regE0 = ~t169 & rega0;
        int t188 = t169 | regg;
        state.regk0 = t188;
        int t189 = state.regM0 = (state.regw0 = rega0 & t188) ^ t178;
        int t190 = ~t188 & rega0;
        state.regw0 = t190;
        int t191 = state.regD0 = (state.regL0 = t176
                ^ (state.regL0 = select | t190)) ^ t184;
        int t192 = state.regL0 = t188 & ~regg;
        int t193 = state.regu1 = t189 ^ (state.regu1 = regw
                & ~(state.regu1 = (state.regx0 = t192 ^ t185) ^ t180));
        int t194 = state.regE0 = ~(state.regE0 = t192 ^ t187) & select;
        // regK1 &= t169 reads the regK1 carried from the previous call. The new regr (t196) is
        // then XORed from it and regI1.
        int t195 = state.regK1 &= t169;
        int t196 = (state.regK1 = state.regI1 ^ t195) ^ state.regr;
        state.regr = t196;
        int t197 = ~t10 & t196;
        state.regK1 = t197;
        int t198 = state.regI1 = ~t65 & t197;
        state.regK1 = t197 ^ t65;
        int t199 = t10 & t196;
        state.regM0 = t199;
        state.regz1 = (state.regx0 = ~t199 & t196) ^ t72;
        state.regx0 = t199 ^ t65;
        // (~t65 & t199) ^ t199 reduces to t65 & t199. A lane with t65 = 1 and t199 = 1 gives 0 ^ 1
        // = 1; a lane with t65 = 0 gives 1 ^ 1 = 0. The regk1 step below has the same shape with
        // t196.
        state.regG1 = (state.regG1 = ~t65 & t199) ^ t199;
        state.regM0 = t10 ^ (state.regM0 = t65 | t196);
        state.regI1 = (state.regk1 = t10 & ~t196) ^ t198;
        state.regk1 = (state.regk1 = ~t65 & t196) ^ t196;
        int t200 = t10 ^ t196;
        state.regZ0 = t200;
        int t201 = state.regh1 = ~t65 & t200;
        int t202 = state.regf1 = t196 | t10;
        state.regt0 = t202 ^ t73;
        state.regj1 = t196 ^ (state.regj1 = t202 & ~t65);
        state.regh1 = t202 ^ t201;
        state.regf1 = t65 | t196;
        state.regx1 = (state.regx1 = t65 | t196) ^ t200;
        // By the same identity t203 equals t169 | rega0, and rege1 on the following step is t203 &
        // ~select.
        int t203 = (state.regZ0 = ~t169 & rega0) ^ t169;
        state.regZ0 = t203;
        int t204 = state.regE0 = t203 ^ t194;
        int t205 = state.rege1 = (state.rege1 = select & t203) ^ t203;
        int t206 = state.regZ0 = (state.regZ0 = regw
                & ~(state.regZ0 = (state.regZ0 = t203 | select) ^ t190)) ^ t204;
        int rego = state.rego;
        // The new regv (t207) uses rego cached just above. The rego field is rewritten in the regP
        // section, but every later use of the local, including the regX0 and regQ0 steps, sees the
        // entry value.
        int t207 = (state.regZ0 = t193 ^ (state.regZ0 = t206 & rego)) ^ state.regv;
        state.regv = t207;
        int t208 = state.regN0 = t207 | t167;
        int t209 = state.regl0 = ~state.regl0 & t169;
        // The regl0 update on the previous step reads the previous call's regl0 through ~regl0 &
        // t169. The new regd (t210) is the XOR of regr1, that term and the old regd.
        int t210 = (state.regl0 = state.regr1 ^ t209) ^ state.regd;
        state.regd = t210;
        int t211 = state.regl0 = t10 & t210;
        state.regr1 = t211 ^ (state.regr1 = t211 & ~t11);
        int t212 = state.regl0 = t159 & t210;
        int t213 = state.regZ0 = t11 | t210;
        int t214 = state.regu1 = t11 | t210;
        state.regZ0 = (state.regE0 = t10 & ~t210) ^ t213;
        int t215 = state.regE0 = t10 & t210;
        int t216 = state.regw0 = ~t11 & t210;
        int t217 = ~t169 & rega0;
        state.regH1 = t217;
        int t218 = state.regS0 = rego & ~(state.regS0 = t205 ^ (state.regS0 = regw
                & (state.regS0 = t169 ^ (state.regS0 = ~t217 & select))));
        // Within this expression regH1 is written five times, and the final value is XORed with
        // the old regJ to give the new regJ (t219). regH1 is overwritten again at the regZ step.
        int t219 = (state.regH1 = t191 ^ (state.regH1 = rego & (state.regH1 = t173
                ^ (state.regH1 = regw
                & ~(state.regH1 = t182 ^ (state.regH1 = ~select & t217))))))
                ^ state.regJ;
        state.regJ = t219;
        // regZ (t220) and regh0 are read but not written in this method. t221 and t222 reach the
        // regD0 update at the end through t425.
        int t220 = state.regZ;
        int t221 = state.regH1 = t220 ^ t219;
        int regh0 = state.regh0;
        int t222 = state.regD0 = t221 & ~regh0;
        int t223 = state.regj = t159 & t219;
        int t224 = t210 ^ t219;
        state.regV0 = t224;
        int t225 = state.rege1 = t224 ^ t159;
        // Since t224 = t210 ^ t219, a lane with t159 = 1, t210 = 1 and t219 = 0 gives t224 = 1 and
        // t226 = (1 & 0) ^ 1 = 1.
        int t226 = state.regR0 = (state.regR0 = t159 & ~t224) ^ t210;
        int t227 = state.regm1 = t219 | t220;
        int t228 = state.regL1 = regh0 | t219;
        int t229 = ~t210 & t219;
        state.regJ1 = t229;
        int t230 = state.regj = t229 ^ t223;
        int t231 = state.regU0 = (state.regU0 = t159 & t229) ^ t219;
        // t81, the new regt, gates t232, t240, t241, t242 and t246, so every lane where t81 is 0
        // clears these terms.
        int t232 = state.regY0 = t81
                & (state.regY0 = (state.regY0 = t159 & ~t229) ^ t210);
        int t233 = state.regM1 = ~t229 & t219;
        int t234 = state.regN1 = t159 & (state.regN1 = t210 & t219);
        int t235 = ~t219 & t210;
        state.regO1 = t235;
        int t236 = state.regP1 = t224 ^ (state.regP1 = t159 & ~t235);
        int t237 = state.regQ1 = t159 & ~t235;
        int t238 = state.regR1 = t219 | t235;
        int t239 = state.regS1 = t159 & t238;
        int t240 = state.regR1 = t81
                & (state.regR1 = t229 ^ (state.regR1 = t159 & t238));
        int t241 = state.regT1 = t81 & ~(state.regT1 = t159 & t235);
        int t242 = state.regU1 = t81
                & ~(state.regU1 = (state.regU1 = t159 & t235) ^ t235);
        int t243 = state.regV1 = (state.regV1 = t159 & ~t235) ^ t235;
        int t244 = state.regW1 = t224 ^ (state.regW1 = t159 & t235);
        int t245 = t233 ^ (state.regV0 = t159 & t235);
        state.regV0 = t245;
        int t246 = state.regM1 = t81
                & (state.regM1 = t219 ^ (state.regM1 = t159 & t219));
        int t247 = t210 | t219;
        state.regX1 = t247;
        int t248 = state.regQ1 = t247 ^ t237;
        int t249 = state.regX1 = t219 ^ (state.regX1 = t159 & ~t247);
        // regr0 &= t169 reads the previous call's regr0. The new regb0 (t251) XORs regO0, that
        // term and the old regb0, then drives the following selections together with t77, t109 and
        // t76.
        int t250 = state.regr0 &= t169;
        int t251 = (state.regr0 = state.regO0 ^ t250) ^ state.regb0;
        state.regb0 = t251;
        int t252 = state.regy0 = t147 ^ (state.regy0 = t251 | t145);
        int t253 = state.regr0 = ~t77 & t251;
        int t254 = state.regO0 = t253 ^ (state.regO0 = t253 & ~t109);
        int t255 = state.regY1 = t254 | t76;
        int t256 = state.regr0 = ~(state.regr0 = (state.regr0 = t109 | t253) ^ t251)
                & t76;
        int t257 = state.regK0 = (state.regK0 = t133 ^ (state.regK0 = ~t149 & t251))
                & t76;
        int t258 = t147 ^ (state.regm0 = ~t139 & t251);
        state.regm0 = t258;
        int t259 = state.regK0 = t257 ^ t258;
        int t260 = state.regn0 = (state.regn0 = t137 ^ (state.regn0 = ~t0 & t251))
                ^ t76;
        int t261 = state.regZ1 = t141 ^ (state.regZ1 = t150 & ~t251);
        int t262 = state.regB1 = t140 ^ (state.regB1 = t251 & t150);
        int t263 = state.regi1 = t261 ^ (state.regi1 = (state.regi1 = t3
                ^ (state.regi1 = t136 & t251)) | t76);
        int t264 = state.regG0 = (state.regG0 = t143 ^ (state.regG0 = t251 & t141))
                & ~t76;
        int t265 = state.regd1 = t254 ^ (state.regd1 = t251 | t76);
        // The new regG (t266) is the regG word read at entry (t63) XORed with this chain. It later
        // gates the terms formed with the new regq.
        int t266 = state.regG = (state.regy1 = (state.regy1 = (state.regy1 = t262
                ^ (state.regy1 = (state.regy1 = t148 & t251) | t76)) | t207) ^ t259) ^ t63;
        int t267 = t77 & t251;
        state.regy1 = t267;
        int t268 = state.regK0 = ~t109 & t267;
        int t269 = state.regB1 = ~t109 & t267;
        int t270 = state.regZ1 = t254
                ^ (state.regZ1 = (state.regZ1 = ~t109 & t267) & ~t76);
        int t271 = state.regO0 = ~t109 & t267;
        int t272 = state.regJ0 = t251 ^ t77;
        int t273 = state.regK0 = (state.regK0 = t272 ^ t268) & t76;
        int t274 = state.rega2 = t272 & ~t109;
        int t275 = state.regr0 = (state.regb2 = t272 ^ t109) ^ t256;
        int t276 = state.regb2 = t140 ^ (state.regb2 = t146 & t251);
        int t277 = state.rega1 = (state.rega1 = (state.rega1 = (state.rega1 = t135
                ^ (state.rega1 = t146 & t251)) | t76) ^ t276) & ~t207;
        int t278 = ~t251 & t77;
        state.regb2 = t278;
        int t279 = state.regA0 = ~t278 & t77;
        int t280 = state.regD1 = t279 ^ t111;
        int t281 = t279 ^ t269;
        state.regB1 = t281;
        int t282 = state.regb1 = ~t281 & t76;
        int t283 = state.regA1 = t281 ^ t78;
        int t284 = state.regK0 = (state.regB1 = t272 ^ (state.regB1 = t109 | t279))
                ^ t273;
        int t285 = state.regB1 = t280
                ^ (state.regB1 = ~(state.regB1 = (state.regB1 = t109 | t279) ^ t77)
                & t76);
        int t286 = state.regA0 = t267 ^ (state.regA0 = t109 | t279);
        int t287 = state.regB0 = t286 ^ t80;
        int t288 = state.regy1 = (state.regy1 = ~t109 & t278) ^ t77;
        int t289 = state.regD1 = (state.regD1 = t76 | t288) ^ t77;
        int t290 = state.regy1 = t76 & t288;
        int t291 = state.rego0 = (state.regc2 = t278 ^ t109) ^ t79;
        int t292 = state.regc2 = t272 ^ (state.regc2 = t109 | t278);
        int t293 = state.regJ0 = t162 | (state.regJ0 = t76 & t292);
        int t294 = state.regy1 = t292 ^ t290;
        // The new regMask (t295) is the circuit value XORed with the mask cached at entry. It is
        // used inverted, as ~t295, to mask regJ1 near the end.
        int t295 = state.regMask = (state.rega1 = (state.regC0 = (state.regC0 = (state.regC0 = t137
                ^ (state.regC0 = t251 | t138)) & ~t76) ^ t258) ^ t277) ^ mask;
        int t296 = state.rega1 = t278 ^ (state.rega1 = t109 | t251);
        int t297 = t251 | t77;
        state.regb2 = t297;
        int t298 = state.regb1 = (state.regO0 = t297 ^ t271) ^ t282;
        int t299 = state.regY1 = t297 ^ t255;
        int t300 = state.rega2 = t286
                ^ (state.rega2 = ~(state.rega2 = t297 ^ t274) & t76);
        int t301 = state.regb2 = t296 ^ (state.regb2 = ~t297 & t76);
        // The new regk is this chain XORed with the regk cached at the start of the call.
        int t302 = (state.regG0 = t260
                ^ (state.regG0 = (state.regG0 = (state.regp0 = t144 & t251) ^ t264)
                | t207)) ^ regk;
        state.regk = t302;
        // regX0 is assigned repeatedly inside this expression; only the outermost value, XORed
        // with the entry value of rego, remains after this step.
        state.regX0 = (state.regX0 = t263
                ^ (state.regX0 = (state.regX0 = t252
                ^ (state.regX0 = (state.regX0 = t147 ^ (state.regX0 = t142 & ~t251))
                & ~t76)) & ~t207)) ^ rego;
        // t303 is regg & t169 and feeds both t304 and t305. The rego field receives a scratch
        // value in this section and is replaced again further down.
        int t303 = regg & t169;
        state.regi1 = t303;
        int t304 = state.regy0 = regw & ~(state.regy0 = ~(state.regy0 = t192
                ^ (state.regy0 = ~(state.regy0 = regg & ~t303) & rega0)) & select);
        int t305 = state.regQ0 = rego & ~(state.regQ0 = (state.regt1 = t169
                ^ (state.regt1 = (state.regt1 = t303 ^ t186) | select)) ^ t175);
        int t306 = (state.regS0 = (state.regy0 = (state.rego = t176
                ^ (state.rego = ~(state.rego = ~t303 & rega0) & select)) ^ t304)
                ^ t218) ^ state.regP;
        state.regP = t306;
        // t306 is crossed with t210, t10 and t11 here. t307 = ~t306 & t210 and t311 = ~t307 &
        // t210, so t311 equals t306 & t210; a lane with t306 = 1 and t210 = 1 gives t307 = 0 and
        // t311 = 1.
        int t307 = ~t306 & t210;
        state.regS0 = t307;
        int t308 = state.regy0 = t10 & t307;
        int t309 = state.rego = (state.rego = t10 & ~t307) & ~t11;
        int t310 = state.regz0 = t10 & t307;
        state.regs0 = t310 ^ t12;
        int t311 = ~t307 & t210;
        state.regt1 = t311;
        int t312 = state.regL0 = t10 & ~t311;
        state.regw0 = t311 ^ t216;
        state.regu0 = (state.regu0 = t11 | t311) ^ t311;
        int t313 = state.regG0 = ~t11 & t311;
        int t314 = state.regt1 = t10 & ~t311;
        int t315 = state.regn0 = t10 & ~t307;
        int t316 = state.regE0 = t307 ^ t215;
        int t317 = state.regp0 = t316 & ~t11;
        int t318 = t306 ^ t210;
        state.rega1 = t318;
        state.regG0 = (state.regt1 = t318 ^ t314) ^ t313;
        int t319 = state.regt1 = t10 & ~t318;
        state.regA0 = (state.regA0 = (state.regA0 = t10 & t306) ^ t318) ^ t11;
        int t320 = t306 & t210;
        state.regO0 = t320;
        int t321 = state.regC0 = t10 & t320;
        state.regL0 = t310 ^ (state.regL0 = (state.regL0 = t320 ^ t312) & ~t11);
        int t322 = state.regO0 = t10 & t320;
        int t323 = t210 | t306;
        state.regz0 = t323;
        int t324 = state.regy0 = t323 ^ t308;
        state.regC0 = t316 ^ (state.regC0 = ~(state.regC0 = t323 ^ t321) & t11);
        int t325 = state.regE0 = t10 & ~t323;
        int t326 = t306 & ~t210;
        state.regm0 = t326;
        state.rego = (state.regg1 = t318 ^ (state.regg1 = t10 & t326)) ^ t309;
        int t327 = state.regg1 = ~(state.regg1 = (state.regg1 = t10 & t326) ^ t323)
                & t11;
        int t328 = t210 | t326;
        state.regz0 = t328;
        state.regp0 = (state.regt1 = t319 ^ t328) ^ t317;
        int t329 = t328 ^ t325;
        state.regE0 = t329;
        state.regt1 = t324 ^ (state.regt1 = ~t11 & t329);
        state.regg1 = t329 ^ t327;
        state.regn0 = t322 ^ (state.regn0 = (state.regn0 = t328 ^ t315) & ~t11);
        state.regu1 = (state.regm0 = t307 ^ (state.regm0 = t10 & ~t326)) ^ t214;
        // The new regN (t330) begins the block that combines it with the t65-derived terms t66 to
        // t71, and with t109 and t77. The block ends in the new regq (t354), regc and regQ.
        int t330 = (state.regQ0 = (state.regH0 = (state.regC1 = (state.regi1 = t188
                ^ (state.regi1 = ~t303 & rega0)) ^ t172) ^ t183) ^ t305) ^ state.regN;
        state.regN = t330;
        int t331 = state.regQ0 = (state.regQ0 = t330 & t66) | t109;
        int t332 = state.regH0 = t71 ^ (state.regH0 = t330 & t66);
        int t333 = state.regC1 = (state.regC1 = ~t67 & t330) & ~t109;
        int t334 = state.regi1 = ~t109
                & (state.regi1 = t9 ^ (state.regi1 = t330 & t65));
        int t335 = state.regk0 = (state.regk0 = t330 & ~t70) ^ t65;
        int t336 = state.regS0 = (state.regS0 = (state.regS0 = (state.regS0 = t330
                & t69) & ~t109) ^ t332) | t77;
        int t337 = state.regH0 = ~(state.regH0 = t71 ^ (state.regH0 = t330 & t69))
                & t109;
        int t338 = state.regq0 = t66 ^ (state.regq0 = t330 & ~t70);
        int t339 = state.regO0 = t330 & ~t69;
        int t340 = state.regT0 = (state.regT0 = t9
                ^ (state.regT0 = (state.regT0 = (state.regT0 = t330 & ~t68) ^ t65)
                | t109)) & ~t77;
        // In a lane with t330 = 0, t65 = 1 and t9 = 0, t67 = 1 and t341 = 0 ^ 1 = 1, so t342 = ~1
        // & t109 = 0.
        int t341 = (state.regz0 = t330 & t65) ^ t67;
        state.regz0 = t341;
        int t342 = state.regE0 = ~t341 & t109;
        int t343 = state.regz0 = t341 & t109;
        int t344 = state.regF0 = t71 ^ t330;
        int t345 = state.regz0 = t344 ^ t343;
        int t346 = state.regy0 = t344 & ~t109;
        int t347 = state.rega1 = t335 ^ (state.rega1 = t109 | t344);
        int t348 = state.regk0 = t330 & t67;
        int t349 = state.regc2 = t127
                | (state.regc2 = t339 ^ (state.regc2 = t348 & ~t109));
        int t350 = state.regk0 = (state.regk0 = t9 ^ (state.regk0 = t348 & ~t109))
                & ~t77;
        int t351 = t66 ^ (state.regl1 = t330 & t67);
        state.regl1 = t351;
        int t352 = state.regk0 = (state.regv0 = t344 ^ (state.regv0 = ~t109 & t351))
                ^ t350;
        int t353 = state.regc2 = (state.regS0 = (state.regQ0 = t351 ^ t331) ^ t336)
                ^ t349;
        // The new regq (t354) is the old regq XORed with t353. t355 to t357 pair it with the new
        // regG (t266).
        int t354 = state.regq ^ t353;
        state.regq = t354;
        int t355 = state.regc2 = t266 & ~t354;
        int t356 = state.regS0 = t266 & t354;
        int t357 = state.regQ0 = t266 & ~t354;
        int t358 = state.regH0 = t345
                ^ (state.regH0 = (state.regH0 = t337 ^ t351) | t77);
        int t359 = state.regT0 = (state.regc1 = (state.regz0 = (state.regz0 = t330
                & t9) ^ t65) ^ t110) ^ t340;
        int t360 = t69 ^ t330;
        state.regc1 = t360;
        state.regE0 = (state.regE0 = t352
                ^ (state.regE0 = (state.regE0 = (state.regE0 = ~t77
                & (state.regE0 = t342 ^ t360)) ^ t333) | t127)) ^ rega0;
        // The new regc is XORed with the regc cached at entry, giving it the same accumulator
        // shape as regk and regy.
        int t361 = state.regc = (state.regi1 = (state.regi1 = (state.regi1 = t347
                ^ (state.regi1 = (state.regi1 = t360 ^ t334) | t77)) & ~t127) ^ t358) ^ regc;
        // regQ's new value is XORed with t119, the regQ read in the regg0 block. regy0 is
        // rewritten five times inside the chain.
        state.regQ = (state.regy0 = (state.regy0 = (state.regy0 = (state.regy0 = (state.regy0 = (state.regi1 = t69
                ^ (state.regi1 = t330 & ~t65)) ^ t346) | t77) ^ t338) | t127) ^ t359) ^ t119;
        // ~regn1 & t169 reads the previous regn1. The new regR (t362) is applied near the end,
        // ORed into regi0 and regq0 and used with AND-NOT on regL1 and regD0.
        int t362 = (state.regn1 = (state.regn1 = t169 & ~state.regn1)
                ^ state.regp1) ^ state.regR;
        state.regR = t362;
        // The new regS (t363) is combined here with regK (t364), regC (t366), regSelect and regu;
        // regK is only read.
        int t363 = (state.regv1 = t168 ^ t26) ^ state.regS;
        state.regS = t363;
        int t364 = state.regK;
        int t365 = t364 ^ t363;
        state.regv1 = t365;
        int t366 = state.regC;
        int t367 = state.regE1 = (state.regE1 = t366 & t365) & select;
        int t368 = state.regI0;
        int t369 = state.regE1 = t367 ^ t368;
        int t370 = state.regn1 = t366 & t365;
        int t371 = t365 ^ t366;
        state.regp1 = t371;
        int t372 = state.regi0 ^= t371;
        int t373 = state.regp1 = ~t371 & select;
        int t374 = state.regP0;
        int t375 = state.regp1 = t374 ^ t373;
        // regu is cached here. The new regu is a chain XORed with this entry value and is written
        // only after regp is known.
        int regu = state.regu;
        int t376 = state.regp1 = (state.regp1 = (state.regp1 = t375 & ~regu) ^ t363)
                & ~rega0;
        int t377 = state.regq1 ^ t363;
        state.regq1 = t377;
        state.regy0 = (state.regy0 = (state.regy0 = ~t377 & select)
                ^ t368) & ~regu;
        int t378 = state.regq1 = t377 & select;
        int t379 = state.regI0 = t366 & ~t363;
        int t380 = t364 | t363;
        state.regT0 = t380;
        int t381 = state.regq0 = (state.regq0 = t366 & ~t380) ^ t363;
        int t382 = state.regI0 = ~(state.regI0 = t379 ^ t380) & select;
        int t383 = state.regT0 = ~select
                & (state.regT0 = t365 ^ (state.regT0 = t366 & ~t380));
        int t384 = ~t364 & t363;
        state.regi1 = t384;
        int t385 = state.regF1 = ~t384 & t363;
        int t386 = state.regH0 = (state.regH0 = t381
                ^ (state.regH0 = ~(state.regH0 = t364 ^ (state.regH0 = t366 & ~t384))
                & select)) & ~regu;
        int t387 = state.regq1 = (state.regq1 = (state.regq0 = (state.regq0 = t366
                & t384) ^ t384) ^ t378) | regu;
        int t388 = state.regI0 = (state.regI0 = (state.regI0 = (state.regI0 = (state.regW0 ^= t384)
                ^ t382) & ~regu) ^ t369) & ~rega0;
        int t389 = t365 ^ (state.regi1 = t366 & ~t384);
        state.regi1 = t389;
        int t390 = state.regv1 = ~(state.regv1 = t374
                ^ (state.regv1 = ~t389 & select)) & regu;
        int t391 = state.regi1 = t389 & select;
        int t392 = t364 & ~t363;
        state.regP0 = t392;
        int t393 = state.regE1 = (state.regE1 = (state.regE1 = select
                & t392) ^ t392) & ~regu;
        int t394 = t363 | t392;
        state.regW0 = t394;
        // The new regp (t395) then chooses between prepared terms in the following steps, through
        // patterns such as t285 & ~t395 and t395 | t289.
        int t395 = (state.regI0 = (state.regq0 = t372
                ^ (state.regq0 = (state.regq0 = (state.regq0 = (state.regq0 = t366
                & t394) ^ t392) & ~select) | regu)) ^ t388) ^ state.regp;
        state.regp = t395;
        // The new regO is t37, the regO read at the regc step, XORed with this chain.
        int t396 = (state.regJ0 = (state.regB1 = t275 ^ (state.regB1 = t285 & ~t395))
                ^ t293) ^ t37;
        state.regO = t396;
        int t397 = state.regD1 = t294 ^ (state.regD1 = t395 | t289);
        int t398 = state.regK0 = t298 ^ (state.regK0 = t284 & ~t395);
        int t399 = state.regB0 = t291 ^ (state.regB0 = t395 | t287);
        state.regu = (state.regA1 = (state.regA1 = t162
                | (state.regA1 = t300 ^ (state.regA1 = t283 & ~t395))) ^ t397) ^ regu;
        state.regM = (state.regb2 = t399
                ^ (state.regb2 = (state.regb2 = t299 ^ (state.regb2 = t395 | t301))
                & ~t162)) ^ state.regM;
        // The new regI (t400) is XORed with t83, the regI read at entry. t361 (the new regc) and
        // t302 (the new regk) are paired with it just below.
        int t400 = (state.regd1 = t398 ^ (state.regd1 = (state.regd1 = t270
                ^ (state.regd1 = t395 | t265)) & ~t162)) ^ t83;
        state.regI = t400;
        state.regd1 = t361 & t400;
        state.regK0 = t361 & t400;
        // (t361 & t400) ^ t400 equals t400 & ~t361, so a lane with t361 = 1 and t400 = 1 gives 0.
        state.regZ1 = (state.regZ1 = t361 & t400) ^ t400;
        state.regb2 = t302 | t400;
        state.regB0 = (state.regB0 = t400 ^ t361) ^ t302;
        int t401 = t364 ^ (state.regY1 = t366 & t394);
        state.regY1 = t401;
        state.regq1 = (state.regT0 = t401 ^ t383) ^ t387;
        int t402 = t401 ^ t391;
        state.regi1 = t402;
        int t403 = state.regH0 = t402 ^ t386;
        // The new regl (t404) selects within the regJ1, regM1, regU0 and regl0 terms that follow.
        int t404 = (state.regp1 = (state.regv1 = t402 ^ t390) ^ t376) ^ state.regl;
        state.regl = t404;
        int t405 = state.regj = t81
                & ~(state.regj = t229 ^ (state.regj = t404 & t230));
        int t406 = state.regJ1 = t108 & (state.regJ1 = (state.regU0 = t243
                ^ (state.regU0 = t231 | t404)) ^ (state.regJ1 = t81
                & ~(state.regJ1 = t243 ^ (state.regJ1 = t219 | t404))));
        int t407 = state.regM1 = t108 & (state.regM1 = (state.regU0 = t239
                ^ (state.regU0 = ~t245 & t404)) ^ t246);
        int t408 = state.regU0 = t225 ^ (state.regU0 = ~t212 & t404);
        int t409 = state.regl0 = (state.regl0 = t81
                & (state.regl0 = t159 ^ (state.regl0 = t212 & t404))) ^ t408;
        int t410 = (state.regM1 = t407 ^ (state.regT1 = (state.regV0 = t236
                ^ (state.regV0 = t404 & t245)) ^ t241)) ^ regy;
        // The new regy (t410) is XORed with the regy cached at entry. t411 to t416 cross it with
        // t354 and t266.
        state.regy = t410;
        int t411 = t410 | t354;
        state.regM1 = t411;
        int t412 = state.regT1 = t266 & ~t411;
        state.regV0 = (state.regV0 = t266 & ~t411) ^ t354;
        state.regP1 = t266 & ~t410;
        state.regU0 = t266 & ~t410;
        state.rege1 = ~t396 & t410;
        state.regS1 = t266 & t410;
        state.regc2 = (state.regp1 = t410 & t354) ^ t355;
        state.regv1 = ~t396 & (state.regp1 = (state.regp1 = t266 & ~t410) ^ t410);
        int t413 = ~t410 & t354;
        state.regi1 = t413;
        state.regY1 = t411 ^ (state.regY1 = t266 & ~t413);
        state.regM1 = t413 ^ t266;
        int t414 = state.regi1 = t266 & ~(state.regi1 = ~t413 & t354);
        int t415 = t410 ^ t354;
        state.regT0 = t415;
        state.regS0 = t415 ^ t356;
        state.regi1 = t414 ^ t415;
        state.regT0 = (state.regT0 = t266 & ~t415) ^ t354;
        int t416 = ~t354 & t410;
        state.regA1 = t416;
        state.regD1 = (state.regD1 = t266 & t416) ^ t410;
        state.regT1 = (state.rega2 = t354 | t416) ^ t412;
        state.regA1 = t354 ^ (state.regA1 = t266 & t416);
        state.regQ0 = t410 ^ t357;
        state.regC = (state.regU1 = (state.regU1 = t108
                & ~(state.regU1 = (state.regV1 = ~t243 & t404) ^ t242)) ^ t409) ^ t366;
        int t417 = state.regR1 = (state.regN1 = t249 ^ (state.regN1 = ~t234 & t404))
                ^ t240;
        // regY's new value is XORed with t85, the regY read at entry. regJ1 then keeps it only in
        // lanes where t295, the new regMask, is 0.
        state.regJ1 = ~t295
                & (state.regY = (state.regJ1 = (state.regj = t405
                ^ (state.regO1 = t244 ^ (state.regO1 = ~t235 & t404))) ^ t406) ^ t85);
        state.regU = (state.regY0 = (state.regY0 = t108
                & ~(state.regY0 = (state.regR0 = t248 ^ (state.regR0 = t404 & t226))
                ^ t232)) ^ t417) ^ state.regU;
        int t418 = (state.regE1 = (state.regE1 = rega0
                | (state.regE1 = (state.regn1 = t385
                ^ (state.regn1 = select & (state.regn1 = t394 ^ t370))) ^ t393))
                ^ t403) ^ state.regAccum;
        // The new regAccum (t418) drives the final block together with t219, t220, t75, t164,
        // regh0 and t207.
        state.regAccum = t418;
        int t419 = t220 & ~t418;
        state.regE1 = t419;
        state.regH0 = t419 ^ t219;
        int t420 = state.regn1 = ~t219 & t419;
        int t421 = t164 ^ t418;
        state.regY0 = t421;
        int t422 = state.regR1 = t75 | t421;
        state.regs1 = (state.regs1 = t421 ^ t165) & t207;
        // (~t75 & t421) ^ t421 reduces to t75 & t421, so a lane with t75 = 1 and t421 = 1 gives 0
        // ^ 1 = 1.
        int t423 = (state.regR0 = ~t75 & t421) ^ t421;
        state.regR0 = t423;
        state.regN0 = regh0 & ~(state.regN0 = t423 ^ t208);
        int t424 = state.regR0 = t423 & t207;
        state.regQ1 = t421 ^ t75;
        int t425 = state.regD0 = (state.regm1 = t418 ^ t227) ^ t222;
        int t426 = t164 & t418;
        state.regm1 = t426;
        int t427 = state.regR0 = regh0 & (state.regR0 = t424 ^ t426);
        int t428 = state.regj = (state.regj = t426 ^ t75) | t207;
        int t429 = t426 ^ t166;
        state.rego1 = t429;
        state.regO1 = (state.regO1 = ~t207 & t429) & regh0;
        state.rego1 = ~t429 & t207;
        state.regW1 = ~t426 & t418;
        state.regN1 = t164 ^ (state.regN1 = ~t75 & t426);
        state.regX1 = regh0 & ~(state.regX1 = (state.regX1 = t219 | t418) ^ t419);
        int t430 = t418 | t220;
        state.regU1 = t430;
        int t431 = state.regl0 = t220 ^ (state.regl0 = t219 | t430);
        state.regV1 = t419 ^ (state.regV1 = ~t219 & t430);
        int t432 = state.regn1 = t430 ^ t420;
        state.regE1 = ~t219 & t430;
        int t433 = ~t220 & t430;
        state.rega2 = t433;
        state.rego0 = regh0 | t433;
        int t434 = state.regb1 = regh0 & ~(state.regb1 = t219 | t433);
        int t435 = ~t219 & t418;
        state.regy1 = t435;
        state.regb1 = t434 ^ t435;
        int t436 = ~t220 & t418;
        state.regJ0 = t436;
        int t437 = t433 ^ (state.regB1 = ~t219 & t436);
        state.regB1 = t437;
        state.regr0 = regh0 | t437;
        state.regL1 = (state.regL1 = t437 ^ t228) & ~t362;
        state.regB1 = ~t219 & t436;
        int t438 = state.regI0 = t75 | t418;
        int t439 = t219 | t418;
        state.regq0 = t439;
        state.regi0 = (state.regi0 = t435 ^ (state.regi0 = ~regh0 & t439)) | t362;
        state.regq0 = (state.regq0 = (state.regq0 = t432
                ^ (state.regq0 = regh0 | t439)) | t362) ^ t425;
        int t440 = ~t164 & t418;
        state.regD0 = t440;
        int t441 = state.regR1 = ~(state.regR1 = t422 ^ t440) & t207;
        int t442 = (state.regn1 = (state.regn1 = t440 ^ (state.regn1 = ~t75 & t418))
                & t207) ^ t426;
        state.regn1 = t442;
        // t1 is the regD word read at entry, so regR0 and regR1 keep their values only in lanes
        // where it is set.
        state.regR0 = t1 & ~(state.regR0 = t427 ^ t442);
        state.regD0 = (state.regD0 = (state.regD0 = (state.regD0 = t433
                ^ (state.regD0 = ~t219 & t418)) | regh0) ^ t431) & ~t362;
        state.regl0 = t75 | t418;
        int t443 = (state.rega2 = t75 | t418) ^ t421;
        state.rega2 = t443;
        state.regR1 = t1
                & ~(state.regR1 = (state.regR1 = (state.regR1 = t443 ^ t441) & ~regh0)
                ^ t442);
        state.regj = (state.regj = t443 ^ t428) ^ regh0;
        state.rega2 = ~t75 & t418;
        int t444 = t164 | t418;
        state.regn1 = t444;
        // These are the last writes of the call: regI0 is masked by regh0, and regm1 takes ~t418 &
        // t444. Because t444 = t164 | t418, that equals t164 & ~t418; a lane with t164 = 1 and
        // t418 = 0 gives 1.
        state.regI0 = ~(state.regI0 = (state.regI0 = (state.regI0 = t444
                ^ t438) & ~t207) ^ t426) & regh0;
        state.regm1 = ~t418 & t444;
    }
}
