/*
 * Builds the in-game options popup from a layout and seeds its controls from the stored game
 * settings and the current music volume. Each toggle passes its new checked state to an
 * OptionDialogListener. The volume slider writes straight to the music stream and also reports the
 * level. The three action buttons notify the listener, play a button sound and close the popup.
 * Once dismissed, the dialog reference is cleared, so show() does nothing afterwards.
 */
package com.veldevo.hanafudaol.option;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.veldevo.BsSDK.BsTableGamesAuth3;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.R;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.data.GameSettings;
import com.veldevo.hanafudaol.system.option.OptionDialogListener;
import com.veldevo.hanafudaol.util.CommonListener;

public class OptionDialog {
	/**
	 * Set once in createDialog and reset to null by dismiss, which makes each instance single-use.
	 */
	private AlertDialog m_dialog = null;
	/**
	 * Both track STREAM_MUSIC and stay at zero when no AudioManager is available; only the current
	 * value changes afterwards, from slider moves.
	 */
	private int mAudioCurrentVolume, mAudioMaxVolume;
	private AudioManager mAudio;
	private OptionDialogListener mOptionListener = null;
	/**
	 * Optional callback run from the dialog's dismiss listener; a null value is tolerated.
	 */
	private CommonListener mOnDismissListener = null;
	
	public OptionDialog(AndroidApplication app, OptionDialogListener listener, CommonListener onDismissListener) {
		mOptionListener = listener;
		mOnDismissListener = onDismissListener;
		createDialog(app);
	}
	
