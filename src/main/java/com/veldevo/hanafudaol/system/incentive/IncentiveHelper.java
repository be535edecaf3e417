/*
 * A singleton runs a server-side incentive check as a state machine that updateState steps once
 * per frame. startIncentiveCheck posts a request, and the response callback parses JSON into a
 * list of uncleared incentives and a FIFO queue of rewards, then picks the next state. Frames
 * after that build a font from the display text, pop rewards one at a time, fetch avatar parts
 * through BsHttp when a reward needs them, and show each reward in ClearIncentiveView, waiting for
 * it to close before taking the next. A SimpleTask registered with SystemHelper fetches uncleared
 * avatar parts on its own. init must run before any other call, because it creates the lists, the
 * view and the connection snapshot.
 */
package com.veldevo.hanafudaol.system.incentive;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.veldevo.hanafudaol.gdxutil.BsFile;
import com.veldevo.BsSDK.BsHttp;
import com.veldevo.BsSDK.BsLog;
import com.veldevo.BsSDK.BsMotionEventWrap;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.avatar.AvatarParts;
import com.veldevo.hanafudaol.connection.AvatarPartsDownloader;
import com.veldevo.hanafudaol.connection.ConnectionResponseListener;
import com.veldevo.hanafudaol.connection.senddata.BaseSendData;
import com.veldevo.hanafudaol.data.IncentiveData;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.system.ClearIncentiveView;
import com.veldevo.hanafudaol.system.FontUtil;
import com.veldevo.hanafudaol.system.SimpleTask;
import com.veldevo.hanafudaol.system.SystemHelper;
import com.veldevo.hanafudaol.ui.UIManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class IncentiveHelper {
	
	private static final String TAG = "IncentiveHelper";
	
	/**
	 * Reward path: START waits on the callback, SUCCESS_REWARD builds the font, then
	 * CHECK_SHOW_DIALOG, optionally AVATARPARTS_DL_START/CONNECTING/SUCCESS, then SHOW_DIALOG and
	 * WAIT_SHOW_DIALOG, back to CHECK_SHOW_DIALOG until the queue is empty, then NONE.
	 */
	public static enum States {
		NONE,
		CHECK_INCENTIVE_START,
		CHECK_INCENTIVE_SUCCESS,
		CHECK_INCENTIVE_SUCCESS_REWARD,
		
		CHECK_INCENTIVE_SUCCESS_CHECK_SHOW_DIALOG,
		CHECK_INCENTIVE_SUCCESS_SHOW_DIALOG,
		CHECK_INCENTIVE_SUCCESS_WAIT_SHOW_DIALOG,
		
		CHECK_INCENTIVE_AVATARPARTS_DL_START,
		CHECK_INCENTIVE_AVATARPARTS_DL_CONNECTING,
		CHECK_INCENTIVE_AVATARPARTS_DL_SUCCESS,
		CHECK_INCENTIVE_AVATARPARTS_DL_ERROR,
		CHECK_INCENTIVE_ERROR,
	}
	
	/**
	 * Created eagerly, but every list, the view and both URLs stay null until init is called.
	 */
	private static IncentiveHelper self = new IncentiveHelper();

	private ConnectionResult connResult = null;
		/**
		 * A reusable snapshot of the shared BsHttp state: result holds the raw state code and
		 * connectionEnd says whether polling can stop.
		 */
		private class ConnectionResult {

			int result;
			boolean connectionEnd = false;

			public ConnectionResult() {
			}

			/**
			 * 初期化
			 */
			public void Init() {
				result = 0;
				connectionEnd = false;
			}
		} // ConnectionResult

	private RewardEffectListener m_effectListener = null;
	private DialogButtonTouchListener m_dialogButtonTouchListener = null;
	
	private int m_screenHalfWidth = 0;
	private int m_screenHalfHeight = 0;
	private States m_state = States.NONE;
	
	private String m_avatarDlUrl;
	
	private String m_url;
	
	/**
	 * One entry from reward_datas; avatarParts is built only when avatarPartsId is positive and is
	 * null otherwise, which the download states rely on.
	 */
	class Reward {
		RewardTypes rewardType;
		int rewardTypeValue;
		String receivedMessage;
		String dlgTitle;
		String dlgDescription;
		int avatarPartsId;
		AvatarParts avatarParts;
		
		void init(RewardTypes type,
				int value,
				String receivedMessage,
				String dlgTitle,
				String dlgDescription,
				int avatarPartsId) {
			this.rewardType = type;
			this.rewardTypeValue = value;
			this.receivedMessage = receivedMessage;
			this.dlgTitle = dlgTitle;
			this.dlgDescription = dlgDescription;
			this.avatarPartsId = avatarPartsId;
			
			if(avatarPartsId > 0){
				this.avatarParts = new AvatarParts(avatarPartsId);				
			} else {
				this.avatarParts = null;
			}
		}
		
		/**
		 * Supplies this reward's part of the text handed to the font generator in
		 * createShowTextFont.
		 */
		String getFontShowText() {
			return dlgTitle + dlgDescription;
		}
	}
	
	/**
	 * Rebuilt from uncleared_list on each response that has uncleared_exist == 1, and returned to
	 * callers by reference.
	 */
	private Array<IncentiveData> mUnclearedIncentiveList;
	private static final int SHOW_TEXT_FONT_SIZE = 32;
	private BitmapFont mShowTextFont;
	
	private Reward m_currentReward;
	private List<Reward> m_rewardList;
	
	private ClearIncentiveView mClearIncentiveView;
	
	/**
	 * Finished true means no uncleared download is pending; AllStarted false means entries may
	 * still need queuing. init and responses without uncleared entries set both to true, so
	 * checkUnclearedAvatarDownload returns at once.
	 */
	private boolean mUnclearedAvatarDownloadFinished;
	private boolean mUnclearedAvatarDownloadAllStarted;
	
	private boolean mInitialized;
	
	private IncentiveHelper() {
		mInitialized = false;
	}
	
	public static IncentiveHelper get() {
		return self;
	}
	
	/**
	 * Also resets the state to NONE and disposes any earlier font, so calling it again discards a
	 * check in progress and its text font.
	 */
	public void init(String incentiveCheckUrl, String avatarDlUrl, RewardEffectListener effectListener, DialogButtonTouchListener dialogButtonTouchListener) {
		m_url = incentiveCheckUrl;
		m_avatarDlUrl = avatarDlUrl;
		m_effectListener = effectListener;
		m_dialogButtonTouchListener = dialogButtonTouchListener;
		
		GameContext gameContext = GameContext.get();
		m_screenHalfWidth = gameContext.viewWidth() / 2;
		m_screenHalfHeight = gameContext.viewHeight() / 2;
		
		this.connResult = new ConnectionResult();
		m_rewardList = new ArrayList<Reward>();
		mUnclearedIncentiveList = new Array<IncentiveData>();

		mClearIncentiveView = new ClearIncentiveView();
		
		mUnclearedAvatarDownloadFinished = true;
		mUnclearedAvatarDownloadAllStarted = true;
		
		mInitialized = true;
		
		if(mShowTextFont != null){
			mShowTextFont.dispose();
			mShowTextFont = null;
		}
		
		m_state = States.NONE;
	}
	
	private void clearReward() {
		m_rewardList.clear();
	}
	
	/**
	 * Acts only from NONE; any other state is logged and left as it is. When the request cannot be
	 * built it returns to NONE at once, and otherwise it stays in CHECK_INCENTIVE_START until the
	 * connection callback moves it on.
	 */
	public void startIncentiveCheck() {
		if (m_state != States.NONE) {
			BsLog.error("error", "IncentiveHelper.StartIncentiveCheck state is not initialized!!! current_state=" + m_state);
		} else {
			m_state = States.CHECK_INCENTIVE_START;
			
			if (!this.sendIncentiveCheckData()) {
				changeState(States.NONE);
			}
		}
	}
	
	/**
	 * Returns true only while idle, and in that case returns before the view is updated; every
	 * other state runs one step, updates the view and returns false.
	 */
	public boolean updateState(float deltaTime) {
		switch(m_state) {
		case NONE:
			return true;
		// Nothing to do here, because the connection callback changes the state.
		case CHECK_INCENTIVE_START:
			break;
		case CHECK_INCENTIVE_AVATARPARTS_DL_START:
			
			// Reached only for rewards with a positive avatarPartsId, so avatarParts is not null
			// here; parts already on disk skip the download.
			if (m_currentReward.avatarParts.loadFromFile()) {
				changeState(States.CHECK_INCENTIVE_SUCCESS_SHOW_DIALOG);
			} else {
				// ダウンロード開始
				if (this.StartAvatarPartsDownload()) {
					changeState(States.CHECK_INCENTIVE_AVATARPARTS_DL_CONNECTING);
				} else {
					this.CheckError();
					break;
				}
			}
			
			break;
		case CHECK_INCENTIVE_AVATARPARTS_DL_CONNECTING:
			// Polled each frame; while BsHttp still reports the connecting code the state is left
			// unchanged and the next frame checks again.
			checkConnectionEnd(States.CHECK_INCENTIVE_AVATARPARTS_DL_SUCCESS, States.CHECK_INCENTIVE_AVATARPARTS_DL_ERROR);
			break;
		case CHECK_INCENTIVE_AVATARPARTS_DL_SUCCESS:
			this.CheckAvatarPartsData();
			break;
		case CHECK_INCENTIVE_AVATARPARTS_DL_ERROR:
			this.CheckError();
			break;
		case CHECK_INCENTIVE_SUCCESS_REWARD:
			
			// The font is rebuilt now so that it covers the reward text just parsed, and the old
			// one is disposed first to release its textures.
			if (mShowTextFont != null) {
				mShowTextFont.dispose();
			}
			
			mShowTextFont = createShowTextFont();
				
			changeState(States.CHECK_INCENTIVE_SUCCESS_CHECK_SHOW_DIALOG);
			
			break;
		case CHECK_INCENTIVE_SUCCESS_CHECK_SHOW_DIALOG:
			
			this.CheckRewardData();
			
			break;
		case CHECK_INCENTIVE_SUCCESS_SHOW_DIALOG:
			
			this.CreateRewardShowDialog();
			
			break;
		case CHECK_INCENTIVE_SUCCESS_WAIT_SHOW_DIALOG:
			
			this.WaitRewardDialogTouch();
			
			break;
		case CHECK_INCENTIVE_SUCCESS:
			
			// Path with no rewards: the font is rebuilt for the uncleared list only, then the
			// helper goes idle.
			if (mShowTextFont != null) {
				mShowTextFont.dispose();
			}
			mShowTextFont = createShowTextFont();
			
			changeState(States.NONE);
			
			break;
		case CHECK_INCENTIVE_ERROR:
			
			this.CheckError();
			
			break;
		default:
			break;

		}
		
		// Runs in every state except NONE, so the reward view animates while the helper waits for
		// it to close.
		mClearIncentiveView.update(deltaTime);
		
		return false;
	}
	
	/**
	 * Called each frame by the SimpleTask from applyResultData until
	 * mUnclearedAvatarDownloadFinished is true. Each call queues at most one download: the loop
	 * stops at the first entry that needs a download and has no file, and AllStarted turns true
	 * only on a pass that finds none. Finished depends only on the downloader's own state during
	 * this call.
	 */
	public void checkUnclearedAvatarDownload() {
		if (mInitialized == false) {
			return;
		}
		if (mUnclearedIncentiveList.size == 0) {
			return;
		}
		if (mUnclearedAvatarDownloadFinished) {
			return;
		}
		
		boolean isFinished = true;
		AvatarPartsDownloader downloader = AvatarPartsDownloader.get();
		
		// クリアされていないアバターパーツをすべてダウンロードリクエストに登録
		if (mUnclearedAvatarDownloadAllStarted == false) {
			boolean isAllStarted = true;
			for (int i = 0, size = mUnclearedIncentiveList.size; i < size; ++i) {
				IncentiveData data = mUnclearedIncentiveList.get(i);
				// ダウンロード不要
				if (!data.needDownload()) {
					continue;
				}
				// すでにファイルあり
				if (data.loadFromFile()) {
					continue;
				}
				data.downloadAvatarPart();
				isAllStarted = false;
				break;
			}
			mUnclearedAvatarDownloadAllStarted = isAllStarted;
		}
		
		if (downloader.isDownloadFinished() == false) {
			downloader.update();
			isFinished = false;
		}
		
		if (isFinished) {
			GameDefine.log(TAG, "checkUnclearedAvatarDownload download allFinished!");
			mUnclearedAvatarDownloadFinished = true;
		}
	}
	
	/**
	 * Returns null when there are no uncleared entries, even if rewards are queued. Otherwise the
	 * text joins every uncleared entry, then every queued reward, then two fixed strings with the
	 * literal %d, and generates the font at SHOW_TEXT_FONT_SIZE.
	 */
	private BitmapFont createShowTextFont() {
		
		BitmapFont font = null;
		
		if (mUnclearedIncentiveList.size == 0) {
			font = null;
		} else {
			String showText = "";
			for (int i = 0, size = mUnclearedIncentiveList.size; i < size; ++i) {
				showText += mUnclearedIncentiveList.get(i).getFontShowText();
			}
			for (int i = 0, size = m_rewardList.size(); i < size; ++i) {
				showText += m_rewardList.get(i).getFontShowText();
			}
			
			showText += "勝ち抜きプレゼント一覧";
			showText += "あと%d回";
			
			font = FontUtil.generateBitmapFont(SHOW_TEXT_FONT_SIZE, showText);
		}
		
		return font;
	}
	
	public BitmapFont getShowTextFont() {
		return mShowTextFont;
	}
	
	public int getShowTextFontSize() {
		return SHOW_TEXT_FONT_SIZE;
	}
	
	public Array<IncentiveData> getUnclearedIncentiveList() {
		return mUnclearedIncentiveList;
	}
	
	/**
	 * Returns null for an index past the end: with size 3, index 3 gives 2 < 3, so null.
	 */
	public IncentiveData getUnclearedIncentiveData(int index) {
		return mUnclearedIncentiveList.size-1<index ? null : mUnclearedIncentiveList.get(index);
	}
	
	public void DrawRewardDialog() {
	}
	
	public boolean checkTouchEvent(BsMotionEventWrap event) {
		
		return false;
		
	}
	
	public boolean isDialogShowing() {
		return false;
	}
	
	/**
	 * Every transition except the first one in startIncentiveCheck goes through here and is
	 * logged.
	 */
	private void changeState(States state) {
		
		BsLog.info("info", "IncentiveHelper.changeState priorState=" + m_state + ", nextState=" + state );
		
		m_state = state;
	}
	
	/**
	 * Returns false without sending when the request string is empty, and otherwise sends
	 * asynchronously and returns true. Success parses the body; failure returns to NONE and shows
	 * the connection error.
	 */
	private boolean sendIncentiveCheckData() {
		
		SendIncentiveData sendData = new SendIncentiveData();
		String str = sendData.createSendData();
		
		if (str.isEmpty()) {
			return false;
		}
		
		GameDefine.log(TAG, "sendIncentiveCheckData sendData=" + str);
		
		PlatformFactory.get().sendConnection(m_url, str, new ConnectionResponseListener() {
			@Override
			public void onComplete(byte[] downloadData) {
				CheckResultData(new String(downloadData));
			}
			
			@Override
			public void onFailed(int responseCode, String responseMessage) {
				changeState(States.NONE);
				
				UIManager.get().showConnectionError();
			}
		});
		
		return true;
	}
	
	/**
	 * コネクション終了のチェック
	 * 
	 * @param next_state_success
	 *            成功時の遷移先ステート
	 * @param next_state_error
	 *            エラー時の遷移先ステート
	 */
	private void checkConnectionEnd(States next_state_success, States next_state_error) {
		
		// コネクション終了のチェック
		final ConnectionResult result = this.GetConnectionResult();
		// 終了
		if (result.connectionEnd) {
			// Code 0 means nothing ran, so the helper goes idle; 1 takes the success state; 2 and
			// 4 take the error state.
			switch (result.result) {
			case 0:
				changeState(States.NONE);
				break;
			case 1:
				// 成功
				changeState(next_state_success);
				break;
			case 2:
			case 4:
				// エラー
				changeState(next_state_error);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * prefix lets a caller read these keys from a larger response, so prefix "x_" reads
	 * "x_uncleared_exist". Any missing key or type mismatch throws; the catch clears queued
	 * rewards, goes idle and returns false, but uncleared entries already parsed are kept.
	 */
	public boolean applyResultData(JsonValue resultJson, String prefix) {
		boolean ret = true;

		try {

			if(resultJson.getInt(prefix + "uncleared_exist") == 1){
				this.checkUnclearedIncentiveData(resultJson, prefix);
				
				// Runs until the flags set just below report that every uncleared download is
				// done.
				SimpleTask task = new SimpleTask() {
					@Override
					public void update() {
						IncentiveHelper.get().checkUnclearedAvatarDownload();
					}
					
					@Override
					public boolean isFinished() {
						return IncentiveHelper.this.mUnclearedAvatarDownloadFinished;
					}
				};
				SystemHelper.get().register(task);
				
				mUnclearedAvatarDownloadFinished = false;
				mUnclearedAvatarDownloadAllStarted = false;
			} else{
				mUnclearedAvatarDownloadFinished = true;
				mUnclearedAvatarDownloadAllStarted = true;
			}
			
			// Any value other than 1, including 0, skips reward handling.
			if (resultJson.getInt(prefix + "reward_exist") != 1) {
				changeState(States.CHECK_INCENTIVE_SUCCESS);
			} else {
				this.applyRewardData(resultJson, prefix);
				
				changeState(States.CHECK_INCENTIVE_SUCCESS_REWARD);
			}
			
		} catch (Exception e) {
			// エラー
			ret = false;
			this.clearReward();

			changeState(States.NONE);
			
			GameDefine.log(TAG, "applyResultData exception=" + e.getMessage());
		}
		
		return ret;
	}
	
	private void CheckResultData(String retStr) {
		
		if (BsLog.isEnable()) BsLog.warning(TAG, "retStr = " + retStr);
		
		JsonReader jsReader = new JsonReader();
		JsonValue jsVal;
		try {
			// Every %d in the raw response becomes 1 before parsing; a parse failure drops queued
			// rewards and goes idle through CheckError.
			jsVal = jsReader.parse(retStr.replace("%d", "1"));
		} catch (Exception e) {
			GameDefine.log(TAG, "CheckResultData exception=" + e.getMessage());
			this.CheckError();
			return;
		}
		
		// An empty prefix reads the keys exactly as named.
		applyResultData(jsVal, "");
	}
	
	/**
	 * The font is disposed together with the list because its text comes from the list.
	 */
	private void clearIncentiveData() {
		mUnclearedIncentiveList.clear();
		
		if(mShowTextFont != null){
			mShowTextFont.dispose();
		}
		
		mShowTextFont = null;
	}
	
	/**
	 * Rebuilds the list from scratch. Each element needs all seven keys; a missing one throws out
	 * to applyResultData and leaves the list holding only the entries before it.
	 */
	private void checkUnclearedIncentiveData(JsonValue jsVal, String prefix) {
		
		clearIncentiveData();
		
		JsonValue rewardArray = jsVal.get(prefix + "uncleared_list");
		for (int i = 0; i < rewardArray.size; ++i) {
			JsonValue unclearedData = rewardArray.get(i);
			
			int record_num = unclearedData.getInt("record_num");
			int target_num = unclearedData.getInt("target_num");
			int reward_type = unclearedData.getInt("reward_type");
			int reward_type_value = unclearedData.getInt("reward_type_value");
			String detail_text = unclearedData.getString("detail_text");
			String title = unclearedData.getString("title");
			String description = unclearedData.getString("description");
			
			GameDefine.log(TAG, "checkUnclearedIncentiveData jsondata=" + unclearedData);
			
			IncentiveData data = new IncentiveData();
			data.initialize(record_num, target_num, reward_type, reward_type_value, detail_text, title, description);
			
			mUnclearedIncentiveList.add(data);
			
		}
	}
	
	/**
	 * Appends to the queue without clearing it. The three texts are URL-decoded with the
	 * single-argument decoder, which uses the platform default charset. An unknown reward_type
	 * becomes a null type, and event_id is only logged.
	 */
	private void applyRewardData(JsonValue jsVal, String prefix) {
		
		JsonValue rewardArray = jsVal.get(prefix + "reward_datas");
		for (int i = 0; i < rewardArray.size; ++i) {
			
			JsonValue rewardData = rewardArray.get(i);
			int event_id = rewardData.getInt("event_id");
			int rewardType = rewardData.getInt("reward_type");
			int rewardTypeValue = rewardData.getInt("reward_type_value");
			String dlgTitle = URLDecoder.decode(rewardData.getString("title"));
			String dlgDescription = URLDecoder.decode(rewardData.getString("description"));
			String receivedMessage = URLDecoder.decode(rewardData.getString("receive_msg"));
			int avatarPartsId = rewardData.getInt("avatar_parts_id");
			
			Reward reward = new Reward();
			reward.init(RewardTypes.convertInt(rewardType),
					rewardTypeValue,
					receivedMessage,
					dlgTitle,
					dlgDescription,
					avatarPartsId
					);
			m_rewardList.add(reward);
			
			BsLog.info("info", "IncentiveHelper.applyRewardData()" +
					" event_id=" + event_id +
					", rewardType=" + rewardType +
					", rewardTypeValue=" + rewardTypeValue +
					", receivedMessage=" + receivedMessage +
					", avatarPartsId=" + avatarPartsId);
		}
	}
	
	/**
	 * Takes the head of the queue, so rewards show in response order; an empty queue ends the
	 * sequence.
	 */
	private void CheckRewardData() {
		if (m_rewardList.isEmpty()) {
			// 報酬データなし
			changeState(States.NONE);
		} else {
			
			// 報酬データあり
			m_currentReward = m_rewardList.get(0);
			m_rewardList.remove(0);
			
			if (m_currentReward.avatarPartsId > 0) {
				// アバターデータあり
				changeState(States.CHECK_INCENTIVE_AVATARPARTS_DL_START);
			} else {
				// アバターデータなし
				changeState(States.CHECK_INCENTIVE_SUCCESS_SHOW_DIALOG);
			}
		}
	}
	
	/**
	 * Any running BsHttp request is cancelled first, because checkConnectionEnd reads the single
	 * shared BsHttp state. Returns false when the request string is empty, and the caller then
	 * goes through CheckError.
	 */
	private boolean StartAvatarPartsDownload() {
		
		SendAvatarPartsData sendData = new SendAvatarPartsData();
		sendData.avatar_parts_id = m_currentReward.avatarPartsId;
		String sendDataString = sendData.createSendData();
		
		if (sendDataString.isEmpty()) {
			return false;
		}
		
		BsHttp.get().cancel();
		BsHttp.get().connect(m_avatarDlUrl, sendDataString);
		return true;

	}
	
	/**
	 * アバターパーツデータのチェック
	 * 
	 */
	private void CheckAvatarPartsData() {
		
		// Success or failure, the flow moves on to the dialog; a read failure is only logged, and
		// the reward is still shown.
		try {
			byte[] buf = BsHttp.get().getData();
			
			// The response holds a 4-byte length followed by the avatar data. A short buffer or a
			// bad length throws here, and the exception is caught below. AvatarParts reads the
			// length itself, so it is handed the whole response.
			int avt_size = BsFile.byteToInt(buf, 0);
			
			byte[] avatar_data = new byte[avt_size];
			
			BsLog.debug("info", "IncentiveHelper.CheckAvatarPartsData() avtSize = " + avt_size);
			// Throws when the buffer holds fewer than 4 + avt_size bytes, which lands in the catch
			// below.
			System.arraycopy(buf, 4, avatar_data, 0, avt_size);
			
			// アバターデータの保存
			m_currentReward.avatarParts.onDownloadSucceeded(buf);
			
		} catch (Exception e) {
			BsLog.error("error", "IncentiveHelper.CheckAvatarPartsData() read data failed!!! e =" + e.getMessage());
		}
		
		changeState(States.CHECK_INCENTIVE_SUCCESS_SHOW_DIALOG);
	}
	
	/**
	 * The state changes to waiting first, so this runs once per reward. Fade is on only for the
	 * last reward, since the queue is already empty after the pop.
	 */
	private void CreateRewardShowDialog() {
		changeState(States.CHECK_INCENTIVE_SUCCESS_WAIT_SHOW_DIALOG);
		
		// 演出開始をリスナに通知
		if (m_effectListener != null) {
			m_effectListener.OnReceived();
		}
		
		mClearIncentiveView.setFade(m_rewardList.isEmpty());
		mClearIncentiveView.setRewardData(m_currentReward.rewardType,
				m_currentReward.rewardTypeValue,
				m_currentReward.dlgTitle,
				m_currentReward.dlgDescription,
				m_currentReward.avatarParts);
		mClearIncentiveView.setup(null);
	}
	
	/**
	 * Only when the view stops showing does the helper go back and pop the next reward.
	 */
	private void WaitRewardDialogTouch() {
		if (mClearIncentiveView.isShowing() == false) {
			changeState(States.CHECK_INCENTIVE_SUCCESS_CHECK_SHOW_DIALOG);
		}
	}
	
	/**
	 * Drops queued rewards and goes idle; the uncleared list and the font stay as they are.
	 */
	private void CheckError() {
		this.clearReward();
		changeState(States.NONE);
	}
	
	/**
	 * Reuses one object, and Init clears it before each read. Codes 0, 1, 2 and 4 set
	 * connectionEnd; 3 returns early with it false, as does any other code. For example, state 4
	 * gives result 4 with connectionEnd true, and checkConnectionEnd then takes the error state.
	 */
	private ConnectionResult GetConnectionResult() {
		if (this.connResult == null) {
			this.connResult = new ConnectionResult();
		}
		this.connResult.Init();
		this.connResult.result = BsHttp.get().getState();
		// 初期状態
		if (this.connResult.result == 0) {
			this.connResult.connectionEnd = true;
		}
		// 通信中
		else if (this.connResult.result == 3) {
			return this.connResult;
		}
		switch (this.connResult.result) {
		case 1:
			// 成功
			this.connResult.connectionEnd = true;
			return this.connResult;
		case 2:
		case 4:
			// エラー
			this.connResult.connectionEnd = true;
			break;
		default:
			break;
			
		}
		
		return this.connResult;

	}
	
	public enum RewardTypes {

		REWARD_AVATAR(0),		// アバターパーツGET
		REWARD_GP(1),			// GPを増やす
		;
		
		private int type;
		
		RewardTypes(int type) {
			this.type = type;
		}
		
		/**
		 * Matches by declaration order, which here equals each type value: 0 gives REWARD_AVATAR,
		 * 1 gives REWARD_GP, and any other value gives null.
		 */
		public static RewardTypes convertInt(int type) {
			if (RewardTypes.REWARD_AVATAR.ordinal() == type) {
				return RewardTypes.REWARD_AVATAR;
			} else if (RewardTypes.REWARD_GP.ordinal() == type) {
				return RewardTypes.REWARD_GP;
			}
			
			return null;
		}
	}
	
	private class SendIncentiveData extends BaseSendData{
		private int hanafuda_uncleared_list = 1;
	}
	
	private class SendAvatarPartsData extends BaseSendData {
		int avatar_parts_id;
	}
}
