/*
 * Plays the video whose URL is given in the "v" intent extra, using a cached file named by the md5
 * of that URL under CdnConfig.rootDir. If the file exists, the activity's content becomes a
 * VideoPlayerFragment given the file path. Otherwise it shows progress and queues a download
 * runnable on SessionManager.executor with the activity, target file and URL. The fragment
 * attaches a MediaController, starts playback once prepared, and pauses and resumes with the
 * lifecycle.
 */
package live.aha.ui;

import app.util.AppUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;

import app.chat.CdnConfig;

import java.io.File;

import app.dispatch.ActionRunnable;

public class VideoViewActivity extends AppCompatActivity {
    public static final int MODE_DEFAULT = 0;



    @Override
    protected final void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);


        Intent intent = getIntent();
        String url = null;
        if ( intent.hasExtra("v")) url = intent.getStringExtra("v");

        // TextUtils.isEmpty covers both a missing extra, which leaves url null, and an empty
        // string; either case closes the activity.
        if ( TextUtils.isEmpty(url)) {
            finish();
            return;
        }



        // Uses the same md5-of-URL naming as TrackingInstant.loadCompoundIcon, so rootDir must
        // already have been set by the Application's onCreate.
        File file = new File(CdnConfig.rootDir, AppUtils.md5(url));

        if(file.exists()) {
            FragmentManager     manager = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction ft;
            ft = manager.beginTransaction();
            Bundle args = new Bundle();
            args.putString("file", file.getAbsolutePath());
            VideoPlayerFragment partnerListFragment = new VideoPlayerFragment();
            partnerListFragment.setArguments(args);
            // Replacing android.R.id.content makes the fragment the whole activity content, under
            // the tag "videoview".
            ft.replace(android.R.id.content, partnerListFragment, "videoview");
            ft.commit();
        } else {
            // 应该显示正在下载

            ChatDataHelper.showProgress(this);
            // This is app.dispatch.ActionRunnable, not live.aha.ui.ActionRunnable. It receives the
            // activity, target file, URL and selector 10.
            SessionManager.executor.execute(new ActionRunnable(this, file, url, 10));

        }
    }

    /**
     * Plays a local file. On pause it pauses playback and resumes only if it was playing.
     */
    public static class VideoPlayerFragment extends Fragment {
        private File videoFile;
        private VideoView videoView;
        /**
         * Remembers whether playback was running at the last pause, so onResume restarts only a
         * video that had been playing.
         */
        private boolean wasPlaying = false;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fragment depends on the "file" argument set by the activity. Fragment arguments
            // survive recreation, so a restored fragment still finds it.
            String name = getArguments().getString("file");
            videoFile = new File(name);
        }
        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the view to the container
            // itself.
            View rootView=  inflater.inflate(R.layout.fragment_video_player, container, false);
            return rootView;
        }
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            View v = getView();
            // Setup happens here rather than in onCreateView because it needs the inflated view
            // and the host activity for the MediaController.
            videoView = (VideoView) v.findViewById(R.id.videoview);
            MediaController mc = new MediaController(getActivity());
            videoView.setMediaController(mc);
            videoView.setVideoURI(Uri.fromFile(videoFile));
            // The video starts by itself as soon as it is prepared.
            videoView.setOnPreparedListener(new StartOnPreparedListener());

        }

        @Override
        public void onPause() {
            // The assignment records the state before pausing. A video the user had paused already
            // stores false and stays paused after onResume.
            if ((wasPlaying = videoView.isPlaying())) {
                videoView.pause();
            }
            super.onPause();
        }
        @Override
        public void onResume() {
            super.onResume();
            // Restarts only when playback was running at the last onPause.
            if (wasPlaying) {
                videoView.start();
            }
        }



    }
}
