/*
 * Shows a card screen with saved custom cards in a top list, card templates in a bottom list, and
 * a WebView between them that previews whichever item is selected. Templates are read from local
 * storage, built from a bundled JSON asset on a version's first run, or fetched from the server
 * when reload is pressed. The asset and server paths go through FetchTemplateResponseParser, which
 * saves preview images, writes the list to storage, and then reloads the bottom list. Selecting an
 * item sets one of selectedCustomCard or selectedCardTemplate and clears the other. A tap on the
 * overlay, or a console message from the page, starts CustomCardActivity for editing.
 */
package dravotix.stickerapp.fragment.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.ByteArrayBuffer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dravotix.stickerapp.R;
import dravotix.stickerapp.StickerApp;
import dravotix.stickerapp.activity.CustomCardActivity;
import dravotix.stickerapp.adapter.CustomCardsAdapter;
import dravotix.stickerapp.adapter.TemplatesAdapter;
import dravotix.stickerapp.adapter.item.CardTemplate;
import dravotix.stickerapp.adapter.item.CustomCard;
import dravotix.stickerapp.adapter.utils.ItemClickSupport;
import dravotix.stickerapp.networking.ApiManager;
import dravotix.stickerapp.other.Constants;
import dravotix.stickerapp.other.Util;
import dravotix.stickerapp.storage.CardsStorageHandler;
import dravotix.stickerapp.storage.UserContext;
import dravotix.stickerapp.storage.VersionsFirstRunStorageHandler;
import dravotix.stickerapp.widget.gifview.GifViewRound;

public class CardsFragment extends Fragment {

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Every CustomCardActivity launch from this fragment uses this code, and onActivityResult only
	 * passes results on to the superclass.
	 */
	private static final int REQUEST_CODE_CUSTOM_CARD = 1541;
	private String mParam1;
	private String mParam2;
	private RecyclerView mBottomBarRecycler;
	private RecyclerView mTopBarRecycler;
	private ItemClickSupport mBottomItemClickSupport;
	private WebView mMidSectionWebView;
	private TemplatesAdapter mTemplatesAdapter;
	private CustomCardsAdapter mMyCardAdapter;
	/**
	 * After any selection at most one of these two fields is non-null. The overlay click handler
	 * reads them to pick the URL to edit and to decide whether it is a template.
	 */
	private CardTemplate selectedCardTemplate;
	private CustomCard selectedCustomCard;
	/**
	 * Visible only while a saved custom card is previewed, so a tap on it opens that card in the
	 * editor.
	 */
	private View mWebViewOverlay;
	private Tracker mTracker;

	private ImageButton mAddBtn, mReloadBtn;

	private OnFragmentInteractionListener mListener;
	private GifViewRound mLoadingGif;
	private View mLoadingOverlay;

	/**
	 * The wait dialog for a server reload. The failure callbacks dismiss it, and so does
	 * FetchTemplateResponseParser when parsing finishes.
	 */
	private Dialog dialog;
	/**
	 * The parser's onProgressUpdate swaps loader frames into this view while the wait dialog is
	 * up.
	 */
	private GifViewRound dialogGif;

	public static CardsFragment newInstance( String param1,
											String param2 )
	{
		CardsFragment fragment = new CardsFragment();
		Bundle args = new Bundle();
		args.putString( ARG_PARAM1, param1 );
		args.putString( ARG_PARAM2, param2 );
		fragment.setArguments( args );
		return fragment;
	}

	public CardsFragment()
	{
		// Required empty public constructor
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Arguments are absent when the fragment is built with the empty constructor instead of
		// newInstance.
		if ( getArguments() != null ) {
			mParam1 = getArguments().getString( ARG_PARAM1 );
			mParam2 = getArguments().getString( ARG_PARAM2 );
		}

		// The cast requires the host application to be a StickerApp. getActivity is set here
		// because onCreate runs after onAttach.
		StickerApp application = (StickerApp) getActivity().getApplication();
		mTracker = application.getDefaultTracker();
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
							  Bundle savedInstanceState )
	{


		View view = inflater.inflate(R.layout.fragment_cards, container, false);
		return view;
	}

