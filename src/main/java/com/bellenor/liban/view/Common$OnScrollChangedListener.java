/*
 * Declares an empty listener interface that has no methods to implement.
 */
package com.bellenor.liban.view;

public interface Common$OnScrollChangedListener
{
}
