/*
 * Holds one fixed integer identifier constant, read by other code through its field name.
 */
package androidx.lifecycle.runtime;

public abstract class R$id {
   public static final int view_tree_lifecycle_owner = 2131297753;
}
