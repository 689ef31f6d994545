/*
 * Shows one VOD title's detail screen and drives renting and playing it. onResume reads the GETVod
 * from the arguments, inflates the full or age-restricted content layout, binds views and derives
 * bought, free, price and resume state. updateButtons then picks which of Lend, Play and Play-from
 * are shown. Renting goes through a password dialog into onPasswordEntered, which restarts the
 * POSTVodBuyLoader; on success onLoadFinished marks the title bought and calls startPlayback.
 * Playback asks the ChooseDeviceDialogHandler for devices; onNoDevices launches VODActivity, and
 * getRemoteRequest supplies a playVOD request. deviceHandler and free survive recreation through
 * the saved state.
 */
package cz.eldelor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import cz.eldelor.App;
import cz.eldelor.ChooseDeviceDialogHandler;
import cz.eldelor.activity.VODActivity;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.fragment.dialog.EnterPasswordDialogListener;
import cz.eldelor.loader.POSTVodBuyLoader;
import cz.eldelor.model.rest.request.POSTRemote;
import cz.eldelor.model.rest.request.POSTRemoteVod;
import cz.eldelor.model.rest.response.GETVod;
import cz.eldelor.model.rest.response.POSTVodBuy;
import cz.eldelor.ui.LoadingView;
import cz.eldelor.util.FixedHeightTransformation;
import cz.eldelor.util.Utils;

public class CinemaDetailFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<POSTVodBuy>, ChooseDeviceDialogHandler.ChooseDeviceDialogHandlerCallback, EnterPasswordDialogListener {
    /**
     * The %s slot takes the VOD's movie-format image key; onResume loads the resulting URL with
     * Picasso.
     */
    private static final String MOVIE_FORMAT_URL = "http://media.streaming.example//imagefactory/movie-format/vod-detail/%s";
    private static final String PROVIDER_URL = "http://media.streaming.example//imagefactory/vod-provider/vod-detail/%s";

    LoadingView mLoadingView;
    Button mBtnLend;

    ImageView movieFormatImage;
    ImageView mCover;
    ImageView providerImage;
    TextView  titleView;
    TextView  yearView;
    TextView  ratingView;
    TextView  genresView;
    TextView  lengthView;
    TextView  descriptionView;
    LoadingView mPlayLoadingView;
    Button mBtnPlay;
    Button mBtnPlayFrom;

    /**
     * Copied from the VOD in onResume and set to true after a successful purchase; together with
     * free it decides whether playback must buy first.
     */
    boolean bought;

    private int     vodId;
    private boolean buyPossible;
    private String  coverUrl;
    private String  price;
    /**
     * Only ever set to true, in onResume, and restored from saved state, so once a title counts as
     * free it stays free for this fragment.
     */
    private boolean free;
    /**
     * Sent by POSTVodBuyLoader; replaced by whatever onPasswordEntered receives, which is null on
     * the free path of startPlayback.
     */
    private String  password = "password";

    /**
     * Set by the Play-from click and consumed and cleared by onNoDevices or getRemoteRequest, so a
     * later plain Play starts from the beginning.
     */
    boolean playFromRequested;
    /**
     * Seconds already watched, or null when there is nothing to resume; null hides Play-from, and
     * a fresh purchase forces it to null.
     */
    Long    watchedSecs;

    ChooseDeviceDialogHandler deviceHandler;

    public static CinemaDetailFragment newInstance(GETVod vod) {
        CinemaDetailFragment fragment = new CinemaDetailFragment();
        // newInstance always allows playback; arguments built with playAllowed false give a detail
        // view where updateButtons hides every button.
        fragment.setArguments(createArguments(vod, true));
        return fragment;
    }
    
