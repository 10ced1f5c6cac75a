/*
 * Plays a vehicle's DVR camera stream for the device selected in the Repository. One to four
 * channel buttons are shown according to the device's channel count. A click asks the server
 * through Retrofit for that channel's stream URL, and a successful answer replaces the current
 * ExoPlayer with a new one that fetches over Cronet through a shared read-only disk cache and
 * buffers only one to two milliseconds. The networking, cache and database objects are static lazy
 * singletons shared by every instance of the fragment, and a player listener drives the spinner
 * and the problem image.
 */
package com.velbevex.mobile.activities.frontfragments.vehicle;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import com.velbevex.mobile.R;
import com.velbevex.mobile.crashlog.ArvCrashLogger;
import com.velbevex.mobile.models.MenuItem;
import com.velbevex.mobile.models.dvr.GetDvrUrlRequest;
import com.velbevex.mobile.models.dvr.GetDvrUrlResponse;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;
import com.velbevex.world.ArvDevice;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.ext.cronet.CronetDataSource;
import com.google.android.exoplayer2.ext.cronet.CronetEngineWrapper;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Log;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.Executors;

public class VehicleDvrFragmentIJK extends FrontFragmentBase {
    private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";
    private static final boolean USE_CRONET_FOR_NETWORKING = true;
    /**
     * Static singletons created on first use by the synchronized getters below and kept for the
     * life of the process; the getters call one another, so the first call to getDataSourceFactory
     * builds the whole chain.
     */
    private static DatabaseProvider databaseProvider;
    private static File downloadDirectory;
    private static Cache downloadCache;
    private static HttpDataSource.Factory httpDataSourceFactory;
    private static DataSource.Factory dataSourceFactory;
    /**
     * Sent as the User-Agent by the Cronet engine; the Android release is read once, when the
     * class is initialised.
     */
    private static final String USER_AGENT =
            "ExoPlayerDemo/2.14.0 (Linux; Android "
                    + Build.VERSION.RELEASE
                    + ") "
                    + "ExoPlayerLib/2.14.0";
    /**
     * Connection timeout handed to the Cronet data source factory: 60000 ms is one minute.
     */
    private static int connectTimeoutMs = 60000;
    private FrameLayout mFragmentContainer;
    private ArvDevice mSelectedDevice;
    private ImageView mChannel1Button;
    private ImageView mChannel2Button;
    private ImageView mChannel3Button;
    private ImageView mChannel4Button;
    private ImageView dvr_prob_imageView;
    private PlayerView playerView;
    private View progressBar;

    /**
     * Channel numbers sent in the URL request; channel button N maps to value N.
     */
    public static final int DVR_CHANNEL_1 = 1;
    public static final int DVR_CHANNEL_2 = 2;
    public static final int DVR_CHANNEL_3 = 3;
    public static final int DVR_CHANNEL_4 = 4;

    /**
     * Replaced on each successful URL answer by startVideo, which releases the previous instance
     * first.
     */
    private SimpleExoPlayer player;
    boolean isVideoPrepared;

    @Override
    protected String getTitle() {
        // The title is the node, followed by the plate and the driver, each on its own line when
        // not null; for example a null plate with driver "D" gives "node\nD", and both null give
        // the node alone.
        ArvDevice selectedDevice = Repository.instance().getSelectedDevice();
        String deviceNode = selectedDevice.getNode();
        String deviceLicensePlate = selectedDevice.getLicensePlate();
        String deviceDriver = selectedDevice.getDriver();
        String title = deviceNode;
        if (deviceLicensePlate != null && deviceDriver != null) {
            title = String.format("%s\n%s\n%s", deviceNode, deviceLicensePlate, deviceDriver);
        } else if (deviceDriver != null) {
            title = String.format("%s\n%s", deviceNode, deviceDriver);
        } else if (deviceLicensePlate != null) {
            title = String.format("%s\n%s", deviceNode, deviceLicensePlate);
        }

        return title;
    }

    @Override
    protected String getClassName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected int getContentView() {
        return R.layout.front_fragment_dvr_ijk;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mSelectedDevice = Repository.instance().getSelectedDevice();
        // A plain player is created first so the view has one bound before any stream URL arrives;
        // startVideo later swaps it out.
        player = new SimpleExoPlayer.Builder(requireContext()).build();

        findControls(view);

        playerView.setPlayer(player);
        // performClick runs the channel listener, so channel 1 is selected and its URL requested
        // as soon as the view is built.
        mChannel1Button.performClick();

        return view;
    }

