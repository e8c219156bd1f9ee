package cz.solretra.mapphonelib.utils;

import java.util.Arrays;

/**
 * Byte Array manipulation utility class.
 */
public
class Bytes
{
/**
 * Empty array.
 */
	public static final byte[] NoBytes = new byte[0];

/**
 * Copies src[srcOffset..srcOffset+srcLength] to dst[dstOffset...] and pad with padValue if srcLength<dstLength
 *
 * @param src       Input bytes
 * @param srcOffset Index of the first byte of src
 * @param srcLength Number of bytes to copy from src; if greater than dstLength, it is only copied dstLength bytes.
 * @param dst       Destination array
 * @param dstOffset Index of the first byte of dst
 * @param dstLength Number of bytes to write to dst, possibly including padding bytes
 * @param padValue  Padding value for remaining dst elements
 * @return          Number of actually copied data bytes, not including padding bytes
 */
	public static
	int copy(byte[] src, int srcOffset, byte[] dst, int dstOffset, int srcLength,  int dstLength,  int padValue)
	{
		// numCopy ::= |src[srcOffset..srcOffset+srcLength]| > |dst[dstOffset..dstOffset+dstLength]| ? |dst[dstOffset..dstOffset+dstLength]| : |src[srcOffset..srcOffset+srcLength]|
		int numCopy = srcLength>dstLength ? dstLength : srcLength;
		// Copies min(srcLength, dstLength) bytes; a negative padValue skips padding. Example:
		// srcLength 3, dstLength 5, padValue 0 copies 3 bytes, zeroes 2 and returns 3.
		if(numCopy>0)
			System.arraycopy(src,srcOffset,dst,dstOffset,numCopy);
		if(padValue>=0)
		{
			if(numCopy<dstLength)
				fill(dst,dstOffset+numCopy,dstLength-numCopy,padValue);
		}
		return numCopy;
	}

/**
 * Copies src[srcOffset..srcOffset+srcLength-1] bytes into a new buffer of size |src[srcOffset..srcOffset+srcLength-1]| and returns a
 * reference to it. If srcOffset<0, it is treated as if it was srcOffset=0. If srcOffset+srcLength>|src|, it is treated as if it was
 * srcOffset+srcLength=|src|.
 *
 * @param src       Source array
 * @param srcOffset Index of first byte to read
 * @param srcLength Number of bytes to read
 * @return          New byte[] containing bytes src[srcOffset..srcOffset+srcLength-1] or src[srcOffset..|src|-1] if
 *                  srcOffset+srcLength>|src|
 */
	public static
	byte[] copy(byte[] src, int srcOffset, int srcLength)
	{
		// srcMax is computed before srcOffset is clamped, so offset -2 with length 5 yields bytes
		// 0..2. An empty range returns the shared NoBytes.
		int srcMax = srcOffset+srcLength;
		if(srcOffset<0) srcOffset = 0;
		if(srcMax>src.length) srcMax = src.length;
		if(srcOffset<srcMax)
		{
			srcLength = srcMax-srcOffset;
			byte[] result = new byte[srcLength];
			System.arraycopy(src,srcOffset,result,0,srcLength);
			return result;
		}
		return NoBytes;
	}

/**
 * Fill dst[dstOffset..dstOffset+dstLength-1] with the pattern src[srcOffset..srcOffset+srcLength-1].
 * srcLength must not be zero.
 */
	public static
	void fill(byte[] dst, int dstOffset, int dstLength, byte[] src, int srcOffset, int srcLength)
	{
		// A zero-length pattern would never shrink remainingLength, hence the throw.
		if(srcLength<=0) throw new RuntimeException("patternLength<=0");

		// Whole copies of the pattern come first, then a cut one: dstLength 7 with pattern length
		// 3 writes 3, 3, then 1 byte.
		for(int remainingLength=dstLength;;)
		{
			if(remainingLength>=srcLength)
			{
				System.arraycopy(src,srcOffset,dst,dstOffset,srcLength);
				dstOffset += srcLength;
				remainingLength -= srcLength;
			}
			else if(remainingLength>0)
			{
				System.arraycopy(src,srcOffset,dst,dstOffset,remainingLength);
				return;
			}
			else
			{
				return;
			}
		}
	}

/**
 * Fills the dst[dstOffset..dstOffset+dstLength-1] byte range with allValue value.
 */
	public static
	void fill(byte[] dst, int dstOffset, int dstLength, int allValue)
	{
		// Only the low 8 bits of allValue are written; zero takes the Arrays.fill path.
		if(allValue==0)
		{
			Arrays.fill(dst,dstOffset,dstOffset+dstLength,(byte)0);
			return;
		}
		// The first 16 bytes are stored directly and then serve as the pattern, so 40 bytes take
		// 16 stores followed by copies of 16 and 8.
		final int BlockSize = 16; // initial block size
		{
			int srcLength = BlockSize;if(dstLength<srcLength) srcLength = dstLength;
			for(int i=srcLength;--i>=0;) dst[dstOffset+i] = (byte)allValue;
			int remainingLength = dstLength-srcLength;
			if(remainingLength>0)
				fill(dst, dstOffset + srcLength, remainingLength, dst,  dstOffset, srcLength);
		}
	}

/**
 * Fills the given destination array with allValue value.
 */
	public static
	void fill(byte[] dst, int allValue)
	{
		fill(dst,0,dst.length,allValue);
	}

/**
 * Reads integer encoded as big-endian (MSB byte first) with leading zero bytes skipped and returns it.
 *
 * @param src       Source array
 * @param srcOffset The first byte to read from
 * @param srcLength The number of bytes to read
 */
	public static
	int readIntBE(byte[] src, int srcOffset, int srcLength)
	{
		// The first byte is sign-extended and the rest are unsigned: {FF,01} reads -255 and
		// {00,80} reads 128. Length 0 gives 0; beyond 4 bytes the leading ones shift out.
		int result;

		if(srcLength>0)
		{
			int a = srcOffset;
			int b = srcLength + srcOffset;
			result = (int)(src[a++]);
			for(;a<b;a++) result = (result<<8)|uint(src[a]);
			return result;
		}
		else
		{
			result = 0;
		}
		return result;
	}

/**
 * Reads integer encoded as little-endian (LSB byte first) with trailing zero bytes skipped and returns it.
 *
 * @param src       Source array
 * @param srcOffset The first byte to read from
 * @param srcLength The number of bytes to read
 */
	public static
	int readIntLE(byte[] src, int srcOffset, int srcLength)
	{
		// Mirror of readIntBE: the last byte carries the sign, so {01,FF} reads -255.
		int result;

		if(srcLength>0)
		{
			int a = srcOffset;
			int b = srcLength + srcOffset - 1;
			result = (int)(src[b--]);
			for(;b>=a;b--) result = (result<<8)|uint(src[b]);
			return result;
		}
		else
		{
			result = 0;
		}
		return result;
	}

