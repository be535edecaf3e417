package com.veldevo.hanafudaol.gdxutil;

import com.veldevo.hanafudaol.util.DialogListener;

/**
 * プラットフォーム用のダイアログを表示するためのファクトリークラス
 */
public interface DialogFactory {

	/**
	 * Dialog kinds passed as dlgType to doShowDialog; DLGTYPE_UNKNOWN is 0, so an unset int field
	 * reads as unknown.
	 */
	public static final int DLGTYPE_UNKNOWN = 0x00;
	public static final int DLGTYPE_OKONLY  = 0x01;
	public static final int DLGTYPE_YESNO	= 0x02;

	/**
	 * Values getStdButtonIndex returns for the standard buttons; all three are negative.
	 */
	public static final int GSBI_POSITIVE = -1;
	public static final int GSBI_NEGATIVE = -2;
	public static final int GSBI_NEUTRAL  = -3;

	/**
	 * ダイアログを閉じる
	 */
	public void dismiss();

	/**
	 * ダイアログが閉じられたか
	 * 
	 * @return ダイアログが操作されて閉じられた場合はtrue、それ以外はfalse
	 */
	public boolean IsCanceled();

	/**
	 * ダイアログを表示(標準ボタン、リスナーなし）
	 * 
	 * @param title ダイアログのﾀｲﾄﾙ
	 * @param message ダイアログの文言
	 * @param dlgType ダイアログの種別(DLGTYPE_OKONLYなど)
	 */
	public void doShowDialog(String title, String message, int dlgType);

	/**
	 * ダイアログを表示(標準ボタン、リスナーあり）
	 * 
	 * @param title ダイアログのﾀｲﾄﾙ
	 * @param message ダイアログの文言
	 * @param dlgType ダイアログの種別(DLGTYPE_OKONLYなど)
	 * @param listener リスナー
	 */
	public void doShowDialog(String title, String message, int dlgType, DialogListener listener);

	/**
	 * ダイアログを表示(カスタムボタン、リスナーあり）
	 * 
	 * @param title ダイアログのﾀｲﾄﾙ
	 * @param message ダイアログの文言
	 * @param positiveBtn 正ボタンの文言(OKやはいなど)
	 * @param negativeBtn 負ボタンの文言(CANCELやいいえなど)
	 * @param dlgType ダイアログの種別
	 * @param listener リスナー
	 */
	public void doShowDialog(String title, String message, String positiveBtn, String negativeBtn, int dlgType, DialogListener listener);

	/**
	 * 表示されたダイアログのうち、標準のどのボタンが押されたかを返す
	 * @return 押されたボタンのインデックス(GSBI_POSITIVEなど)
	 */
	public int getStdButtonIndex();

}
