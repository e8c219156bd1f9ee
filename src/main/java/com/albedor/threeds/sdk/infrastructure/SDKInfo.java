/*
 * Supplies a setAcsSignedContent whose get() passes the instance given at construction to
 * getSupportedProtocolVersions.eftposConfiguration, repeating that call each time.
 */
package com.albedor.threeds.sdk.infrastructure;

class SDKInfo implements setAcsSignedContent
{
	private final getSupportedProtocolVersions.ThreeDS2ServiceInstance info;
    
	@Override
    public Object get() {
        return getSupportedProtocolVersions.eftposConfiguration(this.info);
    }
    
    public SDKInfo(final getSupportedProtocolVersions.ThreeDS2ServiceInstance threeDS2ServiceInstance) {
        this.info = threeDS2ServiceInstance;
    }
}
