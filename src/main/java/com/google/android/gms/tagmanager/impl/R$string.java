/*
 * Static resource identifiers for the button, message and title strings of a preview dialog,
 * assigned consecutive values in the static block.
 */
package com.google.android.gms.tagmanager.impl;

public abstract class R$string
{
	public static final int tagmanager_preview_dialog_button;
    public static final int tagmanager_preview_dialog_message;
    public static final int tagmanager_preview_dialog_title;
    
	static {
		tagmanager_preview_dialog_button = 2131887622;
        tagmanager_preview_dialog_message = 2131887623;
        tagmanager_preview_dialog_title = 2131887624;
	}
}
