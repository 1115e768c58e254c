/*
 * Drives the sticker screen: a top bar of the user's photo groups, a two-row horizontal grid of
 * the selected group's stickers, and a bottom row of recommended groups fetched from the server.
 * BitmapHolder's static path, bitmap and safe name mark the selected user group, and
 * StorageHandler's two maps hold sticker data per user photo path and per recommended group ID;
 * populateStickersRecycler reads both to fill the adapter. A photo picked from the gallery or
 * camera goes through DrawingActivity, and its result returns to handleTopBarViewRendering, which
 * adds a top bar slot and refreshes the grid. Once a guest reaches the limit, that method replaces
 * existing slots in turn instead of adding new ones. Two AsyncTask subclasses download the
 * recommended list and single groups into the app's files directory. A share dialog sends a
 * sticker to Messenger, Facebook, WeChat, Twitter or any app that accepts images.
 */
package dravotix.stickerapp.fragment.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.ShareApi;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.ByteArrayBuffer;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

import dravotix.stickerapp.R;
import dravotix.stickerapp.StickerApp;
import dravotix.stickerapp.activity.CustomizeStickerActivity;
import dravotix.stickerapp.activity.DrawingActivity;
import dravotix.stickerapp.adapter.StickersAdapter;
import dravotix.stickerapp.adapter.item.Sticker;
import dravotix.stickerapp.adapter.utils.ItemClickSupport;
import dravotix.stickerapp.context.ServerResponseContext;
import dravotix.stickerapp.context.ServerResponseContextRecommended;
import dravotix.stickerapp.other.Constants;
import dravotix.stickerapp.other.MarshMallowPermission;
import dravotix.stickerapp.other.Util;
import dravotix.stickerapp.other.Util.IStandardDialogListener;
import dravotix.stickerapp.roundimageview.CircularImageView;
import dravotix.stickerapp.storage.BitmapHolder;
import dravotix.stickerapp.storage.CustomPropertiesFile;
import dravotix.stickerapp.storage.StorageHandler;
import dravotix.stickerapp.storage.UserContext;
import dravotix.stickerapp.storage.VersionsFirstRunStorageHandler;
import dravotix.stickerapp.widget.gifview.GifViewRound;
import dravotix.stickerapp.wxapi.WXEntryActivity;

/**
 * The host activity must implement OnFragmentInteractionListener, which onAttach enforces. It must
 * also be a WXEntryActivity, because several methods cast getActivity() to it to reach the
 * saved-state flag, the Facebook share dialog and callback, and the guest dialog.
 */
public class StickersFragment extends Fragment implements StickersAdapter.IStickerActionListener, IGuestDialogActionListener {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Request codes for permission and activity results. The drawing, gallery, edit and camera
	 * codes in Constants are used beside them, and all must stay distinct.
	 */
	private static final int SHARE_TO_MESSENGER_REQUEST_CODE = 1;
	/**
	 * Passed to ActivityCompat.requestPermissions when the gallery is chosen without storage
	 * access; onRequestPermissionsResult opens the picker when this code comes back granted.
	 */
	private static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 3;
	/**
	 * Shared by both the camera and the storage permission requests in dispatchTakePictureIntent.
	 * A grant for either one calls that method again, so it asks for the next missing permission
	 * or opens the camera.
	 */
	private static final int REQUEST_CODE_CAPTURE_IMAGE = 10;
	private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	/**
	 * Shows the selected group's stickers; initView gives it a two-span horizontal grid, so
	 * stickers fill two rows and scroll sideways.
	 */
	RecyclerView midRecyclerView;
	/**
	 * First recommended group as this fragment last saw it, written by inflateBottomRecommendedRow
	 * and by the bottom row download. The download copies it into
	 * ServerResponseContextRecommended.First_Group_ID only when the server's first group has
	 * changed.
	 */
	String First_Group_ID;
	private String mParam1;
	private String mParam2;
	/**
	 * Chooses finishShareToMessenger over shareToMessenger in onFacebookMessengerButtonClicked.
	 */
	private boolean mPicking;
	private AppCompatImageButton addBtn;
	private AppCompatImageButton addNewRecommended;
	/**
	 * Output file URI for the camera intent; the capture result is read back through
	 * Util.CAMERA_CURRENT_FILEPATH, not through this field.
	 */
	private Uri imageUri;
	private OnFragmentInteractionListener mListener;
	private Tracker mTracker;
	LinearLayout inLay_topbar;
	private LinearLayout inLay_bottom;
	/**
	 * Every bottom row GifViewRound created by getBottomRowView, in creation order;
	 * setBottomGifViewBorderSelector walks it to mark the selected group.
	 */
	private List<GifViewRound> mBottomViewList;
	/**
	 * Every top bar CircularImageView created by getTopBarItem; setTopViewBorderSelector walks it
	 * and compares each view's bitmap path.
	 */
	private List<CircularImageView> mTopViewList;
	/**
	 * Number of slots in inLay_topbar and the index where the next item is inserted; it is set
	 * back to 0 whenever the bar is cleared and rebuilt.
	 */
	private int TOP_BAR_ITEM_COUNT = 0;
	/**
	 * Next top bar slot that a guest's new group replaces once the bar is full; it wraps to 0 when
	 * it reaches the size of _topRowBarPathMap.
	 */
	private int TOP_BAR_CIRCULAR_COUNTER = 0;
	private MarshMallowPermission marshMallowPermission;
	/**
	 * Inflates both top bar and bottom row items. handleTopBarViewRendering assigns it again,
	 * because loadServerResponseContext adds top bar items before initView has set it.
	 */
	private LayoutInflater recommendedBottomRowLayoutInflater;
	private StickersAdapter stickerAdapter;
	private ItemClickSupport mItemClickSupport;
	GifViewRound popular_add_Image_view;
	/**
	 * Bottom row image view per recommended group ID; a later view for the same group replaces the
	 * earlier entry.
	 */
	Map<String, View> _bottomRowViewMap;
	Map<Integer, View> _topRowOneViewMap;
	Map<Integer, View> _topRowTwoViewMap;
	/**
	 * Top bar slot index to the photo path shown in that slot. Click handlers look the path up by
	 * slot, so slot numbers must stay in step with the child positions in inLay_topbar.
	 */
	Map<Integer, String> _topRowBarPathMap;
	/**
	 * Top bar slot index to the inflated root view of that item.
	 */
	Map<Integer, View> _topBarImageViewMap;

	/**
	 * Puts the two strings in the argument bundle so they survive re-creation of the fragment;
	 * onCreate reads them back into mParam1 and mParam2.
	 */
	public static StickersFragment newInstance(String param1, String param2) {
		StickersFragment fragment = new StickersFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public StickersFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		// Bound to the host activity, so the camera and storage permission checks and requests
		// below go through that activity.
		marshMallowPermission= new MarshMallowPermission(getActivity());
		try
		{
			// Created here, before onViewCreated, because loadServerResponseContext writes into
			// _topRowBarPathMap.
			_topRowOneViewMap=new HashMap<Integer, View>();
			_topRowTwoViewMap=new HashMap<Integer, View>();
			_bottomRowViewMap = new HashMap<String, View>();
			_topRowBarPathMap=new HashMap<Integer, String>();
			_topBarImageViewMap=new HashMap<Integer, View>();
		} catch (Exception e)
		{
			String stacktrace = Log.getStackTraceString(e);
			Log.e("WXEntryActivity", "onCreate< " + stacktrace);
		}
		// The application's analytics tracker; onResume sends a screen view through it every time
		// the fragment resumes.
		StickerApp application=(StickerApp) getActivity().getApplication();
		mTracker=application.getDefaultTracker();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_stickers, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		addBtn = (AppCompatImageButton) view.findViewById(R.id.imageButtonAdd);
		addNewRecommended = (AppCompatImageButton) view.findViewById(R.id.imageButtonNewRecommended);
		inLay_bottom=(LinearLayout)view.findViewById(R.id.innerLayBottom);
		inLay_topbar=(LinearLayout)view.findViewById(R.id.innerLayTopBar);
		midRecyclerView = (RecyclerView) view.findViewById(R.id.mid_section_recycler);
		// Order matters here. loadServerResponseContext fills StorageHandler and the top bar
		// first. initView then builds the adapter and starts the local recommended load, whose
		// onPostExecute may show the restored user group.
		loadServerResponseContext();
		initView();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that does not implement the listener fails here at attach time, before onResume
		// would call it.
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the detached fragment keeps no reference to the activity.
		mListener = null;
	}
	public interface OnFragmentInteractionListener {
		void onEmojiFragmentLoaded();
	}

	@Override
	public void onNoMoreGuestAction() {
		// Callback from the guest dialog. isAdded skips the picker if the fragment was detached
		// while the dialog was open, because showSelectImageDialog needs getActivity().
		if (isAdded())
			showSelectImageDialog();
	}

	private void initView() {
		recommendedBottomRowLayoutInflater = LayoutInflater.from(getActivity());

		GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);
		glm.setOrientation(LinearLayoutManager.HORIZONTAL);
		midRecyclerView.setLayoutManager(glm);