	@Override
	public void onViewCreated( View view, @Nullable Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );

		mMidSectionWebView = (WebView) view.findViewById( R.id.mid_section_web_view );
		mWebViewOverlay = view.findViewById( R.id.webViewOverlay );
		mTopBarRecycler = (RecyclerView) view.findViewById( R.id.topBarRecycler );
		mBottomBarRecycler = (RecyclerView) view.findViewById( R.id.bottomBarRecycler );
		// Both adapters start empty and are filled by the async loads started at the end of this
		// method.
		mTemplatesAdapter = new TemplatesAdapter( new ArrayList<CardTemplate>(), false, getActivity() );
		mMyCardAdapter = new CustomCardsAdapter( new ArrayList<CustomCard>(), false, getActivity() );
		mTopBarRecycler.setAdapter( mMyCardAdapter );
		mBottomBarRecycler.setAdapter( mTemplatesAdapter );
		// The listeners are attached in initializeItemClickSupport, so that call must come after
		// both ItemClickSupport instances exist.
		mBottomItemClickSupport = ItemClickSupport.addTo( mBottomBarRecycler );
		mTopItemClickSupport = ItemClickSupport.addTo( mTopBarRecycler );

		mAddBtn = (ImageButton) view.findViewById( R.id.imageButtonAdd );
		mReloadBtn = (ImageButton) view.findViewById( R.id.imageButtonNewRecommended );

