/*
 * Builds the settings page: it shows the logged-in user's and partner's photo, name and fund
 * contribution read from LoginInfoManage, and routes taps on each row to other activities or to
 * partner-request handling. A bottom popup offers taking or picking a photo, and a successful take
 * or pick launches CropImageActivity with request code 0. The return of that code reloads the
 * avatar from the login info. The camera path passes its file name to onActivityResult through the
 * "temp" preferences, so the name must be stored before the camera starts. Partner status is
 * checked asynchronously through LoveModel's user service, and its callbacks update the partner
 * label after setUserData has set it.
 */
package com.calvitix.lover.view.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.BitmapUtils;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.ImageLoaderHelper;
import com.calvitix.lover.common.util.Log;
import com.calvitix.lover.common.util.LoginAutoUtil;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.view.activity.AboutActivity;
import com.calvitix.lover.view.activity.BreakActivity;
import com.calvitix.lover.view.activity.CropImageActivity;
import com.calvitix.lover.view.activity.FindPartnerActivity;
import com.calvitix.lover.view.activity.GuideActivity;
import com.calvitix.lover.view.activity.PersonInfoActivity;
import com.calvitix.lover.view.activity.RegisterActivity;

import java.io.File;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment {
    /**
     * Request codes for the camera and gallery intents; they differ from 0, the code used for
     * CropImageActivity, so onActivityResult can tell each step's result apart.
     */
    private final static int TAKE_PICTURE = 0x0001;
    private final static int IMAGE_CODE = 0x0002;
    private RelativeLayout settingBackRl, settingPartnerName, settingPhoto, settingName, settingPay,
            settingPassword, settingBreakup, aboutLover, settingBirth, settingSex, settingQuit,
            settingGetPlace;
    private TextView settingNametv, settingNamePrice, settingPartnerNamePrice, settingPartnerNametv, settingBirthtv, settingSextv, settingPayTv;
    private LinearLayout llPopupWindow;
    private PopupWindow photoPopupWindow = null;
    private Button btnPickPhoto, btnTakePhoto, popBtnCancle;
    private ImageView settingPhotoIv, settingPartnerPhotoIv;
    private LinearLayout linearBack;
    /**
     * Request code whose result replaces settingPayTv's text with the "alipay" extra.
     */
    private final static int APIPAYCODE = 4;
    private String partnerheaderpath;

    /**
     * userId is parsed from the login info in setUserData and sent with every isAsking call; it
     * stays 0 while no login info exists.
     */
    private int userId, flag = 0;
    /**
     * Copied from login info only when the stored value is not the string "null"; used to draw the
     * avatar and replaced when a crop returns under request code 0.
     */
    private String headerpath;
    private String username;
    private String partnername;
    private String birthday;
    private String birth;
    private String sex;
    private String pay;
    private String userPrice;
    private String partnerUserPrice;

    private final String TAG = "SettingFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stays null when no inflater is given, so the fragment then has no view.
        View view = null;
        if (inflater != null) {
            // Inflated without a parent, so the container's layout params are not applied;
            // initCrotrol then binds the controls and fills in the user data.
            view = inflater.inflate(R.layout.activity_setting, null);
            initCrotrol(view);
        }
        return view;
    }

    /**
     * Binds the views, builds the photo popup and its three buttons, gives each settings row a
     * click handler, and finally calls setUserData, which writes into the views found here. It
     * needs an attached activity, since getActivity() supplies the popup's context and inflater.
     */
    private void initCrotrol(View views) {

        settingPhotoIv = (ImageView) views.findViewById(R.id.settingPhotoIv);
        settingPartnerPhotoIv = (ImageView) views.findViewById(R.id.settingPartnerPhotoIv);

        // One popup per created view; each of the three buttons dismisses this same instance.
        photoPopupWindow = new PopupWindow(getActivity());
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.publish_popupwindow, null);
        llPopupWindow = (LinearLayout) view.findViewById(R.id.popLayout);
        // The popup is configured and its buttons wired only when the popLayout child exists in
        // the inflated layout.
        if (photoPopupWindow != null && llPopupWindow != null) {
            // Spans the full width and is only as tall as its content; being focusable, it takes
            // input focus while shown.
            photoPopupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            photoPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            photoPopupWindow.setFocusable(true);
            photoPopupWindow.setContentView(view);
            // 实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            photoPopupWindow.setBackgroundDrawable(dw);
            photoPopupWindow.setAnimationStyle(R.style.AnimBottom);
            btnPickPhoto = (Button) view.findViewById(R.id.btnPickPhoto);
            btnTakePhoto = (Button) view.findViewById(R.id.btnTakePhoto);
            popBtnCancle = (Button) view.findViewById(R.id.popBtnCancle);
            popBtnCancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Every button ends by dismissing the popup and clearing the layout's
                    // animation, so it closes whichever option is chosen.
                    photoPopupWindow.dismiss();
                    llPopupWindow.clearAnimation();
                }
            });

            btnTakePhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The "temp" preferences hold the capture file name under "tempName" so
                    // onActivityResult can find the photo after the camera returns.
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("temp", Context.MODE_PRIVATE);
                    // The previous capture, named by the old tempName, is deleted from the
                    // external storage root before that name is overwritten.
                    deletePhotoAtPathAndName(Environment.getExternalStorageDirectory().getAbsolutePath(), sharedPreferences.getString("tempName", ""));
                    // A fresh name per capture, taken from the clock: a reading of 1234567890123
                    // gives 1234567890123.jpg in the storage root.
                    String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("tempName", fileName);
                    // commit() writes synchronously, so the name is stored before the camera
                    // intent launches and the result handler reads the same one.
                    editor.commit();
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT asks the camera to save the full image at this file instead of
                    // returning it in the intent, which is why the result handler reads the file.
                    Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // Answered in onActivityResult under TAKE_PICTURE.
                    startActivityForResult(openCameraIntent, TAKE_PICTURE);
                    photoPopupWindow.dismiss();
                    llPopupWindow.clearAnimation();
                }
            });

            btnPickPhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent penPhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    penPhotoIntent.setType("image/*");
                    startActivityForResult(penPhotoIntent, IMAGE_CODE);
                    photoPopupWindow.dismiss();
                    llPopupWindow.clearAnimation();
                }
            });
        }

        settingBackRl = (RelativeLayout) views.findViewById(R.id.settingBackRl);
        settingBackRl.setVisibility(View.GONE);
        linearBack = (LinearLayout) views.findViewById(R.id.login_back);
        linearBack.setVisibility(View.GONE);

        // Each row gets its own OnClickCrotrol, which dispatches on the tapped view's id.
        settingPhoto = (RelativeLayout) views.findViewById(R.id.settingPhoto);
        settingPhoto.setOnClickListener(new OnClickCrotrol());
        settingName = (RelativeLayout) views.findViewById(R.id.settingPhoto);
        settingNametv = (TextView) views.findViewById(R.id.setUserName);
        settingNamePrice = (TextView) views.findViewById(R.id.setUserPrice);
        settingName.setOnClickListener(new OnClickCrotrol());

        settingPartnerName = (RelativeLayout) views.findViewById(R.id.settingPartnerPhoto);
        settingPartnerNametv = (TextView) views.findViewById(R.id.setPartnerUserName);
        settingPartnerNamePrice = (TextView) views.findViewById(R.id.setPartnerUserPrice);
        settingPartnerName.setOnClickListener(new OnClickCrotrol());

        // This row's label is set only from the APIPAYCODE result in onActivityResult.
        settingPay = (RelativeLayout) views.findViewById(R.id.settingPay);
        settingPayTv = (TextView) views.findViewById(R.id.settingPayTv);
        settingPay.setOnClickListener(new OnClickCrotrol());

        settingPassword = (RelativeLayout) views.findViewById(R.id.settingPassword);
        settingPassword.setOnClickListener(new OnClickCrotrol());
        settingBreakup = (RelativeLayout) views.findViewById(R.id.settingBreakup);
        settingBreakup.setOnClickListener(new OnClickCrotrol());
        settingQuit = (RelativeLayout) views.findViewById(R.id.settingQuit);
        settingQuit.setOnClickListener(new OnClickCrotrol());
        aboutLover = (RelativeLayout) views.findViewById(R.id.settingAbout);
        aboutLover.setOnClickListener(new OnClickCrotrol());

        // Called last because it writes into the text and image views found above.
        setUserData();
    }

    /**
     * 用登录信息填充本人和另一半的头像、名字、基金贡献，
     * 并查询是否有等待对方接受的联接请求
     */
    public void setUserData() {
        // Everything here is read from the LoginInfoManage map; values stored as the string "null"
        // count as absent and are not copied into the fields.
        if (LoginInfoManage.getInstance().getUserInfo() != null) {
            // The id is turned into text and parsed, so a non-numeric value throws
            // NumberFormatException.
            userId = Integer.parseInt("" + LoginInfoManage.getInstance().getUserInfo().get("id"));
            // Partner fields are read only when a partner id is present; otherwise partnername
            // keeps its earlier value, which on a new fragment is null, so the label shows the
            // invite text below.
            if (!LoginInfoManage.getInstance().getUserInfo().get("partnerid").equals("null")) {
                partnername = (String) LoginInfoManage.getInstance().getUserInfo().get("partnerUserName");
                if (!LoginInfoManage.getInstance().getUserInfo().get("partnerHeadpath").equals("null"))
                    partnerheaderpath = (String) LoginInfoManage.getInstance().getUserInfo().get("partnerHeadpath");
                if (!LoginInfoManage.getInstance().getUserInfo().get("partnerBalance").equals("null"))
                    partnerUserPrice = (String) LoginInfoManage.getInstance().getUserInfo().get("partnerBalance");
            }

            if (!LoginInfoManage.getInstance().getUserInfo().get("username").equals("null"))
                username = (String) LoginInfoManage.getInstance().getUserInfo().get("username");

            if (!LoginInfoManage.getInstance().getUserInfo().get("balance").equals("null"))
                userPrice = (String) LoginInfoManage.getInstance().getUserInfo().get("balance");

            if (!LoginInfoManage.getInstance().getUserInfo().get("headpath").equals("null")) {
                headerpath = (String) LoginInfoManage.getInstance().getUserInfo().get("headpath");
                ImageLoaderHelper.setImageWithBigDataId(headerpath, settingPhotoIv, getActivity());
            }
        }

        // These checks run even without login info, using whatever the fields already hold, and
        // skip views that are not bound.
        if (headerpath != null && settingPhotoIv != null) {
            ImageLoaderHelper.setImageWithBigDataId(headerpath, settingPhotoIv, getActivity());
        }

        if (partnerheaderpath != null && settingPartnerPhotoIv != null) {
            ImageLoaderHelper.setImageWithBigDataId(partnerheaderpath, settingPartnerPhotoIv, getActivity());
        }

        if (username != null && settingNametv != null) {
            settingNametv.setText(username);
        }

        // With no partner name, the label invites the user to add a partner.
        if (partnername != null && settingPartnerNametv != null) {
            settingPartnerNametv.setText(partnername);
        } else if (settingPartnerNametv != null) {
            settingPartnerNametv.setText("添加另一半，开始新生活");
        }

        // Contributions get a fixed prefix: a balance of "12.50" displays as 基金贡献¥：12.50, and a
        // missing one as 0.00.
        if (userPrice != null && settingNamePrice != null) {
            settingNamePrice.setText("基金贡献¥：" + userPrice);
        } else if (settingNamePrice != null) {
            settingNamePrice.setText("基金贡献¥：0.00");
        }

        if (partnerUserPrice != null && settingPartnerNamePrice != null) {
            settingPartnerNamePrice.setText("基金贡献¥：" + partnerUserPrice);
        } else if (settingPartnerNamePrice != null) {
            settingPartnerNamePrice.setText("基金贡献¥：0.00");
        }

        // The asynchronous check runs after the labels are set, so when it reports status "1" its
        // callback overwrites the partner label with the waiting text; a JSON error is only
        // printed and an error callback leaves the label unchanged.
        if (LoginInfoManage.getInstance().getUserInfo() != null) {
            LoveModel.getInstance().getUserService().isAsking(userId + "", new CallbackListener() {
                @Override
                public void onCallback(Object object) {
                    JSONObject isAskingJson = (JSONObject) object;
                    try {
                        if (isAskingJson.getJSONObject("result").getString("status").equals("1")) {//表示本人已经发起值得的联接请求
                            settingPartnerNametv.setText("等待对方接受联接");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String msg) {

                }
            });
        }
    }

    /**
     * 删除目录下指定名字的文件
     **/
    static void deletePhotoAtPathAndName(String fileDir, String fileName) {
        // Nothing happens unless external storage is mounted; listFiles returns null when the path
        // is not a readable directory, which also ends the call.
        if (checkSDCardAvailable()) {
            File dir = new File(fileDir);
            File[] files = dir.listFiles();// 遍历，目录下的所有文件
            if (files == null) {
                return;
            }
            // Each entry's name is printed, and every exact name match is deleted; the result of
            // delete() is not checked.
            for (int i = 0; i < files.length; i++) {
                System.out.println(files[i].getName());
                if (files[i].getName().equals(fileName)) {
                    files[i].delete();
                }
            }
        }
    }

    private static boolean checkSDCardAvailable() {
        // Only the MEDIA_MOUNTED state counts, so read-only mounts and every other state give
        // false.
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /*点击事件的监听类*/
    private final class OnClickCrotrol implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // A null view is ignored.
            if (view != null) {
                int key = view.getId();
                Intent intent;
                // Branches on the tapped view's id; an id with no case does nothing.
                switch (key) {
                    case R.id.login_back:
                        intent = new Intent();
                        Bundle bundleName = new Bundle();
                        bundleName.putString("username", (String) LoginInfoManage.getInstance().getUserInfo().get("username"));
                        bundleName.putString("path", (String) LoginInfoManage.getInstance().getUserInfo().get("headerPath"));
                        bundleName.putInt("userId", userId);
                        intent.putExtras(bundleName);
                        break;
                    case R.id.settingPhoto:
                        intent = new Intent(getActivity(), PersonInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("isSetInfo", "1");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case R.id.settingPartnerPhoto:
                        // A user whose partnerid is set and not "null" gets no action; only users
                        // without a partner go on to the request check.
                        if (LoginInfoManage.getInstance().getUserInfo().get("partnerid") != null && !LoginInfoManage.getInstance().getUserInfo().get("partnerid").equals("null"))
                            return;
                        // The server reply decides the next step: a pending request offers
                        // cancellation, and anything else opens the partner search.
                        LoveModel.getInstance().getUserService().isAsking(userId + "", new CallbackListener() {
                            @Override
                            public void onCallback(Object object) {
                                final JSONObject isAskingJson = (JSONObject) object;
                                try {
                                    if (isAskingJson.getJSONObject("result").getString("status").equals("1")) {//表示本人已经发起值得的联接请求
                                        settingPartnerNametv.setText("等待对方接受联接");
                                        // The dialog is built inside the async callback, so it
                                        // uses the activity attached when the reply arrives.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage("是否要取消本次联接请求");
                                        builder.setTitle("恋爱基金");
                                        builder.setPositiveButton("取消联接", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    // The request is named by the id from the same
                                                    // isAsking result and sent with status "3"; only on
                                                    // success does the label go back to the invite text,
                                                    // and a failed call shows nothing.
                                                    LoveModel.getInstance().getMessageService().setRelationStatus(isAskingJson.getJSONObject("result").getString("id"), "3", new CallbackListener() {
                                                        @Override
                                                        public void onCallback(Object object) {
                                                            Toast.makeText(getActivity(), "取消联接成功", Toast.LENGTH_SHORT).show();
                                                            settingPartnerNametv.setText("添加另一半，开始新生活");
                                                        }

                                                        @Override
                                                        public void onError(String msg) {

                                                        }
                                                    });
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // Dismissed right after the request is sent, without
                                                // waiting for the server reply.
                                                dialog.dismiss();
                                            }
                                        });

                                        builder.setNegativeButton("继续等待", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        Dialog dialog = builder.create();
                                        dialog.show();
                                    } else {
                                        // Any other status means no request is pending, so the
                                        // user is sent to look for a partner.
                                        Intent intentFindPartner = new Intent(getActivity(), FindPartnerActivity.class);
                                        startActivity(intentFindPartner);
                                    }
                                } catch (JSONException e) {
                                    // A reply that cannot be parsed is handled the same as no
                                    // pending request.
                                    Intent intentFindPartner = new Intent(getActivity(), FindPartnerActivity.class);
                                    startActivity(intentFindPartner);
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                // Server errors are shown to the user as the text returned.
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case R.id.settingPassword:
                        Intent intentModifyPassword = new Intent(getActivity(), RegisterActivity.class);
                        Bundle passwordBundle = new Bundle();
                        passwordBundle.putString("isNewPassWord", "1");
                        intentModifyPassword.putExtras(passwordBundle);
                        startActivity(intentModifyPassword);
                        break;
                    case R.id.settingBreakup:
                        Intent intentBreakout = new Intent(getActivity(), BreakActivity.class);
                        startActivity(intentBreakout);
                        break;
                    case R.id.settingAbout:
                        Intent intentAbout = new Intent(getActivity(), AboutActivity.class);
                        startActivity(intentAbout);
                        break;
                    case R.id.settingQuit:
                        // Stores a status of -1 through LoginAutoUtil, then opens GuideActivity;
                        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                        // GuideActivity in the task.
                        LoginAutoUtil.getInstance().saveStatus(getActivity(), "status", Collections.singletonMap("status", -1));
                        Intent intentGui = new Intent(getActivity(), GuideActivity.class);
                        intentGui.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentGui);
                        break;
                }
            }
        }
    }

    /**
     * Handles results by request code; crop results come back as 0 because both photo paths start
     * CropImageActivity with that code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ContentResolver resolver = getActivity().getContentResolver();
        switch (requestCode) {
            case TAKE_PICTURE:
                // Also stops when external storage is not mounted, since the photo file lives
                // there.
                if (resultCode == Activity.RESULT_OK && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Uri uri;
                    // A cancelled camera starts nothing. Otherwise the photo is read from the file
                    // named in preferences, whether or not the camera returns data, which is only
                    // logged.
                    if (data != null) {
                        if (data.getExtras() != null) {
                            uri = data.getData();
                            System.out.println("====" + uri);
                        }
                    }
                    System.out.println("File");
                    // Reads back the name stored by the take-photo button and rebuilds the URI in
                    // the storage root, where the camera was told to write.
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("temp", Context.MODE_PRIVATE);
                    String fileName = sharedPreferences.getString("tempName", "");
                    uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));

                    Intent intent = new Intent(getActivity(), CropImageActivity.class);
                    Bundle bundle = new Bundle();
                    // Sends the same url, key and status extras as the gallery path; the crop
                    // result returns under request code 0.
                    bundle.putParcelable("url", uri);
                    bundle.putInt("key", 0);
                    bundle.putInt("status", -1);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                } else {
                    return;
                }
                break;
            case IMAGE_CODE:
                int colunm_index;
                // Proceeds whenever data carries a URI; with no data or no URI nothing happens.
                if (data != null) {
                    Uri originalUri = data.getData();
                    if (originalUri != null) {
                        Cursor cursor = null;
                        try {
                            String[] proj = {MediaStore.Images.Media.DATA};
                            // The query checks that the URI has a DATA column:
                            // getColumnIndexOrThrow throws if not, and a null cursor also fails
                            // here, so both cases land in the catch below.
                            cursor = resolver.query(originalUri, proj,
                                    null, null, null);
                            colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            Log.e("706-------------camera------", colunm_index + "");
                            cursor.moveToFirst();
                            // The path passed to cropping comes from BitmapUtils rather than the
                            // cursor; it is parsed back into a Uri and the cursor is closed before
                            // the crop starts.
                            String uploadPhotPath = BitmapUtils.uri2filePath(originalUri, getActivity());
                            Uri uriPicthch = Uri.parse(uploadPhotPath);
                            cursor.close();
                            Intent intent = new Intent(getActivity(), CropImageActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("url", uriPicthch);
                            // 0为头像修改
                            bundle.putInt("key", 0);
                            bundle.putInt("status", -1);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 0);
                        } catch (Exception e) {
                            // Any failure closes the cursor if one was opened, logs the exception
                            // and tells the user the image cannot be used.
                            if (cursor != null) {
                                cursor.close();
                            }
                            Log.e(TAG, "e:" + e);
                            Toast.makeText(getActivity(), "图片不可用", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
                break;
            case APIPAYCODE:
                if (resultCode == Activity.RESULT_OK) {
                    String alipay = data.getExtras().getString("alipay");
                    settingPayTv.setText(alipay);
                }
                break;
            case 5:
                // Request code 5 returns a new name for the user's label.
                if (resultCode == Activity.RESULT_OK) {
                    String name = data.getExtras().getString("name");
                    settingNametv.setText(name);
                }
                break;
            case 0:
                // Runs for every crop return whatever the resultCode, reloading the avatar from
                // the headpath now in login info; a "null" value leaves the image as it is.
                if (LoginInfoManage.getInstance().getUserInfo() != null
                        && !LoginInfoManage.getInstance().getUserInfo().get("headpath").equals("null")) {
                    headerpath = (String) LoginInfoManage.getInstance().getUserInfo().get("headpath");
                    if (headerpath != null) {
                        ImageLoaderHelper.setImageWithBigDataId(headerpath, settingPhotoIv, getActivity());
                    }
                }
                break;
        }
        // Reached after every case except the TAKE_PICTURE early return, which skips the base
        // call.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setModifySex(String sex) {
    }

    public void setModifyBirth(String birth) {

    }
}
