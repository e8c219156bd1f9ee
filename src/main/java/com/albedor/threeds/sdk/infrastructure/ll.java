/*
 * Exposes a ButtonCustomization through jm, each method returning one of its properties: corner
 * radius, dark background color, text font size, dark text color or text font name. Around each
 * read, the two static counters shared by all instances are rewritten with bit arithmetic, and the
 * parity of the results decides whether a call completes.
 */
package com.albedor.threeds.sdk.infrastructure;

public class ll implements jm
{
	// Counters driving the opaque branches below; their parity decides whether a call throws.
	private static int sequence = 0;
    private static int state = 1;
    private final com.albedor.threeds.sdk.api.ui.logic.ButtonCustomization customization;
    
    public ll(final com.albedor.threeds.sdk.api.ui.logic.ButtonCustomization customization) {
        this.customization = customization;
    }
    
    @Override
    public int initialize() {
        final int current = ll.state;
        final int masked = current & 0x49;
        // combined is current | 0x49, and (a & b) + (a | b) equals a + b, so from state 1 next is
        // 1 + 73 = 74 and parity is 0.
        final int combined = -(-(current ^ 0x49 | masked));
        final int next = (masked & combined) + (combined | masked);
        ll.sequence = next % 128;
        final int parity = next % 2;
        final int cornerRadius = this.customization.getCornerRadius();
        if (parity != 0) {
            int unused = 89 / 0;
        }
        final int current2 = ll.state;
        final int masked2 = current2 & 0x75;
        final int next2 = masked2 + (current2 ^ 0x75 | masked2);
        ll.sequence = next2 % 128;
        if (next2 % 2 != 0) {
            int unused = 96 / 0;
        }
        return cornerRadius;
    }
    
    @Override
    public String ThreeDS2Service() {
        final int current = ll.sequence;
        // This sum is current + 60, and ~sum + (sum << 1) is sum - 1, so state becomes sequence +
        // 59; from 0 that is 59, which is odd.
        final int sum = (current ^ 0x3C) + ((current & 0x3C) << 1);
        final int next = ~sum + (sum << 1);
        ll.state = next % 128;
        if (next % 2 == 0) {
            this.customization.getDarkBackgroundColor();
            throw null;
        }
        return this.customization.getDarkBackgroundColor();
    }
    
    @Override
    public int ThreeDS2ServiceInstance() {
        final int current = ll.sequence;
        ll.state = ((current ^ 0x64) + ((current & 0x64) << 1) - 1) % 128;
        final int textFontSize = this.customization.getTextFontSize();
        final int current2 = ll.state;
        final int masked = current2 & 0x1F;
        final int combined = -(-(current2 | 0x1F));
        // This equals (state & 31) + (state | 31); from state 99 it is 3 + 127 = 130, so sequence
        // becomes 2, which is even.
        final int next = (masked ^ combined) + ((combined & masked) << 1);
        ll.sequence = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return textFontSize;
    }
    
    @Override
    public String get() {
        final int current = ll.sequence;
        // Twice (current | 0x6B) minus (current ^ 0x6B) is current + 107, which is what the line
        // below computes.
        final int shifted = (current ^ 0x6B | current & 0x6B) << 1;
        final int negated = -(~current & 0x6B | current & ~0x6B);
        ll.state = ((shifted & negated) + (negated | shifted)) % 128;
        final String darkTextColor = this.customization.getDarkTextColor();
        final int current2 = ll.sequence;
        ll.state = (((current2 | 0x2A) << 1) - (current2 ^ 0x2A) - 1) % 128;
        return darkTextColor;
    }
    
    @Override
    public String getWarnings() {
        final int current = ll.sequence;
        final int masked = current & 0x11;
        // This reduces to (current & 17) + (current | 17), which is current + 17; from sequence 0,
        // state becomes 17 and next2 becomes 73.
        final int next = masked - ~-(-(current ^ 0x11 | masked)) - 1;
        ll.state = next % 128;
        final int parity = next % 2;
        final String textFontName = this.customization.getTextFontName();
        if (parity == 0) {
            int unused = 22 / 0;
        }
        final int next2 = ll.sequence + 73;
        ll.state = next2 % 128;
        if (next2 % 2 == 0) {
            throw null;
        }
        return textFontName;
    }
}
