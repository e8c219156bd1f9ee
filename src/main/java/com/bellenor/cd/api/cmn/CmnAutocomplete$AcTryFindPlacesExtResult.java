/*
 * Holds the answer to a find-places request: for a valid result, a list of wrappers that each hold
 * a place or null. Because entries can be null, the list is stored in its own layout rather than
 * by the generic list writer. The layout is a count, then for each entry a presence boolean,
 * followed by the place with its name when that boolean is true. The stream constructor reads
 * exactly this layout, and both sides skip the list for invalid results, which hold null.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.base.BaseClasses$IPlace;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.CommonClasses$ObjImmutableWrp;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.google.common.collect.ImmutableList;

public class CmnAutocomplete$AcTryFindPlacesExtResult extends CmnCommon$Result {

	public static final ApiBase$ApiCreator<CmnAutocomplete$AcTryFindPlacesExtResult> CREATOR = new ApiBase$ApiCreator<CmnAutocomplete$AcTryFindPlacesExtResult>() {
		public CmnAutocomplete$AcTryFindPlacesExtResult create(final ApiDataIO$ApiDataInput in) { return new CmnAutocomplete$AcTryFindPlacesExtResult(in); }
		public CmnAutocomplete$AcTryFindPlacesExtResult[] newArray(int size) { return new CmnAutocomplete$AcTryFindPlacesExtResult[size]; }
	};

	public final ImmutableList<CommonClasses$ObjImmutableWrp<BaseClasses$IPlace>> placesOpt;

	public CmnAutocomplete$AcTryFindPlacesExtResult(final CmnCommon$ICmnContext context, final CmnAutocomplete$AcTryFindPlacesExtParam param, final TaskErrors$ITaskError err, final boolean isFromCache, final long elapsedTimeOfRequestCreation, final ImmutableList<CommonClasses$ObjImmutableWrp<BaseClasses$IPlace>> placesOpt) {
        super(context, param, err, isFromCache, elapsedTimeOfRequestCreation);
        this.placesOpt = placesOpt;
    }

    public CmnAutocomplete$AcTryFindPlacesExtResult(final ApiDataIO$ApiDataInput in) {
        super(in);

        if (isValidResult()) {
            final ImmutableList.Builder<CommonClasses$ObjImmutableWrp<BaseClasses$IPlace>> placesOpt = ImmutableList.builder();
            // For a saved list of place A and then an empty entry, the stream holds 2, true, A,
            // false, and reading it rebuilds the wrappers A and null.
            final int count = in.readInt();
            for (int i = 0; i < count; i++) {
                final BaseClasses$IPlace place = in.readBoolean() ? (BaseClasses$IPlace) in.readParcelableWithName() : null;
                placesOpt.add(CommonClasses$ObjImmutableWrp.wrap(place));
            }
            this.placesOpt = placesOpt.build();
        } else
            this.placesOpt = null;
    }

    public void save(final ApiDataIO$ApiDataOutput out, int flags) {
        super.save(out, flags);

        if (isValidResult()) {
            out.write(placesOpt.size());
            for (final CommonClasses$ObjImmutableWrp<BaseClasses$IPlace> placeOpt : placesOpt) {
                // The write call also serves as the condition, so the presence flag is stored for
                // every entry and the place is stored only when present.
                if (out.write(placeOpt.value != null)) {
                    out.writeWithName(placeOpt.value, flags);
                }
            }
        }
    }
}
