/*
 * Entry point of the sharing library, kept as a single shared instance created on first use.
 * LKShareInit stores the activity and, on its first successful run, sets up the Tencent instance
 * in QQUtils and the WXUtils client from manifest meta-data. shareUI records the share data and
 * listener, then shows a SelectPopupWindow whose buttons route by tag to LKShareToWX or
 * LKShareToQQ. Those methods check which ShareInfo fields are filled and pick a link, text or
 * image share. The host must forward activity results and permission results here, and LKShareInit
 * should run before a WX share because those calls use the stored activity.
 */
package com.lk.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.lk.share.listener.Listener;
import com.lk.share.model.ShareInfo;
import com.lk.share.utils.Helper;
import com.lk.share.utils.QQUtils;
import com.lk.share.utils.WXUtils;
import com.lk.share.utils.iPhoneUtils;
import com.lk.share.view.SelectPopupWindow;
import com.tencent.tauth.Tencent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 
 * 说明 ： SDK 主入口
 * 
 */
public class LkShare {

	public static final String TAG = "Lk_Share";
	/**
	 * Created lazily by getInstance and then reused, so every field below is shared by all callers
	 * of the library.
	 */
	private static LkShare mInstance = null;

	/**
	 * Set only in LKShareInit; the WX share paths use this activity, not the one passed to
	 * shareUI.
	 */
	private Activity mActivity;
	/**
	 * Replaced on each shareUI call; later results and click notifications go to whichever
	 * listener was stored last.
	 */
	private Listener.LKShareListener mLkShareListener;
	/**
	 * Kept so onRequestPermissionsResult can deliver contacts once the read permission is granted.
	 */
	private Listener.OnContactsListener mOnContactsListener;

	/**
	 * Holds the ShareInfo from the latest shareUI; the click handler and share methods read it, so
	 * shareUI must run first.
	 */
	private ShareInfo mShareObject;
	/**
	 * The two models map to the scene argument of WXUtils calls: model 1 passes 0, any other model
	 * passes 1.
	 */
	private final int WX_SHARE_MODEL = 1;
	private final int WX_CIRCLE_SHARE_MODEL = 2;

	private SelectPopupWindow feedSelectPopupWindow;

	public static LkShare getInstance() {
		if (null == mInstance) {
			mInstance = new LkShare();
		}
		return mInstance;
	}

	private LkShare() {
	};

	/**
	 * 获取联系人
	 * 
	 * @param activity
	 * @param listener
	 */
	public void getContacts(Activity activity, Listener.OnContactsListener listener) {
		// Stored before the lookup starts, because the result may arrive later through the
		// permission callback.
		mOnContactsListener = listener;
		iPhoneUtils.getInstance().getContacts(activity, listener);
	}

	/**
	 * 打开短信发送页面
	 * 
	 * @param activity
	 * @param num
	 * @param msg
	 */
	public void sendSMS(Activity activity, String num, String msg) {
		iPhoneUtils.getInstance().sendSMS(activity, num, msg);
	}

