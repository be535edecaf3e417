/*
 * Shows and validates a single entry form for a player name, a mail address or both, with the mode
 * picked by one of the three showType constants. initialize must run first, because every method
 * posts its work to the stored Handler and builds views with the stored Context. All state is
 * static, so only one form exists at a time, and the save button and the error handling act on the
 * fields of the last form built. Saving checks each visible field, keeps the accepted values for
 * getInputName and getInputMailAddress, and calls the listener's onFinish. checkNameRegistResult
 * then takes the server's return code: 1 closes the form, while 0 and 2 show an error text. The
 * close button and a back-key cancel only call the listener's onCancel, so closing the form is
 * left to the caller through closeDialog.
 */
package com.veldevo.hanafudaol.prize;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevo.BsSDK.BsLog;
import com.veldevo.hanafudaol.R;

public class NameAndMailDialog {
	// 名前とメールアドレスの登録ダイアログ表示方式

	//大会キャンペーン名前+アドレス
	public final static int EDIT_DIALOG_TYPE_TOURNAMENT_NAME_EMAIL = 0;
	//大会キャンペーンアドレスのみ
	public final static int EDIT_DIALOG_TYPE_TOURNAMENT_EMAIL = 1;
	//名前入力のみ
	public final static int EDIT_DIALOG_TYPE_ONLINEBATTLE_NAME = 2;

	/**
	 * Every piece of dialog work is posted here, so it runs on the thread this Handler belongs to
	 * rather than on the caller's thread.
	 */
	private static Handler m_handler;
	private static Context mContext;
	private static EditText m_MailEditText;
	private static EditText m_NameEditText;
	private static TextView m_MailWarningText;
	private static TextView m_NameWarningText;
	private static Button m_NameAndMailSaveButton;

	/**
	 * Filled from PrizeManager each time the form is opened, and replaced only by an address that
	 * passes checkMailAddress.
	 */
	private static String m_mailAddress;
	/**
	 * Stays null until a save passes checkNameInput.
	 */
	private static String m_name;

	/**
	 * Non-null while a form exists. The builder skips its whole body when this is set, so a second
	 * open request leaves the current form as it is.
	 */
	private static AlertDialog m_RegistNameAndMailDialog = null;

	/**
	 * Resets the inputs and the view references but not m_RegistNameAndMailDialog, so a form that
	 * is still open stays reachable through getDialog.
	 */
	public static  void initialize(final Handler handler, Context context) {
		m_handler = handler;
		mContext = context;
		m_name = null;
		m_mailAddress = null;
		m_MailEditText = null;
		m_NameEditText = null;
		m_MailWarningText = null;
		m_NameWarningText = null;
		m_NameAndMailSaveButton = null;
	}

	public static String getInputName() {
		return m_name;
	}

	public static String getInputMailAddress() {
		return m_mailAddress;
	}

	public static  AlertDialog getDialog() {
		return m_RegistNameAndMailDialog;
	}

	/**
	 * Clearing the reference lets the next createAndShow call build a fresh form. The field and
	 * button references are left as they were.
	 */
	public static  void closeDialog() {
		if(m_RegistNameAndMailDialog != null) {
			m_RegistNameAndMailDialog.dismiss();
			m_RegistNameAndMailDialog = null;
		}
	}

