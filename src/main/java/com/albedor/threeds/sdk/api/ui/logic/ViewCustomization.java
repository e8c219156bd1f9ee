/*
 * Stores background color strings for the challenge and progress views, and each setter passes the
 * value and its field name to nb.ThreeDS2Service before storing it. Every accessor also rewrites
 * the two static counters shared by all instances, and the parity of the new values decides
 * whether the call completes, so outcomes depend on earlier calls.
 */
package com.albedor.threeds.sdk.api.ui.logic;

import com.albedor.threeds.sdk.infrastructure.nb;

import java.io.Serializable;

public class ViewCustomization implements Serializable
{
	// Counters driving the opaque branches below; their parity decides whether a call throws.
	private static int stateCounter;
	private static int stateIndex;
	private String challengeViewBackgroundColor;
	private String progressViewBackgroundColor;
	
	static {
		stateCounter = 1;
		stateIndex = 0;
	}
	
	/**
	 * stateCounter is only read here, so from its initial 1 value is always 16 (even) and the call
	 * returns after storing.
	 */
	public void setChallengeViewBackgroundColor(final String s) {
        ViewCustomization.stateIndex = (ViewCustomization.stateCounter + 7) % 128;
        nb.ThreeDS2Service(s, "challengeViewBackgroundColor");
        this.challengeViewBackgroundColor = s;
        final int value = ViewCustomization.stateCounter + 15;
        ViewCustomization.stateIndex = value % 128;
        if (value % 2 != 0) {
            throw null;
        }
    }
	
	/**
	 * Both offsets, 33 and 91, are odd, so both tests share the parity of stateIndex: from 0,
	 * value is 33 and current is 91, both odd, so the field is returned and stateCounter ends at
	 * 91.
	 */
	public String getChallengeViewBackgroundColor() {
        int current = ViewCustomization.stateIndex;
        final int value = current + 33;
        ViewCustomization.stateCounter = value % 128;
        String challengeViewBackgroundColor;
        if (value % 2 == 0) {
            challengeViewBackgroundColor = this.challengeViewBackgroundColor;
            int unused = 86 / 0;
        }
        else {
            challengeViewBackgroundColor = this.challengeViewBackgroundColor;
        }
        current += 91;
        ViewCustomization.stateCounter = current % 128;
        if (current % 2 == 0) {
            throw null;
        }
        return challengeViewBackgroundColor;
    }
	
	/**
	 * Both paths store the value; from stateIndex 0 the sum is 31 (odd), so the call returns
	 * normally.
	 */
	public void setProgressViewBackgroundColor(final String s) {
        final int value = ViewCustomization.stateIndex + 31;
        ViewCustomization.stateCounter = value % 128;
        if (value % 2 == 0) {
            nb.ThreeDS2Service(s, "progressViewBackgroundColor");
            this.progressViewBackgroundColor = s;
            throw null;
        }
        nb.ThreeDS2Service(s, "progressViewBackgroundColor");
        this.progressViewBackgroundColor = s;
        ViewCustomization.stateCounter = (ViewCustomization.stateIndex + 19) % 128;
    }
	
	/**
	 * From stateCounter 1, value is 28 (even branch), stateIndex becomes 28 and stateCounter then
	 * becomes 75.
	 */
	public String getProgressViewBackgroundColor() {
        final int value = ViewCustomization.stateCounter + 27;
        int reduced = value % 128;
        ViewCustomization.stateIndex = reduced;
        String progressViewBackgroundColor;
        if (value % 2 != 0) {
            progressViewBackgroundColor = this.progressViewBackgroundColor;
            int unused = 86 / 0;
        }
        else {
            progressViewBackgroundColor = this.progressViewBackgroundColor;
        }
        reduced += 47;
        ViewCustomization.stateCounter = reduced % 128;
        return progressViewBackgroundColor;
    }
}
