/*
 * Runs a fixed network of bitwise AND, OR, XOR and NOT over the int lanes of a shared
 * BitsliceState and overwrites many of those lanes in place. A BlockPermutation holds one state
 * reference, set when it is built. process hands straight to permute, which reads lanes, keeps
 * intermediate results in locals and writes results back, so the state after a call depends on its
 * lanes before it. No shift or arithmetic appears, so bit j of every result depends only on bit j
 * of the lanes read, giving 32 independent evaluations per call. Statement order matters because
 * many lanes are read and then reused as scratch.
 */
package app.core;

/**
 * Implements BlockTransform by changing the wrapped state instead of returning a value. The class
 * and its methods are final, so subclassing cannot alter the network.
 */
public final class BlockPermutation implements BlockTransform {
    /**
     * The reference cannot be reassigned, but every process call rewrites its lanes. Any other
     * holder of the same BitsliceState object sees those changes.
     */
    public final BitsliceState state;

    /**
     * Stores the given reference without copying it, so this transform and the caller share one
     * state. There is no null check; a null state causes a NullPointerException at the first lane
     * read inside permute.
     */
    public BlockPermutation(BitsliceState state) {
        this.state = state;
    }

    @Override
    public final void process(byte[] block, byte[] buffer) {
        // Each call runs the whole network once on the current lanes. A second call starts from
        // what the first left behind, so repeated calls compose instead of giving the same result
        // again.
        permute(block, buffer);
    }