	/**
	 * Reads just a specified number of bytes and returns them as unsigned 32 bit number.
	 * @param src		String of bytes
	 * @param offset	Starting offset
	 * @param numBytes  Number of bytes to grab
	 * @return			Unsigned 32 bit number
	 */
	public static
	int readUIntBE(byte[] src, int offset, int numBytes)
	{
		// All bytes are taken as unsigned, yet a 4-byte value with its top bit set still comes
		// back as a negative int.
		int result = 0;
		int b = numBytes+offset;
		for(;offset<b;offset++)
			result = (result<<8)|uint(src[offset]);
		return result;
	}

	/**
	 * Reads just a specified number of bytes and returns them as unsigned 64 bit number.
	 * @param src		String of bytes
	 * @param offset	Starting offset
	 * @param numBytes  Number of bytes to grab
	 * @return			Unsigned 64 bit number
	 */
	public static
	long readULongBE(byte[] src, int offset, int numBytes)
	{
		// The last 4 bytes form the low word, masked so its sign bit stays out of the high word; 6
		// bytes put the first 2 above bit 32.
		if(numBytes>4)
			return (((long)(readUIntBE(src,offset,numBytes-4)))<<32)|(readUIntBE(src,offset+numBytes-4,4)&0xFFFFFFFFL);
		else
			return readUIntBE(src,offset,numBytes)&0xFFFFFFFFL;
	}

/**
 * Writes integer encoded as big-endian (MSB byte first) to dst in range [dstOffset..dstOffset+dstLength-1].
 *
 * @param  value        Number to store
 * @param  dst   Buffer to write into
 * @param  dstOffset Offset to buffer index where the destination field begins
 * @param  dstLength     Length of destination field
 */
	public static
	void writeIntBE(int value, byte[] dst, int dstOffset, int dstLength)
	{
		// Fills from the last byte backward with an arithmetic shift. A short field keeps only the
		// low bytes (0x1234 in 1 byte gives 34), and a field over 4 bytes gets sign bytes (-1 in 6
		// bytes gives FF six times).
		int indexof = dstLength + dstOffset;
		while(indexof>dstOffset)
		{
			dst[--indexof] = (byte)value;
			value >>= 8;
		}
	}

/**
 * Writes integer encoded as big-endian (MSB byte first) to dst in range [dstOffset..dstOffset+dstLength-1].
 *
 * @param  value        Number to store
 * @param  dst   Buffer to write into
 * @param  dstOffset Offset to buffer index where the destination field begins
 * @param  dstLength     Length of destination field
 */
	public static
	void writeUIntBE(int value, byte[] dst, int dstOffset, int dstLength)
	{
		// Same code as writeIntBE, including the sign fill from >>.
		int indexof = dstLength + dstOffset;
		while(indexof>dstOffset)
		{
			dst[--indexof] = (byte)value;
			value >>= 8;
		}
	}

