package app.core;

/**
 * Holds one state object and changes it in place, so two calls that share that object read and
 * write the same words, and each result depends on what the state held before the call.
 */
public final class BitsliceTransform implements BlockTransform {
	/**
	 * Every word of this state is both read and written by the network, so any other holder of
	 * this reference sees its values change during a call.
	 */
	public final BitsliceState state;

	// Bitsliced XOR/AND/OR network that updates the state words in place.
	private final void runRounds(byte[] in, byte[] out) {
		// The local alias has the same name as the field and points to the same object. Nothing is
		// copied, so each write below goes straight into the shared state.
		BitsliceState state = this.state;
		// word156 is overwritten on line 12 and again on line 21. Only the local t0 keeps this
		// intermediate value, which line 12 needs.
		int t0 = state.word156 = state.word116 ^ state.word156;
		int word21 = state.word21;
		// The chained assignment stores the partial sum in word156 and then XORs it into word144.
		// word156 only holds scratch here, because line 21 replaces it.
		int t1 = state.word144 = (state.word156 = t0 ^ word21) ^ state.word144;
		// The &= updates word117 first, and that new value feeds the XOR. The result is then
		// written back to word117 on the next line.
		int t2 = (state.word117 &= word21) ^ state.word146;
		state.word117 = t2;
		int word161 = state.word161;
		// word51 is captured here before line 285 overwrites it. The final value of word51 is a
		// mixed term XORed with this original, t3.
		int t3 = state.word51;
		int t4 = word161 ^ t3;
		state.word146 = t4;
		// word35 is read into t5 now because line 651 writes word35 = (...) ^ t5. That later write
		// needs the pre-round value, and only the local still has it.
		int t5 = state.word35;
		int t6 = t4 ^ t5;
		state.word156 = t6;
		// The inner assignments leave word116 = (t5 | t4) ^ t4, which is t5 & ~t4 in every bit.
		// For example, t5 = 0b1100 and t4 = 0b1010 give 0b0100. That value is then XORed into
		// word69.
		int t7 = state.word69 = (state.word116 = (state.word116 = t5 | t4) ^ t4)
				^ state.word69;
		// t5 | t4 is computed again because the line above has already replaced word116 with the
		// XOR form.
		int t8 = state.word116 = t5 | t4;
		// word59 is kept in a local because line 468 XORs a new term into the field. Every use in
		// between must see the original value.
		int word59 = state.word59;
		int t9 = state.word141 = (state.word116 = (state.word116 = t8 & ~word59)
				^ state.word151) ^ state.word141;
		int t10 = state.word116 = (state.word116 = (state.word116 = (state.word116 = ~t5
				& word161) ^ t3) | word59) ^ state.word134;
		// word43 is held in t11 because line 603 rewrites word43 as a mixed value XORed with this
		// original.
		int t11 = state.word43;
		int t12 = state.word116 = t7 ^ (state.word116 = t10 | t11);
		// word13 is cached for the same reason: line 421 XORs the final mix into word13 using this
		// starting value.
		int word13 = state.word13;
		// This rewrites word69 twice before line 34 reads it again. Its value from line 22
		// survives only in t7.
		int t13 = state.word69 = (state.word69 = word161 ^ word13) & word21;
		int t14 = (state.word95 = (state.word69 = (state.word69 = ~(state.word69 = state.word143
				^ t13) & word59) ^ t2) ^ state.word95) ^ state.word22;
		state.word22 = t14;
		int t15 = state.word38;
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
		// word27 is cached because line 309 finally stores a mixed value XORed with t23 into it.
		int t23 = state.word27;
		int t24 = state.word81 = t22 | t23;
		int t25 = (state.word81 = state.word68 ^ t24) ^ state.word54;
		state.word54 = t25;
		// "~x & y" keeps the bits of y where x is 0, independently in each of the 32 bit
		// positions. For example, x = 0b0110 and y = 0b0011 give 0b0001.
		int t26 = state.word81 = ~t25 & t15;
		int t27 = state.word68 = ~t25 & t14;
		int t28 = state.word131 = t5 | t18;
		int t29 = state.word131 = state.word87 ^ t28;
		int t30 = state.word87 = (state.word87 = ~t5 & t18) ^ t18;
		int t31 = state.word146 = t30 & ~word59;
		int t32 = (state.word134 = (state.word134 = (state.word134 = (state.word146 = state.word85
				^ t31) ^ t20) | t23) ^ t12) ^ state.word56;
		state.word56 = t32;
		// word2 is kept in a local because line 762 XORs the final term into word2 using this
		// original value.
		int word2 = state.word2;
		int t33 = state.word134 = word2 & t32;
		int t34 = state.word116 = ~t32 & word2;
		// word10 is read once and never written in this method, so the local only saves repeated
		// field reads.
		int word10 = state.word10;
		int t35 = state.word116 = (state.word116 = t34 & word10) ^ t32;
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
		// word107 was set on line 80 and is replaced here. Line 80's value survives only in t46.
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
		int t68 = state.word4 = (state.word66 = (state.word60 ^= t67)
				^ (state.word66 = ~t23 & (state.word66 = (state.word143 = t29
				^ (state.word143 = t66 & ~word59)) ^ t21))) ^ state.word4;
		int t69 = state.word28;
		int t70 = state.word66 = t68 & ~t69;
		int t71 = state.word60 = t68 & t69;
		// word20 is read but never written here. Many later masks and ORs depend on it.
		int word20 = state.word20;
		int t72 = state.word143 = t71 & ~word20;
		int t73 = state.word131 = t71 & ~word20;
		int t74 = state.word150 = t68 & t69;
		int t75 = state.word156 = (state.word156 = t68 & ~t69) ^ t69;
		int t76 = state.word153 = t68 & t69;
		int t77 = state.word141 = t68 & ~t69;
		// word5 is cached because line 324 XORs the final combination into word5.
		int word5 = state.word5;
		// t78 keeps the bits of word5 where word161 is 0. The same value is written to word105 and
		// later mixed into word122 and word63.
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
		// word162 is only read in this method. It acts as a mask for many of the terms below.
		int word162 = state.word162;
		int t84 = word162 | t79;
		state.word93 = t84;
		int t85 = ~t79 & t84;
		state.word104 = t85;
		// t86 is word50 as read at this point. word50 is never written in this method.
		int t86 = state.word50;
		int t87 = state.word116 = (state.word116 = t86 & ~t85) ^ word162;
		int t88 = state.word147 = (state.word147 = t86 & ~t84) ^ t84;
		int t89 = state.word122 = t86 & ~t84;
		// t90 is word162 & t79. Lines 144 to 146 all recompute t86 & t90 because the fields they
		// write are scratch and are overwritten again later.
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
		int t118 = state.word63 = t78 ^ state.word63;
		int t119 = state.word91 = (state.word118 ^= t118) ^ state.word91;
		int t120 = state.word29;
		int t121 = state.word91 = ~t119 & t120;
		// The XOR into word36 is one of the accumulating updates: the new value depends on the
		// previous word36.
		int t122 = (state.word91 = state.word9 ^ t121) ^ state.word36;
		state.word36 = t122;
		int t123 = state.word91 = ~t122 & word20;
		int t124 = state.word9 = ~t122 & word20;
		int t125 = state.word118 = t122 | word20;
		int t126 = state.word63 = t122 | word20;
		int t127 = state.word105 = (state.word105 = word161
				^ (state.word105 = word13 | word161)) & word21;
		int t128 = state.word8 = (state.word86 = t1 ^ (state.word86 = t120
				& ~(state.word86 = (state.word105 = state.word152 ^ t127)
				^ state.word86))) ^ state.word8;
		int t129 = state.word100;
		// word163 is cached because line 524 XORs the new term into word163 using this original
		// value.
		int word163 = state.word163;
		int t130 = state.word100 = t129 & ~word163;
		int t131 = (state.word76 = (state.word76 = (state.word76 = (state.word100 = state.word135
				^ t130) ^ state.word76) | state.word52) ^ state.word120)
				^ state.word33;
		state.word33 = t131;
		// The &= means word64 now holds its old value masked by t131. That masked value, not the
		// original, feeds line 197.
		int t132 = state.word64 &= t131;
		int t133 = state.word64 = state.word14 ^ t132;
		// word57 is held because line 349 stores the final term XORed with this starting value.
		int word57 = state.word57;
		int t134 = state.word64 = t133 | word57;
		int word71 = state.word71;
		int t135 = state.word14 = t131 & word71;
		int t136 = state.word14 = state.word61 ^ t135;
		int word126 = state.word126;
		int t137 = state.word14 = word126 | t136;
		int t138 = state.word136 = t131 & state.word136;
		int t139 = state.word136 = state.word90 ^ t138;
		int t140 = state.word74 = t131 & ~state.word74;
		int t141 = state.word74 = state.word124 ^ t140;
		// The old word70 is masked by t131 here before being combined with word72 on the next
		// line, so word72 must still hold its pre-round value at this point.
		int t142 = state.word70 = t131 & state.word70;
		int t143 = state.word70 = (state.word70 = state.word72 ^ t142) | word57;
		int word114 = state.word114;
		int t144 = state.word72 = t131 & ~word114;
		// word72 is written inside this expression, and line 231 overwrites it again. Only t145
		// carries this combination forward to line 573.
		int t145 = state.word14 = (state.word72 = state.word75 ^ t144) ^ t137;
		int t146 = state.word71 = t131 & word71;
		int t147 = state.word71 = word126 | (state.word71 = state.word140 ^ t146);
		int t148 = state.word121 = t131 & state.word121;
		int t149 = state.word121 = (state.word121 = state.word67 ^ t148) & ~word57;
		int t150 = state.word80 = t131 & ~state.word80;
		int t151 = (state.word64 = (state.word80 = state.word65 ^ t150) ^ t134)
				^ state.word12;
		state.word12 = t151;
		// word64 was set on line 219 as part of t151's calculation and is reused here as scratch
		// for t152.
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
		int t187 = state.word25 ^= t186;
		int t188 = state.word29 = (state.word85 = t117 ^ (state.word85 = t80 & t185))
				^ t120;
		int t189 = state.word128 = t107 ^ (state.word128 = t185 & ~t81);
		int t190 = state.word47 ^ t189;
		state.word47 = t190;
		int t191 = (state.word157 = t82 ^ (state.word157 = t185 & ~t109)) ^ t3;
		// This is the final value of word51. t191 is also used as a mask by the t206 and t387
		// network further down.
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
		int t206 = (state.word61 = t173 ^ (state.word61 = t179 & ~t195)) ^ t23;
		// This is the final value of word27: the mixed term XORed with its starting value t23.
		state.word27 = t206;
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
		// The result is XORed with word126, which is never written in this method, so the result
		// is not combined with any earlier word80.
		state.word80 = (state.word80 = t177 ^ (state.word80 = t195 | t164)) ^ word126;
		// This is the final value of word5, built from several nested terms and XORed with the
		// cached original.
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
		// Lines 339 to 345 store the same two products, t188 & t221 and t188 & ~t221, into several
		// words. Afterwards those words hold equal values.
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
		// This is the final value of word57: the mixed term XORed with the original word57 from
		// line 198.
		state.word57 = t223;
		int t224 = state.word75 = t223 ^ t206;
		// The innermost assignment runs first. Each enclosing expression then reads word117's
		// newest value, so the result is t225 and word117 ends equal to it.
		int t225 = state.word117 = (state.word117 = (state.word117 = (state.word117 = t214
				^ (state.word117 = t37
				& ~(state.word117 = t113 ^ (state.word117 = t195 | t90)))) | t202) ^ t217) ^ word55;
		int t226 = state.word114 = t181 ^ (state.word114 = t193 | word55);
		int t227 = state.word48 ^ t226;
		state.word48 = t227;
		// word24 is only read. It and t227 form the masks for the block that follows.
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
		int t255 = (state.word98 = (state.word108 = (state.word160 = t254 ^ t233) ^ t248)
				^ t241) ^ state.word164;
		// word164 gets this XOR as its new value. Lines 403 and 404 then use t255 right away.
		state.word164 = t255;
		state.word102 = t222 & ~t255;
		state.word98 = t255 & t188;
		int t256 = (state.word114 = (state.word131 = (state.word155 = (state.word125 = t252
				^ t240) ^ t246) ^ t250) ^ t243) ^ state.word1;
		state.word1 = t256;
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
		// This is the final value of word13: the combined mix XORed with the original word13
		// cached on line 32.
		state.word13 = (state.word148 = (state.word116 = (state.word113 = t254
				^ (state.word113 = t233
				| (state.word113 = t252 ^ (state.word113 = ~t252 & t229)))) ^ t245) ^ t239) ^ word13;
		// The inner &~ uses word123 as stored at this moment, before lines 433 and 514 overwrite
		// it.
		int t265 = (state.word121 = (state.word123 = (state.word123 = t131
				& ~state.word123) ^ state.word78) ^ t149) ^ state.word0;
		state.word0 = t265;
		// The |= puts t265 into word145 before the XOR with word149. word149 is read here before
		// line 430 replaces it.
		int t266 = state.word145 = t128
				& ~(state.word145 = (state.word145 |= t265) ^ state.word149);
		int t267 = t14 & t265;
		state.word149 = t267;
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
		// The |= makes word99 a running OR with t265. That value feeds line 458 and is replaced on
		// line 462.
		int t288 = state.word99 |= t265;
		int t289 = state.word142;
		int t290 = state.word92 = (state.word99 = t289 ^ t288) ^ t279;
		// The &= masks word130 with t265 before XORing t283, so word130's old value matters here.
		int t291 = state.word130 = t283 ^ (state.word130 &= t265);
		int t292 = state.word133 = t14 ^ t265;
		int t293 = state.word113 = (state.word113 = t292 ^ t275) & ~t25;
		int t294 = state.word99 = t292 & ~t15;
		state.word68 = (state.word97 = t287 ^ (state.word97 = t15 | t292)) ^ t27;
		int t295 = state.word97 = t14 ^ (state.word97 = t292 & ~t15);
		// The &= ~t265 clears the t265 bits of word94 before it is combined with t289.
		int t296 = t286 ^ (state.word94 = t128
				& (state.word94 = t289 ^ (state.word94 &= ~t265)));
		state.word94 = t296;
		// This is the final value of word59. It uses the local word59 from line 25, because the
		// field itself is being replaced here.
		int t297 = state.word59 = (state.word154 = (state.word154 = ~t296 & t25) ^ t284)
				^ word59;
		int t298 = (state.word94 = (state.word94 = t296 & ~t25) ^ t284) ^ state.word49;
		state.word49 = t298;
		state.word94 = t298 | t187;
		state.word145 = t298 | t187;
		state.word154 = t187 ^ (state.word154 = t298 | t187);
		state.word142 = t187 ^ t298;
		// Inside, the old word96 is masked with ~t265 and XORed with word158 before line 482
		// replaces word158.
		int t299 = t291 ^ (state.word96 = t128 & (state.word96 = (state.word96 = ~t265
				& state.word96) ^ state.word158));
		state.word96 = t299;
		int t300 = state.word130 = t290 ^ (state.word130 = t25 | t299);
		int t301 = state.word31 ^ t300;
		state.word31 = t301;
		// word130 is set to ~t301 & t255 as a side effect. Then word158 keeps the t255 bits
		// outside that, which gives t301 & t255.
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
		// word45 is updated with XOR, so its new value depends on its old one.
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
		// This is the final value of word163, which uses the original value cached on line 190.
		state.word163 = t319;
		int t320 = state.word70 = (state.word70 = ~t319 & t14) ^ t319;
		int t321 = state.word89 = ~t122 & t319;
		int t322 = state.word84 = t319 ^ t122;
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
		// The innermost &= ~t131 uses word109's old value. word126 and word136 are written on the
		// way, and word30 is XORed last.
		int t345 = (state.word136 = t145 ^ (state.word136 = word55 & (state.word126 = t139
				^ (state.word126 = (state.word109 = word129 ^ (state.word109 &= ~t131)) & ~word126))))
				^ state.word30;
		state.word30 = t345;
		int t346 = state.word99 = t314 ^ (state.word99 = t345 | t317);
		int t347 = state.word128 = t315 ^ (state.word128 = t316 & ~t345);
		int t348 = state.word46;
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
		// This is the final value of word43, which uses the original t11. t363 then masks the t387
		// network.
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
		// word17 is XORed with the accumulated term, so its starting value carries into the
		// result.
		int t374 = state.word17 = (state.word97 = (state.word92 = t304
				^ (state.word92 = t345 | t306)) ^ t365) ^ state.word17;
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
		// This is the final value of word35, which uses the original t5 from line 19.
		state.word35 = t387;
		// From here on t387 and t206 are combined repeatedly. Each field written in this block
		// keeps only the last value given to it.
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
		// This replaces the value given to word132 on line 698. word132 ends as t387 | t223.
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
		int t414 = (state.word77 = (state.word134 = (state.word63 = t380
				^ (state.word63 = t65 & t385)) ^ t384) ^ t386) ^ state.word39;
		// word39 gets the XOR of the new term with its previous value.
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
		// This is the final value of word2, which uses the original word2 from line 61.
		state.word2 = (state.word73 = t427
				^ (state.word73 = (state.word73 = t434 ^ (state.word73 = t301
				& ~(state.word73 = (state.word155 = t261 ^ (state.word155 = t414 | t190))
				^ t420))) & t218)) ^ word2;
		// word16 is updated by XORing in the combined term built from t218, t301 and t414.
		state.word16 = (state.word114 = (state.word114 = t218
				& (state.word114 = (state.word137 = (state.word73 = t414 | t256) ^ t424)
				^ (state.word114 = t301 & (state.word114 = t257 & ~t414)))) ^ t428)
				^ state.word16;
		// word41 gets the XOR of its old value with the term built from t413, t371 and t372.
		int t436 = (state.word99 = t413 ^ (state.word99 = t371
				| (state.word99 = (state.word85 = t360 ^ (state.word85 = t14 & t385))
				^ t372))) ^ state.word41;
		state.word41 = t436;
		// word109 and word99 are overwritten with combinations of t436, t187 and t298. Earlier
		// values in them are not kept.
		state.word109 = t187 ^ (state.word109 = (state.word99 = t436 | t187) | t298);
		state.word85 = (state.word85 = t298 | t436) ^ t436;
		// word153 keeps the t436 bits where t298 is 0. For example, t436 = 0b1011 and t298 =
		// 0b0011 give 0b1000.
		state.word153 = t436 & ~t298;
	}
}
