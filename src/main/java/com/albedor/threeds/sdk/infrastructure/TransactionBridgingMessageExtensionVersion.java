/*
 * Wraps a getSupportedProtocolVersions.ThreeDS2ServiceInstance fixed at construction; each get()
 * call passes it to getSupportedProtocolVersions.ThreeDS2Service$367ea3d5 and returns that result.
 */
package com.albedor.threeds.sdk.infrastructure;

class TransactionBridgingMessageExtensionVersion implements setAcsSignedContent
{
	private final getSupportedProtocolVersions.ThreeDS2ServiceInstance version;
    
	@Override
    public Object get() {
        return getSupportedProtocolVersions.ThreeDS2Service$367ea3d5(this.version);
    }
    
    public TransactionBridgingMessageExtensionVersion(final getSupportedProtocolVersions.ThreeDS2ServiceInstance threeDS2ServiceInstance) {
        this.version = threeDS2ServiceInstance;
    }
}