    private void findControls(View view) {
        // The container comes from the activity rather than this view; closeFragment hides it when
        // the fragment leaves.
        mFragmentContainer = getActivity().findViewById(R.id.fragment_frame);
        mChannel1Button = view.findViewById(R.id.channel1Button);
        mChannel2Button = view.findViewById(R.id.channel2Button);
        mChannel3Button = view.findViewById(R.id.channel3Button);
        mChannel4Button = view.findViewById(R.id.channel4Button);
        playerView = view.findViewById(R.id.playerView);

        // Each button shows only if the device has at least that many channels: a count of 2 shows
        // buttons 1 and 2 and hides 3 and 4, and a count of 0 or less hides all four.
        if (mSelectedDevice.dvrChannelCount > 0) {
            mChannel1Button.setVisibility(View.VISIBLE);
        } else {
            mChannel1Button.setVisibility(View.GONE);
        }
        if (mSelectedDevice.dvrChannelCount > 1) {
            mChannel2Button.setVisibility(View.VISIBLE);
        } else {
            mChannel2Button.setVisibility(View.GONE);
        }
        if (mSelectedDevice.dvrChannelCount > 2) {
            mChannel3Button.setVisibility(View.VISIBLE);
        } else {
            mChannel3Button.setVisibility(View.GONE);
        }
        if (mSelectedDevice.dvrChannelCount > 3) {
            mChannel4Button.setVisibility(View.VISIBLE);
        } else {
            mChannel4Button.setVisibility(View.GONE);
        }

        mChannel1Button.setOnClickListener(onChannelButtonsClicked);
        mChannel2Button.setOnClickListener(onChannelButtonsClicked);
        mChannel3Button.setOnClickListener(onChannelButtonsClicked);
        mChannel4Button.setOnClickListener(onChannelButtonsClicked);
        mBackButton.setOnClickListener(onBackButtonClicked);
        dvr_prob_imageView = view.findViewById(R.id.dvr_problem_imageView);

        progressBar = view.findViewById(R.id.progressBar);
    }