	public static
	void writeLongBE(long value, byte[] dst, int dstOffset, int dstLength)
	{
		// Over 4 bytes, the high word goes into the first dstLength-4 bytes and the low word into
		// the last 4, so 6 bytes hold bits 32..47 and then 0..31.
		if(dstLength>4)
		{
			dstLength -= 4;
			writeIntBE((int)(value>>32),dst,dstOffset,dstLength);
			dstOffset += dstLength;
			dstLength = 4;
		}
		writeIntBE((int)value,dst,dstOffset,dstLength);
	}

	public static
	void writeULongBE(long value, byte[] dst, int dstOffset, int dstLength)
	{
		if(dstLength>4)
		{
			dstLength -= 4;
			writeUIntBE((int)(value>>>32),dst,dstOffset,dstLength);
			dstOffset += dstLength;
			dstLength = 4;
		}
		writeUIntBE((int)value,dst,dstOffset,dstLength);
	}

	/**
	 * Extract 8-bit unsigned (uint8_t).
	 */
	protected static final int uint(byte n) { return n & 0xFF; }

//====================================================================================================

/**
 * Extracts an unsigned 16-bit value from a byte array.
 */
	public static
	short readUShortBE(byte[] buffer, int offset)
	{
		// Returned as a Java short, so 0x8000 and above read as negative; masking with 0xFFFF
		// gives the unsigned value.
		return (short)((uint(buffer[offset])<<8)|uint(buffer[offset+1]));
	}

/**
 * Extracts an unsigned 32-bit value from a byte array.
 */
	public static
	int readUIntBE(byte[] buffer, int offset)
	{
		return ((uint(buffer[offset])<<24)|(uint(buffer[offset+1])<<16)|(uint(buffer[offset+2])<<8)|uint(buffer[offset+3]));
	}

/**
 * Extracts an unsigned 64-bit value from a byte array.
 */
	public static
	long readULongBE(byte[] buffer, int offset)
	{
		return (((long)(readUIntBE(buffer,offset)))<<32)|(readUIntBE(buffer,offset+4)&0xFFFFFFFFL);
	}

/**
 * Extracts an unsigned 16-bit value from a byte array.
 */
	public static
	short readUShortLE(byte[] buffer, int offset)
	{
		return (short)((uint(buffer[offset+1])<<8)|uint(buffer[offset]));
	}

/**
 * Extracts an unsigned 32-bit value from a byte array.
 */
	public static
	int readUIntLE(byte[] buffer, int offset)
	{
		return ((uint(buffer[offset+3])<<24)|(uint(buffer[offset+2])<<16)|(uint(buffer[offset+1])<<8)|uint(buffer[offset]));
	}

/**
 * Extracts an unsigned 64-bit value from a byte array.
 */
	public static
	long readULongLE(byte[] buffer, int offset)
	{
		return (((long)(readUIntLE(buffer,offset+4)))<<32)|(readUIntLE(buffer,offset)&0xFFFFFFFFL);
	}

/**
 * Extracts signed 16-bit value from a byte array.
 */
	public static
	short readShortBE(byte[] buffer, int offset)
	{
		return readUShortBE(buffer,offset);
	}

/**
 * Extracts signed 32-bit value from a byte array.
 */
	public static
	int readIntBE(byte[] buffer, int offset)
	{
		return readUIntBE(buffer,offset);
	}

/**
 * Extracts signed 64-bit value from a byte array.
 */
	public static
	long readLongBE(byte[] buffer, int offset)
	{
		return readULongBE(buffer,offset);
	}

/**
 * Extracts signed 16-bit value from a byte array.
 */
	public static
	short readShortLE(byte[] buffer, int offset)
	{
		return readUShortLE(buffer,offset);
	}

/**
 * Extracts signed 32-bit value from a byte array.
 */
	public static
	int readIntLE(byte[] buffer, int offset)
	{
		return readUIntLE(buffer,offset);
	}

/**
 * Extracts signed 64-bit value from a byte array.
 */
	public static
	long readLongLE(byte[] buffer, int offset)
	{
		return readULongLE(buffer,offset);
	}

//===========================================================================================================

