/*
 * Holds a flat set of public, non-final int fields and no methods, so every rule about which field
 * is read or written, and in what order, lives in the transforms that share an instance. Each
 * field starts at zero, as Java int fields do, and keeps whatever was last written to it, so one
 * instance carries values from one call to the next until a transform overwrites them. Nothing
 * here synchronizes, so an instance used from more than one thread needs ordering from its
 * callers.
 */
package app.core;

/**
 * The bitsliced words shared by the block transforms: each int holds 32 independent bit lanes.
 * The transforms read and write these fields in place.
 */
public final class BitsliceState {
    /**
     * The declarations run in plain string order of their names, so each name's suffixed variants
     * (A0, A1) sit right after it, and every uppercase name comes before every lowercase one.
     */
    public int A, A0, A1, B, B0, B1, C, C0, C1, D, D0, D1, E, E0, E1, F, F0, F1, G, G0, G1, H, H0, H1;
    public int I, I0, I1, J, J0, J1, K, K0, K1, L, L0, L1, M, M0, M1, N, N0, N1, O, O0, O1, P, P0, P1;
    public int Q, Q0, Q1, R, R0, R1, S, S0, T, T0, U, U0, U1, V, V0, V1, W, W0, W1, X, X0, X1, Y, Y0;
    /**
     * The lowercase single letters follow the uppercase ones because uppercase sorts first in
     * string order; several of them (a2 through f2) carry a third suffix as well.
     */
    public int Y1, Z, Z0, Z1, a, a0, a1, a2, b, b0, b1, b2, c, c0, c1, c2, d, d0, d1, d2, e, e0, e1;
    /**
     * feedback and gate are placed among the single letters only because of string order.
     */
    public int e2, f, f0, f1, f2, feedback, g, g0, g1, gate, h, h0, h1, h2, i, i0, i1, i2, j, j0, j1;
    /**
     * The lane fields are ordered as strings, not as numbers, so lane10 and lane100 to lane109
     * come before lane11; find a numbered field by searching for its name rather than by counting
     * positions.
     */
    public int k, k0, k1, l, l0, l1, l2, lane0, lane1, lane10, lane100, lane101, lane102, lane103;
    public int lane104, lane105, lane106, lane107, lane108, lane109, lane11, lane110, lane111, lane112;
    public int lane113, lane114, lane115, lane116, lane117, lane118, lane119, lane12, lane120, lane121;
    public int lane122, lane123, lane124, lane125, lane126, lane127, lane128, lane129, lane13, lane130;
    public int lane131, lane132, lane133, lane134, lane135, lane136, lane137, lane138, lane139, lane14;
    public int lane140, lane141, lane142, lane143, lane144, lane145, lane146, lane147, lane148;
    public int lane149, lane15, lane150, lane151, lane152, lane153, lane154, lane155, lane156, lane157;
    public int lane158, lane159, lane16, lane160, lane161, lane162, lane17, lane18, lane19, lane2;
    public int lane20, lane21, lane22, lane23, lane24, lane25, lane26, lane27, lane28, lane29, lane3;
    public int lane30, lane31, lane32, lane33, lane34, lane35, lane36, lane37, lane38, lane39, lane4;
    public int lane40, lane41, lane42, lane43, lane44, lane45, lane46, lane47, lane48, lane49, lane5;
    public int lane50, lane51, lane52, lane53, lane54, lane55, lane56, lane57, lane58, lane59, lane6;
    public int lane60, lane61, lane62, lane63, lane64, lane65, lane66, lane67, lane68, lane69, lane7;
    public int lane70, lane71, lane72, lane73, lane74, lane75, lane76, lane77, lane78, lane79, lane8;
    public int lane80, lane81, lane82, lane83, lane84, lane85, lane86, lane87, lane88, lane89, lane9;
    public int lane90, lane91, lane92, lane93, lane94, lane95, lane96, lane97, lane98, lane99, m, m0;
    /**
     * Not every reg name carries the same suffixes (regc is followed by regc1 and regc2), so check
     * each field against this list before using it in a transform.
     */
    public int m1, mixWord, n, n0, n1, o, o0, o1, o2, p, p0, p1, q, q0, q1, r, r0, r1, regA, regA0;
    public int regA1, regAccum, regB, regB0, regB1, regC, regC0, regC1, regD, regD0, regD1, regE;
    public int regE0, regE1, regF, regF0, regF1, regG, regG0, regG1, regH, regH0, regH1, regI, regI0;
    public int regI1, regJ, regJ0, regJ1, regK, regK0, regK1, regL, regL0, regL1, regM, regM0, regM1;
    public int regMask, regMix, regN, regN0, regN1, regO, regO0, regO1, regP, regP0, regP1, regQ;
    public int regQ0, regQ1, regR, regR0, regR1, regS, regS0, regS1, regSelect, regT, regT0, regT1;
    public int regU, regU0, regU1, regV, regV0, regV1, regW, regW0, regW1, regX, regX0, regX1, regY;
    public int regY0, regY1, regZ, regZ0, regZ1, rega0, rega1, rega2, regb, regb0, regb1, regb2, regc;
    public int regc1, regc2, regd, regd0, regd1, rege0, rege1, regf, regf0, regf1, regg, regg0, regg1;
    public int regh, regh0, regh1, regi0, regi1, regj, regj0, regj1, regk, regk0, regk1, regl, regl0;
    public int regl1, regm0, regm1, regn, regn0, regn1, rego, rego0, rego1, regp, regp0, regp1, regq;
    public int regq0, regq1, regr, regr0, regr1, regs0, regs1, regt, regt0, regt1, regu, regu0, regu1;
    public int regv, regv0, regv1, regw, regw0, regw1, regx, regx0, regx1, regy, regy0, regy1, regz;
    public int regz0, regz1, s, s0, s1, s2, selector, t, t0, t1, u, u0, u1, v, v0, v1, w, w0, w1, w2;
    /**
     * The word fields use the same string ordering as the lane fields, so word100 sits between
     * word10 and word101.
     */
    public int word0, word1, word10, word100, word101, word102, word103, word104, word105, word106;
    public int word107, word108, word109, word11, word110, word111, word112, word113, word114, word115;
    public int word116, word117, word118, word119, word12, word120, word121, word122, word123, word124;
    public int word125, word126, word127, word128, word129, word13, word130, word131, word132, word133;
    public int word134, word135, word136, word137, word138, word139, word14, word140, word141, word142;
    public int word143, word144, word145, word146, word147, word148, word149, word15, word150, word151;
    public int word152, word153, word154, word155, word156, word157, word158, word159, word16, word160;
    public int word161, word162, word163, word164, word17, word18, word19, word2, word20, word21;
    public int word22, word23, word24, word25, word26, word27, word28, word29, word3, word30, word31;
    public int word32, word33, word34, word35, word36, word37, word38, word39, word4, word40, word41;
    public int word42, word43, word44, word45, word46, word47, word48, word49, word5, word50, word51;
    public int word52, word53, word54, word55, word56, word57, word58, word59, word6, word60, word61;
    public int word62, word63, word64, word65, word66, word67, word68, word69, word7, word70, word71;
    public int word72, word73, word74, word75, word76, word77, word78, word79, word8, word80, word81;
    public int word82, word83, word84, word85, word86, word87, word88, word89, word9, word90, word91;
    /**
     * The single letters x, y and z with their suffixes close the list, with y2 spilling onto the
     * next line.
     */
    public int word92, word93, word94, word95, word96, word97, word98, word99, x, x0, x1, y, y0, y1;
    public int y2, z, z0, z1;
}
