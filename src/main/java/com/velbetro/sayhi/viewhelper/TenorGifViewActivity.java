/*
 * Shows a single GIF with save, share, like, delete and close controls. The activity copies the
 * URL, post id and hide flag from its intent into fragment arguments, and the fragment reads them
 * in onCreate and wires the controls in onViewCreated. The controls work around a
 * GifPickerViewModel whose gif state holds a Pair with the local File first. The static save and
 * share methods pass that file to tasks on SessionManager's shared executor, and confirmDelete
 * returns the post id to the caller as an OK result.
 */
package com.velbetro.sayhi.viewhelper;

import app.util.AppUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.banner.BooleanCallback;
import app.banner.ClickDelegate;
import app.banner.DialogOrDeleteClickListener;
import app.banner.FavoriteStateObserver;
import app.banner.ClickHandler;
import app.banner.FileCopyTask;
import app.banner.GifResultCallback;
import app.banner.SaveResultCallback;
import app.vip.CloseClickListener;

import com.bumptech.glide.Glide;
import com.melrabex.chatroulette.request.GifSaveTask;
import com.velbetro.sayhi.SessionManager;

import call.UpdateCallback;

import java.io.File;

import live.aha.ui.R;

public class TenorGifViewActivity extends AppCompatActivity {
	public static final int FLAG_VALUE = 0;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.setWindowDim(this, 0.75f);
		final Intent intent = getIntent();
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		final String url = intent.getStringExtra("live.aha.dt");
		// A missing post id becomes -1, and hideActions depends only on whether the extra is
		// present, not on its value.
		final long postId = intent.getLongExtra("live.aha.dt2", -1);
		final boolean hideActions = intent.hasExtra("live.aha.dt9");
		final Bundle args = new Bundle();
		args.putString("u", url);
		args.putLong("id", postId);
		args.putBoolean("hide", hideActions);
		final Fragment fragment = new TenorGifFragment();
		fragment.setArguments(args);
		ft.replace(android.R.id.content, fragment, null);
		ft.commit();
	}

	public static class TenorGifFragment extends Fragment {

		private String url;
		private boolean hideActions = false;
		private long postId;
		@SuppressWarnings("unused")
		public static final int FRAGMENT_FLAG = 0;

		public TenorGifFragment() {
			// Required empty public constructor
		}

		@Override
		@SuppressWarnings({"unused", "ConstantConditions"})
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Arguments are required here, and the activity always sets all three; -1 and false
			// only cover keys missing from a bundle built elsewhere.
			url = getArguments().getString("u");
			postId = getArguments().getLong("id", -1);
			hideActions = getArguments().getBoolean("hide", false);
		}

		@Override
		public final View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_view_tenor_gif, container, false);
		}

		@SuppressWarnings("unused")
		public static void shareGif(TenorGifFragment _outer, TenorGifHelper.GifPickerViewModel vm, UpdateCallback callback, Boolean flag) {
			final Pair liData = vm.getGifState().getValue();
			// Nothing happens until the gif state holds a value and the flag is true. The saved
			// name is the app name, an underscore and the post id, with no extension: post 42
			// gives "<app name>_42".
			if (liData == null || !flag) {
				return;
			}
			final FragmentActivity activity = _outer.getActivity();
			final File gifFile  = (File)liData.first;
			final String gifFileName = _outer.getString(R.string.app_name_aha) + '_' + _outer.postId;
			SessionManager.executor.execute(new GifSaveTask(activity, callback, gifFile, gifFileName));
		}

		public static void saveWithPermission(TenorGifFragment _outer,
											  TenorGifHelper.GifPickerViewModel vm,
											  UpdateCallback callback,
											  ActivityResultLauncher<String> reg) {
			final Pair liData = vm.getGifState().getValue();
			if(liData==null) {
				return;
			}
			// Below Android 10, writing needs WRITE_EXTERNAL_STORAGE; if it is not granted, the
			// request is launched through reg and this call ends without saving. From Android 10
			// on, no check is made.
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) {
				if(ContextCompat.checkSelfPermission(_outer.getContext(),
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					reg.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					return;
				}
			}
			final FragmentActivity activity = _outer.getActivity();
			final File gifFile  = (File)liData.first;
			final String gifFileName = _outer.getString(R.string.app_name_aha) + '_' + _outer.postId;
			SessionManager.executor.execute(new GifSaveTask(activity, callback, gifFile, gifFileName));
		}

		@SuppressWarnings("unused")
		public static void saveGif(TenorGifFragment _outer, TenorGifHelper.GifPickerViewModel vm) {
			try {
				final Pair liData = vm.getGifState().getValue();
				if (liData == null) {
					return;
				}
				// A negative post id switches the name to "u" plus the URL's hashCode in hex,
				// which toHexString renders as unsigned, so a hash of -1 gives "uffffffff"; post
				// 42 gives "<app name>_42.gif".
				final String gifFileName = _outer.getString(R.string.app_name_aha) + '_' + (_outer.postId < 0 ? "u" + Integer.toHexString(_outer.url.hashCode()) : String.valueOf(_outer.postId)) + ".gif";

				final File dir = AppUtils.getShareDir(_outer.getContext());
				dir.mkdirs();
				final File storeFile = new File(dir, gifFileName);

				// A file already in the share directory is shared at once; otherwise the cached
				// file is copied there on the executor, and GifResultCallback receives the file
				// name.
				if (storeFile.exists()) {
					_outer.shareUri(AppUtils.getShareUri(_outer.getContext(), gifFileName));
				} else {
					SessionManager.executor.execute(new FileCopyTask((File)liData.first, storeFile,
							new GifResultCallback(_outer, gifFileName),
							2));
				}
			} catch (Exception e) {
				// Any exception from naming, directory setup or sharing is printed, and the call
				// ends.
				e.printStackTrace();
			}
		}

		public static void confirmDelete(TenorGifFragment _outer, AlertDialog dialog) {
			// The caller receives the post id, which may be -1, under the data key together with
			// RESULT_OK.
			dialog.dismiss();
			final Intent data = new Intent();
			data.putExtra("live.aha.dt", _outer.postId);
			_outer.getActivity().setResult(Activity.RESULT_OK, data);
			_outer.getActivity().finish();
		}

		public static void shareFile(TenorGifFragment _outer, Activity activity, String gifFileName) {
			_outer.shareUri(AppUtils.getShareUri(activity, gifFileName));
		}

		@Override
		@SuppressWarnings("unused")
		public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// Because && binds tighter than ||, setup stops when the URL is empty, when it has
			// neither accepted prefix, or when the post id is negative and actions are not hidden.
			// Post -1 with hideActions set still proceeds; in the stopping cases no button gets a
			// listener.
			if (TextUtils.isEmpty(url) || (!url.startsWith("https://") && !url.startsWith("http://gifs.example/gif/"))
					|| postId < 0 && !hideActions) {
				return;
			}
			final FragmentActivity activity = getActivity();
			final ImageView likeIcon = view.findViewById(R.id.bt_like);

			// The view model is scoped to the activity, and ViewModelProvider uses the factory
			// only when no instance exists yet, so the URL given first stays for the activity's
			// lifetime.
			TenorGifHelper.GifPickerViewModel vm  = new ViewModelProvider(activity,
					new TenorGifHelper.GifPickerViewModel.GifPickerViewModelFactory(activity.getApplication(), url)
					).get(TenorGifHelper.GifPickerViewModel.class);
			vm.getGifState().observe(getViewLifecycleOwner(), new FavoriteStateObserver(1, this, likeIcon));

			final ImageView icon = view.findViewById(android.R.id.icon);
			Glide.with(this).load(url).into(icon);


			// One SaveResultCallback instance is shared by the permission result callback and the
			// save button listener.
			final SaveResultCallback saveCallback = new SaveResultCallback(this,  0);


			final ActivityResultLauncher<String> reg = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
					new BooleanCallback(this, vm, saveCallback));

			final View saveButton  = view.findViewById(R.id.bt_save);
			saveButton.setOnClickListener(new ClickDelegate(this, vm, saveCallback, reg));

			view.findViewById(R.id.bt_share).setOnClickListener(new ViewClickListener(1, this, vm));
			likeIcon.setOnClickListener(new ClickHandler(2, vm, likeIcon));

			// In hideActions mode the delete button is hidden and gets no listener.
			if (hideActions) {
				view.findViewById(R.id.bt_delete).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.bt_delete).setOnClickListener(new DialogOrDeleteClickListener(this, 1));
			}
			view.setOnClickListener(new CloseClickListener(this, 1));
		}



        private void shareUri(Uri uri) {
            // A null URI ends the call with no chooser shown.
            if (uri == null) {
                return;
            }
            // ACTION_SEND with an image/gif type and EXTRA_STREAM offers the file to apps that
            // accept GIF streams, through a chooser titled with the share string.
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/gif");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        }
	}
}
