/*
 * Holds a Rainbow private key either in seed form or fully expanded, and converts it to and from
 * bytes. Under Version.COMPRESSED the encoding is z5 followed by n5, and the constructor rebuilds
 * every array from those two seeds with RainbowKeyComputation. Otherwise n5, the four matrices,
 * the seven three-dimensional arrays and a trailing A5 are laid out in sequence. The parsing order
 * in the public constructor and the writing order in i() must stay in step.
 */
package org.bouncycastle.pqc.crypto.rainbow;

import org.bouncycastle.util.Arrays;

public class RainbowPrivateKeyParameters
    extends RainbowKeyParameters
{
    /**
     * Stored right after z5 in the compressed encoding and at the very start of the expanded one.
     */
    final byte[] n5;
    
    /**
     * Set only by the compressed branch and the seed constructor; it is null whenever the arrays
     * were decoded or passed in.
     */
    private final byte[] z5;
    /**
     * 2nd part of private key
     */
    private byte[] A5;
    /**
     * matrix A
     */
    final short[][] o5;
    /**
     * matrix B
     */
    final short[][] p5;
    /**
     * matrix C
     */
    final short[][] q5;
    /**
     * matrix D
     */
    final short[][] r5;

    /**
     * System parameters of polynomials
     */
    final short[][][] s5;
    final short[][][] t5;
    final short[][][] u5;
    final short[][][] v5;
    final short[][][] w5;
    final short[][][] x5;
    final short[][][] y5;

    public RainbowPrivateKeyParameters(RainbowParameters params, byte[] privateKeyBytes)
    {
        super(true, params);
        if (params.j() == Version.COMPRESSED)
        {
            // The first params.b() bytes go to z5 and the next params.d() bytes to n5; any bytes
            // after those are ignored.
            this.z5 = Arrays.copyOfRange(privateKeyBytes, 0, params.b());
            this.n5 = Arrays.copyOfRange(privateKeyBytes, params.b(), params.b() + params.d());
            // The remaining fields, A5 included, are taken from the key object this computation
            // returns.
            RainbowPrivateKeyParameters sk = new RainbowKeyComputation(params, z5, n5).m();
            this.A5 = sk.A5;
            this.o5 = sk.o5;
            this.p5 = sk.p5;
            this.q5 = sk.q5;
            this.r5 = sk.r5;
            this.s5 = sk.s5;
            this.t5 = sk.t5;
            this.u5 = sk.u5;
            this.v5 = sk.v5;
            this.w5 = sk.w5;
            this.x5 = sk.x5;
            this.y5 = sk.y5;
        }
        else
        {
            int vi = params.i();
            int layers = params.g();
            int oi = params.h();
            // The shapes come from params.i(), params.g() and params.h(), so the byte layout below
            // depends on those three values.
            this.o5 = new short[layers][oi];
            this.p5 = new short[vi][layers];
            this.q5 = new short[layers][oi];
            this.r5 = new short[vi][oi];
            this.s5 = new short[layers][vi][vi];
            this.t5 = new short[layers][vi][layers];
            this.u5 = new short[oi][vi][vi];
            this.v5 = new short[oi][vi][layers];
            this.w5 = new short[oi][vi][oi];
            this.x5 = new short[oi][layers][layers];
            this.y5 = new short[oi][layers][oi];

            this.z5 = null;
            this.n5 = Arrays.copyOfRange(privateKeyBytes, 0, params.d());
            // offset starts right after the n5 copy and grows by each call's return value.
            int offset = n5.length;
            // Decode the coefficients for the secret transformation from the private key
            offset += RainbowUtil.l(o5, privateKeyBytes, offset);
            offset += RainbowUtil.l(p5, privateKeyBytes, offset);
            // r5 is read before q5, and only s5, u5 and x5 get true, matching i(). Changing the
            // order or the flags on one side alone breaks round trips.
            offset += RainbowUtil.l(r5, privateKeyBytes, offset);
            offset += RainbowUtil.l(q5, privateKeyBytes, offset);
            offset += RainbowUtil.m(s5, privateKeyBytes, offset, true);
            offset += RainbowUtil.m(t5, privateKeyBytes, offset, false);
            offset += RainbowUtil.m(u5, privateKeyBytes, offset, true);
            offset += RainbowUtil.m(v5, privateKeyBytes, offset, false);
            offset += RainbowUtil.m(w5, privateKeyBytes, offset, false);
            offset += RainbowUtil.m(x5, privateKeyBytes, offset, true);
            offset += RainbowUtil.m(y5, privateKeyBytes, offset, false);
            // Whatever follows the last array, possibly nothing, becomes A5.
            A5 = Arrays.copyOfRange(privateKeyBytes, offset, privateKeyBytes.length);
        }
    }


    RainbowPrivateKeyParameters(RainbowParameters params, byte[] vinegarSeed, byte[] publicSeed, byte[] extraBytes)
    {
        super(true, params);
        RainbowPrivateKeyParameters sk = new RainbowKeyComputation(params, vinegarSeed, publicSeed).m();
        // The seeds and extra bytes are stored as given, without copying, so later changes by the
        // caller show through.
        this.z5 = vinegarSeed;
        this.A5 = extraBytes;
        this.n5 = publicSeed;
        this.o5 = sk.o5;
        this.p5 = sk.p5;
        this.q5 = sk.q5;
        this.r5 = sk.r5;
        this.s5 = sk.s5;
        this.t5 = sk.t5;
        this.u5 = sk.u5;
        this.v5 = sk.v5;
        this.w5 = sk.w5;
        this.x5 = sk.x5;
        this.y5 = sk.y5;
    }


    RainbowPrivateKeyParameters(RainbowParameters params, byte[] publicSeed, short[][] matrixA, short[][] matrixB,
                                short[][] matrixC, short[][] matrixD, short[][][] quadraticA, short[][][] quadraticB,
                                short[][][] quadraticC, short[][][] quadraticD, short[][][] quadraticE, short[][][] quadraticF, short[][][] quadraticG, byte[] extraBytes)
    {
        super(true, params);
        // No vinegar seed is kept here, while publicSeed is cloned.
        this.z5 = null;
        this.A5 = extraBytes;
        this.n5 = publicSeed.clone();
        this.o5 = RainbowUtil.a(matrixA);
        this.p5 = RainbowUtil.a(matrixB);
        this.q5 = RainbowUtil.a(matrixC);
        this.r5 = RainbowUtil.a(matrixD);
        this.s5 = RainbowUtil.b(quadraticA);
        this.t5 = RainbowUtil.b(quadraticB);
        this.u5 = RainbowUtil.b(quadraticC);
        this.v5 = RainbowUtil.b(quadraticD);
        this.w5 = RainbowUtil.b(quadraticE);
        this.x5 = RainbowUtil.b(quadraticF);
        this.y5 = RainbowUtil.b(quadraticG);
    }

    public byte[] getEncoded()
    {
        // In the compressed form A5 is left out, so the result equals i(); in the expanded form A5
        // is appended after it.
        if (this.h().j() == Version.COMPRESSED)
        {
            return Arrays.concatenate(z5, n5);
        }
        else
        {
            return Arrays.concatenate(this.i(), A5);
        }
    }

    /**
     * Encodes the key without the trailing extra bytes.
     */
    public byte[] i()
    {
        if (this.h().j() == Version.COMPRESSED)
        {
            return Arrays.concatenate(z5, n5);
        }
        else
        {
            // Starts from n5, then appends the four matrices and the seven three-dimensional
            // arrays in the same order the public constructor reads them.
            byte[] privateKey = n5;
            privateKey = Arrays.concatenate(privateKey, RainbowUtil.h(o5));
            privateKey = Arrays.concatenate(privateKey, RainbowUtil.h(p5));
            privateKey = Arrays.concatenate(privateKey, RainbowUtil.h(r5));
            privateKey = Arrays.concatenate(privateKey, RainbowUtil.h(q5));
            privateKey = Arrays.concatenate(privateKey, RainbowUtil.i(s5, true));
            privateKey = Arrays.concatenate(privateKey, RainbowUtil.i(t5, false));
            privateKey = Arrays.concatenate(privateKey, RainbowUtil.i(u5, true));
            privateKey = Arrays.concatenate(privateKey, RainbowUtil.i(v5, false));
            privateKey = Arrays.concatenate(privateKey, RainbowUtil.i(w5, false));
            privateKey = Arrays.concatenate(privateKey, RainbowUtil.i(x5, true));
            privateKey = Arrays.concatenate(privateKey, RainbowUtil.i(y5, false));
            return privateKey;
        }
    }
}
