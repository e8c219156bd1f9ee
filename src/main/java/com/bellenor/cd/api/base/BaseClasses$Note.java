/*
 * Holds one immutable note: a symbol, a text, an integer font character and integer flags. The
 * fields are serialized through ApiDataIO in a fixed order. The only way to vary a note is
 * cloneWtText, which returns a copy with new text.
 */
package com.bellenor.cd.api.base;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

public class BaseClasses$Note extends ApiBase$ApiParcelable {
   private final String symbol;
   private final String text;
   private final int ttFontChar;
   private final int flags;
   public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
      @Override
      public BaseClasses$Note create(ApiDataIO$ApiDataInput input) {
         return new BaseClasses$Note(input);
      }

      public BaseClasses$Note[] newArray(int size) {
         return new BaseClasses$Note[size];
      }
   };

   public BaseClasses$Note(String symbol, String text, int ttFontChar, int flags) {
      this.symbol = symbol;
      this.text = text;
      this.ttFontChar = ttFontChar;
      this.flags = flags;
   }

   /**
    * Reads fields in the order save writes them: two strings, then two ints. Changing either side
    * alone would misread every later field.
    */
   public BaseClasses$Note(ApiDataIO$ApiDataInput input) {
      this.symbol = input.readString();
      this.text = input.readString();
      this.ttFontChar = input.readInt();
      this.flags = input.readInt();
   }

   public void save(ApiDataIO$ApiDataOutput output, int saveFlags) {
      output.write(this.symbol);
      output.write(this.text);
      output.write(this.ttFontChar);
      output.write(this.flags);
   }

   public String getText() {
      return this.text;
   }

   public int getTtFontChar() {
      return this.ttFontChar;
   }

   public int getFlags() {
      return this.flags;
   }

   /**
    * Returns a new note. The symbol, font character and flags are copied unchanged, and this
    * instance is left as it is.
    */
   public BaseClasses$Note cloneWtText(String text) {
      return new BaseClasses$Note(this.symbol, text, this.ttFontChar, this.flags);
   }
}
