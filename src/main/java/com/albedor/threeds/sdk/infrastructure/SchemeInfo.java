/*
 * Each get() call returns a new js; one shared instance is created once, in ThreeDS2Service.
 */
package com.albedor.threeds.sdk.infrastructure;

class SchemeInfo implements setAcsSignedContent
{
	public static final SchemeInfo ThreeDS2Service;
	
	public SchemeInfo() {
    }
    
    @Override
    public Object get() {
        return new js();
    }
	
	static {
        ThreeDS2Service = new SchemeInfo();
    }
}
