/*
 * Converts between numbers, hex strings, binary-digit strings and byte arrays, chiefly to build
 * the 4-byte IBM hexadecimal floating-point form of a float. getIBMFloatAsByteArray calls
 * convertFloat2IBM, which takes the 24-bit significand from Float2IEEE, realigns it so the
 * exponent is a power of 16, biases that exponent by 64 and returns a 32-character bit string that
 * is then packed into bytes. The remaining methods are independent helpers: hex strings to bytes,
 * big-endian shorts and doubles, hex formatting of bytes and ints, and the 32-bit IEEE bit string
 * of a float. Apart from the constant zero string, no state is kept between calls.
 */
package com.calritro.xpt2datasetxml.sas2xml;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BinaryUtils {

    /**
     * Thirty-two '0' characters, returned for magnitudes under 1e-20 so that zero, negative zero
     * and tiny values pack into four zero bytes.
     */
    private String ZEROIBMBINARY = "00000000000000000000000000000000";


// Convert integer to byte array with padding

    public byte[] convert(int integer, int bufsize) {
        // Left-pads the hex form of integer with zero bytes until it is at least bufsize bytes
        // long; longer values are never cut. Example: convert(255, 4) starts from "ff", one byte,
        // so three "00" pairs give "000000ff" and the result {0, 0, 0, (byte)0xff}. Negative ints
        // give eight hex digits from two's complement.
        StringBuffer buf = new StringBuffer(Integer.toHexString(integer));

        // Each byte takes two hex digits, so an odd count gets a leading zero before bytes are
        // counted, e.g. 0x123 becomes "0123".
        if (buf.length() % 2 != 0) {
            buf.insert(0, "0");
        }
        int size = buf.length()/2;
        for (; size < bufsize; size++) {
            buf.insert(0, "00");
        }
        return convert(buf.toString());
    }

    /**
     * No padding here: the array has as many bytes as the shortest even-length hex form, e.g. 256
     * gives {0x01, 0x00}.
     */
    public byte[] convert(int integer) {
        return convert(Integer.toHexString(integer));
    }

    // Convert hex strings to binary
    public byte[] convert(String digits) {
        // Reads two characters per byte, high nibble first, in either letter case; an empty string
        // gives an empty array and any non-hex character throws IllegalArgumentException. An odd
        // length is read as if it had a leading zero, so "abc" decodes to 0x0a, 0xbc.
        if (digits.length() % 2 != 0) {
            digits = ("0"+digits);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream( );
        for (int i = 0; i < digits.length( ); i += 2) {
          char c1 = digits.charAt(i);
          char c2 = digits.charAt(i+1);
          byte  b = 0;
          if ((c1 >= '0') && (c1 <= '9')) {
              // The compound assignment narrows to byte, so a high nibble of 8 or more wraps
              // negative ('f' gives 240, stored as -16); adding the low nibble still yields the
              // right bit pattern, and write keeps the low eight bits.
              b += ((c1 - '0') * 16);
          } else if ((c1 >= 'a') && (c1 <= 'f')) {
              b += ((c1 - 'a' + 10) * 16);
          } else if ((c1 >= 'A') && (c1 <= 'F')) {
              b += ((c1 - 'A' + 10) * 16);
          } else {
              throw new IllegalArgumentException("Bad hexadecimal digit");
          }

          if ((c2 >= '0') && (c2 <= '9')) {
              b += (c2 - '0');
          } else if ((c2 >= 'a') && (c2 <= 'f')) {
              b += (c2 - 'a' + 10);
          } else if ((c2 >= 'A') && (c2 <= 'F')) {
              b += (c2 - 'A' + 10);
          } else {
                throw new IllegalArgumentException("Bad hexadecimal digit");
          }
          baos.write(b);
         }
        return baos.toByteArray( );
    }

    /**
     * Writes value big-endian into array at offset and offset+1; e.g. 0x1234 gives 0x12 then 0x34.
     * The array must have room for both bytes.
     */
    public void shortToByteArray(short value, byte[] array, int offset)
    {
        array[offset] = (byte)(value >>> 8);
        array[offset+1] = (byte)value;
    }

    /**
     * Returns a new two-byte big-endian array, filled through the offset overload.
     */
    public byte[] shortToByteArray(short value)
    {
        byte[] serverValue = new byte[2];
        shortToByteArray(value,serverValue,0);
        return serverValue;
    }


    /**
	 * This function converts the passed in float value to
	 * byte array which would be in the IBM architecture format
	 * The SAS File will be in IBM Architecture format
	 *
	 * @param f The float value which is to be converted to the byte array
	 * @return byte[] The byte array containing the float value in the IBM Arch format
	 */

	public byte[] getIBMFloatAsByteArray(float f) {

		// Four bytes because convertFloat2IBM returns 32 bits: one sign bit, seven exponent bits
		// and a 24-bit mantissa.
		byte[] b = new byte[4];
		String ibm = this.convertFloat2IBM(f);
		String s = "";
		String r;

		int ch;

		// Each eight-character slice is parsed base 2 and stored in order, so the first bit
		// character becomes the top bit of byte 0; e.g. "01000001" gives 0x41.
		for (int index = 0; index < ibm.length(); index +=8){
			r = ibm.substring(index, index+8);
			ch = Integer.parseInt(r,2);
			b[index/8] = (byte) ch;
			s += (char) ch;
		}
		return b;

	}


	/**
	 * Builds the IBM bit string, whose value is 0.mantissa (a hex fraction) times 16 to the power
	 * of the stored exponent minus 64. Trace for 1.0: radixPos is 1, the mantissa is "1" plus 23
	 * zeros, the exponent loop gives exp 1 and leaves radixPos at -3, three zeros are prepended,
	 * the result is trimmed to 24 bits and exp becomes 65, giving 0 1000001 0001 0000... which
	 * packs to 0x41100000.
	 */
	private String convertFloat2IBM(float f){

		String ibm = "";
		int exp;
		float ff = f;
		boolean isNegativeNumber = false;

		// The sign is kept apart and the rest works on the magnitude ff; the mantissa taken from
		// Float2IEEE does not include the sign bit.
		if (f<0){
			isNegativeNumber = true;
		}
		if (isNegativeNumber){
			ff = -f;
		}

		// This also keeps subnormal floats out of the conversion, so the mantissa below always has
		// its implicit leading one and 24 digits.
		if (ff < 1e-20){
			return ZEROIBMBINARY;
		}

		int intPart = (int)ff;
		boolean isZero = false;
		int counter = 0;
		int radixPos = 0;							//counter of radix point

		// For ff of at least 1, radixPos becomes the count of integer bits, taken from the binary
		// exponent: 5.0 has exponent 2, so radixPos is 3 ("101"). The halving loop only decides
		// when to stop; the int cast saturates for huge values, so it still ends. Values below 1
		// leave radixPos at 0.
		if (ff >= 1){
			while (!isZero){
			  intPart = intPart / 2;
			  counter++;
			  if (intPart == 0){
			      isZero = true;
			      radixPos = Math.getExponent(ff) + 1;
			  }
			}
		}


		Float2IEEE f2i = new Float2IEEE(f);
		f2i.convert2IEEE();

		String mantissa = f2i.getIEEEMantissa();
		f2i.getIEEEExponent();


		// Large values can have more integer bits than 24 (2^30 has radixPos 31), so the mantissa
		// is extended with zeros until it can be split at the radix point.
		while (mantissa.length()<24 || mantissa.length()<radixPos){			//pad to at least 24 bits, and to the radix point, with trailing zeros
			mantissa += "0";
		}

		// firstPartMantissa holds the integer bits, secondPartMantissa the fraction bits.
		String firstPartMantissa = mantissa.substring(0,radixPos);
		String secondPartMantissa = mantissa.substring(radixPos);

		if (ff >= 1){
		  exp = 0;
		  // Each four binary places make one hex digit, so exp is radixPos divided by 4 rounded up
		  // and radixPos ends as minus the zeros needed to fill the leading hex digit; radixPos 1
		  // gives exp 1 and -3.
		  while (radixPos>0){
		      radixPos -= 4;
		      exp++;
		  }
		}else{
			isZero = false;
			float testff = 1 / ff;
			intPart = (int)testff;
			exp = 1;
			isZero = false;
			while (!isZero){
				intPart = intPart / 2;
				exp --;
				if (intPart == 0){
					isZero = true;
				}
			}
			// For values below 1, exp is the binary exponent plus one, zero or negative. 0.5 gives
			// 0, so nothing changes and the result is 0x40800000; 0.25 gives -1, so the fraction
			// shifts right one place to "01..." and exp / 4 truncates to 0; 2^-5 gives -4, no
			// shift and a hex exponent of -1.
			exp = Math.getExponent(ff) + 1;			//minus the count of zero bits after the radix point
			if (exp < 0){
				secondPartMantissa = shiftBinaryStringRight(secondPartMantissa, -(exp % 4));
				exp = exp / 4;
			}
		}

		// Only the branch for values of at least 1 leaves radixPos negative; below 1 it stays 0
		// and nothing is prepended.
		int zeros2Add = -radixPos;
		for (int i = 0; i < zeros2Add; i++){
			firstPartMantissa = "0" + firstPartMantissa;
		}

    	mantissa = firstPartMantissa + secondPartMantissa;

    	// Prepended zeros and extended large values can run past 24 bits; dropping trailing bits
    	// truncates, it never rounds.
    	while (mantissa.length() > 24){                  //tbh, this must not be necessary...
	    	mantissa = mantissa.substring(0,mantissa.length()-1);
    	}

    	// The hex exponent is biased by 64 and written as seven binary digits, e.g. exp 1 gives
    	// 65, "1000001".
    	exp = exp + 64;
    	String expString = Integer.toBinaryString(exp);
    	while (expString.length()<7){
    		expString = "0" + expString;
    	}

    	String sign = "0";
    	if (isNegativeNumber){
    		sign = "1";
    	}

    	ibm = sign + expString + mantissa;

		return ibm;
	}

	/**
	 * Shifts a bit string right while keeping its length: the last shift characters are dropped
	 * and as many zeros added in front, e.g. ("1100", 1) gives "0110". shift must not exceed the
	 * length.
	 */
	private String shiftBinaryStringRight(String s, int shift){
		int l = s.length();
		s = s.substring(0, l - shift);
		for (int i = 0; i < shift; i++){
			s = "0" + s;
		}
		return s;
	}

    /**
     * Keeps the low eight bits of the parsed value, e.g. "11111111" gives 255, stored as byte -1;
     * non-binary text throws NumberFormatException.
     */
    public byte getByteFromBinaryString(String szBinary) {
            int n = Integer.parseInt(szBinary, 2);
            return (byte)(n & 0xFF);

        }

    /**
     * The byte is sign-extended before formatting, so a negative one yields eight hex digits
     * unless padding keeps the last two: -1 gives "ffffffff" or "ff", and 10 gives "a" or "0a".
     */
    public String valueOf(byte num, boolean padding){
        String hex =  Integer.toHexString(num);
        if(padding){
            hex = "00"+hex;

            int len = hex.length();
            hex = hex.substring(len-2,len);
        }

        return hex;
    }

    /**
     * With padding the result is exactly eight hex digits, e.g. 255 gives "000000ff"; toHexString
     * never exceeds eight digits, so the substring never cuts a digit.
     */
    public String valueOf(int num, boolean padding){
        String hex =  Integer.toHexString(num);
        if(padding){
            hex = "00000000"+hex;

            int len = hex.length();
            hex = hex.substring(len-8,len);
        }

        return hex;
    }

    /**
     * Returns the eight-byte big-endian IEEE 754 pattern written by DataOutputStream.writeDouble,
     * e.g. 1.0 gives 3F F0 00 00 00 00 00 00. If writing throws, a message is printed and whatever
     * bytes reached the stream are returned.
     */
    public byte[] double2Bytes(double d) {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        DataOutputStream datastream      = new DataOutputStream(bytestream);
        byte[] bytes                     = null;

        try {
            datastream.writeDouble(d);
            datastream.flush();
        } catch (IOException ioe) {
            System.out.println("datastream IO exception in class BinaryUtils, method double2Bytes");
        }
        bytes = bytestream.toByteArray();

        return bytes;
    }

    /**
     * Returns the float's raw 32 bits as a binary string, as Float2IEEE.getIEEEBitString does.
     * toBinaryString drops leading zeros, so the switch on its length prepends enough to make 32
     * characters; negative floats already have bit 31 set and match no case. Example: 1.0f is
     * 0x3F800000, thirty digits, so "00" is prepended.
     */
    public String convert2IEEE(float f){
        int bits = Float.floatToIntBits(f);
        String bitStr;

        int s = ((bits >> 31) == 0) ? 1 : -1;

        int e = ((bits >> 23) & 0xff);

        int m = (e == 0) ?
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

        return bitStr;

    }

}
