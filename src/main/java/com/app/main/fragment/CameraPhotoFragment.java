/*
 * A small panel with three choices: shoot a photo with the system camera into a new file, pick one
 * through AlbumActivity, or dismiss the panel. When a picture comes back, the stored args decide
 * whether its file path starts PicEditActivity or goes to the listener. The panel hides itself on
 * every outcome, including a cancelled camera or album.
 */
package com.app.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.base.BaseFragment;
import com.app.main.AlbumActivity;
import com.app.product.edit.PicEditActivity;
import com.app.util.ConstantValues;
import com.renrerio.app.R;

import java.io.File;

/**
 * 拍照/相册选择面板. With "type" = "post" in its args the chosen picture goes on to PicEditActivity
 * with "topicid"; otherwise it is handed to the listener. The panel hides itself after.
 */
public class CameraPhotoFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * This panel calls only the String overload, always with a file path; nothing here calls the
	 * Bitmap overload.
	 */
	public interface OnUpdatePhotoListener {
		void updatePhoto(Bitmap bitmap);

		void updatePhoto(String bitmapurl);
	}

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;

	private OnUpdatePhotoListener mOnUpdatePhotoListener;
	/**
	 * Both setArguments and setArgs write this field, and it is read only when a result arrives,
	 * so whichever call came last decides where the picture goes.
	 */
	private Bundle args;
	/**
	 * The file path is chosen just before the camera starts and read back in onActivityResult,
	 * because the path of a camera shot is never taken from the returned intent.
	 */
	private String cameraPath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.camera_photo_fragment, container, false);
		init();
		bind();
		listener();
		return mView;
	}

	@Override
	public void listener() {
		super.listener();
		mView.findViewById(R.id.take_photo).setOnClickListener(this);
		mView.findViewById(R.id.pick_photo).setOnClickListener(this);
		mView.findViewById(R.id.cancel).setOnClickListener(this);
		mView.findViewById(R.id.othercontent).setOnClickListener(this);
	}

	public void setOnUpdatePhotoListener(OnUpdatePhotoListener listener) {
		this.mOnUpdatePhotoListener = listener;
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		this.args = args;
	}

	/**
	 * For a panel already added: setArguments cannot be called again then.
	 */
	public void setArgs(Bundle args) {
		this.args = args;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_photo:
			// The file is named after the current time in milliseconds and placed in the DCIM
			// folder of external storage, so two shots taken at different moments get different
			// files.
			cameraPath = Environment.getExternalStorageDirectory() + "/DCIM/" + System.currentTimeMillis() + ".jpg";
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
			startActivityForResult(camera, REQUEST_CAMERA);
			break;
		case R.id.pick_photo:
			startActivityForResult(new Intent(mContext, AlbumActivity.class), REQUEST_ALBUM);
			break;
		case R.id.cancel:
		case R.id.othercontent:
			hide();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Only an album result reads the path from the returned intent; every other request
			// code falls back to cameraPath.
			String path = requestCode == REQUEST_ALBUM ? data.getStringExtra(ConstantValues.IMAGE_PATH) : cameraPath;
			if (args != null && "post".equals(args.getString("type"))) {
				Intent intent = new Intent(mContext, PicEditActivity.class);
				intent.putExtra("url", path);
				intent.putExtra("topicid", args.getString("topicid"));
				startActivity(intent);
			} else if (mOnUpdatePhotoListener != null) {
				mOnUpdatePhotoListener.updatePhoto(path);
			}
		}
		// This also runs when the result is a cancel, so the panel closes whenever the camera or
		// the album returns.
		hide();
	}

	private void hide() {
		// A result arrives before the activity resumes, so state loss is allowed here.
		getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
	}
}
