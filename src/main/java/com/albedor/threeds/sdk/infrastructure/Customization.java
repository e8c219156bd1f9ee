/*
 * Adapts a hideProgress instance to hideProgress.get by forwarding ThreeDS2Service() to
 * hideProgress.access$11600.
 */
package com.albedor.threeds.sdk.infrastructure;

class Customization implements hideProgress.get
{
	private final hideProgress progress;
	
	@Override
    public setCornerRadius ThreeDS2Service() {
        return hideProgress.access$11600(this.progress);
    }
    
    public Customization(final hideProgress progress) {
        this.progress = progress;
    }
}
