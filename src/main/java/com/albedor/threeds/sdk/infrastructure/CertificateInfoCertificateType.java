/*
 * Maps classes to setAcsSignedContent suppliers that subclasses register through the protected
 * method; a lookup by class returns that supplier's get() result, or null when the class has no
 * entry.
 */
package com.albedor.threeds.sdk.infrastructure;

import java.util.HashMap;
import java.util.Map;

public abstract class CertificateInfoCertificateType implements setAcsRefNumber
{
	private final nr delegate;
    private Map<Class, setAcsSignedContent> contentByType;
	
    public CertificateInfoCertificateType() {
        this.delegate = (nr)ns.initialize(new Object[] { CertificateInfoCertificateType.class }, -694786167, 694786167, (int)System.currentTimeMillis());
        this.contentByType = new HashMap<Class, setAcsSignedContent>();
    }
    
    /**
     * A second registration for the same key replaces the earlier supplier, as with any HashMap
     * put.
     */
    protected final <T> void ThreeDS2Service(final Class<T> key, final setAcsSignedContent<? extends T> value) {
        this.contentByType.put(key, value);
    }
    
    @Override
    public final <T> T ThreeDS2Service(final Class<T> clazz) {
        final setAcsSignedContent content = this.contentByType.get(clazz);
        if (content != null) {
            return (T)content.get();
        }
        clazz.getSimpleName();
        return null;
    }
}