	/**
	 * The stored address is read on the caller's thread, and the views are built later on the
	 * handler thread.
	 */
	public static void createAndShowRegistNameAndMailDialog(final int showType, final NameAndMailEditListener editListener) {
		m_mailAddress = PrizeManager.get().getMailAddress();

		m_handler.post(new Runnable(){
			public synchronized void run(){
				if(m_RegistNameAndMailDialog == null) {
					LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					FrameLayout layoutInfo = (FrameLayout)inflater.inflate(R.layout.prize_name_and_mail_entry,null,false);

					m_RegistNameAndMailDialog = new AlertDialog.Builder(mContext).setView(layoutInfo).create();

					TextView titleTextView1 = (TextView) layoutInfo.findViewById(R.id.dialogTitle1);
					TextView titleTextView2 = (TextView) layoutInfo.findViewById(R.id.dialogTitle2);
					// The name-only mode swaps in its own first title and hides the second title.
					if(showType == EDIT_DIALOG_TYPE_ONLINEBATTLE_NAME) {
						titleTextView1.setText(mContext.getString(R.string.name_regist_title));
						titleTextView2.setVisibility( View.GONE );
					}
					// With outside touches turned off further down, this mainly fires on the back
					// key, and it reports the mode to the listener.
					m_RegistNameAndMailDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (editListener != null) {
								editListener.onCancel(showType);
							}
						}
					});

					// Only reports a cancel, and the listener decides whether to close.
					ImageButton closeButton = (ImageButton) layoutInfo.findViewById(R.id.closeButton);
					if(closeButton != null) {
						closeButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (editListener != null) {
									editListener.onCancel(showType);
								}
							}
						});
					}

					LinearLayout mailEditLayout = (LinearLayout) layoutInfo.findViewById(R.id.mailEditLayout);
					if(mailEditLayout != null) {
						// Hidden fields are set to null so that the save handler and onShow skip
						// them.
						if (isEditMailAddressNeeded(showType)) {
							mailEditLayout.setVisibility(View.VISIBLE);

							TextView mailWarningTextView = (TextView) layoutInfo.findViewById(R.id.mailWarning);
							TextView mailWarningChangeTextView = (TextView) layoutInfo.findViewById(R.id.mailWarningChange);
							m_MailEditText = (EditText) layoutInfo.findViewById(R.id.mailEdit);
							m_MailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

							// This listener is registered before the setupDefault helpers run,
							// because those helpers read the current focus listener and chain it,
							// which keeps the keyboard request working.
							m_MailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener () {
								@Override
								public void onFocusChange(View v, boolean hasFocus) {
									if (hasFocus) {
										m_RegistNameAndMailDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
									}
								}
							});

							// When the address-only mode already has an address, the form shows
							// the "change" wording and pre-fills the field with that address.
							if(showType == EDIT_DIALOG_TYPE_TOURNAMENT_EMAIL && !TextUtils.isEmpty(m_mailAddress)) {
								mailWarningTextView.setVisibility(View.GONE);
								m_MailWarningText = mailWarningChangeTextView;
								m_MailWarningText.setText(mContext.getString(R.string.mail_regist_change));
								m_MailEditText.setText(m_mailAddress);

								setupDefaultTextOnEditDone(m_MailEditText, m_MailWarningText, mContext.getString(R.string.mail_regist_change));
							} else {
								mailWarningChangeTextView.setVisibility(View.GONE);
								m_MailWarningText = mailWarningTextView;
								m_MailWarningText.setText(Html.fromHtml(mContext.getString(R.string.mail_regist)));

								setupDefaultSpannedTextOnEditDone(m_MailEditText, m_MailWarningText, Html.fromHtml(mContext.getString(R.string.mail_regist)));

								m_MailEditText.setText("");
							}
						} else {
							mailEditLayout.setVisibility(View.GONE);
							m_MailEditText = null;
						}
					}

					LinearLayout nameEditLayout = (LinearLayout) layoutInfo.findViewById(R.id.nameEditLayout);
					if(nameEditLayout != null) {
						// This depends only on PrizeManager's registration flag and not on
						// showType, so any mode shows the name field while no name is registered.
						if (isEditNameNeeded()) {
							nameEditLayout.setVisibility(View.VISIBLE);

							m_NameEditText = (EditText) layoutInfo.findViewById(R.id.nameEdit);
							m_NameEditText.setInputType(InputType.TYPE_CLASS_TEXT);
							m_NameEditText.setText("");

							m_NameWarningText = (TextView) layoutInfo.findViewById(R.id.nameWarning);
							m_NameWarningText.setText(Html.fromHtml(mContext.getString(R.string.name_regist)));

							setupDefaultSpannedTextOnEditDone(m_NameEditText, m_NameWarningText, Html.fromHtml(mContext.getString(R.string.name_regist)));

							TextView nameNeedTextView = (TextView) layoutInfo.findViewById(R.id.nameNeedInfo);
							// The note that a name is needed stays visible only in the name-only
							// mode.
							if(nameNeedTextView != null && showType != EDIT_DIALOG_TYPE_ONLINEBATTLE_NAME) {
								nameNeedTextView.setVisibility(View.GONE);
							}
						} else {
							nameEditLayout.setVisibility(View.GONE);
							m_NameEditText = null;
						}
					}

					m_NameAndMailSaveButton = (Button) layoutInfo.findViewById(R.id.set_code_button);
					if (m_NameAndMailSaveButton != null) {
						m_NameAndMailSaveButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								boolean isFinish;
								isFinish = true;

								// Each visible field is checked even when an earlier one fails, so
								// every bad field shows its warning at the same time. The check
								// writes the message, and the red colour is set here.
								if(m_NameEditText != null) {
									String newNameString = m_NameEditText.getText().toString();
									if(checkNameInput(newNameString, m_NameWarningText)) {
										m_name = newNameString;
									} else {
										m_NameWarningText.setTextColor(0xffff0000);
										isFinish = false;
									}
								}

								if(m_MailEditText != null) {
									String newMailString = m_MailEditText.getText().toString();
									if(checkMailAddress(newMailString, m_MailWarningText)) {
										m_mailAddress = newMailString;
									} else {
										m_MailWarningText.setTextColor(0xffff0000);
										isFinish = false;
									}
								}

								// onFinish fires only when every visible field passed. The form
								// stays open, so the listener can read getInputName or
								// getInputMailAddress and close the form later.
								if(isFinish) {
									if ( editListener != null ) {
										editListener.onFinish(showType);
									}
								}
							}
						});
					}

					// The soft keyboard goes to the mail field when it is shown, and to the name
					// field otherwise.
					m_RegistNameAndMailDialog.setOnShowListener(new DialogInterface.OnShowListener() {
						@Override
						public void onShow(DialogInterface d) {
							EditText tmpEditText = m_MailEditText;
							if(tmpEditText == null) {
								tmpEditText = m_NameEditText;
							}
							if(tmpEditText == null) {
								return;
							}

							InputMethodManager inputMethodManager =
									(InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
							if(inputMethodManager != null){
								inputMethodManager.showSoftInput(tmpEditText, InputMethodManager.SHOW_IMPLICIT);
							}
						}
					});

					m_RegistNameAndMailDialog.setCanceledOnTouchOutside(false);

					m_RegistNameAndMailDialog.show();

					// The window is checked only after show(), and it is then given a fully
					// transparent background.
					if(m_RegistNameAndMailDialog.getWindow() == null) {
						return;
					}
					m_RegistNameAndMailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
				}
			}});
	}

	/**
	 * The boolean is worked out at once, without waiting for the posted work: 0 and 2 give false,
	 * and every other code gives true. On the handler thread, 1 closes the form and any other code
	 * goes to the error handler, which acts only on 0 and 2.
	 */
	public static boolean checkNameRegistResult(final int retCode) {
		m_handler.post(new Runnable(){
			public synchronized void run(){
				if(retCode == 1) {
					NameAndMailDialog.closeDialog();
				} else {
					onRegistNameAndMailConnectionResultError(retCode);
				}
			}});
		if(retCode == 0 || retCode == 2) {
			return false;
		}

		return true;
	}

	/**
	 * While the form and its name warning exist, the error goes into that warning in red and the
	 * save button is made clickable. Otherwise the error appears in a separate message dialog.
	 * Code 0 shows the connection error and code 2 shows the name warning.
	 */
	private static void onRegistNameAndMailConnectionResultError(int retCode) {
		if(retCode == 0) {
			if(m_RegistNameAndMailDialog != null && m_NameWarningText != null) {
				// データ登録でエラーが発生したエラーメッセージ表示
				m_NameWarningText.setTextColor(0xffff0000);
				m_NameWarningText.setText(mContext.getText(R.string.con_error_message));

				//再度送信できるようにするため
				if(m_NameAndMailSaveButton != null) {
					m_NameAndMailSaveButton.setClickable(true);
				}
			} else {

				String strMessage = mContext.getString(R.string.con_error_message);
				NameAndMailDialog.showMessageDialog(strMessage);
			}
		} else if(retCode == 2) {
			if(m_RegistNameAndMailDialog != null && m_NameWarningText != null) {
				// データ登録でエラーが発生したエラーメッセージ表示
				m_NameWarningText.setTextColor(0xffff0000);
				m_NameWarningText.setText(mContext.getText(R.string.name_warning));

				// 再度送信できるようにするため
				if(m_NameAndMailSaveButton != null) {
					m_NameAndMailSaveButton.setClickable(true);
				}
			} else {
				String strMessage = mContext.getString(R.string.name_warning);
				NameAndMailDialog.showMessageDialog(strMessage);
			}
		}
	}


	/**
	 * Copies the connection-error resource text into a plain String for showMessageDialog.
	 */
	public static void showMessageErrorDialog() {
		CharSequence textCharSequence = mContext.getText(R.string.con_error_message);
		StringBuilder textBuilder = new StringBuilder(textCharSequence.length());
	    textBuilder.append(textCharSequence);

	    showMessageDialog(textBuilder.toString());

	}

	/**
	 * Posts a small cancellable dialog with one OK button that does nothing else. It is separate
	 * from the entry form.
	 */
	public static void showMessageDialog(String messageString) {
		final String message = messageString;
		m_handler.post(new Runnable(){
			public void run() {
				AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
				dlg.setTitle(mContext.getString(R.string.dialog_title));
				dlg.setMessage(message);
				dlg.setCancelable(true);
				dlg.setPositiveButton("OK", null);
                dlg.show();
			}
		});
	}

	/**
	 * The address-only mode always asks for a mail address and the name-only mode never does. Any
	 * other mode, including name plus address, asks only when no address is stored yet.
	 */
	private static boolean isEditMailAddressNeeded(int showType) {
		if(showType == EDIT_DIALOG_TYPE_TOURNAMENT_EMAIL){
			return true;
		}

		if(showType == EDIT_DIALOG_TYPE_ONLINEBATTLE_NAME) {
			return false;
		}

		if(TextUtils.isEmpty(m_mailAddress)){
			return true;
		}

		return false;
	}

	/**
	 * Asks for a name only while PrizeManager reports that none is registered.
	 */
	private static boolean isEditNameNeeded() {
		PrizeManager manager = PrizeManager.get();
		if(!manager.isNameRegistered()){
			return true;
		}

		return false;
	}

	/**
	 * On the Done action (actionId 6 is IME_ACTION_DONE) or on any focus change, puts back the
	 * default warning text in black, which clears a red error. Returning true consumes every
	 * editor action. The earlier focus listener is kept and called first.
	 */
	private static void setupDefaultTextOnEditDone(final EditText editText, final TextView warningText, final String defaultText) {
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				BsLog.info("NameAndMailDialog", "setupDefaultSpannedTextOnEditDone onEditorAction actionId = " + actionId);
				if(actionId == 6 /*完了*/) {
					if (warningText != null && !defaultText.equals(warningText.getText())) {
						warningText.setTextColor(0xff000000);
						warningText.setText(defaultText);
					}
				}
				return true;
			}
		});
		final View.OnFocusChangeListener previousListener = editText.getOnFocusChangeListener();
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (previousListener != null) {
					previousListener.onFocusChange(v, hasFocus);
				}
				if (warningText != null && !defaultText.equals(warningText.getText())) {
					warningText.setTextColor(0xff000000);
					warningText.setText(defaultText);
				}
			}
		});
	}

	/**
	 * Does the same for a Spanned default built from HTML. Here the focus listener is chained
	 * before the editor action listener is set, and both orders give the same result.
	 */
	private static void setupDefaultSpannedTextOnEditDone(final EditText editText, final TextView warningText, final Spanned defaultText) {
		final View.OnFocusChangeListener previousListener = editText.getOnFocusChangeListener();
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (previousListener != null) {
					previousListener.onFocusChange(v, hasFocus);
				}
				if (warningText != null && !defaultText.equals(warningText.getText())) {
					warningText.setTextColor(0xff000000);
					warningText.setText(defaultText);
				}
			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				BsLog.info("NameAndMailDialog", "setupDefaultSpannedTextOnEditDone onEditorAction actionId = " + actionId);
				if(actionId == 6 /*完了*/) {
					if (warningText != null && !defaultText.equals(warningText.getText())) {
						warningText.setTextColor(0xff000000);
						warningText.setText(defaultText);
					}
				}
				return true;
			}
		});
	}

	/**
	 * メールアドレスを判定します。
	 *
	 * @param mailAddress チェック対象メールアドレス
	 * @param warningText 判定結果のメッセージを表示するテキスト
	 * @return 正規表現に一致した場合は true、それ以外は false
	 */
	private static boolean checkMailAddress(String mailAddress, TextView warningText) {

		boolean isCheck = false;

		do {

			if (mailAddress == null || mailAddress.isEmpty()) {
				warningText.setText(mContext.getText(R.string.mail_warning_no_input));
				break;
			}

			if (!mailAddress.contains("@")) {
				warningText.setText(mContext.getText(R.string.mail_warning));
				break;
			}

			// @以前をチェック
			String[] mailAddressSplit = mailAddress.split("@", -1);

			// @以降が無い、または@が複数ある場合
			if (mailAddressSplit.length != 2) {
				warningText.setText(mContext.getText(R.string.mail_warning));
				break;
			}

			// @以前の文字長が1～64までを判定(先頭にドットが使用されていないか判定、連続したドットが使用されていないか判定)
			if (mailAddressSplit[0].length() <= 0 || mailAddressSplit[0].length() > 64) {
				warningText.setText(mContext.getText(R.string.mail_warning));
				break;
			} else if (mailAddressSplit[0].contains("..") || mailAddressSplit[0].indexOf(".") == 0 ||
					mailAddressSplit[0].lastIndexOf(".") == 0) {
				warningText.setText(mContext.getText(R.string.mail_warning));
				break;
			}

			// @以前の文字チェック(半角英数字+記号の使用を許可)
			String regex = "[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+";
			if (!mailAddressSplit[0].matches(regex)) {
				warningText.setText(mContext.getText(R.string.mail_warning));
				break;
			}

			// @以降のドメインをチェック
			regex = "[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)+";
			if (!mailAddressSplit[1].matches(regex)) {
				warningText.setText(mContext.getText(R.string.mail_warning));
				break;
			}

			isCheck = true;

		} while (false);

		return isCheck;
	}

	/**
	 * Uses the same do/while(false) early exit. An empty name, a weighted length over 14, or a
	 * guest-style name each set their own warning.
	 */
	private static boolean checkNameInput(String name, TextView warningText) {

		boolean isCheck = false;

		do {

			if (name == null || name.isEmpty()) {
				warningText.setText(mContext.getText(R.string.name_warning_no_input));
				break;
			}

			// 1バイト文字は1、それ以外は2として長さを数える
			int length = 0;
			char[] array = name.toCharArray();
			for (int i = 0; i < array.length; i++)
			{
				// On Android the default charset is UTF-8, so ASCII counts as 1 and other
				// characters count as 2. For example, seven full-width kana weigh 14 and pass,
				// while "abc" plus six kana weighs 15 and fails.
				int c = String.valueOf(array[i]).getBytes().length;
				if(c < 2){ length += 1;}
				else{length += 2;};
			}

			if (length > 14)
			{
				warningText.setText(mContext.getText(R.string.name_warning_over_limit));
				break;
			}

			// ゲストは名前利用不可
			String regexZenkaku = "^ゲスト[0-9]+";
			String regexHankaku = "^ｹﾞｽﾄ[0-9]+";
			if (name.matches(regexZenkaku)) {
				warningText.setText(mContext.getText(R.string.name_warning_not_guest));
				break;
			}
			else if (name.matches(regexHankaku)) {
				warningText.setText(mContext.getText(R.string.name_warning_not_guest));
				break;
			}

			isCheck = true;

		} while (false);

		return isCheck;
	}
}
