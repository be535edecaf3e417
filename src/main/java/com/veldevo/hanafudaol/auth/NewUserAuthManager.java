/*
 * Singleton that shows the membership choice dialog and turns each button into a listener call
 * posted to the game thread through Gdx.app.postRunnable. The dialog is built on the thread of the
 * handler given to initialize, so initialize must run before showAuthDialog. The Google Play
 * button also starts a consumable purchase. Its progress is kept in a volatile state that the game
 * side can poll with getGoogleBillingFinished, and its outcome goes to the billing listener.
 * mAuthDialog is shared by showAuthDialog, the button handlers and onDestroy.
 */
package com.veldevo.hanafudaol.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.veldevo.BsSDK.BsHttp;
import com.veldevo.BsSDK.BsLog;
import com.veldevo.BsSDK.BsTableGamesAuth3;
import com.veldevo.googleplay.billing.data.BillingReceipt;
import com.veldevo.googleplay.billing.listener.BillingResultListener;
import com.veldevo.googleplay.billing.manager.BillingManager;
import com.veldevo.googleplay.billing.manager.PurchaseType;
import com.veldevo.hanafudaol.R;
import com.veldevo.hanafudaol.connection.UrlManager;

/**
 * 会員登録の選択ダイアログと、会員/フリープレイの切り替えを行うクラス
 * リスナーへの通知はゲームのスレッドで行う
 */
public class NewUserAuthManager {
	private static final String TAG = "NewUserAuthManager";

	/**
	 * Created eagerly when the class loads; get always returns this one instance.
	 */
	private static final NewUserAuthManager self = new NewUserAuthManager();

	/** Google Play課金の状態 */
	public static final int GOOGLE_BILLING_NONE = 0;
	public static final int GOOGLE_BILLING_FINISHED = 1;
	public static final int GOOGLE_BILLING_PROCESSING = 2;

	// フリープレイ用のキャリア
	private static final int CARRIER_FREE_PLAY = 23;
	// Google Playでの会員登録の商品コード
	private static final String MEMBER_PRODUCT_CODE = "hanafuda_member";

	private Activity mActivity = null;
	private Handler mHandler = null;
	// 課金の注意事項ページ
	private String mBillingNotesUrl = null;
	private OnAuthSelectDialogListener mAuthListener = null;
	private AlertDialog mAuthDialog = null;
	/**
	 * Volatile because it is written from the billing callbacks and read by callers of
	 * getGoogleBillingFinished, which may run on another thread.
	 */
	private volatile int mGoogleBillingState = GOOGLE_BILLING_NONE;
	/**
	 * Set only in initialize, so it reads false until initialize has run.
	 */
	private boolean mStartReceiptCheckFinished = false;

	public static NewUserAuthManager get() {
		return self;
	}

	/**
	 * mActivity and mHandler are used without null checks by the dialog code, so this must be
	 * called first.
	 */
	public void initialize(Activity activity, Handler handler, String billingNotesUrl) {
		mActivity = activity;
		mHandler = handler;
		mBillingNotesUrl = billingNotesUrl;
		// 起動時に確認するレシートはない(課金は未払いのまま)
		mStartReceiptCheckFinished = true;
	}

	public void setAuthListener(OnAuthSelectDialogListener listener) {
		mAuthListener = listener;
	}

