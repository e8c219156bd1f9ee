/*
 * Holds a snapshot of a loyalty account as an immutable value: an active flag and two point
 * counts. It can be written to the library's binary stream and rebuilt from it. equals and
 * hashCode both use the same three fields, so equal objects always hash alike.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

public class IpwsBuyProcess$IpwsUserLoyaltyStateInfo extends ApiBase$ApiParcelable {
        /**
         * Lets the library rebuild instances from a stream by delegating to the stream
         * constructor, and allocate typed arrays when lists of them are read.
         */
        public final static ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
            @Override
            public IpwsBuyProcess$IpwsUserLoyaltyStateInfo create(ApiDataIO$ApiDataInput source) {
                return new IpwsBuyProcess$IpwsUserLoyaltyStateInfo(source);
            }

            @Override
            public IpwsBuyProcess$IpwsUserLoyaltyStateInfo[] newArray(int size) {
                return new IpwsBuyProcess$IpwsUserLoyaltyStateInfo[size];
            }
        };
        public final boolean bIsActive;
        public final int iTotalPoints;
        public final int iAvailablePoints;

        /**
         * Reads the boolean and then the two ints in exactly the order save writes them;
         * reordering either side shifts every later value.
         */
        public IpwsBuyProcess$IpwsUserLoyaltyStateInfo(ApiDataIO$ApiDataInput source) {
            this.bIsActive = source.readBoolean();
            this.iTotalPoints = source.readInt();
            this.iAvailablePoints = source.readInt();
        }

        @Override
        public void save(ApiDataIO$ApiDataOutput target, int flags) {
            target.write(this.bIsActive);
            target.write(this.iTotalPoints);
            target.write(this.iAvailablePoints);
        }

        @Override
        public int hashCode() {
            // Uses a 17/29 fold. For example, inactive with 100 total and 40 available gives
            // 17*29+0 = 493, then 493*29+100 = 14397, then 14397*29+40 = 417553. With large counts
            // the int wraps, as Java int arithmetic does.
            int hash = 17;
            hash = 29 * hash + (this.bIsActive ? 1 : 0);
            hash = 29 * hash + this.iTotalPoints;
            hash = 29 * hash + this.iAvailablePoints;

            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof IpwsBuyProcess$IpwsUserLoyaltyStateInfo)) return false;

            IpwsBuyProcess$IpwsUserLoyaltyStateInfo o = (IpwsBuyProcess$IpwsUserLoyaltyStateInfo)obj;
            if (this.bIsActive != o.bIsActive) return false;
            if (this.iTotalPoints != o.iTotalPoints) return false;
            if (this.iAvailablePoints != o.iAvailablePoints) return false;

            return true;
        }
    }
