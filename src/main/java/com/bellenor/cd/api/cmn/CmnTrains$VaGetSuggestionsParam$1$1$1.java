/*
 * Disposal callback that frees a native suggestion-list pointer through
 * WrpVaSuggestionList.dispose. It stores a reference to its enclosing parent object.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.cpp.CppNatObjects$ICppExplDisposable;
import com.bellenor.tt.cg.an.wrp.WrpVehAutoComplete$WrpVaSuggestionList;

class CmnTrains$VaGetSuggestionsParam$1$1$1 implements CppNatObjects$ICppExplDisposable {
    final CmnTrains$VaGetSuggestionsParam$1$1 parent;

    CmnTrains$VaGetSuggestionsParam$1$1$1(CmnTrains$VaGetSuggestionsParam$1$1 parent) {
        this.parent = parent;
    }

    @Override
    public void dispose(long pointer) {
        WrpVehAutoComplete$WrpVaSuggestionList.dispose(pointer);
    }
}
