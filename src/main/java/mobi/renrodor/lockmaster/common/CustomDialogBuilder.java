/*
 * Wraps an AlertDialog.Builder in chainable setters, so one object configures, shows, and later
 * dismisses or cancels a dialog. Each setter forwards to the builder, except
 * setCanceledOnTouchOutside, which is stored and applied only after show creates the dialog.
 * isShowing, dismiss and cancel act on the dialog saved by show and do nothing before it.
 */
package mobi.renrodor.lockmaster.common;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

public class CustomDialogBuilder {

    /**
     * Applied only when true, so false leaves the dialog's own default for touches outside.
     */
    private boolean isCanceledOnTouchOutside = false;
    private AlertDialog.Builder builder;
    /**
     * Null until show; each show call replaces it, so dismiss and cancel reach only the most
     * recent dialog.
     */
    private AlertDialog alertDialog;


    public CustomDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public CustomDialogBuilder setDialogTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public CustomDialogBuilder setDialogMsg(CharSequence msg) {
        builder.setMessage(msg);
        return this;
    }

    public CustomDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        builder.setSingleChoiceItems(items, checkedItem, listener);
        return this;
    }

    /**
     * This and setCancelable both call builder.setCancelable, so whichever runs last wins.
     */
    public CustomDialogBuilder setDialogCancelable(boolean isCancel) {
        builder.setCancelable(isCancel);
        return this;
    }


    /**
     * Left, right and middle map to the negative, positive and neutral buttons.
     */
    public CustomDialogBuilder setLeftBtn(CharSequence c, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(c, listener);
        return this;
    }

    public CustomDialogBuilder setRightBtn(CharSequence c, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(c, listener);
        return this;
    }

    public CustomDialogBuilder setMiddleBtn(CharSequence c, DialogInterface.OnClickListener listener) {
        builder.setNeutralButton(c, listener);
        return this;
    }

    public CustomDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        builder.setOnDismissListener(listener);
        return this;
    }

    public CustomDialogBuilder setCanceledOnTouchOutside(boolean b) {
        isCanceledOnTouchOutside = b;
        return this;
    }

    public CustomDialogBuilder setCancelable(boolean b) {
        builder.setCancelable(b);
        return this;
    }

    public CustomDialogBuilder setView(View view) {
        builder.setView(view);
        return this;
    }

    public AlertDialog show() {
        alertDialog = builder.show();
        if (isCanceledOnTouchOutside) {
            alertDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        }

        return alertDialog;
    }

    public boolean isShowing() {
        if (alertDialog != null && alertDialog.isShowing()) {
            return true;
        } else {
            return false;
        }

    }

    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public void cancel() {
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }

}