	/**
	 * Wires every control before the AlertDialog is created, so the finished dialog is complete
	 * when the constructor returns.
	 */
	private void createDialog(final AndroidApplication app) {
		//dialog設定
		View entryView = LayoutInflater.from(app).inflate(R.layout.option_au, null);
		
		//User IDの取得と表示
		String strUserID = BsTableGamesAuth3.get().getUserID();
		TextView id_textView = (TextView)entryView.findViewById(R.id.label_userid_core);
		// A null or empty user ID shows a fixed dash placeholder instead of a blank label.
		if (strUserID != null && !strUserID.equals(""))  {	//ＵＩＤがNullまたは空でないなら表示。それ以外は「---」表示にする。
			id_textView.setText(strUserID);
		} else {
			id_textView.setText("----------------");
		}
		
		//各種ステータスの取得
		GameSettings gameSettings = GameContext.get().getGameSettings();
		
		/*Soundボタンの処理*/
		//現在と最大の音量を取得
		mAudio = (AudioManager)app.getSystemService(Context.AUDIO_SERVICE);
		// With no audio service, both values become zero, so the slider's range collapses to 0..0.
		if (mAudio != null) {
			mAudioCurrentVolume = mAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
			mAudioMaxVolume = mAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		} else {	//なんらかの異常事態なら強制的に0にしておく
			mAudioMaxVolume = 0;
			mAudioCurrentVolume = 0;
		}
		SeekBar seekBar = (SeekBar)entryView.findViewById(R.id.volume_seek_bar);
		// The max is set before the progress because SeekBar clamps progress to its current max.
		seekBar.setMax(mAudioMaxVolume);
		seekBar.setProgress(mAudioCurrentVolume);
		// The listener is attached after the slider is seeded, so the initial setProgress neither
		// changes the volume nor notifies the option listener.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override public void onStopTrackingTouch(SeekBar seekBar) {  }			
			@Override public void onStartTrackingTouch(SeekBar seekBar) {  }			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mAudioCurrentVolume = progress;
				AudioManager audioManager = (AudioManager)app.getSystemService(Context.AUDIO_SERVICE);
				// Dragging to 7, for example, sets the music stream to 7 and shows the system
				// volume panel; the option listener then also receives 7.
				if (audioManager != null) audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioCurrentVolume, AudioManager.FLAG_SHOW_UI);
				mOptionListener.onChangedSoundVolume(progress);
			}
		});
		
		//BGM ON/OFFボタン		
		final ToggleButton bgmToggle = (ToggleButton)entryView.findViewById(R.id.bgm_button);
		// Seeded from the saved setting without a listener attached yet, so the initial state
		// triggers no callback.
		bgmToggle.setChecked(gameSettings.isBgmValid());
		bgmToggle.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				// ToggleButton flips its checked state before onClick runs, so isChecked already
				// holds the new value.
				mOptionListener.onToggleBgmChanged(bgmToggle.isChecked());
				SoundManager.playSE(SoundManager.Se.SE_SETTING_SWITCH);
			}
		});
		
		//SE ON/OFFボタン
		final ToggleButton seToggle = (ToggleButton)entryView.findViewById(R.id.se_button);
		seToggle.setChecked(gameSettings.isSeValid());
		seToggle.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				mOptionListener.onToggleSeChanged(seToggle.isChecked());	//SE設定をリスナーに渡す
				SoundManager.playSE(SoundManager.Se.SE_SETTING_SWITCH);
			}
		});						
		
		//VIBRATION ON/OFFボタン
		final ToggleButton vibToggle = (ToggleButton)entryView.findViewById(R.id.vibration_button);
		vibToggle.setChecked(gameSettings.isVibrationValid());
		vibToggle.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				mOptionListener.onToggleVibrationChanged(vibToggle.isChecked());
			}
		});						
		
		//大会エントリーの景品貰うか価値どうかのダイアログ選択
		final ToggleButton prizeConfirmToggle = (ToggleButton)entryView.findViewById(R.id.open_tournament_entry_toggle);
		prizeConfirmToggle.setChecked(gameSettings.isAutoPrizeShowValid());
		prizeConfirmToggle.setOnClickListener(new View.OnClickListener() {						
			@Override public void onClick(View v) {
				mOptionListener.onTogglePrizeConfirmChanged(prizeConfirmToggle.isChecked());
				SoundManager.playSE(SoundManager.Se.SE_SETTING_SWITCH);
			}
		});						

		/*各種選択項目*/				
		//引き継ぎボタンが押された
		final Button inheritingButton = (Button)entryView.findViewById(R.id.inheriting_button);
		inheritingButton.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so the dismiss callback fires only after the
				// action has been handed off.
				mOptionListener.onDataTakeOver();
				SoundManager.playSE(SoundManager.Se.SE_DEFAULT_BUTTON);
				dismiss();
			}
		});			
		
		//景品受取用のメールアドレス変更が押された
		final Button prizeMailChangeButton = (Button)entryView.findViewById(R.id.input_address_button);
		prizeMailChangeButton.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				mOptionListener.onChangePrizeMail();
				SoundManager.playSE(SoundManager.Se.SE_DEFAULT_BUTTON);
				dismiss();
			}
		});			
		
		//あそびかたボタン
		final Button howToPlayButton = (Button)entryView.findViewById(R.id.button_howtoplay);
		howToPlayButton.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				mOptionListener.onShowHowToPlay();
				SoundManager.playSE(SoundManager.Se.SE_DEFAULT_BUTTON);
				dismiss();
			}
		});										

		//閉じるボタンが押された
		final Button positiveDialogButton = (Button)entryView.findViewById(R.id.dialog_positivebutton);
		positiveDialogButton.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				// The close button reports nothing to the option listener because every change has
				// already been forwarded as it happened.
				SoundManager.playSE(SoundManager.Se.SE_DEFAULT_BUTTON);
				dismiss();
			}
		});					
		
		//ダイアログの構築
		m_dialog = new AlertDialog.Builder(app)
				.setView(entryView)
				.create();		
		
		//背景透過
		if (m_dialog.getWindow() != null)
			m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Sets the view again with a 2-pixel top spacing and no spacing on the other sides.
		m_dialog.setView(entryView, 0, 2, 0, 0);
		
		//ダイアログが閉じられたらリスナーに通知する。
		m_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on every dismissal, whether it comes from a button or from the system.
				if (mOnDismissListener != null) mOnDismissListener.execute();
			}
		});
	}
		
	/**
	 * ダイアログを表示する。
	 */
	public void show() {
		// After dismiss has cleared the dialog, this check turns show into a no-op.
		if (m_dialog != null) {
			m_dialog.show();
		}
	}
	
	/**
	 * ダイアログの表示を終了する。
	 */
	private void dismiss() {
		if (m_dialog != null) {
			m_dialog.dismiss();
			// Clearing the reference keeps a second dismiss from touching the closed dialog; a new
			// OptionDialog is needed to show it again.
			m_dialog = null;
		}
	}
}
