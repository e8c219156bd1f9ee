/*
 * Dialog fragment base that forwards its hidden-state changes and destruction to a helper it owns,
 * and can find and check its host: the parent fragment when nested, otherwise the activity.
 */
package com.bellenor.liban.dialog;

import androidx.fragment.app.DialogFragment;

import com.bellenor.liban.base.CommonClasses$FragmentHideableHelper;
import com.bellenor.liban.base.CommonClasses$ILifecycleOwnerExt;

public abstract class BaseDialogFragmentExt extends DialogFragment implements CommonClasses$ILifecycleOwnerExt {
    /**
     * Built with this fragment at construction, so each instance has one helper for its whole
     * life.
     */
    private final CommonClasses$FragmentHideableHelper fragmentHideableHelper = new CommonClasses$FragmentHideableHelper(this);



    @Override public CommonClasses$FragmentHideableHelper getHideableHelperIfIsFragment() {
        return fragmentHideableHelper;
    }

    @Override public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        // The helper is told only after the framework handles the change.
        fragmentHideableHelper.onHiddenChanged(hidden);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        fragmentHideableHelper.onDestroy();
    }




    public Object getOwner() {
        return getParentFragment() != null ? getParentFragment() : getActivity();
    }

    public void checkOwnerClass(Class<?> c) {
        final Object owner = getOwner();
        // Throws IllegalStateException naming both classes when the host is not an instance of the
        // given type.
        if (!c.isInstance(owner)) {
            throw new IllegalStateException(getClass().getSimpleName() + ": checkOwnerClass: " + owner.getClass().getSimpleName() +
                    " is not instance of " + c.getSimpleName());
        }
    }
}