    public static Bundle createArguments(GETVod vod, boolean playAllowed) {
        Bundle args = new Bundle();
        args.putParcelable("data", vod);
        args.putBoolean("PLAY_ALLOWED", playAllowed);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the handler and free come back from the bundle written in
        // onSaveInstanceState; otherwise a new handler is created.
        if (savedInstanceState != null) {
            deviceHandler = savedInstanceState.getParcelable("KEY_DEVICE_CHOOSING_HANDLER");
            free = savedInstanceState.getBoolean("IS_FREE");
        } else deviceHandler = new ChooseDeviceDialogHandler();

        // The callback is set on both paths, restored or new, so the handler reports to this
        // instance; onDestroy detaches it.
        deviceHandler.callback = this;

        deviceHandler.attach(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(cz.eldelor.R.layout.fragment_cinema_detail, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("KEY_DEVICE_CHOOSING_HANDLER", deviceHandler);
        outState.putBoolean("IS_FREE", free);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        deviceHandler.detach();
    }

    public void startPlayback() {
        // A bought or non-free title goes straight to device loading. A free, unbought title first
        // runs the purchase with a null password; onLoadFinished then sets bought and calls
        // startPlayback again, which now takes this first branch.
        if (bought || !free) {
            deviceHandler.loadDevices();
            // onDevicesLoaded returns this spinner to NORMAL.
            mPlayLoadingView.setState(LoadingView.State.LOADING);
        }
        else {
            // IF FREE, AUTOMATICALLY INITIATE 'PASS ENTERED'
            mLoadingView.setState(LoadingView.State.LOADING);
            onPasswordEntered(null);
        }
    }

    @Override public void onDevicesLoaded() {
        mPlayLoadingView.setState(LoadingView.State.NORMAL);
    }

    @Override
    public void onNoDevices() {
        // The intent is built before the flag is cleared so it still carries the resume choice.
        final Intent intent = VODActivity.createIntent(getActivity(), getVodData(), playFromRequested);
        playFromRequested = false;
        Utils.confirmMobileData(getActivity(), new Utils.DataWatcherCallback() {
            @Override
            public void onConfirmed() {
                CinemaDetailFragment.this.startActivity(intent);
                // Posting defers onBackPressed to a later pass of the main looper, after the new
                // activity has been started.
                new Handler().post(new Runnable() {
                    @Override public void run() {
                        getActivity().onBackPressed();
                    }
                });
            }
        });
    }

    @Override
    public POSTRemote getRemoteRequest() {
        POSTRemoteVod remote;

        // Play-from sends the position in milliseconds, read from the arguments' VOD: 95 watched
        // seconds become 95000.
        if (playFromRequested) {
            GETVod vod = getArguments().getParcelable("data");
            playFromRequested = false;

            remote = new POSTRemoteVod();
            remote.action = "playVOD";
            remote.vod_id = vodId;
            remote.position = vod.getWatched_secs() * 1000L;
        }
        else {
            remote = new POSTRemoteVod();
            remote.action = "playVOD";
            remote.vod_id = vodId;
        }

        return remote;
    }

    /**
     * Posted, as in onNoDevices, so backing out happens after the selection callback returns.
     */
    @Override public void onDeviceSelected() {
        new Handler().post(new Runnable() {
            @Override public void run() {
                getActivity().onBackPressed();
            }
        });
    }

    private GETVod getVodData() {
        return getArguments().getParcelable("data");
    }

    @Override
    public void onResume() {
        super.onResume();

        final GETVod vod = getVodData();

        // The content container is emptied and reinflated on every resume, so the age check is
        // repeated each time and ButterKnife must rebind to the fresh views.
        ViewGroup group = (ViewGroup) getView().findViewById(cz.eldelor.R.id.content);
        group.removeAllViews();

        View.inflate(getActivity(), App.getInstance().isAgeRestrictionAllowed(vod.getAgeRestriction()) ? cz.eldelor.R.layout.fragment_cinema_detail_content : cz.eldelor.R.layout.fragment_cinema_detail_content_ageless, group);

        ButterKnife.inject(this, getView());

        // These values are copied from the arguments again on each resume.
        vodId = vod.getId();
        bought = vod.isBought();
        buyPossible = vod.isBuyPossible();
        watchedSecs = vod.getWatched_secs();
        price = vod.getPrice();
        coverUrl = vod.getDetailCoverUrl();

        // MOJE HACKACKOVE, ZADARMO TO MUZE BYT JENOM KDYZ NENI KOUPENO, JAJ
        if (!bought && !free) {
            // Free when the price is null or empty, the VOD is an offer, or the price parses to 0
            // (for example "0" or "0.00"); an unparseable price such as "abc" leaves free false.
            if (price == null || TextUtils.isEmpty(price) || vod.isOffer()) {
                free = true;
            }
            else {
                try {
                    float priceFloat = Float.parseFloat(price);
                    if (priceFloat == 0)
                        free = true;
                } catch (NumberFormatException ignored) {}
            }
        }

        if (App.getInstance().isAgeRestrictionAllowed(vod.getAgeRestriction())) {
            // KTERA SE PROMITNE PRIPRAVI AZ POSLE, JAK NA TO DA VIEW PARENT
            mCover.post(new Runnable() {
                @Override public void run() {
                    try {
                        RequestCreator creator = Picasso.with(App.getInstance()).load(coverUrl);
                        creator.fit();
                        creator.centerInside().into(mCover, null);
                    } catch (Exception e) {
                        mCover.post(this);
                    }
                }
            });

            titleView.setText(vod.getTitle());
            yearView.setText(vod.getYear() + "");
            ratingView.setText(vod.getRatingPerc() + "%");
            genresView.setText(vod.getGenres());
            // Treats the length as milliseconds: 5400000 / 60 / 1000 gives "90 min", and integer
            // division drops leftover seconds.
            lengthView.setText(vod.getLength() / 60 / 1000 + " min");
            descriptionView.setText(vod.getDesc());

            // Both badges are scaled to the same fixed height taken from the dimension resource.
            Picasso.with(getActivity())
                    .load(String.format(MOVIE_FORMAT_URL, vod.getMovieFormatImage()))
                    .transform(new FixedHeightTransformation(getResources().getDimensionPixelSize(cz.eldelor.R.dimen.cinema_detail_movie_format_image_heght)))
                    .into(movieFormatImage, null);

            Picasso.with(getActivity())
                    .load(String.format(PROVIDER_URL, vod.getVodProviderImage()))
                    .transform(new FixedHeightTransformation(getResources().getDimensionPixelSize(cz.eldelor.R.dimen.cinema_detail_movie_format_image_heght)))
                    .into(providerImage, null);
        }
        else {
            // When the age restriction is not allowed, placeholder title, description and cover
            // replace the VOD data, and the other views are left unset.
            titleView.setText(cz.eldelor.R.string.ageless_cinema_detail_title);
            descriptionView.setText(cz.eldelor.R.string.ageless_cinema_detail_description);
            mCover.setImageResource(cz.eldelor.R.drawable.country_choose_vod_logo);
        }

        // Runs after bought, free, price and watchedSecs are set above, since it reads them all.
        updateButtons();
        ((BaseActivity) getActivity()).refreshFont();
    }

    @Override
    protected void onRetryPossible() {
        // Repeats the purchase only when it failed and the activity offered the retry (it resets
        // the loader), reusing the last stored password.
        Loader<POSTVodBuy> purchase = getLoaderManager().getLoader(cz.eldelor.R.id.cinema_request);
        // getLoader returns null if no purchase was ever started, so nothing restarts in that
        // case.
        if (purchase != null && purchase.isReset())
            getLoaderManager().restartLoader(cz.eldelor.R.id.cinema_request, null, this);
    }

    @Override
    public Loader<POSTVodBuy> onCreateLoader(int id, Bundle args) {
        // The main spinner stays on for the whole purchase; onLoadFinished returns it to NORMAL in
        // every branch.
        mLoadingView.setState(LoadingView.State.LOADING);
        // vodId and password are captured when the loader is created, so onPasswordEntered must
        // store the password before restarting.
        return new POSTVodBuyLoader(getActivity(), vodId, password);
    }

    @Override
    public void onLoadFinished(final Loader<POSTVodBuy> loader, final POSTVodBuy vodBuy) {
        runIfSafe(new Runnable() {
            @Override
            public void run() {
                POSTVodBuyLoader vodBuyLoader = (POSTVodBuyLoader) loader;

                if (vodBuyLoader.isError()) {
                    // A false return means the activity did not handle the error, so a toast shows
                    // the server's detail text if present and the generic error string otherwise.
                    if (!((BaseActivity) getActivity()).handleLoaderError(vodBuyLoader)) {
                        final String errorText = getString(cz.eldelor.R.string.cinema_request_error);
                        final String text;
                        if (vodBuyLoader.error != null && !TextUtils.isEmpty(vodBuyLoader.error.detail))
                            text = vodBuyLoader.error.detail;
                        else
                            text = errorText;
                        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                    }
                } else
                {
                    // A null result without an error only clears the spinner. On success the title
                    // becomes bought and watchedSecs is cleared so Play-from hides, then playback
                    // starts.
                    if (vodBuy != null) {
                        if (!bought) {
                            bought = true;
                            watchedSecs = null;
                        }
                        updateButtons();
                        startPlayback();
                    }
                }

                mLoadingView.setState(LoadingView.State.NORMAL);
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<POSTVodBuy> loader) {
    }
    
    @Override
    public void onPasswordEntered(String password) {
        this.password = password;
        // Restarting makes the manager call onCreateLoader again, so a new POSTVodBuyLoader
        // carries this password.
        getLoaderManager().restartLoader(cz.eldelor.R.id.cinema_request, null, this);
    }
    
    void updateButtons() {
        // Without PLAY_ALLOWED all three buttons are hidden.
        if (!getArguments().getBoolean("PLAY_ALLOWED")) {
            mBtnLend.setVisibility(View.GONE);
            mBtnPlay.setVisibility(View.GONE);
            mBtnPlayFrom.setVisibility(View.GONE);
        }
        else {
            // The label gets the watched time in milliseconds: 125 seconds become 125000 before
            // formatting.
            if (watchedSecs != null) {
                mBtnPlayFrom.setVisibility(View.VISIBLE);
                mBtnPlayFrom.setText(getString(cz.eldelor.R.string.vod_from, Utils.formatMinutesSeconds(watchedSecs * 1000)));
            }
            else {
                mBtnPlayFrom.setVisibility(View.GONE);
            }

            // Play replaces Lend when the title can be resumed, is bought or is free, reading
            // "play for zero" only while free and not yet bought. Otherwise Lend shows the price,
            // with an empty price shown as "0", or hides when buying is not possible.
            if (mBtnPlayFrom.getVisibility() == View.VISIBLE || bought || free) {
                mBtnLend.setVisibility(View.GONE);
                mBtnPlay.setVisibility(View.VISIBLE);

                if (free && ! bought) {
                    mBtnPlay.setText(cz.eldelor.R.string.play_for_ZERO);
                }
                else
                    mBtnPlay.setText(cz.eldelor.R.string.play);
            }
            else {
                mBtnPlay.setVisibility(View.GONE);

                if (!buyPossible)
                    mBtnLend.setVisibility(View.GONE);
                else {
                    mBtnLend.setVisibility(View.VISIBLE);
                    mBtnLend.setText(getString(cz.eldelor.R.string.cinema_lend, TextUtils.isEmpty(price)?"0":price));
                }
            }
        }
    }
}
