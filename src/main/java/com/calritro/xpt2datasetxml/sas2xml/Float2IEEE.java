/*
 * Splits a float into its IEEE 754 fields and a 32-character bit string. The constructor only
 * stores the value; convert2IEEE fills the raw bits, sign, biased exponent, significand and bit
 * string, so the getters return null or zero until it has run. BinaryUtils.convertFloat2IBM reads
 * the significand through getIEEEMantissa and realigns it into IBM form.
 */
package com.calritro.xpt2datasetxml.sas2xml;

/*
 * Class to convert float numbers to IEEE format.
 */

public class Float2IEEE {
    /**
     * bits is the raw pattern, s is +1 or -1, e the biased exponent (0 to 255) and m the
     * significand.
     */
    private int bits, s, e, m;
    private float f;
    private String bitStr;

    public Float2IEEE(float f){
        this.f = f;
    }

    public void convert2IEEE(){

        bits = Float.floatToIntBits(f);

        s = ((bits >> 31) == 0) ? 1 : -1;

        e = ((bits >> 23) & 0xff);

        // Normal numbers get the hidden leading one as bit 23, so m spans 24 bits; with e == 0
        // (zero or subnormal) there is no hidden bit and the fraction is shifted left one place
        // instead. For 1.0f, e is 127 and m is 0x800000.
        m = (e == 0) ?
            (bits & 0x7fffff) << 1 :
            (bits & 0x7fffff) | 0x800000;

        String hexStr = Integer.toHexString(bits);
        bitStr = Integer.toBinaryString(bits);

        String leadingZeros = "";

        switch (hexStr.length()) {

            case 1: leadingZeros = "0000000"; break;
            case 2: leadingZeros = "000000";  break;
            case 3: leadingZeros = "00000";   break;
            case 4: leadingZeros = "0000";    break;
            case 5: leadingZeros = "000";     break;
            case 6: leadingZeros = "00";      break;
            case 7: leadingZeros = "0";       break;
        }

        hexStr = leadingZeros + hexStr;


        leadingZeros = "";

        // toBinaryString drops leading zeros, so positive values get zeros prepended up to 32
        // characters; negative values are already 32 long and match no case.
        switch (bitStr.length()) {

            case 1: leadingZeros = "0000000000000000000000000000000";   break;
            case 2: leadingZeros = "000000000000000000000000000000";    break;
            case 3: leadingZeros = "00000000000000000000000000000";     break;
            case 4: leadingZeros = "0000000000000000000000000000";      break;
            case 5: leadingZeros = "000000000000000000000000000";       break;
            case 6: leadingZeros = "00000000000000000000000000";        break;
            case 7: leadingZeros = "0000000000000000000000000";         break;
            case 8: leadingZeros = "000000000000000000000000";          break;
            case 9: leadingZeros = "00000000000000000000000";           break;
            case 10: leadingZeros = "0000000000000000000000";           break;
            case 11: leadingZeros = "000000000000000000000";            break;
            case 12: leadingZeros = "00000000000000000000";             break;
            case 13: leadingZeros = "0000000000000000000";              break;
            case 14: leadingZeros = "000000000000000000";               break;
            case 15: leadingZeros = "00000000000000000";                break;
            case 16: leadingZeros = "0000000000000000";                 break;
            case 17: leadingZeros = "000000000000000";                  break;
            case 18: leadingZeros = "00000000000000";                   break;
            case 19: leadingZeros = "0000000000000";                    break;
            case 20: leadingZeros = "000000000000";                     break;
            case 21: leadingZeros = "00000000000";                      break;
            case 22: leadingZeros = "0000000000";                       break;
            case 23: leadingZeros = "000000000";                        break;
            case 24: leadingZeros = "00000000";                         break;
            case 25: leadingZeros = "0000000";                          break;
            case 26: leadingZeros = "000000";                           break;
            case 27: leadingZeros = "00000";                            break;
            case 28: leadingZeros = "0000";                             break;
            case 29: leadingZeros = "000";                              break;
            case 30: leadingZeros = "00";                               break;
            case 31: leadingZeros = "0";                                break;
        }

        bitStr = leadingZeros + bitStr;

    }

    public String getIEEEBitString(){
        return bitStr;
    }

    /**
     * Returns the mantissa of float value
     * calling convert2IEEE() before.
     *
     * @return The mantissa in binary format.
     */

    public String getIEEEMantissa(){

        // For normal values bit 23 of m is set, so the string has exactly 24 digits starting with
        // 1, e.g. "1" and 23 zeros for 1.0; zero gives "0" and subnormals give fewer digits.
        return Integer.toBinaryString(m);
    }

    /**
     * The biased exponent, e.g. 127 for 1.0; subtracting 127 gives the power of two for normal
     * values.
     */
    public int getIEEEExponent(){
        return e;
    }

}
