/*
 * One callback for each choice the membership dialog can report.
 */
package com.veldevo.hanafudaol.auth;

/**
 * 会員登録の選択ダイアログで選ばれた項目を受け取るリスナー
 */
public interface OnAuthSelectDialogListener {
	void onCARRIER_REG();

	void onSMARTPASS_REG();

	void onGOOGLEPLAY_REG();

	void onCANCEL();

	void onMEMBER();

	void onFREEPLAY();
}
