/*
 * Adapts a hideProgress instance to hideProgress.get, each ThreeDS2Service() call returning what
 * access$13300 yields for it.
 */
package com.albedor.threeds.sdk.infrastructure;

class UiCustomizationButtonType implements hideProgress.get
{
	private final hideProgress progress;
	
	@Override
    public setCornerRadius ThreeDS2Service() {
        return hideProgress.access$13300(this.progress);
    }
    
    public UiCustomizationButtonType(final hideProgress progress) {
        this.progress = progress;
    }
}
