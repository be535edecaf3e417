/*
 * Callbacks for the avatar dialog's yes, no and cancel outcomes.
 */
package com.veldevo.hanafudaol.avatar;

public interface LetsAvatarEditDialogListener {
    void onCanceled();
    void onTouch();
    void onClosed();
}
