/*
 * Exposes the account dialog's views as public final fields, each set once by a subclass's
 * constructor call, so code reaches them without searching the view tree. The DialogData variable
 * sits in a protected field that only subclasses or this package can assign.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.dialog.DialogData;

/**
 * Views of the account dialog layout, dialog_account_info, and the values it shows.
 */
public abstract class DialogBindingBase extends ViewDataBinding {
    public final TextView dialogApp;
    public final TextView dialogTitle;
    public final LinearLayout linearLayout;
    public final LinearLayout linearLayout2;
    public final LinearLayout linearLayout3;
    public final LinearLayout linearLayout4;
    public final LinearLayout linearLayout5;
    public final LinearLayout linearLayout6;
    public final TextView tvCreateDate;
    public final TextView tvExpireDate;
    public final TextView tvIsTrial;
    public final TextView tvMacAddress;
    public final TextView tvUserCode;
    public final TextView tvVersion;

    /**
     * Null until a subclass assigns it; nothing here sets or observes it.
     */
    protected DialogData mDialogData;

    protected DialogBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
            TextView dialogApp, TextView dialogTitle, LinearLayout linearLayout, LinearLayout linearLayout2,
            LinearLayout linearLayout3, LinearLayout linearLayout4, LinearLayout linearLayout5,
            LinearLayout linearLayout6, TextView tvCreateDate, TextView tvExpireDate, TextView tvIsTrial,
            TextView tvMacAddress, TextView tvUserCode, TextView tvVersion) {
        // Java requires this call first. It passes the root view, and the count of observable
        // fields the subclass will watch, to ViewDataBinding before any view field is set.
        super(bindingComponent, root, localFieldCount);
        // Fields are assigned purely by position. Two TextViews are followed by six LinearLayouts
        // and then six more TextViews, so a subclass that swaps two arguments of the same type
        // still compiles but wires the wrong view.
        this.dialogApp = dialogApp;
        this.dialogTitle = dialogTitle;
        this.linearLayout = linearLayout;
        this.linearLayout2 = linearLayout2;
        this.linearLayout3 = linearLayout3;
        this.linearLayout4 = linearLayout4;
        this.linearLayout5 = linearLayout5;
        this.linearLayout6 = linearLayout6;
        this.tvCreateDate = tvCreateDate;
        this.tvExpireDate = tvExpireDate;
        this.tvIsTrial = tvIsTrial;
        this.tvMacAddress = tvMacAddress;
        this.tvUserCode = tvUserCode;
        this.tvVersion = tvVersion;
    }
}