		// A tap on any grid cell opens the share dialog for the sticker at that adapter position.
		mItemClickSupport = ItemClickSupport.addTo(midRecyclerView);
		mItemClickSupport.setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
			@Override
			public void onItemClicked(RecyclerView recyclerView, int position, View v) {
				onShareButtonClick(position);
			}
		});

		// Starts empty; stickers arrive through populateStickersRecycler once the local or
		// downloaded data is ready.
		stickerAdapter = new StickersAdapter(new ArrayList<Sticker>(), false, getActivity());

		midRecyclerView.setAdapter(stickerAdapter);

		addBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offline users only get a dialog whose buttons do nothing, and no image picker
				// opens.
				if (!UserContext.isConnectedToInternet) {
					Util.showDialog(getActivity(), getString(R.string.no_internet),
							getString(R.string.no_internet_message), false, new IStandardDialogListener() {

								@Override
								public void onOkListener() {
								}

								@Override
								public void onCancelListener() {
								}
							});
				} else if (!UserContext.isLoggedIn) {
					// Guests may keep at most GUEST_USER_STICKER_LIMIT groups. At the limit the
					// guest dialog appears, and its onNoMoreGuestAction callback can still open
					// the picker. A null map counts as having no groups.
					if (StorageHandler.get_serverResponseMap() != null) {
						if (StorageHandler.get_serverResponseMap().size() >= Constants.GUEST_USER_STICKER_LIMIT) {
							((WXEntryActivity)getActivity()).showGuestUserDialog(StickersFragment.this);
						} else {
							showSelectImageDialog();
						}
					} else {
						showSelectImageDialog();
					}
				} else if (UserContext.isLoggedIn) {
					showSelectImageDialog();
				}
			}
		});
		addNewRecommended.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refreshes the recommended list from the server, but only when the device is
				// online.
				if (!UserContext.isConnectedToInternet) {
					Util.showDialog(getActivity(), getString(R.string.no_internet),
							getString(R.string.no_internet_message), false, new IStandardDialogListener() {

								@Override
								public void onOkListener() {
								}

								@Override
								public void onCancelListener() {
								}
							});
				} else {
					new GetRecommendedStickers_For_Bottom_Row().execute();
				}
			}
		});
		// Loads bundled or cached recommended groups, then fills the bottom row and the grid.
		new getRecommendedStickersFromLocal().execute(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tells the host the sticker screen is showing; mListener is set in onAttach, which runs
		// before every resume.
		mListener.onEmojiFragmentLoaded();
		mTracker.setScreenName("Emojis Section");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Restores the user's groups from private storage. data_root.properties maps each photo path
	 * (the key) to a prefix (the value). The prefix, followed by each of the four
	 * PERSISTANT_STATE_PROPERTIES_FILENAMES and ".properties", names the files holding sticker
	 * URLs, cartoons, sticker file paths and cartoon file paths. Each group is rebuilt into
	 * StorageHandler under its photo path and appended to the top bar.
	 */
	private void loadServerResponseContext() {
		CustomPropertiesFile properties = new CustomPropertiesFile();
		try {
			properties.load(getActivity().openFileInput("data_root.properties"));
			for (String key : properties.stringPropertyNames()) {
				_topRowBarPathMap.put(TOP_BAR_ITEM_COUNT, key);
				// BitmapHolder is set first, because StorageHandler.put below and getTopBarItem
				// read the path and the bitmap from it.
				BitmapHolder.setBitmapFilePath(key);
				BitmapHolder.setBitmapFileSafeName(Util.getSafeFileName(key));
				ExifInterface exif = null;
				try {
					exif = new ExifInterface(key);
				} catch (IOException e) {
					Log.e("****ExifInterface", e.getMessage());
				}
				if (exif != null)
					exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
				Bitmap bmRotated = Util.decodeCorrectSizeRotatedSampledBitmapFromFile(key);
				BitmapHolder.setBitmap(bmRotated);
				// No separator is added between prefix and name. Example: a value of "/files/g"
				// and a file name "x" give "/files/gx.properties".
				String path = properties.get(key).toString() + Constants.PERSISTANT_STATE_PROPERTIES_FILENAMES[0] + ".properties";
				Map<String, String> sticker_dictionary_url = Util.getPropertiesMap(path, getActivity());
				path = properties.get(key).toString() + Constants.PERSISTANT_STATE_PROPERTIES_FILENAMES[1] + ".properties";
				Map<String, String> _cartoon_dictionary = Util.getPropertiesMap(path, getActivity());
				path = properties.get(key).toString() + Constants.PERSISTANT_STATE_PROPERTIES_FILENAMES[2] + ".properties";
				Map<String, String> _sticker_dictionary_filePath = Util.getPropertiesMap(path, getActivity());
				path = properties.get(key).toString() + Constants.PERSISTANT_STATE_PROPERTIES_FILENAMES[3] + ".properties";
				Map<String, String> _cartoon_dictionary_filePath = Util.getPropertiesMap(path, getActivity());
				// The cartoon file-path map is passed before the sticker file-path map, the
				// reverse of the order in which they were read.
				StorageHandler.put(BitmapHolder.getBitmapFilePath(),
						ServerResponseContext.GetServerResponseInstanceMapFromPersistantStore(sticker_dictionary_url, _cartoon_dictionary, _cartoon_dictionary_filePath, _sticker_dictionary_filePath));
				// refresh false only appends a slot. It skips populateStickersRecycler, which
				// needs the adapter that initView has not created yet.
				handleTopBarViewRendering(false);
				((WXEntryActivity) getActivity()).is_app_state_saved = true;
				// The saved-state flag goes to both the activity field and the default
				// SharedPreferences, once for each restored group.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("is_app_state_saved", true);
				edit.apply();
			}
		} catch (Exception e) {
			((WXEntryActivity) getActivity()).is_app_state_saved = false;
			// Any failure, including a missing data_root.properties, marks the state as not saved.
			// getRecommendedStickersFromLocal then shows no user group, even for groups restored
			// before the failure.
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds the bottom row from ServerResponseContextRecommended's global maps, which share the
	 * same keys. The group of the first entry becomes First_Group_ID. Only the first 10 entries
	 * get views, while count keeps running without adding more. Example: 12 entries give views at
	 * indices 0 to 9.
	 */
	private void inflateBottomRecommendedRow() {
		// Clearing first keeps repeated refreshes from stacking a second copy of the row.
		inLay_bottom.removeAllViews();

		int count = 0;
		for (Entry<String, String> entry : ServerResponseContextRecommended.sticker_dictionary_url_global.entrySet()) {
			if (count == 0) {
				First_Group_ID = ServerResponseContextRecommended.sticker_dictionary_group_ids_global.get(entry.getKey());
			}
			if (count < 10) {
				View bottomView = getBottomRowView(ServerResponseContextRecommended.sticker_dictionary_group_ids_global.get(entry.getKey()),
						entry.getValue(),
						ServerResponseContextRecommended.sticker_dictionary_filePath_global.get(entry.getKey()));
				inLay_bottom.addView(bottomView, count);
			}
			count++;
		}
	}

	@Override
	public void onShareButtonClick(int adapterPosition) {
		// RecyclerView reports NO_POSITION when the item was removed or the adapter changed before
		// the click was handled; such clicks are ignored.
		if (adapterPosition != RecyclerView.NO_POSITION) {
			Sticker sticker = stickerAdapter.getItem(adapterPosition);
			showShareDialog(sticker);
		}
	}

	@Override
	public void onRemoveButtonClick(int adapterPosition) {
		if (adapterPosition != RecyclerView.NO_POSITION) {
			Sticker sticker = stickerAdapter.getItem(adapterPosition);
			removeSticker(sticker);
		}
	}

	@Override
	public void onEditButtonClick(int adapterPosition) {
		if (adapterPosition != RecyclerView.NO_POSITION) {
			Sticker sticker = stickerAdapter.getItem(adapterPosition);
			editSticker(sticker);
		}
	}

	/**
	 * The result returns in onActivityResult under
	 * CUSTOMIZE_ACTIVITY_RESULT_CALLBACK_ACTIVITY_CODE, which rebuilds the grid only on success.
	 */
	private void editSticker(Sticker sticker) {
		Intent i = new Intent(getActivity(), CustomizeStickerActivity.class);
		i.putExtras(CustomizeStickerActivity.generateBundle(sticker));
		startActivityForResult(i, Constants.CUSTOMIZE_ACTIVITY_RESULT_CALLBACK_ACTIVITY_CODE);
	}

	/**
	 * Non-deletable stickers are ignored. On confirmation the sticker's ID is removed from the URL
	 * and file-path maps of the group under BitmapHolder's current path, so the grid must be
	 * showing that group. The state is then persisted and the grid rebuilt.
	 */
	private void removeSticker(final Sticker sticker) {
		if (sticker.getIsDeletable()) {
			final Dialog dialog_confirm_delete;
			dialog_confirm_delete = new Dialog(getActivity());
			dialog_confirm_delete.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog_confirm_delete.setContentView(R.layout.confirm_delete_dialog_layout);
			// Not cancelable, so only OK or Cancel closes the prompt.
			dialog_confirm_delete.setCancelable(false);
			dialog_confirm_delete.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
			dialog_confirm_delete.show();
			Button ok = (Button) dialog_confirm_delete.findViewById(R.id.btn_ok);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_confirm_delete.dismiss();
					ServerResponseContext context = StorageHandler.get_serverResponseMap().get(BitmapHolder.getBitmapFilePath());
					context.sticker_dictionary_url.remove(sticker.getImageID());
					context.sticker_dictionary_filePath.remove(sticker.getImageID());
					((StickerApp) getActivity().getApplicationContext()).persistAppState();
					populateStickersRecycler();
				}
			});
			Button cancel = (Button) dialog_confirm_delete.findViewById(R.id.btn_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_confirm_delete.dismiss();
				}
			});
		}
	}

	/**
	 * Chooses between two dialogs that use the same layout. A sticker with both a GIF path and a
	 * URL gets save, Messenger, Facebook link, WeChat emoji, Moments, Twitter, system share, edit
	 * and delete. A sticker missing either of those, but with a cartoon path, gets WeChat,
	 * Moments, Twitter, Messenger and system share for the cartoon image. A sticker with neither
	 * opens nothing.
	 */
	public void showShareDialog(final Sticker sticker) {
		if (sticker.getGIFFilePath() != null && sticker.getGIFUrl() != null) {
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.share_dialog_layout);
			dialog.setCancelable(false);

			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

			final GifViewRound image = (GifViewRound) dialog.findViewById(R.id.GIFSingle);

			// The file, URL and IDs are copied onto the view, and the button handlers below read
			// them from the view, not from the sticker.
			image.initFile(sticker.getGIFFilePath(), false);

			image.setGIFFilePath(sticker.getGIFFilePath());
			image.setGIFUrl(sticker.getGIFUrl());
			image.setCartoonFilePath(sticker.getCartoonFilePath());
			image.setImageID(sticker.getImageID());
			image.setIsDeletable(sticker.getIsDeletable());

			Button saveToDravotixFolder = (Button) dialog.findViewById(R.id.download);
			saveToDravotixFolder.setVisibility(View.VISIBLE);
			saveToDravotixFolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The GIF's URL goes to the clipboard, labelled with the image ID, before the
					// file copy is tried, so it is copied even when saving fails.
					ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText(image.getImageID(), image.getGIFUrl());
					clipboard.setPrimaryClip(clip);

					File srcFile = new File(image.getGIFFilePath());
					File destFile = Util.createGifFile();
					String result = "";
					try {
						// A non-empty result counts as success below. The media scan broadcast
						// lets gallery apps see the new file. If copy throws, result stays empty
						// and the failure toast shows.
						result = Util.copy(srcFile, destFile);
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri contentUri = Uri.fromFile(destFile);
						mediaScanIntent.setData(contentUri);
						getActivity().sendBroadcast(mediaScanIntent);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (!TextUtils.isEmpty(result))
						Toast.makeText(getActivity(), getString(R.string.sticker_saved), Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(getActivity(), getString(R.string.cannot_save_sticker), Toast.LENGTH_SHORT).show();

				}
			});

			Button mMessengerButton = (Button) dialog.findViewById(R.id.fbMSSendBtn);
			mMessengerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onFacebookMessengerButtonClicked(image.getGIFFilePath());
				}
			});

			//share on fb
			Button BtnshareFB = (Button) dialog.findViewById(R.id.fbShare);
			BtnshareFB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Shares the GIF's URL as a link. The share dialog is preferred. Without it,
					// the link is posted through ShareApi only when a profile exists and the token
					// holds publish_actions; otherwise the tap does nothing.
					boolean canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);
					AccessToken.getCurrentAccessToken();
					Profile profile = Profile.getCurrentProfile();
					ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(image.getGIFUrl())).build();
					if (canPresentShareDialog) {
						((WXEntryActivity) getActivity()).shareDialog.show(linkContent);
					} else if (profile != null && hasPublishPermission()) {
						ShareApi.share(linkContent, ((WXEntryActivity) getActivity()).shareCallback);
					}
				}
			});

			//share with WeChat
			Button btnShareWechat = (Button) dialog.findViewById(R.id.WechatShare);
			btnShareWechat.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// The WeChat API object is created and registered with WECHAT_APP_ID on every
					// tap, before the request is sent.
					IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), WECHAT_APP_ID);
					api.registerApp(WECHAT_APP_ID);

					final String EMOJI_FILE_PATH = image.getGIFFilePath();
					WXEmojiObject emoji = new WXEmojiObject();

					File file = new File(EMOJI_FILE_PATH);
					FileProvider.getUriForFile(getActivity(), "dravotix.stickerapp.fileprovider", file);
					try {
						// openFileInput uses only the file name and opens it in the app's private
						// files directory, so this reads the sticker stored there. The buffer is
						// sized from file.length(). A failed read leaves emoji.emojiData unset and
						// the message is still sent.
						FileInputStream fis = getActivity().openFileInput(file.getName());
						byte[] arr = new byte[(int) file.length()];

						fis.read(arr);
						fis.close();

						emoji.emojiData = arr;

					} catch (Exception e1) {
						e1.printStackTrace();
					}

					WXMediaMessage msg = new WXMediaMessage(emoji);

					msg.title = "Emoji Title";
					msg.description = "Emoji Description";

					// The thumbnail comes from the cartoon when there is one, using 80% of its
					// height and 70% of its width; a cartoon 500 tall and 400 wide gives 400 and
					// 280. Without a cartoon, the GIF file itself is decoded for the thumbnail.
					if (image.getCartoonFilePath() != null) {
						final String EMOJI_FILE_THUMB_PATH = image.getCartoonFilePath();
						Bitmap b = BitmapFactory.decodeFile(EMOJI_FILE_THUMB_PATH);

						msg.thumbData = Util.bmpToByteArray(Util.extractThumbNail(EMOJI_FILE_THUMB_PATH, (int) (b.getHeight() * .8), (int) (b.getWidth() * .7), true), true);
					} else {
						msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeFile(EMOJI_FILE_PATH), true);
					}

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = Util.buildTransaction("emoji");
					req.message = msg;
					// WXSceneSession sends to a chat, while the Moments buttons use
					// WXSceneTimeline.
					req.scene = SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
				}
			});

			Button wechatMomentsShare = (Button) dialog.findViewById(R.id.weChatMommentShare);
			wechatMomentsShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), WECHAT_APP_ID);
					api.registerApp(WECHAT_APP_ID);
					Bitmap bmp = BitmapFactory.decodeFile(image.getGIFFilePath());
					WXImageObject imgObj = new WXImageObject(bmp);

					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;

					// The full bitmap becomes the message image and a square copy of
					// WECHAT_THUMB_SIZE becomes the thumbnail; the full bitmap is recycled only
					// after sendReq.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, Constants.WECHAT_THUMB_SIZE, Constants.WECHAT_THUMB_SIZE, true);
					msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = Util.buildTransaction("img");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					api.sendReq(req);
					bmp.recycle();
				}
			});

			Button btnShareTwitter = (Button) dialog.findViewById(R.id.tweetShareBtn);
			btnShareTwitter.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					TwitterAuthConfig authConfig =
							new TwitterAuthConfig(TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);

					// Fabric is initialised with the Twitter kits on each tap, before
					// TweetComposer is used.
					Fabric.with(getActivity(), new TwitterCore(authConfig), new TweetComposer());

					File file = new File(image.getGIFFilePath());
					// The authority string must match the app's FileProvider declaration; every
					// share path here uses the same string.
					Uri uri = FileProvider.getUriForFile(getActivity(), "dravotix.stickerapp.fileprovider", file);

					TweetComposer.Builder builder = new TweetComposer.Builder(getActivity())
							.text(getString(R.string.twitter_share_msg))
							.image(uri);

					builder.show();
				}
			});

			Button btnShareAll = (Button) dialog.findViewById(R.id.shareAllBtn);
			btnShareAll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					File file = new File(image.getGIFFilePath());
					Uri uri = FileProvider.getUriForFile(getActivity(), "dravotix.stickerapp.fileprovider", file);
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("image/*");
					sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
					startActivity(Intent.createChooser(sharingIntent, "Subject"));

				}
			});
			ImageView closeBtn = (ImageView) dialog.findViewById(R.id.imageBtnClose);
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			ImageView deleteBtn = (ImageView) dialog.findViewById(R.id.deleteButton);
			ImageView editBtn = (ImageView) dialog.findViewById(R.id.editButton);
			editBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					editSticker(sticker);
				}
			});
			// Only deletable stickers keep the delete and edit icons. Custom stickers keep edit
			// visible but disabled.
			if (sticker.getIsDeletable()) {
				deleteBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						removeSticker(sticker);
					}
				});
			} else {
				deleteBtn.setVisibility(View.GONE);
				editBtn.setVisibility(View.GONE);
			}
			editBtn.setEnabled(!sticker.getCustom());
			dialog.show();
		} else if ((sticker.getGIFFilePath() == null || sticker.getGIFUrl() == null) && sticker.getCartoonFilePath() != null) {
			//show dialog for cartoon stickers
			final Dialog dialog;
			dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.share_dialog_layout);
			dialog.setCancelable(false);

			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

			final GifViewRound image = (GifViewRound) dialog.findViewById(R.id.GIFSingle);
			// Cartoon-only stickers show the still image from the cartoon path; no GIF file or URL
			// is set on the view.
			image.initImage_fromFile(sticker.getCartoonFilePath());
			image.setCartoonFilePath(sticker.getCartoonFilePath());
			image.setImageID(sticker.getImageID());
			image.setIsDeletable(sticker.getIsDeletable());
			ImageView closeBtn = (ImageView) dialog.findViewById(R.id.imageBtnClose);
			closeBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			Button btnShareWechat = (Button) dialog.findViewById(R.id.WechatShare);
			btnShareWechat.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sends the cartoon as an image to a chat, with the same steps as the Moments
					// button below but using WXSceneSession.
					if (image.getCartoonFilePath() != null) {
						IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), WECHAT_APP_ID);
						api.registerApp(WECHAT_APP_ID);
						Bitmap bmp = BitmapFactory.decodeFile(image.getCartoonFilePath());
						WXImageObject imgObj = new WXImageObject(bmp);

						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imgObj;

						Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, Constants.WECHAT_THUMB_SIZE, Constants.WECHAT_THUMB_SIZE, true);
						msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = Util.buildTransaction("img");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneSession;
						api.sendReq(req);
						bmp.recycle();
					}
				}
			});
			Button btnShareAll = (Button) dialog.findViewById(R.id.shareAllBtn);
			btnShareAll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					File file = new File(image.getCartoonFilePath());
					Uri uri = FileProvider.getUriForFile(getActivity(), "dravotix.stickerapp.fileprovider", file);
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("image/*");
					sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
					startActivity(Intent.createChooser(sharingIntent, "Subject"));

				}
			});

			Button btnShareTwitter = (Button) dialog.findViewById(R.id.tweetShareBtn);
			btnShareTwitter.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					TwitterAuthConfig authConfig =
							new TwitterAuthConfig(TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);

					Fabric.with(getActivity(), new TwitterCore(authConfig), new TweetComposer());
					File file = new File(image.getCartoonFilePath());
					Uri uri = FileProvider.getUriForFile(getActivity(), "dravotix.stickerapp.fileprovider", file);

					TweetComposer.Builder builder = new TweetComposer.Builder(getActivity())
							.text(getString(R.string.twitter_share_msg))
							.image(uri);
					builder.show();
				}
			});

			Button mMessengerButton = (Button) dialog.findViewById(R.id.fbMSSendBtn);
			mMessengerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onFacebookMessengerButtonClicked(image.getCartoonFilePath());
				}
			});

			Button wechatMomentsShare = (Button) dialog.findViewById(R.id.weChatMommentShare);
			wechatMomentsShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (image.getCartoonFilePath() != null) {
						IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), WECHAT_APP_ID);
						api.registerApp(WECHAT_APP_ID);
						Bitmap bmp = BitmapFactory.decodeFile(image.getCartoonFilePath());
						WXImageObject imgObj = new WXImageObject(bmp);

						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imgObj;

						Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, Constants.WECHAT_THUMB_SIZE, Constants.WECHAT_THUMB_SIZE, true);
						msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = Util.buildTransaction("img");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						api.sendReq(req);
						bmp.recycle();
					}
				}
			});

			dialog.show();
		}
	}

	/**
	 * True only when a Facebook token exists and lists publish_actions among its permissions.
	 */
	private boolean hasPublishPermission() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null && accessToken.getPermissions().contains("publish_actions");
	}

	/**
	 * Builds a content URI for the file through the app's FileProvider and declares it as
	 * image/gif with fixed metadata. In picking mode the parameters go back to Messenger through
	 * finishShareToMessenger; otherwise shareToMessenger starts a new share with
	 * SHARE_TO_MESSENGER_REQUEST_CODE.
	 */
	public void onFacebookMessengerButtonClicked(String gifPath) {
		File file = new File(gifPath);
		Uri uri = FileProvider.getUriForFile(getActivity(), "dravotix.stickerapp.fileprovider", file);
		ShareToMessengerParams shareToMessengerParams =
				ShareToMessengerParams.newBuilder(uri, "image/gif")
						.setMetaData("{ \"image\" : \"tree\" }")
						.build();
		if (mPicking) {
			MessengerUtils.finishShareToMessenger(getActivity(), shareToMessengerParams);
		} else {
			MessengerUtils.shareToMessenger(
					getActivity(),
					SHARE_TO_MESSENGER_REQUEST_CODE,
					shareToMessengerParams);
		}
	}

	/**
	 * Drives the photo pipeline. A gallery or camera result is saved into the app folder and
	 * handed to DrawingActivity through BitmapHolder. DrawingActivity's result adds the group to
	 * the top bar, and a customize result refreshes the grid.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle res;
		Intent intent;
		switch (requestCode) {
			case Constants.DRAWING_ACTIVITY_RESULT_CALLBACK_ACTIVITY_CODE:
				if (resultCode == Activity.RESULT_OK) {
					res = data.getExtras();
					// On HTTP failure the new group is dropped from StorageHandler and the top bar
					// is left as it was; break skips the rendering below.
					if (res.getBoolean("httpFailure")) {
						showExceptionDialog(getString(R.string.request_failed), true);
						StorageHandler.get_serverResponseMap().remove(BitmapHolder.getBitmapFilePath());
						break;
					}
					// A false result shows the server's message, but the top bar is still
					// refreshed afterwards.
					if (!res.getBoolean("result")) {
						showExceptionDialog(res.getString("result_message"), false);
					}
					handleTopBarViewRendering(true);
				}
				break;
			case Constants.POPUP_SELECT_CAMERA__ACTIVITY_CODE:
				if (resultCode == Activity.RESULT_OK) {
					try {
						// Util holds the path of the current capture; the picture is decoded from
						// it with sampling and rotation applied.
						String filePath = Util.CAMERA_CURRENT_FILEPATH;
						Bitmap bmRotated = Util.decodeCorrectSizeRotatedSampledBitmapFromFile(Util.CAMERA_CURRENT_FILEPATH);
						File f = new File(filePath);
						// Keeps the previous group path before BitmapHolder moves on to the new
						// photo.
						BitmapHolder.setBitmapFilePathOld(BitmapHolder.getBitmapFilePath());
						File appFolderFile = new File(Util.saveImageToAppFolder(bmRotated, f.getName(), getActivity()));
						BitmapHolder.setBitmapFilePath(appFolderFile.getAbsolutePath());
						// Besides the copy in the app folder, the rotated image is also saved to
						// the Dravotix folder.
						Util.saveImageToDravotixFolder(filePath, bmRotated, getActivity());
						// Only the last extension is dropped: "IMG_1.jpg" gives "IMG_1" and
						// "a.b.png" gives "a.b", while a name without a dot stays whole.
						BitmapHolder.setBitmapFileSafeName(
								appFolderFile.getName().replaceFirst("[.][^.]+$",
										""));

						BitmapHolder.setBitmap(bmRotated);
						// DrawingActivity reads the photo from BitmapHolder, and its result comes
						// back under DRAWING_ACTIVITY_RESULT_CALLBACK_ACTIVITY_CODE. Any exception
						// before this point skips the drawing step without a message.
						intent = new Intent(getActivity(), DrawingActivity.class);
						startActivityForResult(intent, Constants.DRAWING_ACTIVITY_RESULT_CALLBACK_ACTIVITY_CODE);
					} catch (Exception e) {

					}

				}
				break;
			case Constants.POPUP_SELECT_IMAGE_GALLERY_ACTIVITY_CODE:
				if (resultCode == Activity.RESULT_OK) {
					try {
						Bitmap bmRotated;
						Uri selectedImage = data.getData();
						String[] filePathColumn = {MediaStore.Images.Media.DATA};

						// Turns the picked content URI into a file path through MediaStore's DATA
						// column; with a null cursor, filePath stays null.
						Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null,
								null);
						if (cursor != null) {
							cursor.moveToFirst();
						}
						int columnIndex = 0;
						if (cursor != null) {
							columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						}
						String filePath = null;
						if (cursor != null) {
							filePath = cursor.getString(columnIndex);
							cursor.close();
						}

						bmRotated = Util.decodeCorrectSizeRotatedSampledBitmapFromFile(filePath);

						Boolean isResizeRequired = Util.isResizeRequired(filePath);
						if (isResizeRequired) {
							File temp;
							// Images already in a "/Dravotix/" folder keep their name; others get
							// a new name from createImageFile. Both resize branches store the
							// image the same way.
							if (filePath.contains("/Dravotix/"))
								temp = new File(filePath);
							else {
								temp = Util.createImageFile();
							}
							BitmapHolder.setBitmapFilePathOld(BitmapHolder.getBitmapFilePath());
							if (temp != null) {
								File appFolderFile = new File(Util.saveImageToAppFolder(bmRotated, temp.getName(),
										getActivity()));
								BitmapHolder.setBitmapFilePath(appFolderFile.getAbsolutePath());
								BitmapHolder.setBitmapFileSafeName(
										appFolderFile.getName().replaceFirst("[.][^.]+$", ""));
							}
						} else {
							File temp;
							if (filePath.contains("/Dravotix/"))
								temp = new File(filePath);
							else {
								temp = Util.createImageFile();
							}
							BitmapHolder.setBitmapFilePathOld(BitmapHolder.getBitmapFilePath());
							if (temp != null) {
								File appFolderFile = new File(Util.saveImageToAppFolder(bmRotated, temp.getName(),
										getActivity()));
								BitmapHolder.setBitmapFilePath(appFolderFile.getAbsolutePath());
								BitmapHolder.setBitmapFileSafeName(
										appFolderFile.getName().replaceFirst("[.][^.]+$", ""));
							}
						}

						BitmapHolder.setBitmap(bmRotated);
						intent = new Intent(getActivity(), DrawingActivity.class);
						startActivityForResult(intent, Constants.DRAWING_ACTIVITY_RESULT_CALLBACK_ACTIVITY_CODE);
					} catch (Exception e) {

					}

				}

				break;
			case Constants.CUSTOMIZE_ACTIVITY_RESULT_CALLBACK_ACTIVITY_CODE:
				if (resultCode == Activity.RESULT_OK) {
					res = data.getExtras();
					// Only a result with no HTTP failure and result true rebuilds the grid; any
					// other outcome keeps the current stickers.
					if (!res.getBoolean("httpFailure") && res.getBoolean("result")) {
						populateStickersRecycler();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Offers gallery or camera. The gallery needs READ_EXTERNAL_STORAGE. Without it, the dialog
	 * closes and the permission is requested, and onRequestPermissionsResult opens the picker once
	 * it is granted.
	 */
	private void showSelectImageDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_image_selection);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		ImageView closeDlgBtn = (ImageView) dialog.findViewById(R.id.imageBtnClose);
		closeDlgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ImageButton selGalleryBtn = (ImageButton) dialog.findViewById(R.id.imageBtnGallery);
		selGalleryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ContextCompat.checkSelfPermission(getActivity(),
						Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, Constants.POPUP_SELECT_IMAGE_GALLERY_ACTIVITY_CODE);
					dialog.dismiss();
				} else {
					dialog.dismiss();
					ActivityCompat.requestPermissions(getActivity(),
							new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
							PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
				}
			}
		});
		ImageButton selCameraBtn = (ImageButton) dialog.findViewById(R.id.imageBtnCamera);
		selCameraBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dispatchTakePictureIntent();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Checks camera permission first, then storage, and requests only the first one that is
	 * missing. With both granted, the camera writes to a file from Util.createImageFile; a null
	 * file starts no capture.
	 */
	private void dispatchTakePictureIntent() {
		if (!marshMallowPermission.checkPermissionForCamera()) {
			marshMallowPermission.requestPermissionForCamera(REQUEST_CODE_CAPTURE_IMAGE);
		} else {
			if (!marshMallowPermission.checkPermissionForExternalStorage()) {
				marshMallowPermission.requestPermissionForExternalStorage(REQUEST_CODE_CAPTURE_IMAGE);
			} else {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, "New Picture");
				values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
				File f = Util.createImageFile();

				if (f != null) {
					imageUri = Uri.fromFile(f);
					Intent IntentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					IntentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(IntentCamera, Constants.POPUP_SELECT_CAMERA__ACTIVITY_CODE);
				}
			}
		}
	}

	private void populateStickersRecycler() {
		populateStickersRecycler(false, null);
	}

	/**
	 * Rebuilds the grid either for recommended group groupID or for the user group under
	 * BitmapHolder's path. The adapter is cleared first and the new list is applied in finally. A
	 * user group with no stickers and no cartoons is deleted, and the top bar is rebuilt from the
	 * remaining groups.
	 */
	private void populateStickersRecycler(boolean isRecommended, String groupID) {

		ArrayList<Sticker> stickers = new ArrayList<>();
		stickerAdapter.clear();

		try {

			int total_stickers = 0;
			int position = 0;
			// Both contexts are looked up on every call; only the one matching isRecommended is
			// used.
			ServerResponseContext context = StorageHandler.get_serverResponseMap().get(BitmapHolder.getBitmapFilePath());
			ServerResponseContextRecommended recommendedContext = StorageHandler.get_serverResponseMapRecommended().get(groupID);

			// A user group counts its GIF stickers plus its cartoon file entries, so a group
			// holding only a cartoon still counts as having something to show.
			if (isRecommended) total_stickers = recommendedContext.sticker_dictionary_url.size();
			else
				total_stickers = context.sticker_dictionary_url.size()
						+ context.cartoon_dictionary_filePath.size();

			if (total_stickers > 0) {
				Iterator<Entry<String, String>> entries ;
				if(isRecommended)
				 entries = recommendedContext.sticker_dictionary_url.entrySet().iterator();
				else
				entries = context.sticker_dictionary_url.entrySet().iterator();

				// When the user group has a "ccartoon.jpg" cartoon, it goes first at position 0,
				// and the GIF stickers follow from the second loop below.
				if (!isRecommended && context.cartoon_dictionary_filePath
						.get("ccartoon.jpg") != null) {
					stickers.add(new Sticker(
							position,
							null,
							null,
							null,
							context.cartoon_dictionary_filePath
							.get("ccartoon.jpg"),
							context.cartoon_dictionary_filePath
							.get("ccartoon.jpg"),
							!isRecommended,
							false));
					position++;
				} else {
					// Each sticker file name is this directory path, then "_", then the key. A
					// files directory "/f", group "g" and key "k" give "/f/g_k", the same name the
					// downloads write with openFileOutput.
					File dir = isRecommended ? new File(getActivity().getFilesDir()
							.getAbsolutePath() + "/" + groupID) : new File(getActivity()
							.getFilesDir()
							.getAbsolutePath()
							+ "/"
							+ BitmapHolder.getBitmapFileSafeName());

					while (entries.hasNext()) {

						Entry<String, String> thisEntry = entries.next();
						String key = thisEntry.getKey();
						String value = thisEntry.getValue();
						String imageID = key;
						String gifFilePath = dir.getAbsolutePath() + "_"
								+ key;
						String gifUrl = value;
						// A user sticker counts as custom when its key contains "custom";
						// recommended stickers never do.
						boolean isCustom = ((!isRecommended) && key.contains("custom"));
						stickers.add(new Sticker(
										position,
										imageID,
										groupID,
										gifUrl,
										gifFilePath,
										isRecommended ? null : context.cartoon_dictionary_filePath
										.get("ccartoon.jpg"),
										!isRecommended,
										isCustom));
						position++;
					}
				}

				// add gif drawables to adapter
				File dir = isRecommended ? new File(getActivity().getFilesDir()
						.getAbsolutePath() + "/" + groupID) : new File(getActivity()
						.getFilesDir()
						.getAbsolutePath() + "/" + BitmapHolder.getBitmapFileSafeName());
				// After the cartoon branch this loop adds the GIF stickers. After the other branch
				// the iterator is already used up, so it adds nothing.
				while (entries.hasNext()) {
					Entry<String, String> thisEntry = entries.next();
					String key = thisEntry.getKey();
					String value = thisEntry.getValue();
					String imageID = key;
					String gifFilePath = dir.getAbsolutePath() + "_"
							+ key;
					String gifUrl = value;
					boolean isCustom = ((!isRecommended) && key.contains("custom"));
					stickers.add(new Sticker(
							position,
							imageID,
							groupID,
							gifUrl,
							gifFilePath,
							isRecommended ? null : context.cartoon_dictionary_filePath
									.get("ccartoon.jpg"),
							!isRecommended,
							isCustom));

					position++;
				}
				// Highlights the group being shown: a recommended group in the bottom row, or the
				// user photo in the top bar. The other row is given an empty selection string.
				if (isRecommended) {
					setTopViewBorderSelector("");
					setBottomGifViewBorderSelector(groupID);
				} else {
					setTopViewBorderSelector(BitmapHolder.getBitmapFilePath());
					setBottomGifViewBorderSelector("");
				}

			} else {// if images have been deleted from topbar, we have to
				// delete all stickers and bring another group
				// of stickers at top
				if (!isRecommended) {
					// The empty group's photo file and StorageHandler entry are removed, and its
					// slot is taken from BitmapHolder.Item_Count, which a top bar tap sets.
					Util.deleteFile(BitmapHolder.getBitmapFilePath(), getActivity());
					StorageHandler.get_serverResponseMap().remove(BitmapHolder.getBitmapFilePath());

					_topRowBarPathMap.remove(BitmapHolder.Item_Count);
					_topBarImageViewMap.remove(BitmapHolder.Item_Count);
					inLay_topbar.removeAllViews();
					TOP_BAR_ITEM_COUNT = 0;
					// Each remaining group is decoded, rotated by its EXIF orientation and
					// appended back into the cleared bar. The last one iterated stays in
					// BitmapHolder, and the recursive call shows it. With no groups left, the
					// first recommended group is shown instead.
					if (StorageHandler.get_serverResponseMap().size() > 0) {
						Iterator it = StorageHandler.get_serverResponseMap().entrySet().iterator();
						while (it.hasNext()) {
							Entry pairs = (Entry) it.next();
							ExifInterface exif = null;
							try {
								exif = new ExifInterface((String) pairs.getKey());
							} catch (IOException e) {

							}
							int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
							Bitmap orignal_image = BitmapFactory.decodeFile((String) pairs.getKey());
							Bitmap bmRotated = Util.rotateBitmap(orignal_image, orientation);
							BitmapHolder.setBitmapFilePath((String) pairs.getKey());
							BitmapHolder.setBitmapFileSafeName(Util.getSafeFileName((String) pairs.getKey()));
							BitmapHolder.setBitmap(bmRotated);
							handleTopBarViewRendering(false);
						}
						populateStickersRecycler();
					} else if (StorageHandler.get_serverResponseMap().size() == 0) {
						if (!isRecommended) {
							populateStickersRecycler(true, ServerResponseContextRecommended.First_Group_ID);
						}
					}
				}
			}

			((StickerApp) getActivity().getApplicationContext()).persistAppState();

		} catch (Exception ex) {
			// Exceptions are only logged, and the persistAppState call above is skipped for that
			// pass.
			Log.e("WXEntryActivity", "RefreshLayout" + ex.getMessage());
		} finally {
			// Runs even when the try block throws, so the adapter always gets whatever was built
			// before the failure. An empty list leaves the adapter as cleared above, or as the
			// nested call for a group left empty filled it.
			if (!stickers.isEmpty())
				stickerAdapter.replaceAll(stickers);
		}

	}

	/**
	 * Orange frame for every bottom view whose group ID equals groupID, black for all others.
	 */
	private void setBottomGifViewBorderSelector(String groupID) {
		for (int i = 0; i < getmBottomViewList().size(); i++) {
			if (getmBottomViewList().get(i).getGroupID().equals(groupID))
				getmBottomViewList()
						.get(i).setBackground(
								getResources().getDrawable(
										R.drawable.frame_round_background_color_orange));
			else
				getmBottomViewList().get(i).setBackground(
						getResources().getDrawable(
								R.drawable.frame_round_background_color_black));
		}
	}

	/**
	 * Created on first use, so callers never receive null.
	 */
	protected List<GifViewRound> getmBottomViewList() {
		if (this.mBottomViewList != null) {
			return this.mBottomViewList;
		} else {
			this.mBottomViewList = new ArrayList<GifViewRound>();
			return this.mBottomViewList;
		}
	}

	protected void setmBottomViewList(List<GifViewRound> mBottomViewList) {
		this.mBottomViewList = mBottomViewList;
	}

	/**
	 * Created on first use, the same way as getmBottomViewList.
	 */
	protected List<CircularImageView> getmTopViewList() {
		if (this.mTopViewList != null) {
			return this.mTopViewList;
		} else {
			this.mTopViewList = new ArrayList<CircularImageView>();
			return this.mTopViewList;
		}
	}

	protected void setmTopViewList(List<CircularImageView> mTopViewList) {
		this.mTopViewList = mTopViewList;
	}

	/**
	 * Adds the group now in BitmapHolder to the top bar. With refresh false it only appends a
	 * slot, which is how saved groups are restored. With refresh true it applies the guest limit,
	 * adds a slot only when the photo path is not already in the bar, and then rebuilds the grid.
	 */
	private void handleTopBarViewRendering(boolean refresh) {

		if (StorageHandler.get_serverResponseMap() != null) {

			recommendedBottomRowLayoutInflater = LayoutInflater
					.from(getActivity());

			// Computed before any eviction, so on refresh a path already in the bar adds no new
			// slot.
			boolean topRowContainsBitmap = _topRowBarPathMap.containsValue(BitmapHolder.getBitmapFilePath());

			if (!refresh) {
				View topBarItem = getTopBarItem(TOP_BAR_ITEM_COUNT);
				inLay_topbar.addView(topBarItem, TOP_BAR_ITEM_COUNT);
				TOP_BAR_ITEM_COUNT++;

			} else {// refresh top bar
				// Guests keep at most 10 groups in the top bar. At 10 or more, the group at the
				// circular index is evicted and the new one takes its slot.
				// Example: count 10 and counter 0 give count 9, key 0 and view 0 removed, the new
				// item at index 0, then count 10 and counter 1.
				if (UserContext.isLoggedIn == false && TOP_BAR_ITEM_COUNT >= Constants.GUEST_USER_STICKER_LIMIT) {
					int index = TOP_BAR_ITEM_COUNT;
					if (TOP_BAR_ITEM_COUNT > 0) {
						TOP_BAR_ITEM_COUNT = TOP_BAR_ITEM_COUNT - 1;
						if (TOP_BAR_CIRCULAR_COUNTER >= _topRowBarPathMap.size())
							TOP_BAR_CIRCULAR_COUNTER = 0;
						index = TOP_BAR_CIRCULAR_COUNTER;
						String filename = _topRowBarPathMap.get(TOP_BAR_CIRCULAR_COUNTER);
						StorageHandler.get_serverResponseMap().remove(filename);
						inLay_topbar.removeViewAt(TOP_BAR_CIRCULAR_COUNTER);
						TOP_BAR_CIRCULAR_COUNTER++;
					}
					if (topRowContainsBitmap == false) {
						View topBarItem = getTopBarItem(index);
						inLay_topbar.addView(topBarItem, index);
						TOP_BAR_ITEM_COUNT++;
					}
				} else if (UserContext.isLoggedIn == false && TOP_BAR_ITEM_COUNT < Constants.GUEST_USER_STICKER_LIMIT) {
					if (topRowContainsBitmap == false) {
						View topBarItem = getTopBarItem(TOP_BAR_ITEM_COUNT);
						inLay_topbar.addView(topBarItem, TOP_BAR_ITEM_COUNT);
						TOP_BAR_ITEM_COUNT++;
					}
				} else if (UserContext.isLoggedIn == true) {
					if (topRowContainsBitmap == false) {
						View topBarItem = getTopBarItem(TOP_BAR_ITEM_COUNT);
						inLay_topbar.addView(topBarItem, TOP_BAR_ITEM_COUNT);
						TOP_BAR_ITEM_COUNT++;
					}
				}

				// The grid shows the group now in BitmapHolder, and that also highlights its top
				// bar image.
				populateStickersRecycler();
			}
		}
	}

	/**
	 * Inflates the top bar item for slot itemIndex showing BitmapHolder's bitmap, and records its
	 * path and view under that slot. A tap selects the group and a long press offers deletion. The
	 * listeners capture the slot index and read whatever path _topRowBarPathMap holds for it when
	 * they run.
	 */
	private View getTopBarItem(final int itemIndex) {

		View rootView =recommendedBottomRowLayoutInflater.inflate(R.layout.innerlay_topbar_content, null);
		final CircularImageView image = (CircularImageView) rootView.findViewById(R.id.imageViewTopBar);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();

		// 60 dp converted to pixels; at a density of 2.0 that is a 120 px square.
		final int layoutHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
						.getDisplayMetrics());
		params.width = layoutHeight;
		params.height = layoutHeight;
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageBitmap(BitmapHolder.getBitmap());
		_topRowBarPathMap.put(itemIndex, BitmapHolder.getBitmapFilePath());
		_topBarImageViewMap.put(itemIndex, rootView);
		image.setBitmapFilePath(BitmapHolder.getBitmapFilePath());
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BitmapHolder.setBitmapFilePath(_topRowBarPathMap.get(itemIndex));
				// Records the tapped slot, which populateStickersRecycler uses to clear this slot
				// if the group turns out to be empty.
				BitmapHolder.Item_Count = itemIndex;
				// The bitmap is read back from the view's drawable, which setImageBitmap above
				// made a BitmapDrawable.
				BitmapHolder.setBitmap(((BitmapDrawable) image.getDrawable()).getBitmap());
				File f = new File(_topRowBarPathMap.get(itemIndex));
				BitmapHolder.setBitmapFileSafeName(f.getName().replaceFirst("[.][^.]+$", ""));
				populateStickersRecycler();
			}
		});

		image.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// A long press selects the group in BitmapHolder like a tap, without setting
				// Item_Count or refreshing the grid, and opens a preview with a delete icon.
				BitmapHolder.setBitmapFilePath(_topRowBarPathMap.get(itemIndex));
				BitmapHolder.setBitmap(((BitmapDrawable) image.getDrawable())
						.getBitmap());
				File f = new File(_topRowBarPathMap.get(itemIndex));
				BitmapHolder.setBitmapFileSafeName(f.getName().replaceFirst("[.][^.]+$", ""));
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.topbar_onlongclick_layout);
				dialog.setCancelable(false);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(
								getResources().getColor(
										R.color.transparent)));
				ImageView btnclose = (ImageView) dialog.findViewById(
						R.id.btnclose_topbar_longclick);
				btnclose.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				ImageView imageview = (ImageView) dialog.findViewById(
						R.id.imageview_topbar_longclick);
				imageview.setImageBitmap(((BitmapDrawable) image.getDrawable())
						.getBitmap());
				ImageView delete = (ImageView) dialog.findViewById(R.id.icn_delete_topbar_longclick);
				delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

						final Dialog dialog_confirm_delete;
						dialog_confirm_delete = new Dialog(getActivity());
						dialog_confirm_delete.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog_confirm_delete.setContentView(R.layout.confirm_delete_dialog_layout);
						dialog_confirm_delete.setCancelable(false);
						dialog_confirm_delete.getWindow().setBackgroundDrawable(
								new ColorDrawable(getResources().getColor(
										R.color.transparent)));
						dialog_confirm_delete.show();
						TextView confirm_delete_txt = (TextView) dialog_confirm_delete.findViewById(
								R.id.confirm_delete_text);
						TextView confirm_delete_title = (TextView) dialog_confirm_delete.findViewById(
								R.id.dialog_title);
						confirm_delete_txt.setText(getString(R.string.group_delete_prompt_msg));
						confirm_delete_title.setText(getString(R.string.group_delete_prompt_title));
						Button ok = (Button) dialog_confirm_delete
								.findViewById(R.id.btn_ok);
						ok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog_confirm_delete.dismiss();
								// On confirmation, removes the photo file and the group, clears
								// the whole bar and rebuilds it from the remaining groups with
								// fresh slot numbers starting at 0. With none left, the first
								// recommended group is shown.
								Util.deleteFile(BitmapHolder.getBitmapFilePath(), getActivity());
								StorageHandler.get_serverResponseMap().remove(
										BitmapHolder.getBitmapFilePath());

								_topRowBarPathMap.remove(itemIndex);
								_topBarImageViewMap.remove(itemIndex);
								inLay_topbar.removeAllViews();
								TOP_BAR_ITEM_COUNT=0;
								if (StorageHandler.get_serverResponseMap().size() > 0) {
									Iterator it = StorageHandler.get_serverResponseMap()
											.entrySet().iterator();
									while (it.hasNext()) {
										Entry pairs = (Entry) it.next();
										ExifInterface exif = null;
										try {
											exif = new ExifInterface((String)pairs.getKey());
										} catch (IOException e) {

										}
										int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
										Bitmap orignal_image = BitmapFactory.decodeFile((String)pairs.getKey());
										Bitmap bmRotated = Util.rotateBitmap(orignal_image, orientation);
										BitmapHolder.setBitmapFilePath((String)pairs.getKey());
										BitmapHolder.setBitmapFileSafeName(Util.getSafeFileName((String) pairs.getKey()));
										BitmapHolder.setBitmap(bmRotated);
										handleTopBarViewRendering(false);
									}
									populateStickersRecycler();
								} else if (StorageHandler.get_serverResponseMap().size() == 0) {
										populateStickersRecycler(true, ServerResponseContextRecommended.First_Group_ID);
								}

							}
						});
						Button cancel = (Button) dialog_confirm_delete
								.findViewById(R.id.btn_cancel);
						cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog_confirm_delete.dismiss();
							}
						});

					}

				});
				dialog.show();
				// Returning true consumes the long press, so the tap listener does not also fire.
				return true;
			}

		});
		// Registered so setTopViewBorderSelector can highlight this image.
		getmTopViewList().add(image);
		return rootView;
	}

	/**
	 * Builds a plus button sized to 11% of the device height, 211 px on a screen 1920 px tall,
	 * whose tap refreshes the recommended list.
	 */
	View getBottomRowViewAdd() {
		View rootView = recommendedBottomRowLayoutInflater.inflate(R.layout.innerlay_bottom_content, null);
		popular_add_Image_view = (GifViewRound) rootView
				.findViewById(R.id.gifViewBottom);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) popular_add_Image_view.getLayoutParams();

		int deviceHeight = Util.getDeviceHeight(getActivity());

		final int layoutHeight = (int) (deviceHeight * 0.11);
		params.width = layoutHeight;
		params.height = layoutHeight;
		popular_add_Image_view.setLayoutParams(params);
		popular_add_Image_view.setBackground(null);
		popular_add_Image_view.setImageResource(R.drawable.icn_plus);
		popular_add_Image_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new GetRecommendedStickers_For_Bottom_Row().execute();
			}
		});
		return rootView;
	}

	/**
	 * Builds a 60 dp bottom item that plays the GIF at filePath. A tap shows the group from cache
	 * when StorageHandler has it, shows a dialog when offline, and otherwise downloads the group,
	 * whose task then shows it.
	 */
	View getBottomRowView(final String GroupID, String url, String filePath) {
		View rootView = recommendedBottomRowLayoutInflater.inflate(R.layout.innerlay_bottom_content, null);

		final GifViewRound image = (GifViewRound) rootView.findViewById(R.id.gifViewBottom);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) image.getLayoutParams();

		int layoutHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		params.width = layoutHeight;
		params.height = layoutHeight;
		image.setLayoutParams(params);
		image.initFile(filePath, true);
		image.setGIFFilePath(filePath);
		image.setGIFUrl(url);
		image.setGroupID(GroupID);
		image.setImageDrawable(image.getGifDrawable());
		getmBottomViewList().add(image);
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (StorageHandler.get_serverResponseMapRecommended().containsKey(GroupID)) {

					populateStickersRecycler(true, GroupID);
				} else if (!UserContext.isConnectedToInternet) {
					Util.showDialog(getActivity(), getString(R.string.no_internet),
							getString(R.string.no_internet_message), false, new IStandardDialogListener() {

								@Override
								public void onOkListener() {
								}

								@Override
								public void onCancelListener() {
								}
							});
				} else {
					new getRecommendedStickersGroup().execute(GroupID);
				}
			}
		});
		_bottomRowViewMap.put(GroupID, image);
		return rootView;
	}

	private GifViewRound getGIFViewForStickerLoading(int totalStickers, int runningCount) {
		GifViewRound gifImageViewUserPhoto = null;
		if (runningCount < _topRowOneViewMap.size()) {
			gifImageViewUserPhoto = (GifViewRound) _topRowOneViewMap.get(runningCount);
		} else if (_topRowTwoViewMap != null) {
			runningCount = runningCount - _topRowOneViewMap.size() + 1;
			if (runningCount <= _topRowTwoViewMap.size())
				gifImageViewUserPhoto = (GifViewRound) _topRowTwoViewMap.get(runningCount);
		}
		return gifImageViewUserPhoto;
	}

	/**
	 * Orange frame for the top image whose stored path equals bitmapFilePath, black for the rest.
	 */
	private void setTopViewBorderSelector(String bitmapFilePath) {
		for (int i = 0; i < getmTopViewList().size(); i++) {
			if (getmTopViewList().get(i).getBitmapFilePath().equals(bitmapFilePath))
				getmTopViewList()
						.get(i).setBackground(
								getResources().getDrawable(
										R.drawable.frame_round_background_color_orange));
			else
				getmTopViewList().get(i).setBackground(
						getResources().getDrawable(
								R.drawable.frame_round_background_color_black));
		}
	}

	/**
	 * Shows an error message whose retry button reopens image selection; hideTips hides the two
	 * tip text views.
	 */
	private void showExceptionDialog(String exceptionMessage, boolean hideTips) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.exception_layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		TextView error_txt = (TextView) dialog.findViewById(R.id.txtErrorMsg);
		TextView tipsText = (TextView) dialog.findViewById(R.id.textView11);
		TextView message = (TextView) dialog.findViewById(R.id.textView8);
		error_txt.setText(exceptionMessage);
		Button btn = (Button) dialog.findViewById(R.id.btnExceptionTryAgain);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showSelectImageDialog();
			}
		});
		ImageView close = (ImageView) dialog.findViewById(R.id.close_exception);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		message.setVisibility(hideTips ? View.GONE : View.VISIBLE);
		tipsText.setVisibility(hideTips ? View.GONE : View.VISIBLE);
		dialog.show();
	}

	/**
	 * Loads recommended groups without the network. The background step returns null, and all the
	 * work runs in onPostExecute on the main thread.
	 */
	private class getRecommendedStickersFromLocal extends AsyncTask<Context, String, String> {
		@Override
		protected String doInBackground(Context... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			Context context = getActivity();
			PreferenceManager.getDefaultSharedPreferences(context);
			// On the first run of the current app version, groups come from bundled assets. Later
			// runs read the copies kept in app memory and skip groups with no sticker URLs. Both
			// paths clear the first-run flag.
			if (VersionsFirstRunStorageHandler.getInstance(getActivity()).isFirstRunEmojisForCurrentVersion()) {
				List<String> group_ids = ServerResponseContextRecommended.SetServerResponseInstanceMapGlobal_fromAssets(context);
				for (int i = 0; i < group_ids.size(); i++) {
					String GroupID = group_ids.get(i);
					StorageHandler.get_serverResponseMapRecommended().put(GroupID,
							ServerResponseContextRecommended.GetServerResponseInstanceMap_FromAssets(context, GroupID + ".json"));
				}
				VersionsFirstRunStorageHandler.getInstance(getActivity()).setVersionFirstRunEmojis(false);
			} else {
				List<String> group_ids = ServerResponseContextRecommended.SetServerResponseInstanceMapGlobal_fromAppMemory(context);
				for (int i = 0; i < group_ids.size(); i++) {
					String GroupID = group_ids.get(i);
					ServerResponseContextRecommended server_context = ServerResponseContextRecommended.GetServerResponseInstanceMap_FromAppMemory(context, GroupID + ".json");
					if (server_context.sticker_dictionary_url != null && server_context.sticker_dictionary_url.size() > 0) {
						StorageHandler.get_serverResponseMapRecommended().put(GroupID,
								ServerResponseContextRecommended.GetServerResponseInstanceMap_FromAppMemory(context, GroupID + ".json"));
					}
				}
				VersionsFirstRunStorageHandler.getInstance(getActivity()).setVersionFirstRunEmojis(false);
			}
			// The first recommended group fills the grid first. When the saved state was restored,
			// the user's current group then replaces it.
			inflateBottomRecommendedRow();
			populateStickersRecycler(true, ServerResponseContextRecommended.First_Group_ID);
			if (((WXEntryActivity) getActivity()).is_app_state_saved) {
				populateStickersRecycler();
			}
		}

	}

	/**
	 * Refreshes the recommended list. The wait dialog is built when the task object is created and
	 * shown in onPreExecute. doInBackground downloads each listed sticker, rebuilds the global
	 * maps in server order and drops cached groups no longer listed. onPostExecute rebuilds the
	 * bottom row and, if the first group changed, fetches that group.
	 */
	private class GetRecommendedStickers_For_Bottom_Row extends AsyncTask<Void, Integer, String[]> {
		final Dialog dialog = new Dialog(getActivity());
		GifViewRound gif = null;
		Boolean isFirstGroupIDChanged = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.wait_dialog_layout);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(getResources().getColor(R.color.transparent)));
			dialog.setCancelable(false);
			gif = (GifViewRound) dialog.findViewById(R.id.imageView4);
			dialog.show();
		}

		@Override
		protected String[] doInBackground(Void... arg0) {
			RequestParams param_request = new RequestParams();

			final JSONObject[] serverResponse = new JSONObject[1];
			// SyncHttpClient runs the request on this worker thread and calls the handler before
			// get returns, so the response is handed out through the one-element array.
			SyncHttpClient client = Util.getHTTPClientWithHeader(getActivity());
			client.setTimeout(Constants.HTTP_TIMEOUT);
			client.get(getString(R.string.BASE_URL_V2_GET_RECOMMENDED_STICKER)
			, param_request, new JsonHttpResponseHandler() {
						ServerResponseContextRecommended new_context;

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							if (response != null) {
								// The raw response is written through Util.writeGlobalJson before
								// any parsing.
								Util.writeGlobalJson(response, getActivity());
								serverResponse[0] = response;
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						}
					});

			ServerResponseContextRecommended context = new ServerResponseContextRecommended();

			// A failed request keeps the bottom row and the cached recommended groups as they were.
			if (serverResponse[0] == null)
				return null;
			// The global maps are replaced before parsing. LinkedHashMap keeps server order, which
			// decides the first group and the order of the bottom row.
			ServerResponseContextRecommended.sticker_dictionary_url_global = new LinkedHashMap<String, String>();
			ServerResponseContextRecommended.sticker_dictionary_filePath_global = new LinkedHashMap<String, String>();
			ServerResponseContextRecommended.sticker_dictionary_group_ids_global = new LinkedHashMap<String, String>();


			try {
				JSONArray jArraySticker = serverResponse[0].getJSONArray("sticker");

				context.status_code = serverResponse[0].getJSONObject("status").getString("code");
				context.status_message = serverResponse[0].getJSONObject("status").getString("message");

				for (int i = 0; i < jArraySticker.length(); i++) {
					JSONObject oneObject = jArraySticker.getJSONObject(i);
					String image_url = oneObject.getString("image_url");

					String group_id = oneObject.getString("group_id");

					String image_id = oneObject.getString("image_id");
					// Only the first item decides whether the first group changed, compared with
					// the stored static ID.
					if (i == 0) {
						First_Group_ID = group_id;
						if (!ServerResponseContextRecommended.First_Group_ID.equals(group_id))
							isFirstGroupIDChanged = true;
					}
					File appDir = getActivity().getFilesDir();
					// Each sticker index moves the wait animation on by one frame.
					publishProgress(i);
					// Each image is read byte by byte into a buffer that starts at 5000 bytes and
					// grows as needed. It is written to the private files directory under the
					// group ID, an underscore and the image ID, and its path and URL are stored
					// under that same key.
					InputStream is = new URL(image_url).openConnection().getInputStream();
					BufferedInputStream bufferinstream = new BufferedInputStream(is);
					ByteArrayBuffer baf = new ByteArrayBuffer(5000);
					int current = 0;
					while ((current = bufferinstream.read()) != -1) {
						baf.append((byte) current);
					}
					bufferinstream.close();

					FileOutputStream fos = getActivity().openFileOutput(group_id + "_" + image_id, Context.MODE_PRIVATE);
					fos.write(baf.toByteArray());
					fos.flush();
					fos.close();
					String abs = appDir.getAbsolutePath() + "/" + group_id + "_" + image_id;
					ServerResponseContextRecommended.sticker_dictionary_url_global.put(group_id + "_" + image_id, image_url);
					ServerResponseContextRecommended.sticker_dictionary_filePath_global.put(group_id + "_" + image_id, abs);
					ServerResponseContextRecommended.sticker_dictionary_group_ids_global.put(group_id + "_" + image_id, group_id);
				}
			} catch (Exception e) {
				// A failure on any item stops the loop; entries parsed before it stay in the new
				// maps.
				e.printStackTrace();
			}

			//Drop cached groups that the server no longer lists
			Iterator<Entry<String, ServerResponseContextRecommended>> iter = StorageHandler.get_serverResponseMapRecommended().entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, ServerResponseContextRecommended> entry = iter.next();
				// A cached group survives when any new entry carries its ID, so an empty or
				// unparsable list drops every cached group.
				if (!ServerResponseContextRecommended.sticker_dictionary_group_ids_global.containsValue(entry.getKey()))
					iter.remove();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Both branches give the index modulo the frame count; with 4 frames, index 5 shows
			// frame 1.
			if (values[0] + 1 > Constants.loadergifs.length && values[0] < (Constants.loadergifs.length * 2))
				gif.setImageResource(Constants.loadergifs[values[0] - Constants.loadergifs.length]);
			else gif.setImageResource(Constants.loadergifs[values[0] % Constants.loadergifs.length]);
		}

		@Override
		protected void onPostExecute(String[] result) {
			dialog.dismiss();
			inflateBottomRecommendedRow();
			// Only a changed first group updates the stored ID and downloads that group, whose
			// onPostExecute then puts it in the grid.
			if (isFirstGroupIDChanged) {
				ServerResponseContextRecommended.First_Group_ID = First_Group_ID;
				new getRecommendedStickersGroup().execute(First_Group_ID);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Only the first grant result is checked, since each request here asks for a single
		// permission.
		switch (requestCode) {
			case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, Constants.POPUP_SELECT_IMAGE_GALLERY_ACTIVITY_CODE);
				} else {
					Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_LONG).show();
				}
			}
			break;
			case REQUEST_CODE_CAPTURE_IMAGE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					dispatchTakePictureIntent();
				} else {
					Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}

	/**
	 * Downloads one recommended group. doInBackground returns the group ID, and onPostExecute
	 * shows that group in the grid.
	 */
	private class getRecommendedStickersGroup extends AsyncTask<String, Integer, String> {
		final Dialog dialog = new Dialog(getActivity());
		GifViewRound gif = null;
		String mgroupID;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.wait_dialog_layout);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(getResources().getColor(R.color.transparent)));
			dialog.setCancelable(false);
			gif = (GifViewRound) dialog.findViewById(R.id.imageView4);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			final JSONObject[] serverResponse = new JSONObject[1];
			final String GroupID = params[0];
			mgroupID = params[0];
			SyncHttpClient client = Util.getHTTPClientWithHeader(getActivity());
			client.setTimeout(Constants.HTTP_TIMEOUT);

			RequestParams param_request = new RequestParams();
			// The group ID is appended to the base URL, and the sync client runs the handler on
			// this thread before doInBackground returns.
			client.get(getString(R.string.BASE_URL_GET_RECOMMENDED_STICKER_GROUP) + params[0], param_request, new JsonHttpResponseHandler() {
				ServerResponseContextRecommended new_context;

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if (response != null) {
						// The response is saved as the group ID plus ".json", the same file name
						// getRecommendedStickersFromLocal passes on later runs.
						Util.writeGroupJson(response, getActivity(),mgroupID + ".json");
						serverResponse[0] = response;
						ServerResponseContextRecommended context = new ServerResponseContextRecommended();
						context.sticker_dictionary_url = new HashMap<String, String>();
						context.sticker_dictionary_filePath = new HashMap<String, String>();
						context.sticker_dictionary_group_ids = new HashMap<String, String>();
						try {
							JSONArray jArraySticker = serverResponse[0].getJSONArray("sticker");

							context.status_code = serverResponse[0].getJSONObject("status").getString("code");
							context.status_message = serverResponse[0].getJSONObject("status").getString("message");

							for (int i = 0; i < jArraySticker.length(); i++) {
								publishProgress(i);
								JSONObject oneObject = jArraySticker.getJSONObject(i);
								String image_url = oneObject.getString("image_url");

								String group_id = oneObject.getString("group_id");

								String image_id = oneObject.getString("image_id");

								File appDir = getActivity().getFilesDir();
								File dir = new File(Constants.APP_RECOMMENDED_STICKERS_STORE_RELATIVE_PATH + group_id);
								if (!dir.exists()) dir.mkdirs();
								InputStream is = new URL(image_url).openConnection().getInputStream();
								BufferedInputStream bufferinstream = new BufferedInputStream(is);
								ByteArrayBuffer baf = new ByteArrayBuffer(5000);
								int current = 0;
								while ((current = bufferinstream.read()) != -1) {
									baf.append((byte) current);
								}
								bufferinstream.close();

								FileOutputStream fos = getActivity().openFileOutput(group_id + "_" + image_id, Context.MODE_PRIVATE);
								fos.write(baf.toByteArray());
								fos.flush();
								fos.close();
								String abs = appDir.getAbsolutePath() + "/" + group_id + "_" + image_id;

								// Map keys are the image ID alone, while the file on disk is named
								// with the group ID, an underscore and the image ID; that matches
								// the path populateStickersRecycler builds from the group
								// directory.
								context.sticker_dictionary_url.put(image_id, image_url);
								context.sticker_dictionary_filePath.put(image_id, abs);
								context.sticker_dictionary_group_ids.put(image_id, group_id);
								// The context is stored after every sticker, so a failure midway
								// leaves the group cached with the stickers saved so far.
								StorageHandler.putRecommended(GroupID, context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			return GroupID;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Indexes below the frame count map directly; higher ones cycle through the frames.
			// With 4 frames, index 9 shows frame 1.
			if (values[0] + 1 > Constants.loadergifs.length)
				gif.setImageResource(Constants.loadergifs[values[0] % Constants.loadergifs.length]);
			else gif.setImageResource(Constants.loadergifs[values[0]]);
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			dialog.dismiss();
			populateStickersRecycler(true, s);

		}
	}
}