    // Bitsliced boolean network that updates the state words in place.
    private final void permute(byte[] block, byte[] buffer) {
        // Reads the final field once into a local. Every lane access below goes through this one
        // object, so all writes land in the shared state.
        BitsliceState state = this.state;
        // lane0 is only read in this method and never written, so the local copy always equals the
        // field and serves as a mask throughout the network.
        int lane0 = state.lane0;
        // lane1 is cached before the method overwrites it later, so every use of the local lane1
        // means the value the lane had on entry. The same holds for the other locals named after
        // lanes, such as lane5, lane28, lane31, lane62, lane69 and lane86, whose fields are
        // rewritten further down.
        int lane1 = state.lane1;
        // Worked bit example: lane0 = 0b1100 and lane1 = 0b1010 make t0 and lane2 0b1000. lane2 is
        // scratch here and is overwritten four more times before this opening sequence settles its
        // value.
        int t0 = state.lane2 = lane0 & lane1;
        int t1 = state.lane3;
        int t2 = state.lane2 = t0 ^ t1;
        int t3 = state.lane4;
        // lane2 is rebuilt as ((lane0 & lane1) ^ lane3) | lane4, and the next step clears every
        // bit set in lane5. For example, t2 = 0b0110, lane4 = 0b0001 and lane5 = 0b0100 give t4 =
        // 0b0111 and t5 = 0b0011.
        int t4 = state.lane2 = t2 | t3;
        int lane5 = state.lane5;
        int t5 = state.lane2 = t4 & ~lane5;
        int lane6 = state.lane6;
        int t6 = state.lane7 = ~lane6 & lane0;
        int t7 = state.lane8;
        // Evaluated inside out: lane7 takes t6 ^ t7, lane9 becomes that XOR its own entry value,
        // and lane2 becomes t5 ^ the new lane9. With t5 = 0b0011, t6 ^ t7 = 0b0101 and lane9 =
        // 0b1001 on entry, lane9 ends as 0b1100 and lane2 as 0b1111.
        int t8 = state.lane2 = t5
                ^ (state.lane9 = (state.lane7 = t6 ^ t7) ^ state.lane9);
        // A cascade of running XORs. lane12 becomes (~lane12 & lane0) ^ lane13, lane11 becomes
        // that ^ its old value, and lane10 becomes that ^ its old value, so each outer lane holds
        // a longer prefix of the sum. Java evaluates the whole right-hand side before the
        // enclosing assignment writes, so each lane is read before it is overwritten.
        int t9 = state.lane10 = (state.lane11 = (state.lane12 = (state.lane12 = ~state.lane12
                & lane0) ^ state.lane13) ^ state.lane11) ^ state.lane10;
        // lane11 is overwritten twice here, dropping the partial sum it held from the statement
        // above; that value survives only through t9. The final t10, stored in lane14, is lane1 ^
        // (~lane6 & lane0) ^ old lane15 ^ old lane14.
        int t10 = state.lane14 = (state.lane15 = (state.lane11 = lane1
                ^ (state.lane11 = ~lane6 & lane0)) ^ state.lane15) ^ state.lane14;
        // lane15 is reused as scratch again, so its running sum from the statement above lives on
        // only in t10. The same three-level cascade then folds in lane17 and lane16.
        int t11 = state.lane16 = (state.lane17 = (state.lane15 = ~t7 & lane0)
                ^ state.lane17) ^ state.lane16;
        // lane3 still holds t1 here. t12 = (t1 & lane0) ^ lane18 is written back to lane3 and
        // XOR-ed into lane19, and then lane3 is reused for t14 = (t12 & t3) ^ lane20.
        int t12 = (state.lane3 = t1 & lane0) ^ state.lane18;
        state.lane3 = t12;
        int t13 = state.lane19 ^= t12;
        int t14 = state.lane3 = (state.lane3 = t12 & t3) ^ state.lane20;
        // Innermost first: lane21 ^= lane0, then t3 & ~lane21, then XOR lane22, then OR lane5,
        // then XOR t13. lane21 is rewritten at each level, and only the last result, t15, is kept.
        int t15 = state.lane21 = (state.lane21 = (state.lane21 = (state.lane21 = t3
                & ~(state.lane21 ^= lane0)) ^ state.lane22) | lane5) ^ t13;
        // t16 is the XOR of the entry values of lane23 through lane27, while lane25, lane24 and
        // lane23 keep the partial sums. Per bit, lane26 = 1, lane25 = 1, lane24 = 0, lane23 = 1
        // and lane27 = 0 give lane25 = 0, lane24 = 0, lane23 = 1 and t16 = 1.
        int t16 = (state.lane23 = (state.lane24 = (state.lane25 = state.lane26
                ^ state.lane25) ^ state.lane24) ^ state.lane23)
                ^ state.lane27;
        // lane27 now holds t16. Near the end of the method it is replaced by a value that XORs t16
        // back in, so both writes shape its final content.
        state.lane27 = t16;
        // lane28 is cached because the field is later replaced by a term that XORs in this entry
        // value.
        int lane28 = state.lane28;
        int t17 = lane28 | t16;
        state.lane23 = t17;
        int t18 = state.lane29;
        int t19 = state.lane24 = t18 | t17;
        int t20 = state.lane25 = ~lane28 & t17;
        int t21 = state.lane23 = (state.lane23 = ~t18 & t17) ^ t16;
        int t22 = t16 & lane28;
        state.lane26 = t22;
        int t23 = state.lane19 = t20 ^ (state.lane19 = t18 | t22);
        int t24 = state.lane30 = t23 ^ state.lane30;
        // t18 | t22 is recomputed into lane19, lane25 and lane20 instead of being shared, and each
        // following line uses its own copy. Because (a | b) ^ b equals a & ~b, t25 reduces to t18
        // & ~t22.
        int t25 = state.lane25 = (state.lane25 = t18 | t22) ^ t22;
        int t26 = state.lane22 = ~t18 & t22;
        int t27 = state.lane20 = t18 | t22;
        int lane31 = state.lane31;
        int t28 = state.lane20 = lane31 & t27;
        // (~t18 & t22) ^ t22 equals t18 & t22, so t29 is lane31 & ~(t18 & t22). For a bit where
        // t18 = t22 = 1, the inner value is 0 ^ 1 = 1 and t29 is 0.
        int t29 = state.lane18 = lane31
                & ~(state.lane18 = (state.lane18 = ~t18 & t22) ^ t22);
        int t30 = state.lane32;
        int t31 = ~t16 & t30;
        state.lane26 = t31;
        int t32 = state.lane33 ^= t31;
        int lane34 = state.lane34;
        int t33 = state.lane33 = lane34 | t32;
        int t34 = state.lane35;
        // (t34 & ~t31) ^ t31 equals t34 | t31, so t35 is (t34 | t31) & ~lane34. lane17 holds each
        // stage and ends as t35.
        int t35 = state.lane17 = (state.lane17 = (state.lane17 = t34 & ~t31) ^ t31) & ~lane34;
        int t36 = state.lane33 = (state.lane15 = (state.lane15 = t34 & ~t31) ^ t16)
                ^ t33;
        // t37 recomputes the t34 & ~t31 term that was built inside lane15 above, because lane15
        // has since been overwritten with a value that includes t16.
        int t37 = state.lane15 = t34 & ~t31;
        int t38 = state.lane11 = t16 | t31;
        int t39 = state.lane1 = t38 & ~lane34;
        state.lane36 = t38 ^ state.lane36;
        int t40 = state.lane12 = t38 ^ t34;
        int t41 = state.lane11 = t31 ^ (state.lane11 = t34 & t38);
        int t42 = state.lane13 = t41 & ~lane34;
        int t43 = state.lane9 = t34 & ~t16;
        int t44 = state.lane7 = t40 ^ (state.lane7 = lane34 | t43);
        int t45 = state.lane37;
        int t46 = state.lane7 = t45 | t44;
        int t47 = t16 ^ lane28;
        state.lane12 = t47;
        int t48 = state.lane38 = (state.lane38 = ~t18 & t47) ^ t16;
        int t49 = state.lane39 = t21 ^ (state.lane39 = lane31 & ~t47);
        int t50 = state.lane40;
        int t51 = state.lane39 = ~t49 & t50;
        int t52 = state.lane24 = t48 ^ (state.lane24 = lane31 & ~(state.lane24 = t19 ^ t47));
        // lane38 is rebuilt from ~t18 & t47 instead of reusing t48, because t48 already includes
        // t16; t53 XORs in the cached lane28 instead.
        int t53 = (state.lane38 = ~t18 & t47) ^ lane28;
        state.lane38 = t53;
        int t54 = t24 ^ (state.lane23 = t50
                & (state.lane23 = (state.lane23 = lane31 & ~t53) ^ t16));
        state.lane23 = t54;
        // t55 is t50 & ~(t25 ^ (lane31 & ~t53)), so it keeps only bits that are set in t50 and
        // clear in that inner term.
        int t55 = state.lane38 = t50 & ~(state.lane38 = t25 ^ (state.lane38 = lane31 & ~t53));
        int t56 = (state.lane25 = t50
                & (state.lane25 = t23 ^ (state.lane25 = lane31 & ~t47))) ^ t52;
        state.lane25 = t56;
        int t57 = state.lane24 = lane34 | t56;
        int t58 = state.lane25 = t56 & lane34;
        int t59 = state.lane22 = t47 ^ t26;
        int t60 = state.lane39 = (state.lane18 = t59 ^ t29) ^ t51;
        // t60 feeds two parallel branches. lane34 | t60 is XOR-ed with t54 and lane41's entry
        // value to give t61, and lane34 & t60 is XOR-ed with t54 and lane43's entry value to give
        // t64.
        int t61 = state.lane41 = (state.lane18 = (state.lane18 = lane34 | t60) ^ t54)
                ^ state.lane41;
        int t62 = state.lane42;
        int t63 = state.lane18 = t62 ^ t61;
        int t64 = (state.lane39 = (state.lane39 = lane34 & t60) ^ t54) ^ state.lane43;
        state.lane43 = t64;
        // lane44 &= t64 reads and writes lane44 in one step, so t66 = lane46 ^ (old lane44 & t64)
        // ^ old lane45. lane44 and lane46 are then overwritten with fresh t64 and t67 terms, so
        // this sum survives only in t66 and lane45.
        int t65 = state.lane44 &= t64;
        int t66 = state.lane45 = (state.lane44 = state.lane46 ^ t65)
                ^ state.lane45;
        int t67 = state.lane47;
        state.lane44 = t64 ^ t67;
        state.lane46 = t67 & t64;
        // lane48 and lane50 follow the same mask-then-XOR pattern: clear bits using the old lane,
        // XOR a companion lane, then overwrite the scratch with a t64/t67 term. lane48 and lane49
        // both end as ~t64 & t67.
        int t68 = state.lane48 = ~state.lane48 & t64;
        int t69 = state.lane40 = (state.lane48 = state.lane49 ^ t68) ^ t50;
        state.lane48 = ~t64 & t67;
        state.lane49 = ~t64 & t67;
        int t70 = state.lane50 = ~state.lane50 & t64;
        int lane51 = state.lane51;
        int t71 = (state.lane50 = lane51 ^ t70) ^ state.lane52;
        state.lane52 = t71;
        state.lane50 = t67 & t64;
        int t72 = state.lane53 = (state.lane53 = lane51
                ^ (state.lane53 = ~t64 & state.lane53)) ^ t30;
        int t73 = state.lane38 = (state.lane20 = t59 ^ t28) ^ t55;
        int t74 = (state.lane24 = t73 ^ t57) ^ state.lane54;
        state.lane54 = t74;
        int t75 = state.lane14 = t74 & t10;
        int t76 = state.lane55 = (state.lane14 = state.lane56 ^ t75)
                ^ state.lane55;
        int t77 = (state.lane10 = t15 ^ (state.lane10 = t74 & t9)) ^ state.lane57;
        state.lane57 = t77;
        int t78 = state.lane16 = ~t11 & t74;
        int t79 = state.lane58 = (state.lane16 = state.lane59 ^ t78)
                ^ state.lane58;
        // The same product t79 & t71 goes into four lanes, and each is overwritten later with a
        // different value. The locals t80 to t83 carry the product onward.
        int t80 = state.lane16 = t79 & t71;
        int t81 = state.lane59 = t79 & t71;
        int t82 = state.lane10 = t79 & t71;
        int t83 = state.lane21 = t79 & t71;
        int t84 = (state.lane3 = t8 ^ (state.lane3 = ~t14 & t74)) ^ lane28;
        state.lane28 = t84;
        int t85 = state.lane3 = t69 | t84;
        int t86 = (state.lane25 = t73 ^ t58) ^ state.lane60;
        state.lane60 = t86;
        // From here lanes such as lane61, lane63, lane70, lane71, lane74, lane78 and lane80 are
        // masked by t86, directly or through their complement. Each is XOR-ed with a companion
        // lane and often ORed with lane65. lane65 is only read in this method, so every OR uses
        // the same mask.
        int t87 = state.lane61 &= t86;
        int lane62 = state.lane62;
        int t88 = state.lane61 = lane62 ^ t87;
        int t89 = state.lane63 &= t86;
        int t90 = state.lane64;
        int t91 = state.lane63 = t90 ^ t89;
        int lane65 = state.lane65;
        int t92 = state.lane63 = t88 ^ (state.lane63 = t91 & ~lane65);
        int lane66 = state.lane66;
        int t93 = state.lane61 = ~lane66 & t86;
        int t94 = state.lane61 = (state.lane61 = state.lane67 ^ t93)
                | lane65;
        int t95 = state.lane68;
        int t96 = state.lane67 = ~t95 & t86;
        int lane69 = state.lane69;
        int t97 = state.lane67 = (state.lane67 = lane69 ^ t96) | lane65;
        int t98 = state.lane70 = (state.lane70 = (state.lane70 = ~state.lane70
                & t86) ^ t95) & lane65;
        int t99 = state.lane71 &= t86;
        int t100 = state.lane71 = state.lane72 ^ t99;
        // lane62 is first set to t86 OR its entry value (held in the local lane62) and then to
        // lane66 ^ that. The local lane66 is the value read before lane66 is rewritten further
        // down.
        int t101 = lane66 ^ (state.lane62 = t86 | lane62);
        state.lane62 = t101;
        int t102 = state.lane61 = t101 ^ t94;
        int t103 = state.lane70 = t101 ^ t98;
        int t104 = state.lane67 = (state.lane73 ^= t86) ^ t97;
        int t105 = state.lane74 = t100
                ^ (state.lane74 = (state.lane74 = (state.lane74 &= t86) ^ t90)
                | lane65);
        int t106 = state.lane71 = (state.lane71 = lane69 & ~t86) | lane65;
        int t107 = state.lane64 = ~t90 & t86;
        int t108 = state.lane71 = (state.lane64 = state.lane75 ^ t107) ^ t106;
        int t109 = state.lane64 = ~state.lane76 & t86;
        int t110 = state.lane64 = (state.lane64 = (state.lane64 = state.lane77
                ^ t109) & ~lane65) ^ (state.lane69 = lane69 ^ t86);
        int t111 = state.lane78 = ~state.lane78 & t86;
        int t112 = state.lane78 = (state.lane78 = state.lane79 ^ t111)
                | lane65;
        int t113 = state.lane78 = (state.lane80 = (state.lane80 &= t86)
                ^ state.lane81) ^ t112;
        int t114 = state.lane80 = t34 & ~t16;
        int t115 = state.lane81 = (state.lane81 = t31 ^ (state.lane81 = t34 & ~t16))
                & ~lane34;
        // t116 = t30 | t16, t120 = t30 & t16 and t121 = ~t30 & t16 split the two inputs by bit
        // pattern. For example, t30 = 0b0011 and t16 = 0b0101 give t116 = 0b0111, t120 = 0b0001
        // and t121 = 0b0100.
        int t116 = t30 | t16;
        state.lane79 = t116;
        int t117 = state.lane69 = t34 & ~t116;
        int t118 = state.lane77 = t31 ^ (state.lane77 = t34 & ~t116);
        int t119 = state.lane26 = t116 ^ (state.lane26 = t34 & ~t116);
        int t120 = state.lane79 = t30 & t16;
        int t121 = ~t30 & t16;
        state.lane75 = t121;
        int t122 = state.lane81 = t36
                ^ (state.lane81 = (state.lane81 = t121 ^ t115) | t45);
        // (t34 & ~t121) ^ t121 equals t34 | t121, so the negated and masked term is lane34 & ~(t34
        // | t121). That is XOR-ed with t43 and then ORed with t45.
        int t123 = state.lane33 = (state.lane33 = t43
                ^ (state.lane33 = ~(state.lane33 = (state.lane33 = t34 & ~t121) ^ t121)
                & lane34)) | t45;
        int t124 = ~t121 & t16;
        state.lane9 = t124;
        int t125 = state.lane73 = lane34 | t124;
        // lane82 is updated in place by XOR with t124, and lane7 is set to that sum XOR t46. The
        // next line reuses lane82 as scratch.
        state.lane7 = (state.lane82 ^= t124) ^ t46;
        int t126 = state.lane82 = t121 ^ (state.lane82 = t34 & t121);
        int t127 = state.lane62 = (state.lane62 = (state.lane62 = t126 & lane34) ^ t124)
                | t45;
        state.lane1 = (state.lane1 = t126 ^ t39) | t45;
        int t128 = state.lane62 = t127
                ^ (state.lane9 = t41 ^ (state.lane9 = lane34 | t126));
        int t129 = state.lane73 = ~t45 & (state.lane73 = t126 ^ t125);
        // t130 = t30 ^ t16 stays in lane82 only until the method's last statement overwrites
        // lane82; later uses read the local t130.
        int t130 = t30 ^ t16;
        state.lane82 = t130;
        int t131 = state.lane73 = (state.lane15 = t119
                ^ (state.lane15 = ~lane34 & (state.lane15 = t130 ^ t37))) ^ t129;
        int lane83 = state.lane83;
        // t132 folds in the entry value of lane84 and is stored back there. It then acts with
        // lane0, lane86 and t74 as the input to the block that follows.
        int t132 = (state.lane73 = t128 ^ (state.lane73 = ~t131 & lane83)) ^ state.lane84;
        state.lane84 = t132;
        // t133 keeps only bits set in both lane0 and t132 and clear in t74; ORed with t134 it
        // becomes t135.
        int t133 = state.lane73 = (state.lane73 = lane0 & t132) & ~t74;
        int t134 = state.lane85;
        int t135 = state.lane73 = t134 | t133;
        int lane86 = state.lane86;
        int t136 = state.lane62 = lane86 ^ t132;
        int t137 = state.lane15 = lane0 & t136;
        int t138 = state.lane26 = t136 ^ lane0;
        int t139 = ~t132 & lane86;
        state.lane9 = t139;
        int t140 = state.lane11 = (state.lane11 = lane0 & t139) ^ lane86;
        int t141 = state.lane66 = (state.lane66 = (state.lane66 = t140 | t74) ^ lane86)
                | t134;
        int t142 = lane0 & t139;
        state.lane68 = t142;
        int t143 = state.lane25 = (state.lane25 = ~t142 & t74) ^ lane86;
        int t144 = state.lane68 = (state.lane38 = t136 ^ (state.lane38 = ~t142 & t74))
                ^ (state.lane68 = ~t134
                & (state.lane68 = lane0 ^ (state.lane68 = t142 & t74)));
        int t145 = state.lane38 = (state.lane38 = lane0 & ~t139) ^ t132;
        int t146 = state.lane2 = (state.lane2 = lane0 & ~t132)
                ^ t132;
        int t147 = state.lane14 = (state.lane14 = lane0 ^ (state.lane14 = t146 & ~t74))
                | t134;
        int t148 = state.lane2 = t146 & ~t74;
        int t149 = (state.lane67 = t103 ^ (state.lane67 = ~t104 & t132)) ^ t18;
        state.lane29 = t149;
        // t149 and t77 are combined several ways, and (t77 | t149) & ~t149 reduces to t77 & ~t149,
        // so t155 and t156 hold the same bits. Example: t77 = 0b0110 and t149 = 0b0011 give t150 =
        // 0b0101, t151 = 0b0010, t152 = t153 = 0b0001, t154 = 0b0111 and t155 = t156 = 0b0100.
        int t150 = state.lane67 = t77 ^ t149;
        int t151 = t77 & t149;
        state.lane70 = t151;
        int t152 = state.lane56 = ~t151 & t149;
        int t153 = state.lane24 = ~t77 & t149;
        int t154 = state.lane20 = t77 | t149;
        int t155 = state.lane22 = t154 & ~t149;
        int t156 = state.lane51 = ~t149 & t77;
        int t157 = state.lane74 = t102 ^ (state.lane74 = ~t105 & t132);
        int t158 = state.lane87 ^ t157;
        state.lane87 = t158;
        int t159 = state.lane74 = (state.lane74 = t139
                ^ (state.lane74 = lane0 & (state.lane74 = t132 & lane86))) & t74;
        int t160 = lane86 | t132;
        state.lane61 = t160;
        int t161 = state.lane39 = ~t74
                & (state.lane39 = t139 ^ (state.lane39 = lane0 & ~t160));
        int t162 = state.lane66 = (state.lane74 = (state.lane9 = t160 ^ lane0) ^ t159)
                ^ t141;
        int t163 = state.lane15 = t140
                ^ (state.lane15 = (state.lane15 = t160 ^ t137) | t74);
        int t164 = (state.lane63 = t113 ^ (state.lane63 = ~t92 & t132)) ^ state.lane88;
        state.lane88 = t164;
        int t165 = state.lane63 = ~(state.lane63 = lane0 & ~t132) & t74;
        // lane78 is written eight times, innermost first: lane0 & t132, XOR t136, OR t74, XOR
        // lane86, AND ~t134, XOR t163, then lane65 & ~that, then XOR t162. Finally lane89's entry
        // value is XOR-ed in; only t166, stored back into lane89, keeps the result.
        int t166 = (state.lane78 = (state.lane78 = lane65
                & ~(state.lane78 = t163
                ^ (state.lane78 = (state.lane78 = (state.lane78 = (state.lane78 = t136
                ^ (state.lane78 = lane0 & t132)) | t74) ^ lane86) & ~t134))) ^ t162) ^ state.lane89;
        state.lane89 = t166;
        int t167 = state.lane90 = (state.lane64 = t108 ^ (state.lane64 = t132 & ~t110))
                ^ state.lane90;
        int t168 = t132 & ~lane86;
        state.lane64 = t168;
        int t169 = state.lane71 = lane65 & ~(state.lane71 = t143
                ^ (state.lane71 = (state.lane71 = ~(state.lane71 = t132 & ~t168) & t74)
                | t134));
        int t170 = (state.lane2 = t144
                ^ (state.lane2 = lane65
                & (state.lane2 = t161
                ^ (state.lane2 = (state.lane2 = t168 ^ t148)
                | t134)))) ^ state.lane91;
        state.lane91 = t170;
        // Most of this block masks t79 with t170, t177, t184 or t191, and then gates the result
        // with t158 or ~t158. The resulting locals are combined with t249 further down.
        int t171 = state.lane2 = t170 & t71;
        int t172 = state.lane68 = ~(state.lane68 = (state.lane68 = t79 & t171) ^ t170)
                & t158;
        int t173 = state.lane39 = t79 & t171;
        int t174 = state.lane25 = (state.lane25 = (state.lane25 = t79 & ~t170) ^ t71)
                | t158;
        // ~(t170 & t77) & t77 equals t77 & ~t170, the same bits stored into lane2 a few statements
        // later.
        state.lane66 = ~(state.lane78 = t170 & t77) & t77;
        int t175 = state.lane21 = t170 ^ t83;
        int t176 = state.lane15 = t79 & ~t170;
        state.lane62 = ~t77 & t170;
        int t177 = t71 ^ t170;
        state.lane74 = t177;
        int t178 = state.lane9 = (state.lane9 = (state.lane9 = (state.lane9 = t79
                & ~t177) ^ t71) & t158) ^ t170;
        int t179 = state.lane23 = (state.lane23 = t171 ^ (state.lane23 = t79 & ~t177))
                & ~t158;
        int t180 = state.lane12 = t79 & t177;
        int t181 = state.lane19 = t79 & t177;
        int t182 = state.lane59 = (state.lane59 = t177 ^ t81) & ~t158;
        int t183 = state.lane30 = t79 & ~t177;
        state.lane92 = t170 & t167;
        int t184 = t71 | t170;
        state.lane93 = t184;
        int t185 = state.lane15 = t184 ^ t176;
        int t186 = state.lane94 = t181 ^ (state.lane94 = t185 | t158);
        int t187 = state.lane68 = t185 ^ t172;
        int t188 = state.lane93 = t171 ^ (state.lane93 = t79 & ~t184);
        int t189 = state.lane59 = t188 ^ t182;
        int t190 = state.lane93 = t158 & t188;
        state.lane2 = ~t170 & t77;
        int t191 = ~t170 & t71;
        state.lane15 = t191;
        int t192 = state.lane25 = (state.lane12 = t191 ^ t180) ^ t174;
        int t193 = state.lane12 = t191 | t158;
        int t194 = state.lane95 = t79 & ~t191;
        int t195 = state.lane10 = t191 ^ t82;
        int t196 = state.lane96 = t175 ^ (state.lane96 = t195 & ~t158);
        int t197 = state.lane10 = (state.lane10 = t195 & ~t158) ^ t71;
        int t198 = state.lane15 = t191 | t170;
        int t199 = state.lane97 = (state.lane97 = t79 & t198) & ~t158;
        int t200 = state.lane30 = t181
                ^ (state.lane30 = (state.lane30 = t198 ^ t183) & t158);
        int t201 = state.lane19 = t175 ^ (state.lane19 = (state.lane19 = t198
                ^ (state.lane19 = t79 & t198)) & ~t158);
        // (t170 | t77) & ~t77 reduces to t170 & ~t77, the same bits written into lane62 above.
        // lane21 receives t170 | t77, and lane98 receives t167 ORed with that difference.
        state.lane98 = t167 | (state.lane15 = (state.lane21 = t170 | t77) & ~t77);
        int t202 = t170 & ~t71;
        state.lane99 = t202;
        int t203 = t202 ^ t173;
        state.lane39 = t203;
        int t204 = state.lane93 = t203 ^ t190;
        int t205 = state.lane39 = t170 ^ (state.lane39 = ~t158 & t203);
        int t206 = state.lane12 = (state.lane95 = t202 ^ t194) ^ t193;
        int t207 = state.lane97 = (state.lane95 = t177 ^ (state.lane95 = t79 & t202))
                ^ t199;
        int t208 = state.lane16 = t202 ^ t80;
        int t209 = state.lane95 = t202 ^ (state.lane95 = t208 & ~t158);
        int t210 = state.lane16 = t79 ^ (state.lane16 = t208 & ~t158);
        state.lane99 = t170 ^ t77;
        int t211 = state.lane63 = (state.lane63 = (state.lane74 = lane0 & t168) ^ t165)
                & ~t134;
        int t212 = state.lane71 = (state.lane71 = (state.lane63 = (state.lane74 = t138
                ^ (state.lane74 = ~t168 & t74)) ^ t211) ^ t169) ^ t34;
        int t213 = t160 ^ (state.lane64 = lane0 & ~t168);
        state.lane64 = t213;
        int t214 = (state.lane14 = (state.lane14 = lane65
                & ~(state.lane14 = (state.lane61 = t145 ^ (state.lane61 = ~t213 & t74))
                ^ t147)) ^ (state.lane73 = (state.lane64 = t140
                ^ (state.lane64 = t213 & t74)) ^ t135)) ^ state.lane100;
        state.lane100 = t214;
        int t215 = state.lane14 = t77 & t214;
        int t216 = state.lane73 = t77 & t214;
        int t217 = state.lane22 = ~t155 & t214;
        int t218 = state.lane13 = (state.lane69 = t130 ^ t117) ^ t42;
        int t219 = (state.lane17 = (state.lane33 = (state.lane17 = (state.lane80 = t130
                ^ t114) ^ t35) ^ t123) ^ (state.lane17 = lane83 & ~(state.lane17 = t118
                ^ (state.lane17 = (state.lane17 = t30 ^ (state.lane17 = t34 & ~t130))
                & ~t45)))) ^ state.lane101;
        state.lane101 = t219;
        // (lane6 | t219) & ~lane6 reduces to t219 & ~lane6, which t232 recomputes below. lane6 is
        // only read in this method.
        int t220 = state.lane17 = (state.lane17 = lane6 | t219) & ~lane6;
        int t221 = state.lane102;
        // t221 | t220 is written to lane77, lane32 and lane80 as separate copies, and each copy is
        // overwritten independently afterwards.
        int t222 = state.lane33 = (state.lane33 = t221 | t220) ^ lane6;
        int t223 = state.lane77 = t221 | t220;
        int t224 = state.lane32 = t221 | t220;
        int t225 = state.lane80 = t221 | t220;
        int t226 = state.lane69 = t220
                ^ (state.lane69 = ~t221 & (state.lane69 = ~t219 & lane6));
        int t227 = state.lane103;
        int t228 = state.lane69 = ~t226 & t227;
        int t229 = t219 & lane6;
        state.lane17 = t229;
        int t230 = ~t229 & lane6;
        state.lane64 = t230;
        int t231 = state.lane11 = t229 ^ (state.lane11 = t221 | t230);
        int t232 = state.lane17 = t219 & ~lane6;
        int t233 = state.lane77 = ~(state.lane77 = t232 ^ t223) & t227;
        int t234 = state.lane61 = ~(state.lane61 = t232 & ~t221) & t227;
        int t235 = (state.lane17 = t232 & ~t221) ^ t230;
        state.lane17 = t235;
        int t236 = state.lane77 = t235 ^ t233;
        int t237 = state.lane61 = t235 ^ t234;
        int t238 = state.lane17 = t227 & t219;
        int t239 = state.lane64 = t219 ^ lane6;
        int t240 = state.lane17 = (state.lane32 = t239 ^ t224) ^ t238;
        int t241 = state.lane32 = t222 ^ (state.lane32 = t227 & t239);
        int t242 = state.lane104;
        int t243 = state.lane32 = t241 & t242;
        int t244 = (state.lane69 = (state.lane33 = t219 ^ (state.lane33 = t221 | t239))
                ^ t228) ^ t243;
        state.lane32 = t244;
        int t245 = state.lane69 = lane5 & ~t244;
        int t246 = state.lane32 = t244 & ~lane5;
        int t247 = lane6 ^ (state.lane33 = t221 | t239);
        state.lane33 = t247;
        int t248 = state.lane38 = t236 ^ (state.lane38 = t242
                & (state.lane38 = t225 ^ (state.lane38 = ~t247 & t227)));
        int t249 = state.lane105 = (state.lane69 = t248 ^ t245) ^ state.lane105;
        // These eight outputs share one form, X ^ (t249 & Y) or X ^ (t249 & ~Y). Where a bit of
        // t249 is 0 the result is X; where it is 1, X is flipped by Y. Example: X = 0b1010, Y =
        // 0b0110 and t249 = 0b0011 give t249 & Y = 0b0010 and a result of 0b1000.
        int t250 = state.lane95 = t205 ^ (state.lane95 = t249 & t209);
        int t251 = state.lane68 = t206 ^ (state.lane68 = t249 & t187);
        int t252 = state.lane96 = t201 ^ (state.lane96 = t249 & ~t196);
        int t253 = state.lane10 = t207 ^ (state.lane10 = t249 & ~t197);
        int t254 = state.lane23 = t189 ^ (state.lane23 = t249 & ~t179);
        int t255 = state.lane94 = t200 ^ (state.lane94 = t249 & t186);
        int t256 = state.lane93 = t192 ^ (state.lane93 = t249 & ~t204);
        int t257 = state.lane16 = t178 ^ (state.lane16 = t249 & t210);
        int t258 = state.lane106 = (state.lane32 = t248 ^ t246) ^ state.lane106;
        int t259 = t240 ^ (state.lane33 = t242
                & ~(state.lane33 = lane6 ^ (state.lane33 = ~t247 & t227)));
        state.lane33 = t259;
        int t260 = t237 ^ (state.lane64 = t242
                & (state.lane64 = t231 ^ (state.lane64 = t227 & t239)));
        state.lane64 = t260;
        int t261 = state.lane61 = (state.lane61 = ~t260 & lane5) ^ t259;
        int t262 = state.lane107 ^= t261;
        // (t262 & ~t66) ^ t66 equals t262 | t66, and (t262 & t66) ^ t66 two statements down equals
        // t66 & ~t262. t266 and t267 then mask that second value with ~t166.
        int t263 = state.lane61 = (state.lane61 = t262 & ~t66) ^ t66;
        int t264 = state.lane11 = t262 & t66;
        int t265 = state.lane17 = (state.lane17 = t262 & t66) ^ t66;
        int t266 = state.lane32 = t264 ^ (state.lane32 = t265 & ~t166);
        int t267 = state.lane17 = t265 & ~t166;
        int t268 = state.lane11 = t262 & ~t66;
        int t269 = (state.lane64 = (state.lane64 = t260 & ~lane5) ^ t259) ^ lane83;
        state.lane64 = t269;
        // With t270 = t269 & ~t72, t271 = t270 | t72 equals t269 | t72, so lane38 and lane9 hold
        // the same value. lane25 and lane30 also match until lane30 is overwritten shortly after.
        // Likewise t278 = ~t277 & t72 equals t72 & t269, the same as t276.
        int t270 = state.lane33 = ~t72 & t269;
        int t271 = state.lane38 = t270 | t72;
        int t272 = state.lane9 = t269 | t72;
        int t273 = state.lane25 = t164 | t272;
        int t274 = state.lane30 = t164 | t272;
        int t275 = t269 ^ t72;
        state.lane59 = t275;
        int t276 = state.lane97 = t72 & t269;
        int t277 = ~t269 & t72;
        state.lane19 = t277;
        state.lane30 = t277 ^ t274;
        int t278 = state.lane12 = ~t277 & t72;
        // lane108 is written five times and lane39 twice, innermost first. The read of lane108
        // happens before any of those writes, so it sees the entry value. The sum is XOR-ed into
        // lane109 to give t280, which drives the long run of terms that follows.
        int t279 = state.lane108 = t122 ^ (state.lane108 = lane83 & (state.lane108 = t218
                ^ (state.lane108 = (state.lane108 = (state.lane39 = t120
                ^ (state.lane39 = t34 & t130)) ^ state.lane108) & ~t45)));
        int t280 = state.lane109 ^ t279;
        state.lane109 = t280;
        int lane110 = state.lane110;
        int t281 = state.lane108 = lane110 ^ t280;
        int t282 = state.lane81 = t221 | t280;
        int t283 = state.lane111;
        int t284 = state.lane13 = ~t283 & t280;
        int t285 = state.lane112;
        int t286 = state.lane13 = t284 ^ t285;
        int t287 = state.lane113;
        int t288 = state.lane13 = t287 | t286;
        int t289 = state.lane114;
        int t290 = state.lane39 = t289 & ~t280;
        int t291 = state.lane115;
        int t292 = state.lane39 = (state.lane39 = t291 ^ t290) | t287;
        // ~lane116 & t280, XOR-ed with lane117, builds the value that is immediately combined with
        // t288 into t294. The next statements rewrite lane116 as scratch.
        int t293 = state.lane116 = ~state.lane116 & t280;
        int t294 = state.lane13 = (state.lane116 = state.lane117 ^ t293)
                ^ t288;
        int lane118 = state.lane118;
        int t295 = state.lane116 = t280 & lane118;
        int t296 = state.lane116 = t281
                ^ (state.lane116 = (state.lane116 = state.lane119 ^ t295) | t287);
        int t297 = state.lane112 = (state.lane112 = t283 ^ (state.lane112 = ~t285 & t280))
                | t287;
        int t298 = state.lane111 = t289 ^ (state.lane111 = t280 & t289);
        int t299 = state.lane108 = (state.lane108 = t298 ^ (state.lane108 = t298 & ~t287))
                | t67;
        int t300 = ~t62 & t280;
        state.lane111 = t300;
        int t301 = state.lane119 = t61 & t300;
        int t302 = state.lane117 = (state.lane117 = (state.lane117 = t300
                ^ t61) & t221) & ~t291;
        int t303 = state.lane79 = t300 & t221;
        int t304 = state.lane120 = ~state.lane120 & t280;
        // The entry values of lane120, lane121, lane122 and lane123 are all folded in here. t305
        // is stored back into lane123 as an accumulated XOR.
        int t305 = (state.lane108 = (state.lane122 = (state.lane120 = state.lane121
                ^ t304) ^ state.lane122) ^ t299) ^ state.lane123;
        state.lane123 = t305;
        int t306 = t66 ^ t305;
        state.lane108 = t306;
        int t307 = state.lane122 = (state.lane122 = t306 ^ t262) | t166;
        int t308 = state.lane120 = t262 & ~t306;
        int t309 = state.lane121 = (state.lane121 = (state.lane121 = t262 & ~t306) ^ t306)
                | t166;
        int t310 = ~t66 & t305;
        state.lane69 = t310;
        int t311 = state.lane11 = t263
                ^ (state.lane11 = (state.lane11 = t310 ^ t268) & t166);
        int t312 = state.lane77 = (state.lane77 = (state.lane77 = t262
                & ~(state.lane77 = ~t310 & t305)) ^ t310) | t166;
        int t313 = state.lane80 = (state.lane80 = t262 & t310) & ~t166;
        int t314 = state.lane63 = t262 ^ (state.lane63 = ~t166 & t310);
        int t315 = state.lane74 = t310 ^ t262;
        int t316 = state.lane26 = t263 ^ (state.lane26 = t315 | t166);
        int t317 = state.lane61 = t306 ^ (state.lane61 = t262 & ~t310);
        int t318 = state.lane108 = t317 | t166;
        int t319 = state.lane61 = t317 ^ t166;
        // t320 = t66 & ~t305 and t322 = t305 | t320 join t262, t310 and t166 in the terms that
        // follow. lane124 is reused as scratch several times, so only the locals carry those
        // values.
        int t320 = state.lane124 = t66 & ~t305;
        int t321 = state.lane17 = (state.lane120 = t320 ^ t308) ^ t267;
        int t322 = state.lane120 = t305 | t320;
        int t323 = state.lane125 = t320 ^ (state.lane125 = t262 & t322);
        int t324 = state.lane126 = t315 ^ (state.lane126 = t166 & t322);
        int t325 = state.lane74 = (state.lane74 = (state.lane74 = t262 & t322) ^ t310)
                ^ t166;
        int t326 = state.lane127 = (state.lane127 = (state.lane127 = t262 & t322) ^ t305)
                | t166;
        int t327 = state.lane127 = (state.lane124 = (state.lane124 = t262 & t320) ^ t310)
                ^ t326;
        int t328 = state.lane77 = (state.lane124 = t262 & t305) ^ t312;
        int t329 = state.lane124 = t262 & t305;
        int t330 = state.lane69 = t66 & t305;
        int t331 = state.lane121 = (state.lane124 = t330 ^ t329) ^ t309;
        int t332 = state.lane108 = (state.lane69 = t330 ^ t262) ^ t318;
        int t333 = state.lane69 = t323 ^ (state.lane69 = (state.lane69 = t322
                ^ (state.lane69 = t262 & ~(state.lane69 = t305 | t66))) & ~t166);
        int t334 = state.lane128 = t280 & ~state.lane128;
        int t335 = state.lane128 = (state.lane128 = state.lane129 ^ t334) & ~t287;
        int t336 = state.lane129 = t62 ^ t280;
        int t337 = state.lane79 = (state.lane79 = t336 ^ t303) | t291;
        int t338 = state.lane125 = t61 & t280;
        int t339 = t62 & t280;
        state.lane120 = t339;
        int t340 = state.lane125 = (state.lane125 = t339 ^ t338) | t221;
        int t341 = state.lane124 = (state.lane124 = (state.lane124 = t61 & ~t339) ^ t339)
                & ~t291;
        int t342 = state.lane130 = (state.lane130 = t300 ^ (state.lane130 = t61 & ~t339))
                & ~t221;
        int t343 = state.lane117 = t227
                | (state.lane117 = (state.lane130 = (state.lane131 = t280
                ^ (state.lane131 = t61 & ~t339)) ^ t342) ^ t302);
        int t344 = state.lane130 = (state.lane130 = t300 ^ (state.lane130 = t61 & t339))
                & ~t221;
        int t345 = state.lane131 = t61 & ~(state.lane131 = t280 & ~t339);
        int t346 = (state.lane117 = (state.lane124 = (state.lane132 = t336
                ^ (state.lane132 = (state.lane132 = t61 & t339) | t221)) ^ t341) ^ t343)
                ^ state.lane133;
        state.lane133 = t346;
        int t347 = state.lane38 = (state.lane38 = (state.lane38 = t346 & t271) ^ t277)
                | t164;
        int t348 = state.lane117 = (state.lane117 = ~t277 & t346)
                ^ t277;
        int t349 = state.lane124 = t164 | t348;
        state.lane132 = ~t277 & t346;
        int t350 = state.lane129 = (state.lane129 = t346 & t277) ^ t72;
        int t351 = state.lane77 = t332 ^ (state.lane77 = t346 & t328);
        int t352 = state.lane108 = (state.lane108 = t346 & t269) ^ t275;
        int t353 = state.lane134 = t164 | t352;
        int t354 = state.lane135 = t164 | t352;
        state.lane25 = (state.lane136 = t346 & t275) ^ t273;
        state.lane136 = t346 & t270;
        state.lane137 = t350 ^ (state.lane137 = (state.lane137 = t346 & t269) & ~t164);
        int t355 = state.lane122 = t76
                & (state.lane122 = t314 ^ (state.lane122 = ~t307 & t346));
        state.lane33 = t348 ^ (state.lane33 = (state.lane33 = t270 ^ t346) | t164);
        state.lane117 = ~t164
                & (state.lane117 = (state.lane117 = t346 & t277)
                ^ t277);
        state.lane63 = ~t346 & t164;
        int t356 = state.lane19 = (state.lane19 = (state.lane19 = t346 & t277) ^ t269)
                | t164;
        int t357 = (state.lane129 = ~t269 & t346) ^ t72;
        state.lane129 = t357;
        state.lane138 = t352 ^ (state.lane138 = t357 & t164);
        state.lane135 = t357 ^ t354;
        state.lane134 = (state.lane97 = t272 ^ (state.lane97 = t346 & t276)) ^ t353;
        state.lane19 = t356 ^ (state.lane97 = (state.lane97 = ~t72 & t346) ^ t269);
        int t358 = state.lane127 = t333 ^ (state.lane127 = ~t327 & t346);
        int t359 = state.lane97 = t272 ^ (state.lane97 = ~t269 & t346);
        state.lane118 = (state.lane122 = (state.lane80 = t319
                ^ (state.lane80 = ~t313 & t346)) ^ t355) ^ lane118;
        state.lane122 = (state.lane122 = t164
                | (state.lane122 = t278 ^ (state.lane122 = ~t275 & t346))) ^ t359;
        state.lane124 = (state.lane97 = (state.lane97 = t346 & t269) ^ t269) ^ t349;
        int t360 = state.lane74 = t333 ^ (state.lane74 = t325 | t346);
        state.lane85 = (state.lane121 = t351
                ^ (state.lane121 = (state.lane121 = t311 ^ (state.lane121 = ~t331 & t346))
                & t76)) ^ t134;
        // lane127 stores the complement of lane17's final value. The chain for lane17 ends by
        // XOR-ing in lane139, so lane17 keeps the uncomplemented sum.
        state.lane127 = ~(state.lane17 = (state.lane17 = t358
                ^ (state.lane17 = t76
                & ~(state.lane17 = t266 ^ (state.lane17 = t346 & t321)))) ^ state.lane139);
        // lane74 is likewise the complement of lane26's chain, which ends with XOR t221.
        state.lane74 = ~(state.lane26 = (state.lane26 = (state.lane26 = t76
                & ~(state.lane26 = t324 ^ (state.lane26 = ~t316 & t346))) ^ t360) ^ t221);
        state.lane38 = (state.lane59 = t275 ^ t346) ^ t347;
        int t361 = state.lane112 = t67
                | (state.lane112 = (state.lane140 = (state.lane140 = t280
                & state.lane140) ^ t291) ^ t297);
        int t362 = state.lane140 = (state.lane140 = t62
                ^ (state.lane140 = (state.lane140 = t280 ^ (state.lane140 = t61 & t280))
                & ~t221)) | t291;
        int t363 = state.lane59 = (state.lane59 = t61 & ~t280) & ~t221;
        int t364 = state.lane110 = ~lane110 & t280;
        int lane141 = state.lane141;
        int t365 = (state.lane112 = t361
                ^ (state.lane39 = (state.lane110 = t364 ^ lane141) ^ t292)) ^ t45;
        state.lane37 = t365;
        int t366 = state.lane112 = ~t212 & t365;
        int t367 = state.lane39 = ~t212 & t365;
        int t368 = state.lane142 = (state.lane142 = t289
                ^ (state.lane142 = ~state.lane142 & t280)) & ~t287;
        int t369 = (state.lane128 = t294
                ^ (state.lane128 = (state.lane128 = (state.lane143 = (state.lane143 = ~state.lane143
                & t280) ^ state.lane144) ^ t335) & ~t67)) ^ state.lane145;
        state.lane145 = t369;
        // lane5 becomes (t256 ^ (~t253 & t369)) XOR its entry value, taken from the cached local.
        // lane10 gets the complement, so each bit of lane10 is 1 exactly where the new lane5 is 0.
        // lane16 and lane23 follow the same pattern with t291 in place of lane5.
        state.lane10 = ~(state.lane5 = (state.lane10 = t256
                ^ (state.lane10 = ~t253 & t369)) ^ lane5);
        state.lane23 = ~(state.lane16 = (state.lane16 = t254
                ^ (state.lane16 = t369 & t257)) ^ t291);
        int t370 = state.lane95 = t255 ^ (state.lane95 = ~t250 & t369);
        // lane146 accumulates t370 by XOR, and lane95 takes its complement.
        state.lane95 = ~(state.lane146 ^= t370);
        // lane86 is XOR-ed with the entry value held in the local lane86, not with anything
        // written in between.
        state.lane86 = (state.lane96 = t251 ^ (state.lane96 = t369 & t252)) ^ lane86;
        int t371 = state.lane125 = (state.lane96 = t280 ^ t61) ^ t340;
        int t372 = t62 | t280;
        state.lane96 = t372;
        int t373 = state.lane68 = t339 ^ (state.lane68 = t61 & ~t372);
        int t374 = state.lane119 = (state.lane120 = (state.lane120 = (state.lane120 = (state.lane120 = t61
                & t372) ^ t372) | t221) ^ t373)
                ^ (state.lane119 = ~t291 & (state.lane119 = t372 ^ t301));
        int t375 = state.lane79 = (state.lane120 = t63 ^ (state.lane120 = ~t221
                & (state.lane120 = t62 ^ (state.lane120 = t61 & ~t372)))) ^ t337;
        int t376 = (state.lane140 = t374 ^ (state.lane140 = (state.lane140 = t362
                ^ (state.lane120 = t62 ^ (state.lane120 = (state.lane120 = t300
                ^ (state.lane120 = t61 & ~t372)) & t221))) | t227)) ^ t16;
        // lane27 ends as this chain XOR t16, and t16 was itself the XOR of the entry values of
        // lane23 through lane27.
        state.lane27 = t376;
        int t377 = state.lane140 = ~t69 & t376;
        int t378 = ~t212 & t376;
        state.lane119 = t378;
        int t379 = state.lane120 = t365 & ~(state.lane120 = ~t378 & t376);
        state.lane39 = t367 ^ t378;
        state.lane111 = t378 ^ t365;
        // t380 and t381 both hold t365 & t378. Below, t384 = t376 ^ t84 is split by t69: t385 and
        // t387 both hold t69 | t384, and t386 and t388 both hold t384 & ~t69.
        int t380 = state.lane18 = t365 & t378;
        int t381 = state.lane68 = t365 & t378;
        int t382 = state.lane94 = t84 ^ (state.lane94 = ~t69 & t376);
        int t383 = state.lane93 = ~t84 & t376;
        int t384 = state.lane128 = t376 ^ t84;
        int t385 = state.lane13 = t69 | t384;
        int t386 = state.lane143 = t384 & ~t69;
        int t387 = state.lane144 = t69 | t384;
        int t388 = state.lane114 = t384 & ~t69;
        state.lane110 = t365 & t376;
        int t389 = state.lane126 = t365 & ~t376;
        int t390 = state.lane32 = t384 ^ (state.lane32 = t69 | t376);
        int t391 = state.lane128 = t84 | t376;
        int t392 = state.lane121 = t69 | t391;
        int t393 = t391 & ~t84;
        state.lane128 = t393;
        int t394 = state.lane77 = t69 | t393;
        int t395 = state.lane121 = t393 ^ t392;
        int t396 = state.lane128 = t365 & t376;
        int t397 = state.lane11 = t365 & ~t376;
        int t398 = t212 | t376;
        state.lane69 = t398;
        state.lane97 = t398 ^ t365;
        state.lane12 = (state.lane12 = t365 & ~t398) ^ t212;
        state.lane80 = t365 & ~t398;
        state.lane112 = t269 & ~(state.lane112 = t398 ^ t366);
        state.lane69 = t378 ^ (state.lane69 = t365 & ~t376);
        int t399 = t376 & t84;
        state.lane61 = t399;
        // t400 = t84 & ~(t376 & t84) reduces to t84 & ~t376, the same bits later recomputed as
        // t409.
        int t400 = t84 & ~t399;
        state.lane9 = t400;
        int t401 = state.lane13 = t400 ^ t385;
        int t402 = state.lane114 = t400 ^ t388;
        int t403 = state.lane129 = t400 ^ (state.lane129 = t69 | t400);
        int t404 = state.lane3 = t399 ^ t85;
        int t405 = ~t376 & t212;
        state.lane61 = t405;
        int t406 = state.lane9 = t365 & ~t405;
        state.lane120 = t405 ^ t379;
        state.lane128 = t405 ^ t396;
        state.lane68 = t405 ^ t381;
        int t407 = t405 | t376;
        state.lane108 = t407;
        state.lane18 = t380 ^ t407;
        state.lane9 = t269 & (state.lane9 = t407 ^ t406);
        state.lane108 = (state.lane108 = t365 & ~t405) ^ t405;
        state.lane147 = t378 ^ (state.lane147 = t365 & t405);
        state.lane11 = t405 ^ t397;
        state.lane148 = t405 ^ t365;
        state.lane149 = t212 ^ (state.lane149 = t365 & t376);
        int t408 = t212 ^ t376;
        state.lane150 = t408;
        state.lane151 = t212 ^ (state.lane151 = t365 & t408);
        state.lane152 = t408 ^ t365;
        state.lane126 = t408 ^ t389;
        int t409 = t84 & ~t376;
        state.lane150 = t409;
        int t410 = state.lane140 = t409 ^ t377;
        int t411 = state.lane153 = t376 ^ t69;
        int t412 = ~t280 & t372;
        state.lane96 = t412;
        int t413 = (state.lane102 = t375
                ^ (state.lane102 = (state.lane102 = (state.lane102 = (state.lane102 = t345
                ^ (state.lane102 = t221 | t412)) & ~t291)
                ^ (state.lane130 = (state.lane131 = (state.lane131 = t61 & ~t280) ^ t280)
                ^ t344)) & ~t227)) ^ state.lane154;
        state.lane154 = t413;
        // Six lanes take three distinct values from t158 and t413. lane102, lane131 and lane156
        // get t158 & ~t413, lane130 and lane155 get t413 | t158, and lane79 gets t158 ^ t413.
        state.lane102 = t158 & ~t413;
        state.lane79 = t158 ^ t413;
        state.lane130 = t413 | t158;
        state.lane131 = t158 & ~t413;
        state.lane155 = t413 | t158;
        state.lane156 = t158 & ~t413;
        // Inside out, lane157 holds t158 & ~t413, then t158 ^ that, which equals t158 & t413, then
        // that & t305. The stored result is t166 with those bits cleared.
        state.lane157 = t166 & ~(state.lane157 = (state.lane157 = t158
                ^ (state.lane157 = t158 & ~t413)) & t305);
        int t414 = (state.lane142 = t296
                ^ (state.lane142 = (state.lane142 = (state.lane158 = lane141
                ^ (state.lane158 = ~state.lane158 & t280)) ^ t368) | t67)) ^ lane31;
        // lane31 ends as this chain XOR its entry value, held since the start in the local lane31.
        // t414 then masks the groups that follow.
        state.lane31 = t414;
        int t415 = state.lane142 = t214
                | (state.lane142 = t149 ^ (state.lane142 = t154 & ~t414));
        int t416 = t156 ^ (state.lane116 = t156 & ~t414);
        state.lane116 = t416;
        int t417 = state.lane158 = ~t214 & t416;
        int t418 = state.lane93 = t149
                & (state.lane93 = t403 ^ (state.lane93 = t383 & t414));
        int t419 = state.lane141 = ~(state.lane141 = t77 ^ (state.lane141 = t414 | t154))
                & t214;
        int t420 = state.lane143 = t395 ^ (state.lane143 = ~t386 & t414);
        int t421 = state.lane121 = t153 & ~t414;
        int t422 = t149 ^ (state.lane159 = t414 | t149);
        state.lane159 = t422;
        int t423 = state.lane158 = t417 ^ t422;
        // lane14 becomes (t258 & ~(t422 ^ t215)) ^ t423. Here, as in most of the outputs below,
        // t258 acts as a per-bit selector, like t249 above.
        state.lane14 = (state.lane14 = t258 & ~(state.lane14 = t422 ^ t215)) ^ t423;
        int t424 = state.lane159 = t422 & ~t214;
        int t425 = t414 | t77;
        state.lane158 = t425;
        int t426 = state.lane160 = t258
                & (state.lane160 = t153 ^ (state.lane160 = ~t425 & t214));
        state.lane160 = (state.lane161 = t421 ^ (state.lane161 = ~t425 & t214)) ^ t426;
        state.lane158 = (state.lane158 = t258
                & ~(state.lane158 = t149 ^ (state.lane158 = ~t425 & t214)))
                ^ (state.lane22 = (state.lane56 = t154 ^ (state.lane56 = t414 | t152))
                ^ t217);
        int t427 = t150 ^ t414;
        state.lane22 = t427;
        int t428 = state.lane159 = t427 ^ t424;
        int t429 = state.lane13 = t149
                & ~(state.lane13 = t403 ^ (state.lane13 = ~t414 & t401));
        int t430 = t156 ^ (state.lane129 = t151 & ~t414);
        state.lane129 = t430;
        int t431 = state.lane73 = t258 & (state.lane73 = t430 ^ t216);
        int t432 = state.lane142 = t430 ^ t415;
        int t433 = state.lane70 = t427
                ^ (state.lane70 = ~(state.lane70 = t151 & ~t414) & t214);
        int t434 = state.lane94 = t411 ^ (state.lane94 = t414 & t382);
        state.lane73 = (state.lane153 = t214 | t414) ^ t431;
        state.lane144 = t434 ^ (state.lane144 = t149
                & (state.lane144 = (state.lane144 = t414 | t387) ^ t409));
        state.lane150 = (state.lane150 = t149
                & ~(state.lane150 = t394 ^ (state.lane150 = t414 & t409))) ^ t420;
        int t435 = state.lane143 = t258
                & ~(state.lane143 = (state.lane143 = (state.lane143 = t150
                ^ (state.lane143 = t156 & ~t414)) & ~t214) ^ t416);
        state.lane13 = (state.lane140 = t390 ^ (state.lane140 = t414 & t410)) ^ t429;
        state.lane93 = (state.lane114 = t404 ^ (state.lane114 = ~t402 & t414)) ^ t418;
        state.lane143 = (state.lane114 = t427
                ^ (state.lane114 = (state.lane114 = t153 ^ (state.lane114 = t154 & ~t414))
                & ~t214)) ^ t435;
        state.lane141 = (state.lane141 = t258
                & ~(state.lane141 = (state.lane67 = t154 ^ (state.lane67 = t414 | t150))
                ^ t419)) ^ t428;
        state.lane159 = (state.lane159 = t258
                & (state.lane159 = (state.lane159 = (state.lane159 = t77
                ^ (state.lane159 = t77 & ~t414)) & ~t214) ^ t414)) ^ t432;
        state.lane51 = (state.lane51 = t258
                & ~(state.lane51 = (state.lane51 = t156 & ~t414) & t214)) ^ t433;
        // The inner write to lane70 is overwritten at once by t436 = t61 & t62 & ~t280.
        int t436 = t61 & (state.lane70 = t62 & ~t280);
        state.lane70 = t436;
        int t437 = state.lane81 = (state.lane81 = (state.lane81 = (state.lane81 = t436
                ^ t282) | t291) ^ t412) & ~t227;
        // lane162 accumulates this final chain by XOR with its entry value.
        state.lane162 = (state.lane81 = (state.lane59 = t371
                ^ (state.lane59 = (state.lane59 = t436 ^ t363) | t291)) ^ t437)
                ^ state.lane162;
        // As the last statement, this overwrites lane82 with t34 & ~t130, so the t130 value it
        // held earlier does not stay in the state.
        state.lane82 = t34 & ~t130;
    }
}
