/*
 * Immutable agreement entry made of a type id and two flags (required, checked). It can be parsed
 * from JSON, rebuilt from a binary input stream, and written back with save. The stream
 * constructor and save must keep the same field order (int, then two booleans), or values shift
 * into the wrong fields. CREATOR lets the stream layer rebuild single instances and arrays.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.json.JSONObject;

public class IpwsBuyProcess$IpwsAgreement extends ApiBase$ApiParcelable {
   public final int iAgreementTypeID;
   public final boolean bRequired;
   public final boolean bChecked;
   public static final ApiBase$ApiCreator CREATOR;

   public IpwsBuyProcess$IpwsAgreement(int iAgreementTypeID, boolean bRequired, boolean bChecked) {
      this.iAgreementTypeID = iAgreementTypeID;
      this.bRequired = bRequired;
      this.bChecked = bChecked;
   }

   public IpwsBuyProcess$IpwsAgreement(JSONObject root) {
      // optInt and optBoolean fall back to 0 and false when a key is missing or has the wrong
      // type, so a partial JSON object still builds an entry.
      this.iAgreementTypeID = root.optInt("iAgreementTypeID");
      this.bRequired = root.optBoolean("bRequired");
      this.bChecked = root.optBoolean("bChecked");
   }

   public IpwsBuyProcess$IpwsAgreement(ApiDataIO$ApiDataInput in) {
      this.iAgreementTypeID = in.readInt();
      this.bRequired = in.readBoolean();
      this.bChecked = in.readBoolean();
   }

   /**
    * Writes in exactly the order the stream constructor reads; flags plays no part for these
    * primitive fields.
    */
   public void save(ApiDataIO$ApiDataOutput out, int flags) {
      out.write(this.iAgreementTypeID);
      out.write(this.bRequired);
      out.write(this.bChecked);
   }

   static {
      CREATOR = new ApiBase$ApiCreator() {
         public IpwsBuyProcess$IpwsAgreement create(ApiDataIO$ApiDataInput in) {
           return new IpwsBuyProcess$IpwsAgreement(in);
         }

         public IpwsBuyProcess$IpwsAgreement[] newArray(int size) {
           return new IpwsBuyProcess$IpwsAgreement[size];
         }
      };
   }
}