	/**
	 * QQ 初始化
	 */
	public void LKShareInit(Activity activity) {
		// The activity is assigned before anything that can throw, so it is kept even if SDK setup
		// fails.
		try {
			this.mActivity = activity;
			// Both SDKs are set up only while the Tencent instance is still null, so later calls
			// update only the activity.
			if (null == QQUtils.getInstance().mTencent) {
				// Both app ids come from meta-data keys read through Helper; the WX id is read
				// only inside this first-run branch.
				String QQid = Helper.getMetaDataByKey(activity, "QQ_APP_ID");
				QQUtils.getInstance().mTencent = Tencent.createInstance(QQid, activity);

				String WXid = Helper.getMetaDataByKey(activity, "WX_APP_ID");
				WXUtils.getInstance().WXUtilsInit(activity, WXid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调起对应的分享对话框
	 * 
	 * @param activity
	 * @param shareObject
	 * @param lkShareListener
	 */
	public void shareUI(final Activity activity, final ShareInfo shareObject,
			final Listener.LKShareListener lkShareListener) {
		// The fields are assigned inside the runnable, so they change only when it runs on the UI
		// thread, where the popup must be created.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					mLkShareListener = lkShareListener;
					mShareObject = shareObject;

					// A new popup is built on every call; the click listener below closes
					// whichever one is stored here.
					feedSelectPopupWindow = new SelectPopupWindow(activity, selectItemsOnClick);
					feedSelectPopupWindow.setBackgroundDrawable(new ColorDrawable());
					feedSelectPopupWindow.showAtLocation(activity.getWindow().getDecorView(),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		});

	}

	/**
	 * PopupWindow 分享按钮点击事件
	 * 
	 */
	private View.OnClickListener selectItemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				// Buttons are told apart by tag; onClickShare fires before the share starts, so
				// the listener learns the channel even when validation then fails.
				if (v.getTag().equals("fp_linear_sharetoWeixin")) {
					if (null != mLkShareListener) {
						mLkShareListener.onClickShare("WX");
					}
					LKShareToWX();
				} else if (v.getTag().equals("fp_linear_sharetoQQ")) {
					if (null != mLkShareListener) {
						mLkShareListener.onClickShare("QQ");
					}
					LKShareToQQ();
				}
				// Runs after either branch, or after an unmatched tag, but is skipped if the share
				// call throws, because control jumps to the catch.
				feedSelectPopupWindow.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void LKShareToQQ() {
		// An image-text share needs title, content, link and at least one image source; otherwise
		// a local image alone gives an image share, and anything else reports code -1.
		if (!TextUtils.isEmpty(mShareObject.title) && !TextUtils.isEmpty(mShareObject.shareInfo)
				&& (!TextUtils.isEmpty(mShareObject.imagePath) || !TextUtils.isEmpty(mShareObject.imageUrl))
				&& !TextUtils.isEmpty(mShareObject.link)) {
			String encodedUsername = null;
			try {
				// The encoded username is appended directly to the link, so the link must already
				// end with its parameter prefix; for example "name=" plus "a b" gives "name=a+b".
				encodedUsername = URLEncoder.encode(mShareObject.username, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The stored share object keeps its link, so a repeated share appends the username once.
			String link = mShareObject.link + encodedUsername;
			Log.d(TAG, "link" + link);
			// When both are set, the local path wins over the URL.
			LKSDKShareImgText(mActivity, mShareObject.title, mShareObject.shareInfo,
					TextUtils.isEmpty(mShareObject.imagePath) ? mShareObject.imageUrl : mShareObject.imagePath,
					link, mLkShareListener);

		} else if (!TextUtils.isEmpty(mShareObject.imagePath)) {
			LKSDKShareImg(mActivity, mShareObject.imagePath, mLkShareListener);
		} else {
			Listener.ShareMassage shareMassage = new Listener.ShareMassage(-1, "QQ", "Please check your params");
			// The failure goes to the stored listener with code -1 and type "QQ".
			mLkShareListener.onShareFinish(shareMassage);
		}
	}

	/**
	 * QQ 分享图文消息
	 * 
	 * @param shareTitle
	 *            分享标题
	 * @param shareSummary
	 *            分享消息描述
	 * @param imageUrl
	 *            图片地址
	 */
	public void LKSDKShareImgText(Activity activity, String shareTitle, String shareSummary, String imageUrl,
			String shareTargetUrl, Listener.LKShareListener listener) {
		Log.i(TAG, "LKSDKShareQQImgText");
		// Only logs and delegates; QQUtils reports the outcome through the listener.
		QQUtils.getInstance().shareImageText(activity, shareTitle, shareSummary, imageUrl, shareTargetUrl, listener);
	}

	/**
	 * QQ 分享图片
	 * 
	 * @param imageLocalUrl
	 *            本地图片路径
	 */
	public void LKSDKShareImg(Activity activity, String imageLocalUrl, Listener.LKShareListener listener) {
		Log.i(TAG, "LKSDKShareQQImg");
		QQUtils.getInstance().shareImage(activity, imageLocalUrl, listener);
	}

	/**
	 * 空间分享图文消息
	 * 
	 * @param shareTitle
	 *            分享标题
	 * @param shareSummary
	 *            分享说明
	 * @param imageUrl
	 *            分享图片集合
	 * @param shareTargetUrl
	 *            是分享跳转链接
	 */
	public void LKSDKShareQzoneImgText(Activity activity, String shareTitle, String shareSummary,
			ArrayList<String> imageUrl, String shareTargetUrl, Listener.LKShareListener listener) {
		Log.i(TAG, "OKSDKShareQzoneImg");
		// Passes the whole URL list through to QQUtils unchanged.
		QQUtils.getInstance().shareQzoneImgText(activity, shareTitle, shareSummary, imageUrl, shareTargetUrl, listener);
	}

	private void LKShareToWX() {
		// Checked in order: a full link share, then text only when neither image is set, and
		// otherwise an image share.
		if (!TextUtils.isEmpty(mShareObject.title) && !TextUtils.isEmpty(mShareObject.shareInfo)
				&& (!TextUtils.isEmpty(mShareObject.imageUrl) || !TextUtils.isEmpty(mShareObject.imagePath))
				&& !TextUtils.isEmpty(mShareObject.link)) {

			String encodedUsername = null;
			try {
				encodedUsername = URLEncoder.encode(mShareObject.username, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String link = mShareObject.link + encodedUsername;
			Log.d(TAG, "link" + link);
			/** 分享链接 */
			OKSDKShareLink(WX_SHARE_MODEL, mShareObject.title, mShareObject.shareInfo, mShareObject.imageUrl,
					mShareObject.imagePath, link, "", mLkShareListener);

		} else if (TextUtils.isEmpty(mShareObject.imagePath) && TextUtils.isEmpty(mShareObject.imageUrl)) {
			// 文本分享
			/** 分享文本 */
			if (!TextUtils.isEmpty(mShareObject.shareInfo)) {
				// Content alone is enough for a text share; empty content reports code -1 with
				// type "WX".
				LKSDKShareWXText(WX_SHARE_MODEL, mShareObject.shareInfo, "", mLkShareListener);
			} else {
				Listener.ShareMassage shareMassage = new Listener.ShareMassage(-1, "WX", "Please check your params");
				mLkShareListener.onShareFinish(shareMassage);
			}
		} else {
			/** 分享图片 */
			OKSDKShareImage(WX_SHARE_MODEL, TextUtils.isEmpty(mShareObject.imagePath) ? "1" : "0",
					mShareObject.imagePath, mShareObject.imageUrl, "", mLkShareListener);
		}
	}

	private void LKShareToWXCircle() {
		if (!TextUtils.isEmpty(mShareObject.title) && !TextUtils.isEmpty(mShareObject.shareInfo)
				&& (!TextUtils.isEmpty(mShareObject.imageUrl) || !TextUtils.isEmpty(mShareObject.imagePath))
				&& !TextUtils.isEmpty(mShareObject.link)) {

			/** 分享链接 */
			OKSDKShareLink(WX_CIRCLE_SHARE_MODEL, mShareObject.title, mShareObject.shareInfo, mShareObject.imageUrl,
					mShareObject.imagePath, mShareObject.link, "", mLkShareListener);

		} else if (TextUtils.isEmpty(mShareObject.imagePath) && TextUtils.isEmpty(mShareObject.imageUrl)) {
			// 文本分享
			/** 分享文本 */
			if (!TextUtils.isEmpty(mShareObject.shareInfo)) {
				LKSDKShareWXText(WX_CIRCLE_SHARE_MODEL, mShareObject.shareInfo, "", mLkShareListener);
			} else {
				// The type string reported here differs from the "WX" used by the plain WX path.
				Listener.ShareMassage shareMassage = new Listener.ShareMassage(-1, "WX_CICLE",
						"Please check your params");
				mLkShareListener.onShareFinish(shareMassage);
			}
		} else {
			/** 分享图片 */
			OKSDKShareImage(WX_CIRCLE_SHARE_MODEL, TextUtils.isEmpty(mShareObject.imagePath) ? "1" : "0",
					mShareObject.imagePath, mShareObject.imageUrl, "", mLkShareListener);
		}

	}

	/**
	 * 文本信息分享
	 * 
	 * @param shareModel
	 * @param text
	 * @param ext
	 */
	private void LKSDKShareWXText(int shareModel, String text, String ext, Listener.LKShareListener listener) {
		Log.i(TAG, "OKSDKShareText type:" + shareModel + ";text:" + text);

		// Model 1 sends scene 0; every other value, including 2, sends scene 1.
		if (shareModel == WX_SHARE_MODEL) {
			WXUtils.getInstance().sendWxText(text, 0, listener);
		} else {
			WXUtils.getInstance().sendWxText(text, 1, listener);
		}
	}

	/**
	 * WX 分享链接
	 * 
	 * @param type
	 * @param title
	 * @param description
	 * @param imageUrl
	 * @param imagePath
	 * @param linkurl
	 */
	private void OKSDKShareLink(int type, String title, String description, String imageUrl, String imagePath,
			String linkurl, String ext, Listener.LKShareListener listener) {

		Log.i(TAG, "LKSDKShareLink type:" + type + ";title:" + title + ";description:" + description + ";imageurl:"
				+ imageUrl + ";imagePath" + imagePath);

		// A local path, when there is one, is passed in place of the image URL.
		boolean isLocalPath = TextUtils.isEmpty(imagePath) ? false : true;
		imageUrl = isLocalPath ? imagePath : imageUrl;

		if (type == WX_SHARE_MODEL) {
			WXUtils.getInstance().sendWebPageWx(mActivity, linkurl, title, description, imageUrl, 0,
					isLocalPath, listener);
		} else {
			WXUtils.getInstance().sendWebPageWx(mActivity, linkurl, title, description, imageUrl, 1,
					isLocalPath, listener);
		}

	}

	/**
	 * 微信 图片分享
	 * 
	 * @param type
	 *            分享类型
	 * @param imagetype
	 *            图片类型
	 * @param imagepath
	 *            图片路径
	 * @param imageurl
	 *            图片Url
	 * @param ext
	 */
	private void OKSDKShareImage(int type, String imagetype, String imagepath, String imageurl, String ext,
			Listener.LKShareListener listener) {
		Log.i(TAG, "OKSDKShareImage type:" + type + ";imagetype:" + imagetype + ";imagepath:" + imagepath + ";imageurl:"
				+ imageurl);

		if (type == WX_SHARE_MODEL) {
			// Only "0" selects the local-path call; any other flag falls through to the URL call.
			if (imagetype.equals("0")) {
				WXUtils.getInstance().sendImageWxImagePath(mActivity, imagepath, 0, listener);
			} else {
				WXUtils.getInstance().sendImageWxImageUrl(mActivity, imageurl, 0, listener);
			}
		} else {
			if (imagetype.equals("0")) {
				WXUtils.getInstance().sendImageWxImagePath(mActivity, imagepath, 1, listener);
			} else {
				WXUtils.getInstance().sendImageWxImageUrl(mActivity, imageurl, 1, listener);
			}
		}

	}

	public void onRequestPermissionsResult(Activity activity, final int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// Request codes are constants from iPhoneUtils; on a grant, the contacts are read now and
		// handed to the listener stored by getContacts.
		if (requestCode == iPhoneUtils.My_ReadContacts_Permission) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.d(TAG, "获取联系人的权限申请成功");
				// 可以打开联系人id获取程序
				mOnContactsListener.onContactsSuccess(iPhoneUtils.getInstance().obtainContacts(activity));
			} else {
				Log.d(TAG, "获取联系人的权限申请失败");
				mOnContactsListener.onContactsFailed("获取联系人的权限申请失败");
			}
		} else if (requestCode == iPhoneUtils.My_sendSms_Permission) {

			if (requestCode == iPhoneUtils.My_sendSms_Permission) {

				// Only the first grant result is checked; an empty result array counts as a
				// refusal.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 允许权限，发送短信
					Log.d(TAG, "获取发送短信的权限申请成功");
					iPhoneUtils.getInstance().sendMsg(activity);
				} else {// 拒绝权限，弹出提示框。
					Toast.makeText(activity, "获取发送短信的权限申请失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// QQUtils needs the host's activity results to complete a share and report it to the
		// listener.
		QQUtils.getInstance().shareOnActivityResult(requestCode, resultCode, data);
	}

}