	/**
	 * 会員登録の選択ダイアログを表示し、選ばれた項目をリスナーへ通知します
	 */
	public void showAuthDialog(final OnAuthSelectDialogListener authListener, final OnGoogleBillingCompletedListener billingListener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A second request while the dialog is on screen does nothing, so repeated calls
				// never stack dialogs.
				if (mAuthDialog != null && mAuthDialog.isShowing()) {
					return;
				}
				View view = LayoutInflater.from(mActivity).inflate(R.layout.auth_select, null);
				// Both the close button and a back-key cancel post onCANCEL. The choice buttons
				// close the dialog with dismiss, which in Android does not fire the cancel
				// listener, so a choice never also reports a cancel.
				mAuthDialog = new AlertDialog.Builder(mActivity)
						.setTitle(R.string.auth_select_dialog_title)
						.setMessage(R.string.auth_select_dialog_message)
						.setView(view)
						.setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								postCancel(authListener);
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								postCancel(authListener);
							}
						})
						.create();

				// キャリアで登録
				View.OnClickListener carrierListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissing first clears mAuthDialog, so a later showAuthDialog is not
						// blocked by the isShowing guard.
						dismissAuthDialog();
						post(new Runnable() {
							@Override
							public void run() {
								authListener.onCARRIER_REG();
							}
						});
					}
				};
				// Both carrier buttons share one handler and one callback, so the listener cannot
				// tell which was pressed.
				view.findViewById(R.id.carrier_button_docomo).setOnClickListener(carrierListener);
				view.findViewById(R.id.carrier_button_au).setOnClickListener(carrierListener);

				// 会員の方(ログイン)
				View.OnClickListener memberListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissAuthDialog();
						// doMember resets the fixed carrier before it posts onMEMBER.
						doMember(authListener);
					}
				};
				// The member button and the login button behave the same.
				view.findViewById(R.id.member_button).setOnClickListener(memberListener);
				view.findViewById(R.id.BtnAuthLogin).setOnClickListener(memberListener);

				// Google Playで登録
				view.findViewById(R.id.googlewallet_button).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissAuthDialog();
						post(new Runnable() {
							@Override
							public void run() {
								// onGOOGLEPLAY_REG is queued before the purchase starts. The
								// purchase result comes later and separately through
								// billingListener.
								authListener.onGOOGLEPLAY_REG();
							}
						});
						requestGoogleBilling(billingListener);
					}
				});

				// お試しプレイ
				view.findViewById(R.id.BtnAuthTrial).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissAuthDialog();
						post(new Runnable() {
							@Override
							public void run() {
								authListener.onFREEPLAY();
							}
						});
					}
				});

				mAuthDialog.show();
			}
		});
	}

	private void postCancel(final OnAuthSelectDialogListener authListener) {
		post(new Runnable() {
			@Override
			public void run() {
				authListener.onCANCEL();
			}
		});
	}

	private void dismissAuthDialog() {
		if (mAuthDialog != null) {
			mAuthDialog.dismiss();
			mAuthDialog = null;
		}
	}

	// ゲームのスレッドで実行する
	private void post(Runnable runnable) {
		Gdx.app.postRunnable(runnable);
	}

	/**
	 * Google Playで会員登録の購入を行います。結果は課金リスナーへ通知します
	 */
	private void requestGoogleBilling(final OnGoogleBillingCompletedListener billingListener) {
		// Set before the request, so a poll right after the click already sees 2. Each of the four
		// billing outcomes below goes through finishGoogleBilling, which sets 1.
		mGoogleBillingState = GOOGLE_BILLING_PROCESSING;
		BsTableGamesAuth3 auth = BsTableGamesAuth3.get();
		// A single failure runnable is shared by onFailed and onNeedRestore.
		final Runnable failed = new Runnable() {
			@Override
			public void run() {
				billingListener.onFailed();
			}
		};
		// User id, carrier and the purchase-report URL are given to BillingManager before
		// requestBuy, from the current BsTableGamesAuth3 values.
		BillingManager.get().setConsumableUserInfo(auth.getUID(), auth.getCarrierID(), 4,
				UrlManager.Url.URL_ITEMS_PURCHASE.getUrl());
		BillingManager.get().requestBuy(PurchaseType.Consumable, MEMBER_PRODUCT_CODE, new BillingResultListener() {
			@Override
			public void onCompleted(BillingReceipt receipt) {
				BsLog.info(TAG, "requestGoogleBilling onCompleted");
				finishGoogleBilling(new Runnable() {
					@Override
					public void run() {
						billingListener.onSucceeded();
					}
				});
			}

			@Override
			public void onFailed() {
				BsLog.info(TAG, "requestGoogleBilling onFailed");
				finishGoogleBilling(failed);
			}

			@Override
			public void onCanceled() {
				BsLog.info(TAG, "requestGoogleBilling onCanceled");
				finishGoogleBilling(new Runnable() {
					@Override
					public void run() {
						billingListener.onCanceled();
					}
				});
			}

			@Override
			public void onNeedRestore() {
				// 未完了の購入があるため今回は失敗とする
				BsLog.info(TAG, "requestGoogleBilling onNeedRestore");
				finishGoogleBilling(failed);
			}
		}, auth.getUID());
	}

	private void finishGoogleBilling(Runnable listenerCall) {
		// The state is written before the listener is queued. By the time the listener runs on the
		// game thread, getGoogleBillingFinished already returns 1.
		mGoogleBillingState = GOOGLE_BILLING_FINISHED;
		post(listenerCall);
	}

	/**
	 * 登録済みのリスナーで会員として認証をやり直します
	 */
	public void doMember() {
		// With no listener registered, only the carrier reset happens.
		doMember(mAuthListener);
	}

	/**
	 * 固定したキャリアを外し、会員として認証をやり直すようリスナーへ通知します
	 */
	public void doMember(final OnAuthSelectDialogListener listener) {
		// The carrier is reset even when listener is null.
		BsTableGamesAuth3.get().setUseCarrier(0, "", false);
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onMEMBER();
				}
			});
		}
	}

	/**
	 * フリープレイ用のキャリアを設定します
	 */
	public void doFreePlay() {
		// The same carrier value goes to both BsHttp and BsTableGamesAuth3 so the two agree.
		BsHttp.get().setCarrierId(CARRIER_FREE_PLAY);
		BsTableGamesAuth3.get().setUseCarrier(CARRIER_FREE_PLAY, "", true);
	}

	/**
	 * @return 0: 未実行、 1: 終了、 2: 処理中
	 */
	public int getGoogleBillingFinished() {
		// Returns one of the three GOOGLE_BILLING constants, not a boolean.
		return mGoogleBillingState;
	}

	public boolean isStartReceiptCheckFinished() {
		return mStartReceiptCheckFinished;
	}

	/**
	 * @return このクラスで処理した場合true
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// 課金の結果はBillingManagerが受け取るため、ここで処理するものはない
		return false;
	}

	/**
	 * dismiss does not fire the cancel listener, so closing here sends no onCANCEL.
	 */
	public void onDestroy() {
		dismissAuthDialog();
	}
}