	/**
	 * Tries to parse hexadecimal and/or decimal (BCD) string possibly with '0x','0X' and/or delimiters ("x-|,: \t\r\n" is default delimiter set)
	 * @param source	source hex string with '0x','0X' and/or delimiters
	 * @param offset    offset where parsing is started
	 * @param length    length of the string
	 * @param result    result byte[] where the function stores the parsed form, when non-null
	 * @param rOffset   base offset to the result
	 * @param rLength   number of result bytes allowed
	 * @param decimalDigitsOnly true to parse 0..9 only, otherwise the hexadecimal
	 * @param delimeters delimiter characters, null for none
	 * @return          >0 for number of digits processed
	 * @return          0 if no digit was found
	 * @return          -1 on illegal character
	 * @return          -2 on output error
	 */
	public static
	int tryParseHexString(String source, int offset, int length, byte[] result, int rOffset, int rLength, Boolean decimalDigitsOnly, /*nullable*/String delimeters)
	{
		// With a null result it only counts, and the count is of digits, not bytes.
		if(delimeters==null) delimeters = "";
		int rEnd = rOffset + rLength;
		boolean xch = delimeters.indexOf('x')>=0;
		int cbNumGroup = 1;
		int r = rOffset;
		int i=0;
		for(;--length>=0;)
		{
			char ch = source.charAt(offset++);
			int digit;
			if((ch>='0') && (ch<='9'))
				digit = ch-'0';
			else if(decimalDigitsOnly)
				digit = -1;
			else if((ch>='A') && (ch<='F'))
				digit = ch-'A'+10;
			else if((ch>='a') && (ch<='f'))
				digit = ch-'a'+10;
			else
				digit = -1;
			if(digit<0)
			{
				if(delimeters.indexOf(ch)<0)
					return -1;
				else
					continue;
			}
			// This applies only when x is a delimiter: a 0 followed by x or X is dropped together
			// with the x, anywhere in the string. ORing with a space folds X to x.
			if((digit==0) && xch && (length>0) && ((source.charAt(offset)|' ') == (int)'x'))
			{
				offset++;
				length--;
				continue;
			}
			i++;
			// cbNumGroup starts at 1 as a marker bit. After two digits it passes 0xFF and its low
			// byte is the output, so "A5" goes 1, 1A, 1A5 and stores A5.
			cbNumGroup = (cbNumGroup<<4)|digit;
			if(cbNumGroup>0xFF)
			{
				if(result!=null)
				{
					if(r>=rEnd)
						return -2;
					result[r] = (byte)cbNumGroup;
				}
				r++;
				cbNumGroup = 1;
			}
		}
		int len = r-rOffset;
		// An odd digit count leaves a lone nibble, which is stored high before the whole result
		// shifts right 4 bits, giving an implied leading 0: "ABC" becomes 0A BC.
		if(cbNumGroup!=1)
		{
			++len;
			if(result!=null)
			{
				if(r>=rEnd) return -2;
				result[r] = (byte)(cbNumGroup<<4);
				shiftRight(4,(byte)0,result,rOffset,result,rOffset,len);
			}
		}
		return i;
	}

