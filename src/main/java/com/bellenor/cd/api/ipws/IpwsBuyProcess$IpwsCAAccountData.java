/*
 * Immutable account snapshot made of a 64-bit account number, a blocked flag and two int amounts.
 * It can be parsed from JSON or round-tripped through the binary stream. Value equality and
 * hashing both use exactly these four fields, so equal objects always hash alike. The stream order
 * is long, boolean, int, int.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.json.JSONObject;

public class IpwsBuyProcess$IpwsCAAccountData extends ApiBase$ApiParcelable {
   public final long lngAccountNumber;
   public final boolean bIsBlocked;
   public final int iAmount;
   public final int iReclamationAmount;
   public static final ApiBase$ApiCreator CREATOR;

   public IpwsBuyProcess$IpwsCAAccountData(JSONObject root) {
      // optLong keeps the full 64-bit range, which optInt would not.
      this.lngAccountNumber = root.optLong("lngAccountNumber");
      this.bIsBlocked = root.optBoolean("bIsBlocked");
      this.iAmount = root.optInt("iAmount");
      this.iReclamationAmount = root.optInt("iReclamationAmount");
   }

   public IpwsBuyProcess$IpwsCAAccountData(ApiDataIO$ApiDataInput in) {
      this.lngAccountNumber = in.readLong();
      this.bIsBlocked = in.readBoolean();
      this.iAmount = in.readInt();
      this.iReclamationAmount = in.readInt();
   }

   public void save(ApiDataIO$ApiDataOutput out, int flags) {
      out.write(this.lngAccountNumber);
      out.write(this.bIsBlocked);
      out.write(this.iAmount);
      out.write(this.iReclamationAmount);
   }

   public int hashCode() {
      // Starts at 17 and multiplies by 29 before adding each field. Example: with all fields zero
      // the result is 17 times 29 to the fourth power, which is 12023777.
      int hash = 17;
      // Folds the long into an int by XOR-ing its high and low 32-bit halves. Example: (1L << 32)
      // | 5 gives 1 XOR 5, which is 4.
      hash = 29 * hash + (int)(this.lngAccountNumber ^ this.lngAccountNumber >>> 32);
      hash = 29 * hash + (this.bIsBlocked?1:0);
      hash = 29 * hash + this.iAmount;
      hash = 29 * hash + this.iReclamationAmount;
      return hash;
   }

   public boolean equals(Object obj) {
      if(this == obj) {
         return true;
      } else if(!(obj instanceof IpwsBuyProcess$IpwsCAAccountData)) {
         return false;
      } else {
         IpwsBuyProcess$IpwsCAAccountData other = (IpwsBuyProcess$IpwsCAAccountData)obj;
         // Checks the fields in order and returns false at the first mismatch, so it is true only
         // when all four match.
         return this.lngAccountNumber != other.lngAccountNumber?false:(this.bIsBlocked != other.bIsBlocked?false:(this.iAmount != other.iAmount?false:this.iReclamationAmount == other.iReclamationAmount));
      }
   }

   static {
      CREATOR = new ApiBase$ApiCreator() {
         public IpwsBuyProcess$IpwsCAAccountData create(ApiDataIO$ApiDataInput in) {
           return new IpwsBuyProcess$IpwsCAAccountData(in);
         }

         public IpwsBuyProcess$IpwsCAAccountData[] newArray(int size) {
           return new IpwsBuyProcess$IpwsCAAccountData[size];
         }
      };
   }
}
