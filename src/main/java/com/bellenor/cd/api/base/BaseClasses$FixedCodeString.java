/*
 * Stores a sequence of byte codes with a parallel flag byte for each position, and writes and
 * reads both arrays through the ApiDataIO input and output pair. The text constructor encodes
 * characters with the single-byte Cp1250 charset. The list constructor narrows integer codes to
 * bytes. In both, bit 0 of a flag marks the position that getShowWtDotAt reports. The two arrays
 * always have equal length, so any valid index works for both charAt and getShowWtDotAt. The hash
 * is computed once and cached because both arrays are final.
 */
package com.bellenor.cd.api.base;

import android.text.TextUtils;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class BaseClasses$FixedCodeString extends ApiBase$ApiParcelable {
   /**
    * Built from an empty code list and null dots, so both arrays have length zero.
    */
   public static final BaseClasses$FixedCodeString DEFAULT = new BaseClasses$FixedCodeString(new ArrayList(), (List)null);
   public static final Charset CHARSET_CP1250 = Charset.forName("Cp1250");
   public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
      @Override
      public BaseClasses$FixedCodeString create(ApiDataIO$ApiDataInput input) {
         return new BaseClasses$FixedCodeString(input);
      }

      public BaseClasses$FixedCodeString[] newArray(int size) {
         return new BaseClasses$FixedCodeString[size];
      }
   };
   private final byte[] bytes;
   private final byte[] customFlags;
   /**
    * Holds EqualsUtils.HASHCODE_INVALID until hashCode first runs.
    */
   private int _hash;

   public BaseClasses$FixedCodeString(String text, String flags) {
      this._hash = EqualsUtils.HASHCODE_INVALID;
      this.bytes = text.getBytes(CHARSET_CP1250);
      this.customFlags = new byte[this.bytes.length];
      if(!TextUtils.isEmpty(flags)) {
         // A null or empty flags string leaves every flag clear. Otherwise its length must equal
         // the byte count, and only '1' sets a bit: text "AB" with flags "01" marks index 1 only.
         if(flags.length() != this.bytes.length) {
            throw new IllegalArgumentException();
         }

         for(int index = 0; index < flags.length(); ++index) {
            if(flags.charAt(index) == '1') {
               this.customFlags[index] |= 1;
            }
         }
      }

   }

   public BaseClasses$FixedCodeString(List codes, List showDots) {
      this._hash = EqualsUtils.HASHCODE_INVALID;
      this.bytes = new byte[codes.size()];

      int index;
      for(index = 0; index < this.bytes.length; ++index) {
         // byteValue keeps only the low 8 bits, so 300 is stored as 44, and 200 is stored as -56,
         // which charAt reads back as 200.
         this.bytes[index] = ((Integer)codes.get(index)).byteValue();
      }

      this.customFlags = new byte[this.bytes.length];
      if(showDots != null) {
         // Null means no dots at all. A list of the wrong size throws instead of leaving flags
         // misaligned with the codes.
         if(showDots.size() != this.bytes.length) {
            throw new IllegalArgumentException();
         }

         for(index = 0; index < this.customFlags.length; ++index) {
            if(((Boolean)showDots.get(index)).booleanValue()) {
               this.customFlags[index] |= 1;
            }
         }
      }

   }

   public BaseClasses$FixedCodeString(ApiDataIO$ApiDataInput input) {
      this._hash = EqualsUtils.HASHCODE_INVALID;
      this.bytes = input.readBytes();
      // Data written at version 165 or earlier has no flag array in the stream, so all flags are
      // clear.
      if(input.getDataAppVersionCode() <= 165) {
         this.customFlags = new byte[this.bytes.length];
      } else {
         this.customFlags = input.readBytes();
      }

   }

   public void save(ApiDataIO$ApiDataOutput output, int flags) {
      // The write order must match the reading constructor: bytes first, then flags.
      output.write(this.bytes);
      output.write(this.customFlags);
   }

   public int length() {
      return this.bytes.length;
   }

   public int charAt(int index) {
      // Masking returns the byte unsigned, in the range 0 to 255.
      return this.bytes[index] & 255;
   }

   public boolean getShowWtDotAt(int index) {
      return (this.customFlags[index] & 1) != 0;
   }

   public int hashCode() {
      if(this._hash == EqualsUtils.HASHCODE_INVALID) {
         this._hash = (493 + EqualsUtils.itemsHashCode(this.bytes)) * 29 + EqualsUtils.itemsHashCode(this.customFlags);
         // A computed hash that equals the sentinel is swapped for the replacement value, so the
         // cache is not treated as empty on every call.
         if(this._hash == EqualsUtils.HASHCODE_INVALID) {
            this._hash = EqualsUtils.HASHCODE_INVALID_REPLACEMENT;
         }
      }

      return this._hash;
   }

   @Override
   public boolean equals(Object o) {
      if(this == o) {
         return true;
      } else if(!(o instanceof BaseClasses$FixedCodeString)) {
         return false;
      } else {
         BaseClasses$FixedCodeString other = (BaseClasses$FixedCodeString)o;
         // Equal only when both the codes and the flag bytes match item by item.
         return EqualsUtils.itemsEqual(this.bytes, other.bytes) && EqualsUtils.itemsEqual(this.customFlags, other.customFlags);
      }
   }
}
