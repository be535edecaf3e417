/*
 * Shows native Android alert dialogs for the libGDX game, each built on the UI thread through
 * runOnUiThread and replacing the one shown before. One doShowDialog form records the answer in
 * fields that the caller polls with getStdButtonIndex and IsCanceled, while the other two forms
 * report the answer through a DialogListener. Only one dialog is held at a time in m_AlertDialog,
 * and dismiss closes it.
 */
package com.veldevo.hanafudaol;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.veldevo.hanafudaol.gdxutil.DialogFactory;
import com.veldevo.hanafudaol.util.DialogListener;

public class AndroidDialogFactory implements DialogFactory {
    /**
     * Last clicked button of a polled dialog, stored as the which value AlertDialog passes
     * (BUTTON_POSITIVE is -1, BUTTON_NEGATIVE is -2); 0 means no button has been clicked yet,
     * because each doShowDialog resets it to 0.
     */
    private int m_nStdButtonIndex;
    private AndroidApplication application;
    /**
     * Builder for the latest dialog; a new one is created on each show.
     */
    private AlertDialog.Builder m_Dialog;
    private AlertDialog m_AlertDialog;
    /**
     * Set to true when a polled dialog is cancelled, and back to false when the next one is shown.
     */
    private boolean m_bCanceled = false;

    public AndroidDialogFactory(AndroidApplication app) {
        application = app;
    }

    /**
     * Wraps the listener so the positive button calls onPositiveSelected; createNegativeListener
     * does the same for onNegativeSelected.
     */
    private DialogInterface.OnClickListener createPositiveListener(final DialogListener dialogListener) {
        DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogListener.onPositiveSelected();
            }
        };
        return l;
    }

    private DialogInterface.OnClickListener createNegativeListener(final DialogListener dialogListener) {
        DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogListener.onNegativeSelected();
            }
        };
        return l;
    }

    @Override
    public void doShowDialog(final String i_strTitle, final String i_strMessage, final int i_nType) {
        // Reset first so a caller polling getStdButtonIndex or IsCanceled sees no answer until
        // the new dialog is answered.
        m_nStdButtonIndex = 0;
        m_bCanceled = false;

        // The old dialog is dropped now, but the new one is built later on the UI thread.
        // m_AlertDialog stays null until the runnable has run, so a dismiss() in between closes
        // nothing; the runnable itself closes any dialog shown in the meantime.
        dismiss();
        application.runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          dismiss();
                                          m_Dialog = new AlertDialog.Builder(application);
                                          String strOK = "はい";
                                          String strNG = "いいえ";

                                          m_Dialog.setTitle(i_strTitle);
                                          m_Dialog.setMessage(i_strMessage);
                                          m_Dialog.setOnCancelListener(onCancelListener);
                                          // Type 1 gives one OK button and type 2 gives yes and
                                          // no; any other type adds no buttons, so the dialog can
                                          // only be cancelled and the index stays 0.
                                          switch (i_nType) {
                                              case 1: // OK button only
                                                  // Both buttons share onClickListener, which stores
                                                  // the which value, so a polling caller tells them
                                                  // apart by -1 or -2.
                                                  m_Dialog.setPositiveButton("OK", onClickListener);
                                                  break;
                                              case 2: // yes / no buttons
                                                  m_Dialog.setPositiveButton(strOK, onClickListener);
                                                  m_Dialog.setNegativeButton(strNG, onClickListener);
                                                  break;
                                              default:
                                                  break;
                                          }
                                          m_AlertDialog = m_Dialog.create();
                                          m_AlertDialog.show();
                                      }
                                  }
        );
    }

    /**
     * Callback form: the listener gets onPositiveSelected, onNegativeSelected or onCancelSelected
     * on the UI thread. Only m_nStdButtonIndex is reset here, and m_bCanceled keeps its old value
     * because this form never sets it.
     */
    @Override
    public void doShowDialog(final String i_strTitle, final String i_strMessage, final String okMessage, final String ngMessage, final int i_nType, final DialogListener dialogListener) {
        m_nStdButtonIndex = 0;

        dismiss();
        application.runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          dismiss();
                                          m_Dialog = new AlertDialog.Builder(application);
                                          m_Dialog.setTitle(i_strTitle);
                                          m_Dialog.setMessage(i_strMessage);
                                          // A cancel goes to the listener instead of to
                                          // m_bCanceled.
                                          m_Dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                              @Override
                                              public void onCancel(DialogInterface dialog) {
                                                  dialogListener.onCancelSelected();
                                              }
                                          });
                                          DialogInterface.OnClickListener positiveClickListener = createPositiveListener(dialogListener);
                                          DialogInterface.OnClickListener negativeClickListener = createNegativeListener(dialogListener);
                                          switch (i_nType) {
                                              case 1: // OK button only
                                                  m_Dialog.setPositiveButton(okMessage, positiveClickListener);
                                                  break;
                                              case 2: // yes / no buttons
                                                  m_Dialog.setPositiveButton(okMessage, positiveClickListener);
                                                  m_Dialog.setNegativeButton(ngMessage, negativeClickListener);
                                                  break;
                                              default:
                                                  break;
                                          }
                                          m_AlertDialog = m_Dialog.create();
                                          m_AlertDialog.show();
                                      }
                                  }
        );
    }

    /**
     * Picks labels from the type and delegates: type 1 gets "OK" and every other type keeps the
     * yes and no labels, though the delegate shows no buttons at all for types other than 1 and 2.
     */
    @Override
    public void doShowDialog(String i_strTitle, String i_strMessage, int i_nType, DialogListener dialogListener) {
        String okMessage = "はい";
        String ngMessage = "いいえ";
        switch (i_nType) {
            case 1:
                okMessage = "OK";
                break;
            case 2:
                okMessage = "はい";
                ngMessage = "いいえ";
                break;
        }
        doShowDialog(i_strTitle, i_strMessage, okMessage, ngMessage, i_nType, dialogListener);
    }

    /**
     * Field initializers run when the object is constructed, so this listener exists before any
     * runnable uses it, even though it is declared below the methods. Clicks arrive on the UI
     * thread, and the stored value is read by whichever thread polls getStdButtonIndex.
     */
    private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            m_nStdButtonIndex = which;
        }
    };
    /**
     * Sets the flag polled by IsCanceled; only the polled doShowDialog form installs this
     * listener.
     */
    private DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            m_bCanceled = true;
        }
    };

    @Override
    public int getStdButtonIndex() {
        return m_nStdButtonIndex;
    }

    @Override
    public boolean IsCanceled() {
        return m_bCanceled;
    }

    /**
     * Closes and forgets the held dialog; a call before any dialog is shown, or a second call in a
     * row, does nothing.
     */
    @Override
    public void dismiss() {
        if (m_AlertDialog != null) {
            if (m_AlertDialog.isShowing()) {
            }
            m_AlertDialog.dismiss();
            // Clearing the field makes repeated calls, such as the one at the start of each
            // runnable, do nothing.
            m_AlertDialog = null;
        }
    }
}
