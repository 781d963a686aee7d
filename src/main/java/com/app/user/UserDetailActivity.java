/*
 * Shows one account page at a time inside R.id.content. onCreate runs the base setup steps in
 * order, and data() reads the launching intent to add the first page. changeToFragment either
 * shows again a fragment already added under a tag, with new arguments, or builds a new page from
 * its index. The photo sheet sends a picked image back through updatePhoto, which passes it to the
 * nickname page created earlier, and each page sets the action bar title through updateTitle.
 */
package com.app.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.app.base.BaseSherlockFragmentActivity;
import com.app.main.fragment.CameraPhotoFragment;
import com.app.setting.fragment.SettingBaseFragment;
import com.app.user.fragment.ReSetPasswordFragment;
import com.app.user.fragment.SetNickNameFragment;
import com.app.user.fragment.SetPasswordFragment;
import com.app.util.BitmapUtils;
import com.app.util.ConstantValues;
import com.renrerio.app.R;

/**
 * Hosts one step of the account flow: extra "msg_what" is "fragment" and "msg_obj" picks the page
 * (0 set password, 1 set nickname and head, 2 reset password); the extras become its arguments.
 * Page 3 is the photo sheet shown over the nickname page.
 */
public class UserDetailActivity extends BaseSherlockFragmentActivity implements
		SettingBaseFragment.OnUpdateTitleListener, CameraPhotoFragment.OnUpdatePhotoListener {

	/**
	 * Set only when page 1 is built; updatePhoto needs page 1 to have been created first, or this
	 * is still null.
	 */
	private SetNickNameFragment mSetNickNameFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail_activity);
		init();
		initActionBar();
		bind();
		// Runs after bind() and the other setup steps, so the page is added once the content
		// layout and action bar exist.
		data();
		listener();
	}

	@Override
	public void data() {
		super.data();
		Bundle extras = getIntent().getExtras();
		if (extras != null && "fragment".equals(extras.getString(ConstantValues.MSG_WHAT))) {
			// The whole extras bundle becomes the page's arguments, so the page sees msg_what and
			// msg_obj as well.
			changeToFragment(extras.getInt(ConstantValues.MSG_OBJ), extras, null);
		}
	}

	public void changeToFragment(int index, Bundle args, String tag) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// With a null tag there is no lookup, so the call always builds a new fragment.
		Fragment fragment = tag == null ? null : getSupportFragmentManager().findFragmentByTag(tag);
		// A fragment found under the tag is not added again; it gets the new arguments and is
		// shown.
		if (fragment != null) {
			((CameraPhotoFragment) fragment).setArgs(args);
			transaction.show(fragment);
		} else {
			switch (index) {
			case 0:
				fragment = new SetPasswordFragment();
				break;
			case 1:
				fragment = mSetNickNameFragment = new SetNickNameFragment();
				break;
			case 2:
				fragment = new ReSetPasswordFragment();
				break;
			// Any index other than 0, 1 or 2 builds the photo sheet, with this activity as its
			// listener.
			default:
				CameraPhotoFragment photo = new CameraPhotoFragment();
				photo.setOnUpdatePhotoListener(this);
				fragment = photo;
				break;
			}
			fragment.setArguments(args);
			transaction.add(R.id.content, fragment, tag);
		}
		transaction.commit();
	}

	@Override
	public void updateTitle(String title) {
		mActionBarTitle.setText(title);
	}

	@Override
	public void updatePhoto(Bitmap bitmap) {
		mSetNickNameFragment.setHeadImage(bitmap);
	}

	@Override
	public void updatePhoto(String path) {
		// Each side is scaled to 160 independently, so the aspect ratio is not kept.
		mSetNickNameFragment.setHeadImage(BitmapUtils.zoomImage(BitmapFactory.decodeFile(path), 160, 160));
	}
}
