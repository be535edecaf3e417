/*
 * Shows a yes/no avatar edit dialog through one shared singleton. initialize stores the activity
 * and handler and decides once whether the device counts as a tablet. showLetsAvatarEditDialog
 * stores the listener and posts a fragment transaction to the handler. The nested fragment reads
 * the activity, listener and tablet flag back from the singleton in its constructor, so initialize
 * and the listener must be set before the fragment is built. Button taps and cancellation go to
 * the listener, and on tablets the dialog window is resized and its view tree is made wrap_content
 * and centered.
 */
package com.veldevo.hanafudaol.avatar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.veldevo.hanafudaol.R;

public class LetsAvatarEditDialog {
    /**
     * API level 13 is where Configuration.smallestScreenWidthDp appears; below it the dialog is
     * never shown and the device is never treated as a tablet.
     */
    private static final int DIALOG_SHOW_MIN_API = 13;

    /**
     * Created eagerly, and the fragment constructor pulls its state from this instance.
     */
    private static final LetsAvatarEditDialog self = new LetsAvatarEditDialog();

    private Activity mActivity = null;
    private Handler mHandler = null;
    private boolean	mTablet = false;
    /**
     * Replaced on each show request and read by each fragment built afterwards; may be null, in
     * which case the buttons only dismiss and cancel reports nothing.
     */
    private LetsAvatarEditDialogListener closelistener;

    // シングルトンなインスタンスを取得
    public static LetsAvatarEditDialog get() {
        return self;
    }

    // ゲッター
    private Activity getActivity() {return mActivity;}
    private boolean isTablet() {return mTablet;}
    private LetsAvatarEditDialogListener getCloselistener() {return closelistener;}

    // 初期化
    public void initialize(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
        if (Build.VERSION.SDK_INT < DIALOG_SHOW_MIN_API) {
            mTablet = false;
        }
        else {
            // A smallest width of 600dp or more counts as a tablet (600 is a tablet, 599 is not);
            // the value is only taken here, in initialize.
            mTablet = (activity.getResources().getConfiguration().smallestScreenWidthDp >= 600);
        }
    }

    public void show() {}

    // ダイアログ表示
    public boolean showLetsAvatarEditDialog(LetsAvatarEditDialogListener listener) {
        // True means the show was queued on the handler, not that the dialog has appeared; false
        // only below API 13.
        boolean displayed = true;

        if (Build.VERSION.SDK_INT < DIALOG_SHOW_MIN_API) {
            displayed = false;
        }
        else {
            // Stored before posting because the fragment constructor reads it from the singleton
            // when the runnable builds the fragment.
            closelistener = listener;
            // mHandler comes from initialize; if initialize was never called, this post throws a
            // NullPointerException.
            mHandler.post(new Runnable() {
                @Override
                public synchronized void run() {
                    FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
                    Fragment prev = mActivity.getFragmentManager().findFragmentByTag("dialog");
                    // Removing any fragment already tagged "dialog" in the same transaction keeps
                    // at most one on screen; the back stack entry lets Back undo the transaction.
                    if (prev != null) ft.remove(prev);
                    ft.addToBackStack(null);
                    new AvatarDialogFragment().show(ft, "dialog");
                }
            });
        }

        return displayed;
    }

    public static class AvatarDialogFragment extends DialogFragment {
        private final Activity activity;
        private final LetsAvatarEditDialogListener closelistener;
        private final boolean tablet;
        private View myCustomView = null;

        /**
         * State comes from the singleton, not from arguments, so a fragment the system recreates
         * gets whatever the singleton holds at that moment.
         */
        public AvatarDialogFragment() {
            final LetsAvatarEditDialog editDialog = LetsAvatarEditDialog.get();
            activity = editDialog.getActivity();
            closelistener = editDialog.getCloselistener();
            tablet = editDialog.isTablet();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Log.i("AvatarDialogFragment", "onCreateDialog");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Kept in a field so onStart can walk it and its parents once the dialog window holds
            // it.
            myCustomView = activity.getLayoutInflater().inflate(R.layout.avatar_edit_notshow_dialog, null, false);
            ImageButton yesButton = (ImageButton)myCustomView.findViewById(R.id.yesButton);
            ImageButton noButton = (ImageButton)myCustomView.findViewById(R.id.noButton);

            builder.setView(myCustomView);

            final AlertDialog dialog = builder.create();
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Yes reports onTouch and No reports onCanceled; dismiss does not count as a
                    // cancel, so onClosed does not fire for either button.
                    if(closelistener != null) closelistener.onTouch();
                    dialog.dismiss();
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(closelistener != null) closelistener.onCanceled();
                    dialog.dismiss();
                }
            });

            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Done in onStart, after the dialog has attached the content, so the parent chain
            // exists to walk.
            if(tablet) forceWrapContent(myCustomView);
        }

        @Override
        public void onResume() {
            super.onResume();

            if(tablet) {
                getDialog().findViewById(R.id.imageview1);
                WindowManager wm = getActivity().getWindowManager();
                Display disp = wm.getDefaultDisplay();
                int srcWidth = disp.getWidth();
                // The window is a square whose side is 80% of the display width, truncated: a
                // 1200px display gives a 960x960 window.
                int dispWidth = (int)(srcWidth * 0.80);
                getDialog().getWindow().setLayout(dispWidth,dispWidth);
            }
        }

        /*
        ビューとその親すべてを中央寄せ・wrap_contentにする
        */
        private void forceWrapContent(View v) {
            // The starting view gets its own requestLayout; the loop then handles each ancestor,
            // and only the topmost view reached is laid out again at the end.
            View current = v;

            try {
                ViewGroup.LayoutParams params = current.getLayoutParams();
                if(params instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams)params).gravity = Gravity.CENTER;
                } else if(params instanceof android.view.WindowManager.LayoutParams) {
                    ((WindowManager.LayoutParams)params).gravity = Gravity.CENTER;
                }
            } catch(ClassCastException e) {
            }

            current.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            current.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            current.requestLayout();

            do {
                ViewParent currentParent = current.getParent();
                // Stops once the chain reaches a view with no parent.
                if(currentParent == null) break;

                try {
                    // When the parent is a ViewParent that is not a View, the cast throws and the
                    // loop ends, leaving current at the last real View.
                    current = (View)currentParent;
                    ViewGroup.LayoutParams params = current.getLayoutParams();

                    if(params instanceof FrameLayout.LayoutParams) {
                        ((FrameLayout.LayoutParams)params).gravity = Gravity.CENTER;
                    } else if(params instanceof android.view.WindowManager.LayoutParams) {
                        ((WindowManager.LayoutParams)params).gravity = Gravity.CENTER;
                    }
                } catch(ClassCastException e) {
                    break;
                }
                current.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                current.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } while(current.getParent() != null);

            // Requests layout on the topmost view reached so the changed parameters apply to the
            // whole chain.
            current.requestLayout();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Runs on Back or another cancel, not on the button dismissals, and reports onClosed.
            if(closelistener != null) closelistener.onClosed();
        }
    }
}
