/*
 * Session param that can also be saved and sent in a Parcel. Its only saved state is the
 * short-timeout mode int, and parcel calls are delegated to the ApiParcelable helpers.
 */
package com.bellenor.cd.api.ipws;

import android.os.Parcel;

import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiBase$IApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

public abstract class IpwsCommon$IpwsParamSessionParcelable<T> extends IpwsCommon$IpwsParamSession<T> implements ApiBase$IApiParcelable {
		public IpwsCommon$IpwsParamSessionParcelable(final int shortTimeoutsMode) {
			super(shortTimeoutsMode);
		}
		
		/**
		 * This reads exactly the one int that save writes, so subclasses with more state must add
		 * their own fields after it.
		 */
		public IpwsCommon$IpwsParamSessionParcelable(ApiDataIO$ApiDataInput input) {
			super(input.readInt());
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput output, int flags) {
			output.write(getShortTimeoutsMode());
		}
	
		@Override
		public int describeContents() {
			return ApiBase$ApiParcelable.baseDescribeContents();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			ApiBase$ApiParcelable.baseWriteToParcel(this, dest, flags);
		}
	}