		mLoadingGif = (GifViewRound) view.findViewById( R.id.loadPallete );
		mLoadingOverlay = view.findViewById( R.id.loadingOverlay );
		// Buttons and WebView clients are set before the lists load, because the top-list load
		// finishes by loading a URL into the WebView.
		initiateButtons();
		setupWebView();
		initializeItemClickSupport();
		populateBottomRowList();
		populateTopRowList();
	}

	/**
	 * Reads saved custom cards off the UI thread, then replaces the top list and previews its
	 * first entry. This runs from both onViewCreated and onResume, so on first display it runs
	 * twice.
	 */
	private void populateTopRowList() {
        new AsyncTask<Void, Void, ArrayList<CustomCard>>() {
            @Override
            protected ArrayList<CustomCard> doInBackground(Void... params) {
                return CardsStorageHandler
                        .getInstance(getActivity())
                        .getCustomCards();
            }

            @Override
            protected void onPostExecute(ArrayList<CustomCard> customCards) {
                mMyCardAdapter.replaceAll(customCards);
                loadFirstCardOrTemplateWebView();
            }
        }.execute();
	}

	private void initializeItemClickSupport() {
		mBottomItemClickSupport.setOnItemClickListener( new ItemClickSupport.OnItemClickListener()
		{
			@Override
			public void onItemClicked( RecyclerView recyclerView, int position, View v )
			{
				// Clearing the custom card makes the overlay handler treat the selection as a
				// template.
				selectedCustomCard = null;
				selectedCardTemplate = mTemplatesAdapter.getItem( position );
				loadUrlOnWebView( selectedCardTemplate );
				// Template previews hide the overlay; the page itself starts editing a template
				// through onConsoleMessage.
				mWebViewOverlay.setVisibility( View.GONE );
			}
		} );

		mWebViewOverlay.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{

				// When both selections are null, cardUrl stays null and the tap does nothing.
				boolean isTemplate = (selectedCardTemplate != null);
				String cardUrl = null;
				if (isTemplate) {
					cardUrl = selectedCardTemplate.getUrl();
				} else if (selectedCustomCard != null) {
					cardUrl = selectedCustomCard.getUrl();
				}
				if (cardUrl != null) {
					// While offline, only an informational dialog is shown and its buttons do
					// nothing.
					if (!UserContext.isConnectedToInternet){
						Util.showDialog(getActivity(), getString(R.string.no_internet), getString(R.string.no_internet_message), false, new Util.IStandardDialogListener() {
							@Override
							public void onOkListener() {
								//do nothing
							}

							@Override
							public void onCancelListener() {
								//do nothing
							}
						});
					} else{
						Intent intent = new Intent(getActivity(), CustomCardActivity.class);

						Bundle customCardBundle = CustomCardActivity.generateBundle(cardUrl, isTemplate);

						intent.putExtras(customCardBundle);
						startActivityForResult(intent, REQUEST_CODE_CUSTOM_CARD);
					}
				}
			}
		} );

		mTopItemClickSupport.setOnItemClickListener( new ItemClickSupport.OnItemClickListener()
		{
			@Override
			public void onItemClicked( RecyclerView recyclerView, int position, View v )
			{
				// The overlay becomes visible so that a tap opens this saved card in the editor.
				mWebViewOverlay.setVisibility( View.VISIBLE );
				selectedCardTemplate = null;
				selectedCustomCard = mMyCardAdapter.getItem( position );
				loadUrlOnWebView( selectedCustomCard );
			}
		} );

		mTopItemClickSupport.setOnItemLongClickListener( new ItemClickSupport.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClicked( RecyclerView recyclerView, int position, View v )
			{
				// The pressed card is captured here, so the OK handler deletes that card and not
				// whatever sits at this position later.
				final CustomCard card = mMyCardAdapter.getItem( position );
				final Dialog dialog_confirm_delete = new Dialog( getActivity() );
				dialog_confirm_delete.requestWindowFeature( Window.FEATURE_NO_TITLE );
				dialog_confirm_delete.setContentView(R.layout.confirm_delete_dialog_layout);
				dialog_confirm_delete.setCancelable( false );
				dialog_confirm_delete.getWindow()
						.setBackgroundDrawable( new ColorDrawable( getResources().getColor( R.color.transparent) ) );
				dialog_confirm_delete.show();
				TextView confirm_delete_txt = (TextView) dialog_confirm_delete.findViewById( R.id.confirm_delete_text );
				TextView confirm_delete_title = (TextView) dialog_confirm_delete.findViewById( R.id.dialog_title );

				confirm_delete_txt.setText( getString( R.string.card_delete_prompt_msg ) );
				confirm_delete_title.setText( getString( R.string.single_delete_prompt_title ) );

				Button ok = (Button) dialog_confirm_delete.findViewById( R.id.btn_ok );
				ok.setOnClickListener( new View.OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						dialog_confirm_delete.dismiss();
						// The card is removed from storage first and then from the adapter. If it
						// was the one being previewed, the first remaining card is shown, or the
						// first template when no cards are left.
						CardsStorageHandler
								.getInstance(getActivity())
								.deleteCustomCard(card.getId());

						mMyCardAdapter.removeCard(card);

						if (card.equals(selectedCustomCard)) {
							loadFirstCardOrTemplateWebView();
						}
					}
				} );
				Button cancel = (Button) dialog_confirm_delete.findViewById( R.id.btn_cancel );
				cancel.setOnClickListener( new View.OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						dialog_confirm_delete.dismiss();
					}
				} );

				// Returns true to report the long click as handled.
				return true;
			}
		} );
	}

	/**
	 * Custom card URLs are loaded unchanged.
	 */
	private void loadUrlOnWebView(CustomCard customCard) {
		mMidSectionWebView.loadUrl(customCard.getUrl());
	}

	private ItemClickSupport mTopItemClickSupport;

	/**
	 * Template URLs get noredirect=true appended as a query parameter. For example, a URL whose
	 * query is id=5 ends up with id=5&noredirect=true.
	 */
	private void loadUrlOnWebView(CardTemplate cardTemplate) {
		String url = cardTemplate.getUrl();
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("noredirect", "true");
		Uri uri = builder.build();
		mMidSectionWebView.loadUrl(uri.toString());
	}

	WebChromeClient mWebChromeClient = new WebChromeClient()
	{
		@Override
		public void onProgressChanged( WebView view, int newProgress )
		{
			super.onProgressChanged( view, newProgress );
			// The overlay is shown only if it is hidden, so the frame is picked once per load at
			// the first progress below 100. It is hidden again when progress reaches 100.
			if ( newProgress < 100 && mLoadingOverlay.getVisibility() == View.GONE )
			{
				mLoadingOverlay.setVisibility( View.VISIBLE );
				int index = ( (int) ( Constants.loadergifs.length / (float) 100 ) ) * newProgress;

				mLoadingGif.setImageResource( Constants.loadergifs[ index ] );
			}
			if ( newProgress == 100 )
			{
				mLoadingOverlay.setVisibility( View.GONE );
			}
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

			String sourceId = consoleMessage.sourceId();

			// A console message from a script whose source id contains template_url.js is treated
			// as a template URL. Its text is passed to the editor with the template flag set, and
			// the superclass's return value is still used.
			if (sourceId != null && sourceId.contains("template_url.js")){
				Intent intent = new Intent(getActivity(),CustomCardActivity.class);
				Bundle customCardBundle = CustomCardActivity.generateBundle(consoleMessage.message(), true);
				intent.putExtras(customCardBundle);

				startActivityForResult(intent, REQUEST_CODE_CUSTOM_CARD);

			}
			return super.onConsoleMessage(consoleMessage);
		}
	};

	/**
	 * Setting any WebViewClient makes the WebView load navigated pages itself instead of handing
	 * them to another app.
	 */
	WebViewClient mWebViewClient = new WebViewClient()
	{};

	/**
	 * Prefers the first saved card and falls back to the first template. If both lists are empty,
	 * the selection and WebView stay as they were, which can happen when custom cards arrive
	 * before templates have loaded.
	 */
	private void loadFirstCardOrTemplateWebView() {
		if (mMyCardAdapter.getItemCount() > 0) {
			selectedCustomCard = mMyCardAdapter.getItem(0);
			selectedCardTemplate = null;
			loadUrlOnWebView( selectedCustomCard );
			mWebViewOverlay.setVisibility( View.VISIBLE );

		}else if (mTemplatesAdapter.getItemCount() > 0) {
			selectedCardTemplate = mTemplatesAdapter.getItem(0);
			selectedCustomCard = null;
			loadUrlOnWebView(selectedCardTemplate);
			mWebViewOverlay.setVisibility(View.GONE);
		}
	}

	private void initiateButtons() {
		mAddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the editor with no bundle while online, and shows the no-internet dialog
				// otherwise.
				if (!UserContext.isConnectedToInternet){
					Util.showDialog(getActivity(), getString(R.string.no_internet), getString(R.string.no_internet_message), false, new Util.IStandardDialogListener() {
						@Override
						public void onOkListener() {
							//do nothing
						}

						@Override
						public void onCancelListener() {
							//do nothing
						}
					});
				}else{
					startActivityForResult(new Intent(getActivity(), CustomCardActivity.class), REQUEST_CODE_CUSTOM_CARD);
				}
			}
		});

		mReloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog cannot be cancelled. It stays up until the parser finishes or the
				// request fails.
				dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.wait_dialog_layout);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
				dialog.setCancelable(false);
				dialogGif = (GifViewRound) dialog.findViewById(R.id.imageView4);

				dialog.show();
				ApiManager.getInstance(getActivity()).getCardsTemplates(new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// The false flag makes the parser download previews from their URLs rather
						// than read them from assets.
						new FetchTemplateResponseParser(false).execute(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						if (dialog != null){
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
			}
		});


	}

	private void setupWebView() {
		mMidSectionWebView.setWebViewClient( mWebViewClient );
		mMidSectionWebView.setWebChromeClient( mWebChromeClient );
		// JavaScript is needed because template pages report their editor URL through console
		// messages.
		mMidSectionWebView.getSettings().setJavaScriptEnabled(true);
	}

	@UiThread
	public void populateBottomRowList() {
        // Once the first-run flag for this version is cleared, templates come from storage. Until
        // then they are rebuilt from the bundled asset.
        if (!VersionsFirstRunStorageHandler
                .getInstance(getActivity())
                .isFirstRunCardsForCurrentVersion()) {
            new AsyncTask<Void, Void, ArrayList<CardTemplate>>() {

                @Override
                protected ArrayList<CardTemplate> doInBackground(Void... params) {
                    return CardsStorageHandler
                            .getInstance(getActivity())
                            .getCardTemplates();
                }

                @Override
                protected void onPostExecute(ArrayList<CardTemplate> cardTemplates) {
                    mTemplatesAdapter.replaceAll(cardTemplates);
                }
            }.execute();
        } else {
            loadDefaultFromAssets();
        }


	}

    private void loadDefaultFromAssets() {
        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... params) {
                // The asset is read and parsed off the UI thread. If the JSON is invalid, object
                // stays null.
                String fileName = getString(R.string.default_cards_json);
                String jsonString = Util.loadJSONFromAsset( getActivity(), fileName );
                JSONObject object = null;
                try {
                    object = new JSONObject( jsonString );
                } catch ( JSONException e ) {
                    e.printStackTrace();
                }

                return object;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute( jsonObject );
                new FetchTemplateResponseParser(true).execute(jsonObject);
            }

        }.execute();
    }

    public interface OnFragmentInteractionListener {
		void onCardsFragmentLoaded();
	}

	@Override
	public void onAttach( Context context )
	{
		super.onAttach( context );
		// A host that does not implement the listener fails here, which lets onResume call
		// mListener without a check.
		if ( context instanceof OnFragmentInteractionListener )
		{
			mListener = (OnFragmentInteractionListener) context;
		} else
		{
		    throw new RuntimeException( context.toString() + " must implement OnFragmentInteractionListener" );
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMidSectionWebView.destroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The host is notified on every resume, not only the first.
		mListener.onCardsFragmentLoaded();
		mMidSectionWebView.onResume();
		// Reloading the top list also reloads the preview. This undoes the about:blank set in
		// onPause and picks up cards saved in the editor.
		populateTopRowList();

		mTracker.setScreenName("Cards Section");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mMidSectionWebView.onPause();
		// Loading a blank page on pause stops the previewed content while the fragment is hidden.
		mMidSectionWebView.loadUrl( "about:blank" );
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Turns a template JSON object into CardTemplates, saves each preview image to private
     * storage, and publishes progress for the wait dialog.
     */
    private class FetchTemplateResponseParser extends AsyncTask<JSONObject, Integer, ArrayList<CardTemplate>> {

		/**
		 * When true, the JSON came from bundled assets, and previews are opened from the assets
		 * previews folder by file name.
		 */
		boolean bFromAssets;
		// The previews are saved through the application, which outlives an activity that is
		// left or rotated while they download.
		final Context appContext = getActivity().getApplicationContext();

        public FetchTemplateResponseParser(boolean fromAssets) {
			bFromAssets = fromAssets;
        }

        @Override
        protected ArrayList<CardTemplate> doInBackground(JSONObject... params) {
			String cardExtension = appContext.getString(R.string.preview_file_extension);
            // Progress counts across both phases: one step per parsed template, then one per
            // preview attempt. With n templates it ends at no more than 2n.
            int progress = 0;
            ArrayList<CardTemplate> cardsTemplates = new ArrayList<>();
            JSONObject response = params[0];
			try {
				JSONArray artifacts = response.getJSONArray("artifact");
				int arraySize = artifacts.length();

				// The array is flat: id, url and preview url for each template in turn
				for (int i = 0; i < arraySize; i += 3) {
					// If the array length is not a multiple of three, the last group's getString
					// throws and that group is skipped, but progress is still published.
					try {
						String templateId = artifacts.getString(i);
						String templateURL = artifacts.getString(i + 1);
						String templatePreviewURL = artifacts.getString(i + 2);
						cardsTemplates.add(new CardTemplate(templateId ,templateURL, "", templatePreviewURL, ""));
						progress++;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					publishProgress(progress);
				}

				// Second phase: fetches or opens each template's preview and stores it under the
				// template id plus the preview extension.
				for (CardTemplate cardTemplate : cardsTemplates) {
					progress++;
					try {
						publishProgress(progress);

						File appDir = appContext.getFilesDir();
                        InputStream is = null;
                        // A network preview is fetched only when its URL is valid. Otherwise is
                        // stays null and the template is kept with no preview file path.
                        if (!bFromAssets) {
                            if (URLUtil.isValidUrl(cardTemplate.getImagePreviewUrl())) {
                                is = new URL(
                                        cardTemplate.getImagePreviewUrl())
                                        .openConnection()
                                        .getInputStream();
                            }
                        }
                        else {
                            is = appContext
                                    .getAssets()
                                    .open(appContext.getString(R.string.default_templares_previews_folder)
                                            + "/" + cardTemplate.getImagePreviewUrl());
                        }

                        // The whole image is read into memory one byte at a time, and the buffer
                        // grows beyond its 5000-byte start as needed.
                        if (is != null) {
                            BufferedInputStream bufferinstream = new BufferedInputStream(is);
                            ByteArrayBuffer baf = new ByteArrayBuffer(5000);

                            int current;
                            while ((current = bufferinstream.read()) != -1) {
                                baf.append((byte) current);
                            }
                            bufferinstream.close();
                            // abs is built from the files directory so that it matches where
                            // openFileOutput writes the same name; that path is then stored on the
                            // template. An IOException leaves the template in the list without a
                            // path.
                            String abs = appDir.getAbsolutePath() + "/" + cardTemplate.getId() + cardExtension;
                            File previewImageFile = new File(abs);
                            FileOutputStream fos = appContext
                                    .openFileOutput(cardTemplate.getId() + cardExtension, Context.MODE_PRIVATE);
                            fos.write(baf.toByteArray());
                            fos.flush();
                            fos.close();
                            cardTemplate.setImagePreviewFilePath(abs);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return cardsTemplates;
        }

        @Override
        protected void onPostExecute(ArrayList<CardTemplate> arrayList) {
            super.onPostExecute(arrayList);
			// The first-run flag is cleared only when the asset load produced templates, so later
			// loads read from storage.
			if (bFromAssets && arrayList.size() > 0) {
				VersionsFirstRunStorageHandler
						.getInstance(getActivity())
						.setVersionFirstRunCards(false);
			}



			if (dialog != null) {
				dialog.dismiss();
			}

            // Replaces the stored templates, then reloads the bottom list. That reload reads
            // storage, or reads the asset again if the first-run flag is still set.
            CardsStorageHandler
                .getInstance(getActivity())
                .replaceCardTemplates(arrayList);
            populateBottomRowList();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (dialogGif != null) {
                // Maps progress to a loader frame. With 10 frames, progress 3 gives frame 3,
                // progress 12 takes the first branch and gives 12 - 10 = 2, and progress 25 gives
                // 25 % 10 = 5. For values in [length, 2·length) both branches give the same index.
                if (values[0]+1 > Constants.loadergifs.length && values[0] < Constants.loadergifs.length * 2) {
                    dialogGif.setImageResource(Constants.loadergifs[(values[0]-Constants.loadergifs.length)]);
                } else {
                    dialogGif.setImageResource(Constants.loadergifs[values[0] % Constants.loadergifs.length]);
                }
            }
        }
    }


}