    private View.OnClickListener onBackButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isVideoPrepared = true;
            closeFragment();
        }
    };

    private View.OnClickListener onChannelButtonsClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clears any problem image left by an earlier failed stream before the new request
            // goes out.
            dvr_prob_imageView.setVisibility(View.GONE);

            ImageView imageView = (ImageView) view;

            // Only the clicked button stays selected, marking the active channel.
            setAllButtonsDisabledExceptButton(imageView);
            try {
                // The view id picks the channel number, and an unlisted id does nothing; an
                // exception thrown while building or queuing the request is shown as a short toast
                // instead of propagating.
                switch (view.getId()) {
                    case R.id.channel1Button:
                        getVideoUrl(DVR_CHANNEL_1);
                        break;
                    case R.id.channel2Button:
                        getVideoUrl(DVR_CHANNEL_2);
                        break;
                    case R.id.channel3Button:
                        getVideoUrl(DVR_CHANNEL_3);
                        break;
                    case R.id.channel4Button:
                        getVideoUrl(DVR_CHANNEL_4);
                        break;
                }
            } catch (Exception ex) {
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Clears the selected state on all four channel buttons, then sets it on the given one, so
     * exactly one reads as selected.
     */
    public void setAllButtonsDisabledExceptButton(ImageView imageButton) {
        mChannel1Button.setSelected(false);
        mChannel2Button.setSelected(false);
        mChannel3Button.setSelected(false);
        mChannel4Button.setSelected(false);

        imageButton.setSelected(true);
    }

    private void getVideoUrl(int channel) {
        // The spinner stays visible until one of the two callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        GetDvrUrlRequest requestBody = new GetDvrUrlRequest();
        requestBody.channel = channel;
        // The channel index is always sent as 1; the chosen channel goes in the channel field.
        requestBody.channelIndex = 1;
        requestBody.deviceId = mSelectedDevice.getDvrSn();
        requestBody.nodeType = mSelectedDevice.getType();

        retrofit2.Call<GetDvrUrlResponse> call = Repository.instance().getApiServiceV4().getDvrUrl(Repository.instance().getSessionHeader(), requestBody);
        // On Android, Retrofit runs the call off the main thread and delivers onResponse and
        // onFailure on the main thread, so the callbacks can touch the views directly.
        call.enqueue(new retrofit2.Callback<GetDvrUrlResponse>() {
            @Override
            public void onResponse(retrofit2.Call<GetDvrUrlResponse> call, retrofit2.Response<GetDvrUrlResponse> response) {
                progressBar.setVisibility(View.GONE);
                // An answer that comes after the screen stopped or closed starts no player.
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    return;
                }

                // A non-2xx status shows the generic error toast; a 2xx answer passes its url to
                // startVideo.
                if (response.isSuccessful()) {
                    startVideo(response.body().url);
                } else {
                    Toast.makeText(getContext(), R.string.commonError, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<GetDvrUrlResponse> call, Throwable t) {
                // A network failure only hides the spinner; no toast or problem image is shown.
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Builds the Cronet HTTP factory once under the class lock, using the application context so
     * the static field holds no activity; later calls return the same factory whatever context
     * they pass.
     */
    static public synchronized HttpDataSource.Factory getHttpDataSourceFactory(Context context) {
        if (httpDataSourceFactory == null) {
            context = context.getApplicationContext();
            CronetEngineWrapper cronetEngine = new CronetEngineWrapper(context, USER_AGENT, false);
            // Cronet callbacks run on one dedicated background thread.
            CronetDataSource.Factory factory = new CronetDataSource.Factory(cronetEngine, Executors.newSingleThreadExecutor());
            factory.setConnectionTimeoutMs(connectTimeoutMs);
            httpDataSourceFactory = factory;
        }
        return httpDataSourceFactory;
    }

    /**
     * Puts the Cronet factory under DefaultDataSourceFactory, which also serves file, asset and
     * content URIs, then wraps the result in the read-only cache; built once and shared.
     */
    static public synchronized DataSource.Factory getDataSourceFactory(Context context) {
        if (dataSourceFactory == null) {
            context = context.getApplicationContext();
            DefaultDataSourceFactory upstreamFactory =
                    new DefaultDataSourceFactory(context, getHttpDataSourceFactory(context));
            dataSourceFactory = buildReadOnlyCacheDataSource(upstreamFactory, getDownloadCache(context));
        }
        return dataSourceFactory;
    }

    public static boolean useExtensionRenderers() {
        return true;
    }

    /**
     * useExtensionRenderers is fixed to true, so the mode is PREFER when preferExtensionDecoders
     * is true and ON otherwise, and OFF is never chosen; startVideo passes true, so extension
     * decoders are tried before platform ones.
     */
    public static RenderersFactory buildRenderersFactory(
            Context context, boolean preferExtensionDecoders) {
        @DefaultRenderersFactory.ExtensionRendererMode
        int extensionRendererMode =
                useExtensionRenderers()
                        ? (preferExtensionDecoders
                        ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
        return new DefaultRenderersFactory(context.getApplicationContext())
                .setExtensionRendererMode(extensionRendererMode);
    }

    /**
     * The cache lives in a "downloads" folder under the download directory and uses
     * NoOpCacheEvictor, so nothing is ever evicted; SimpleCache allows one instance per folder, so
     * a single static instance is kept.
     */
    static private synchronized Cache getDownloadCache(Context context) {
        if (downloadCache == null) {
            File downloadContentDirectory =
                    new File(getDownloadDirectory(context), DOWNLOAD_CONTENT_DIRECTORY);
            downloadCache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider(context));
        }
        return downloadCache;
    }

    static private synchronized File getDownloadDirectory(Context context) {
        if (downloadDirectory == null) {
            // getExternalFilesDir returns null when shared storage is unavailable, and internal
            // files storage is used then; the choice is made once and kept.
            downloadDirectory = context.getExternalFilesDir(/* type= */ null);
            if (downloadDirectory == null) {
                downloadDirectory = context.getFilesDir();
            }
        }
        return downloadDirectory;
    }

    /**
     * ExoDatabaseProvider stores the cache index; one instance serves the cache for the life of
     * the process.
     */
    static private synchronized DatabaseProvider getDatabaseProvider(Context context) {
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(context);
        }
        return databaseProvider;
    }

    /**
     * A null write sink factory makes the cache read-only: data already cached is served from
     * disk, and everything else is fetched upstream without being stored.
     * FLAG_IGNORE_CACHE_ON_ERROR sends a read that hits a cache error upstream for the rest of
     * that request.
     */
    private static CacheDataSource.Factory buildReadOnlyCacheDataSource(
            DataSource.Factory upstreamFactory, Cache cache) {
        return new CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setCacheWriteDataSinkFactory(null)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }

    private void startVideo(String videoUrl) {
        // The old player is stopped and released before a new one is built, so two players never
        // decode at once.
        player.stop();
        player.release();

        Uri url = Uri.parse(videoUrl);
        RenderersFactory renderersFactory = buildRenderersFactory(Objects.requireNonNull(getContext()), true);
        // getDataSourceFactory returns the cached factory, so after the first call this assignment
        // leaves the static field unchanged.
        dataSourceFactory = getDataSourceFactory(getContext());
        DataSource.Factory finalDataSourceFactory = dataSourceFactory;
        // Passing playerView as the ad view provider lets any ad overlay draw over the player
        // view.
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(finalDataSourceFactory).setAdViewProvider(playerView);
        // Buffer limits of one and two milliseconds, with zero required before playback starts or
        // resumes, make the player play as soon as any media is loaded rather than building a
        // lead. The -1 leaves the byte target to be derived from the selected tracks, and with the
        // last flag false the size limit takes priority over the time limits.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
                .setBufferDurationsMs(1, 2, 0, 0)
                .setTargetBufferBytes(-1)
                .setPrioritizeTimeOverSizeThresholds(false).build();

        player = new SimpleExoPlayer
                .Builder(getContext(), renderersFactory).setMediaSourceFactory(mediaSourceFactory).setLoadControl(loadControl).build();
        player.addListener(new PlayerEventListener());
        // The true flag lets the player manage audio focus itself.
        player.setAudioAttributes(AudioAttributes.DEFAULT, true);
        player.setPlayWhenReady(true);
        // Metadata found in the stream is only written to the debug log.
        player.addMetadataOutput(metadata -> Log.d("Velbevex", "Metadata>>" + metadata.toString()));

        // The media item is set before prepare so that prepare has a source to load;
        // playWhenReady, set above, starts playback once the player is ready.
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();

        // The view is rebound because its previous player was released above; the controls start
        // hidden.
        playerView.setPlayer(player);
        playerView.hideController();
    }

    /**
     * Maps playback states to the spinner and the problem image; IDLE changes neither.
     */
    private class PlayerEventListener implements Player.EventListener {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // Buffering hides the problem image and shows the spinner; READY or ENDED hides the
            // spinner.
            if (playbackState == Player.STATE_BUFFERING) {
                dvr_prob_imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } else if (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // On an error the problem image replaces the spinner, and the crash logger records the
            // channel count with a generic exception; the ExoPlaybackException itself is not
            // passed to the logger.
            progressBar.setVisibility(View.GONE);
            dvr_prob_imageView.setVisibility(View.VISIBLE);

            ArvCrashLogger.getCrashLogger(getContext()).log("ChannelCount: " + mSelectedDevice.dvrChannelCount);
            ArvCrashLogger.getCrashLogger(getContext()).logException(new Exception("ExoPlayer Error"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing here frees the player's resources while the screen is stopped; a URL answer
        // that arrives later is dropped by the lifecycle check in onResponse.
        isVideoPrepared = true;
        player.release();
    }

    private void closeFragment() {
        // Removes this fragment and hides the shared container. The previous fragment is reopened
        // only when the last menu item's fragment is exactly a VehicleInfoFragment; a null last
        // item or any other fragment class leaves nothing reopened.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        mFragmentContainer.setVisibility(View.GONE);
        MenuItem lastItem = Repository.instance().getMenuManager().getLastMenuItem();
        if (lastItem != null) {
            if (lastItem.getFragment().getClass().equals(VehicleInfoFragment.class)) {
                Repository.instance().getMenuManager().openLastFragment();
            }
        }
    }
}
