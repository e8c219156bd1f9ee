package cz.solretra.mapphonelib.utils;

// simple wrapper, like in C#
public class Out<T> {
    /**
     * Lets a method hand a value back to its caller, as an out parameter would.
     */
    public T value = null;
}
