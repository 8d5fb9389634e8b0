package com.fenrolix.cab9.driversapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.fenrolix.cab9.driversapp.ApplicationClass;

/**
 * Base of the bindings written by hand in place of the data-binding compiler's: one dirty flag per
 * variable, so hasPendingBindings() is true after a setter until executeBindings has written the
 * views, which bind(flags) does for the variables set since.
 */
abstract class HandWrittenBinding extends ViewDataBinding {
    private final long allFlags;
    private long dirtyFlags;

    HandWrittenBinding(DataBindingComponent bindingComponent, View root, long allFlags) {
        super(bindingComponent, root, 0);
        this.allFlags = allFlags;
    }

    /** Writes the views of the variables whose flags are set. */
    protected abstract void bind(long flags);

    protected void markDirty(long flags) {
        synchronized (this) {
            dirtyFlags |= flags;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
        markDirty(allFlags);
    }

    @Override
    public synchronized boolean hasPendingBindings() {
        return dirtyFlags != 0;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        try {
            bind(flags);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }
}
