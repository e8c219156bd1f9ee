/*
 * Pairs a hideProgress instance with one hideProgress.ThreeDS2Service value fixed at construction;
 * ThreeDS2Service() passes both to access$14300, so each adapter serves a single value.
 */
package com.albedor.threeds.sdk.infrastructure;

class UiCustomizationUiCustomizationType implements hideProgress.get
{
	private final hideProgress progress;
    private final hideProgress.ThreeDS2Service uiType;
    
    @Override
    public setCornerRadius ThreeDS2Service() {
        return hideProgress.access$14300(this.progress, this.uiType);
    }
    
    public UiCustomizationUiCustomizationType(final hideProgress progress, final hideProgress.ThreeDS2Service uiType) {
        this.progress = progress;
        this.uiType = uiType;
    }
}
