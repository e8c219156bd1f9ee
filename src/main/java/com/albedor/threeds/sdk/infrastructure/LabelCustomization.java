/*
 * Binds a hideProgress instance to one hideProgress.ThreeDS2Service value, and through
 * hideProgress.get forwards ThreeDS2Service() to access$17600 with that same pair every time.
 */
package com.albedor.threeds.sdk.infrastructure;

class LabelCustomization implements hideProgress.get
{
	private final hideProgress progress;
    private final hideProgress.ThreeDS2Service label;
    
    @Override
    public setCornerRadius ThreeDS2Service() {
        return hideProgress.access$17600(this.progress, this.label);
    }
    
    public LabelCustomization(final hideProgress progress, final hideProgress.ThreeDS2Service label) {
        this.progress = progress;
        this.label = label;
    }
}
