/*
 * Builds the doctor's profile page: the cached name and avatar, a red dot for unread notices, and
 * menu rows that open other activities or a logout prompt. Tapping the avatar starts a chain
 * through the storage permission request, the library's rationale and settings dialogs, and the
 * Matisse picker. The chain ends in onActivityResult, which loads the chosen image into the avatar
 * view. Request codes tie the steps together: 10001 for the permission request, 10002 for the
 * return from system settings and 10000 for the picker. The unread dot is set at creation and
 * again whenever "event_update_unread_count" arrives on the event bus.
 */
package com.albevel.doctor.biz.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import com.bumptech.glide.Glide;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.albevel.doctor.R;
import com.albevel.doctor.biz.im.MsgListActivity;
import com.albevel.doctor.biz.mine.FeedbackActivity;
import com.albevel.doctor.biz.mine.MyAccountActivity;
import com.albevel.doctor.biz.mine.PersonalInfoActivity;
import com.albevel.doctor.database.DatabaseHelper;
import com.albevel.doctor.fragment.BaseFragment;
import com.albevel.doctor.imageLoader.AppImageLoader;
import com.albevel.doctor.model.home.DoctorInfo;
import com.albevel.doctor.util.CommonUtil;
import com.albevel.doctor.util.DataCache;
import com.albevel.doctor.util.LogUtil;
import com.albevel.doctor.widget.CircleImageView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private CircleImageView avatarView;
    private ImageView settingIcon;
    private ImageView redPointView;
    private LinearLayout msgLayout;
    private TextView nameView;

    private SuperTextView myAccountItem;
    private SuperTextView aboutItem;
    private SuperTextView feedbackItem;
    private SuperTextView contactItem;
    private SuperTextView logoutItem;

    private Uri photoUri;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, null);
        initHeader(view);

        // Runs after initHeader because it writes into nameView and avatarView, which are looked
        // up there.
        loadUserInfo();
        // Notices that came before this page was created count too.
        updateRedPoint(DatabaseHelper.getInstance().countUnreadNotify());

        return view;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Feedback and contact rows share one target activity. The avatar goes through the permission
     * flow rather than straight to the picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAvatar:
                requestPermissions();
                break;
            case R.id.ivSetting:
                CommonUtil.launchActivity(getActivity(), PersonalInfoActivity.class);
                break;
            case R.id.llMsg: // 消息
                CommonUtil.launchActivity(getActivity(), MsgListActivity.class);
                break;

            case R.id.tvMyAccount: // 我的账户
                CommonUtil.launchActivity(getActivity(), MyAccountActivity.class);
                break;

            case R.id.tvFeedback: // 意见反馈
            case R.id.tvContact: // 联系我们
                CommonUtil.launchActivity(getActivity(), FeedbackActivity.class);
                break;

            case R.id.tvLogout:
                showLogoutDialog();
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logDebug("onActivityResult");

        super.onActivityResult(requestCode, resultCode, data);

        // 10000 matches the code passed to .forResult(10000) in openPhotoPicker. 10002 is the code used in
        // the denied branch of permissionListener.
        switch (requestCode) {
            case 10000:
                // A cancelled picker returns a non-OK code and leaves the avatar unchanged.
                // Otherwise only the first Uri is used, matching maxSelectable(1) in
                // openPhotoPicker. This method only displays the image and does not store it
                // anywhere.
                if (resultCode == Activity.RESULT_OK) {
                    List<Uri> uriList = Matisse.obtainResult(data);
                    if (uriList != null && !uriList.isEmpty()) {
                        Uri uri = uriList.get(0);

                        // dontAnimate swaps in the new image without a Glide transition.
                        Glide.with(this).load(uri).dontAnimate().into(avatarView);
                    }
                }

                break;

            case 10002:
                LogUtil.logDebug("check has permission " + com.yanzhenjie.permission.AndPermission.hasPermission(getActivity(), Permission.STORAGE));

                // Reached when the user returns from the settings screen opened in onFailed. The
                // picker opens only if storage access was granted there; otherwise nothing happens
                // and the next avatar tap starts the flow over.
                if (com.yanzhenjie.permission.AndPermission.hasPermission(getActivity(), Permission.STORAGE)) {
                    openPhotoPicker();
                }
                break;

            case 10003:
                if (resultCode == Activity.RESULT_OK) {
                    Glide.with(this).load(photoUri).dontAnimate().into(avatarView);
                }
                break;
        }
    }

    private void openPhotoPicker() {
        // Limits the picker to one JPEG or PNG image in portrait, with Glide loading the
        // thumbnails. The result comes back to onActivityResult under code 10000.
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .theme(R.style.photo_selector_style)
                .countable(true)
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                .forResult(10000);
    }

    /**
     * Both listeners are field initialisers, so they exist before any click can reach
     * requestPermissions.
     */
    RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
            LogUtil.logDebug("show rationale");
            // The library's rationale dialog lets the user resume or cancel the pending request,
            // which then ends in permissionListener.
            com.yanzhenjie.permission.AndPermission.rationaleDialog(getActivity(), rationale).show();
        }
    };

    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            LogUtil.logDebug("permission onSuccess");

            switch (requestCode) {
                case 10001:
                    // The grant is checked again before opening the picker. If the check still
                    // fails, the whole permission request starts over.
                    if (com.yanzhenjie.permission.AndPermission.hasPermission(getActivity(), Permission.STORAGE)) {
                        openPhotoPicker();
                    } else {
                        requestPermissions();
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            LogUtil.logDebug("permission onFailed");

            switch (requestCode) {
                case 10001:
                    // Only a permanent denial leads to the settings dialog, whose return arrives
                    // as 10002. A plain denial ends the flow, and the user can tap the avatar
                    // again.
                    if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(MineFragment.this, deniedPermissions)) {
                        com.yanzhenjie.permission.AndPermission.defaultSettingDialog(MineFragment.this, 10002).show();
                    }
                    break;
            }
        }
    };

    private void requestPermissions() {
        // Every avatar tap sends a fresh request with code 10001, which is the only code the
        // listeners above act on.
        com.yanzhenjie.permission.AndPermission.with(getActivity())
                .permission(Permission.STORAGE)
                .callback(permissionListener)
                .rationale(rationaleListener)
                .requestCode(10001)
                .start();
    }

    public void initHeader(View header) {
        avatarView = header.findViewById(R.id.ivAvatar);
        avatarView.setOnClickListener(this);
        settingIcon = header.findViewById(R.id.ivSetting);
        settingIcon.setOnClickListener(this);

        redPointView = header.findViewById(R.id.ivRedPoint);

        msgLayout = header.findViewById(R.id.llMsg);
        msgLayout.setOnClickListener(this);
        myAccountItem = header.findViewById(R.id.tvMyAccount);
        myAccountItem.setOnClickListener(this);
        aboutItem = header.findViewById(R.id.tvAbout);
        aboutItem.setOnClickListener(this);
        feedbackItem = header.findViewById(R.id.tvFeedback);
        feedbackItem.setOnClickListener(this);
        contactItem = header.findViewById(R.id.tvContact);
        contactItem.setOnClickListener(this);
        logoutItem = header.findViewById(R.id.tvLogout);
        logoutItem.setOnClickListener(this);

        nameView = header.findViewById(R.id.tvName);
    }

    /**
     * Delivered on the main thread because it changes a view. Other strings are ignored, and the
     * count is read fresh from the database rather than carried in the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String eventMsg) {
        switch (eventMsg) {

            case "event_update_unread_count":
                updateRedPoint(DatabaseHelper.getInstance().countUnreadNotify());
                break;
        }

    }

    private void loadUserInfo() {
        // DoctorInfo comes from DataCache, where the login dialog stores it; when it is null, the
        // name and avatar keep their layout defaults. It is read only when the view is created, so
        // later cache changes do not show until the view is rebuilt.
        DoctorInfo doctorInfo = DataCache.getInstance().getDoctorInfo();

        if (doctorInfo != null) {
            LogUtil.logDebug("DoctorInfo " + DataCache.getInstance().getDoctorInfo().toString());
            nameView.setText(doctorInfo.getName());

            AppImageLoader.getInstance().loadImage(doctorInfo.getAvatar(), R.drawable.ic_default_avatar,
                    avatarView);
        }

    }

    private void showLogoutDialog() {
        // Button texts are set to cancel then confirm, matching onFirst and onSecond. Only the
        // second button logs out.
        com.hss01248.dialog.StyledDialog.buildIosAlert(getString(R.string.confirm_to_logout), "", new com.hss01248.dialog.interfaces.MyDialogListener() {
            @Override
            public void onFirst() {

            }

            @Override
            public void onSecond() {
                CommonUtil.logout(getActivity());
            }
        }).setBtnText(getString(R.string.common_cancel), getString(R.string.common_confirm)).show();
    }

    private void updateRedPoint(int unreadCount) {
        // INVISIBLE rather than GONE keeps the dot's space in the layout. Any count of zero or
        // below hides it, so 0 hides the dot and 3 shows it.
        redPointView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.INVISIBLE);
    }

}