	/**
	 * Digit count of the most recent parseHexString call, shared by all callers.
	 */
	protected static int numDigits;

	public static int getNumDigits(){return numDigits;}
/**
 * Creates a byte[] from a hex string.
 * @param allowBcd      true to allow only decimal digits, otherwise it allows hexadecimal characters
 * @param delimeters    delimiters, null for none
 */
	public static
	byte[] parseHexString(String hexString, boolean allowBcd, /*nullable*/String delimeters)
	{
		// The first pass only counts and the second fills. The byte count is (digits+1)/2, so 3
		// digits need 2 bytes. Errors throw; no digits returns NoBytes.
		int numDigits = tryParseHexString(hexString,0,hexString.length(),null,0,0,allowBcd,delimeters);
		if(numDigits>0)
		{
			int length = (numDigits+1)>>1;
			byte[] result = new byte[length];
			tryParseHexString(hexString,0,hexString.length(),result,0,length,allowBcd,delimeters);
			Bytes.numDigits = numDigits;
			return result;
		}
		if(numDigits!=0) throw new RuntimeException("Invalid hexadecimal or BCD string format.");
		Bytes.numDigits = 0;
		return NoBytes;
	}

/**
 * Short-cut for parseHexString(hexString, false, delimeters).
 * @see #parseHexString(String,String)
 */
	public static
	byte[] parseHexString(String hexString, String delimeters)
	{
		return parseHexString(hexString,false,delimeters);
	}

/**
 * Short-cut for parseHexString(hexString, "x-|:, \t\r\n").
 * @see #parseHexString(String,String)
 */
	public static
	byte[] parseHexString(String hexString)
	{
		return parseHexString(hexString,"x-|:, \t\r\n");
	}

/**
 * Converts a byte[] to Hex String.
 * @see #toHexString(byte[],String)
 */
	public static
	String toHexString(byte[] b, int start, int length, String delimeter)
	{
		return toHexString(b,start,length,delimeter,1);
	}

/**
 * Converts a byte[] to Hex String.
 * @param b             "blob" data
 * @param start         data start index inside of "blob":
 * @param length        data count inside of "blob"
 * @param delimeter     delimeter string between bytes (or byte groups when groupSize>1)
 * @param groupSize     number of bytes in a group
 * @see #toHexString(byte[],String)
 */
	public static
	String toHexString(byte[] b, int start, int length, String delimeter, int groupSize)
	{
		// Digits are upper case. The delimiter goes after every groupSize bytes but never after
		// the last: {1A,2B,3C} with ":" and groupSize 2 gives "1A2B:3C".
		int lenOffset = 2+delimeter.length();
		StringBuilder sb = new StringBuilder(Math.max(0,lenOffset*length-delimeter.length()));
		for(int i=0,n;length>0;length--)
		{
			int v = uint(b[start++]);
			n = v>>>4;sb.append((char)(n<10?n+'0':n+('A'-10)));
			n = v&15;sb.append((char)(n<10?n+'0':n+('A'-10)));
			if(length>1)
				if((delimeter.length()>0) && (groupSize>0) && (++i%groupSize)==0)
					sb.append(delimeter);
		}
		return sb.toString();
	}

/**
 * Calls toHexString(byte[], 0, byte[].length, delimeter)
 * @see #toHexString(byte[],int,int,String)
 */
	public static
	String toHexString(byte[] b, String delimeter)
	{
		return toHexString(b,0,b.length,delimeter);
	}

