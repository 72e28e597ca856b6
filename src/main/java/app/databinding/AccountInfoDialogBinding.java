/*
 * Binds a dialog layout's views into a typed object. The public constructor looks up fifteen view
 * slots in the inflated tree, and the private one hands them to the base class in the order its
 * constructor expects. A dirty-flag field tracks whether a binding pass is still owed:
 * invalidateAll sets it and schedules a rebind, and executeBindings clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import app.dialog.DialogData;

public class AccountInfoDialogBinding extends DialogBindingBase {

    /**
     * Maps layout view ids to slots in the array that mapBindings fills. Slot 0 is kept for the
     * root, so these ids take slots 1 to 14 of the 15.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();
    private final ConstraintLayout mRoot;

    /**
     * Starts with every bit set, so hasPendingBindings reports true before the first pass. The
     * constructor's invalidateAll then narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;

    static {
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.dialog_title, 1);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.linearLayout, 2);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.tv_userCode, 3);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.linearLayout2, 4);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.tv_createDate, 5);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.linearLayout3, 6);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.tv_expireDate, 7);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.linearLayout4, 8);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.tv_isTrial, 9);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.dialog_app, 10);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.linearLayout5, 11);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.tv_macAddress, 12);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.linearLayout6, 13);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.tv_version, 14);
    }

    public AccountInfoDialogBinding(DataBindingComponent bindingComponent,
                                    View root) {

        // 15 is the slot count: the root plus the fourteen ids in VIEW_IDS. The null argument
        // means there is no table of included layouts.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, null, VIEW_IDS));
    }

    private AccountInfoDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 tells the base binding that no observable fields are tracked. The casts reorder
        // slots into the base constructor's parameter order, so slot 10 (dialog_app) comes first
        // and slot 1 (dialog_title) second. Changing VIEW_IDS means updating these indices too.
        super(bindingComponent, root, 0
                , (TextView) bindings[10]
                , (TextView) bindings[1]
                , (LinearLayout) bindings[2]
                , (LinearLayout) bindings[4]
                , (LinearLayout) bindings[6]
                , (LinearLayout) bindings[8]
                , (LinearLayout) bindings[11]
                , (LinearLayout) bindings[13]
                , (TextView) bindings[5]
                , (TextView) bindings[7]
                , (TextView) bindings[9]
                , (TextView) bindings[12]
                , (TextView) bindings[3]
                , (TextView) bindings[14]
        );
        this.mRoot = (ConstraintLayout) bindings[0];
        // Clears the root's lookup tag; setRootTag then tags the root with this binding so the
        // binding can be found again from the view.
        this.mRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 1 is accepted. Any other id returns false, so the caller knows the
        // value was not consumed.
        if (1 == variableId) {
            setDialogData((DialogData) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setDialogData(DialogData DialogData) {
        this.mDialogData = DialogData;
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