    /**
     * Calls toHexString(byte[], 0, byte[].length, delimeter,groupSize)
     * @see #toHexString(byte[],int,int,String)
     */
    public static
    String toHexString(byte[] b, String delimeter, int groupSize)
    {
        return toHexString(b,0,b.length,delimeter,groupSize);
    }

    /**
	 * Calls toHexString(byte[], 0, byte[].length, "")
	 * @see #toHexString(byte[],int,int,String)
	 */
	public static
	String toHexString(byte[] b)
	{
		return toHexString(b,0,b.length,"");
	}

	//================================================================================================

	public static byte shiftRight(int shift, byte highBits, byte[] src, int srcOffset, byte[] dest, int destOffset, int numBytes)
	{
		// shift 8 moves whole bytes, puts highBits first and returns the dropped last byte. shift
		// 1..7 carries bits between bytes and returns the bits pushed out, placed high for
		// chaining. Example: shift 4, highBits 0, {AB,C0} gives {0A,BC}.
		if(shift==8)
		{
			byte nextHighBits = src[srcOffset+(--numBytes)];
			if(numBytes!=0)System.arraycopy(src,srcOffset,dest,destOffset+1,numBytes);
			dest[destOffset] = highBits;
			return nextHighBits;
		}
		else if((shift>0)&&(shift<8))
		{
			int shiftLeft = 8-shift;

			while(--numBytes>=0)
			{
				byte v = src[srcOffset++];
				dest[destOffset++] = (byte)(highBits|(uint(v)>>>shift));
				highBits = (byte)((int)v<<shiftLeft);
			}
		}
		else
		{
			if(shift!=0) throw new RuntimeException("Wrong nBits in ShiftRight");return 0;
		}
		return highBits;
	}

	public static int compare(byte[] left, int leftOffset, byte[] right, int rightOffset, int numBytes)
	{
		// Bytes compare as signed values, so 0x80 sorts before 0x01; the result is the difference
		// of the first unequal pair, not only its sign.
		int resultByte=0;
		// loop: return the difference of the first non-equal bytes, 0 when all are equal
		for(int i=0;i<numBytes;i++)
		{
			resultByte = left[leftOffset+i]-right[rightOffset+i];
			if(resultByte!=0) break;
		}
		return resultByte;
	}
	public static int compare(byte[] left, byte[] right)
	{
		int leftLength = left.length;
		int rightLength = right.length;
		int result = compare(left,0,right,0,leftLength<=rightLength?leftLength:rightLength);
		// When the common prefix is equal, the shorter array sorts first.
		return (result!=0)?result:leftLength-rightLength;
	}

	public static int indexOfDifference(byte[] left, int leftOffset, byte[] right, int rightOffset, int numBytes)
	{
		// loop: detect the index of the first non-equal byte
		int i;
		for(i=0;i<numBytes;i++)
			if(left[leftOffset+i]!=right[rightOffset+i])
				break;
		return (i<numBytes)?i:-1; // -1 means all the bytes pattern was same
	}
}
